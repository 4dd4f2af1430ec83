/*
 * Fills a list of game entries, one row per GameInfoBean, showing a network-loaded icon plus name,
 * open date and partition text. The adapter keeps a reference to the list it was given, so the row
 * count and row contents follow whatever that list holds when the view asks for them. Rows are
 * recycled through a ViewHolder stored as the view's tag, so the findViewById lookups happen only
 * when a row is first inflated.
 */
package com.wm.realname.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.wm.realname.R;
import com.wm.realname.app.widget.BitmapCache;
import com.wm.realname.data.GameInfoBean;

import java.util.List;

public class AppKfFragmentAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;
	private ViewHolder holder;
	private Context context;
	private List<GameInfoBean> list;

	public AppKfFragmentAdapter(Context context,
			List<GameInfoBean> list) {
		this.context = context;
		this.list = list;
		// Each adapter builds its own Volley request queue. The ImageLoader pairs that queue with
		// a BitmapCache that keeps decoded icons.
		RequestQueue mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are cached in a fresh holder. Otherwise the holder is read back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_app_item_list_kf, null);
			holder.ivAppGameIcon = (NetworkImageView) convertView
					.findViewById(R.id.iv_app_game_icon);
			holder.tvAppGameName = (TextView) convertView
					.findViewById(R.id.tv_app_game_name);
			holder.tvAppGameOpenDate = (TextView) convertView
					.findViewById(R.id.tv_app_game_open_date);
			holder.tvAppGamePartion = (TextView) convertView
					.findViewById(R.id.tv_app_game_partion);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameInfoBean gameInfoBean = list.get(position);
		String imageUrl = gameInfoBean.getGameIcon();
		// The default and error images are set on every call, so a recycled row always falls back
		// to the placeholder drawable while the icon loads or if it fails.
		holder.ivAppGameIcon.setDefaultImageResId(R.drawable.personalcenter_photo_default);
		holder.ivAppGameIcon.setErrorImageResId(R.drawable.personalcenter_photo_default);
		// Passing the new URL to a reused NetworkImageView replaces whatever request that view
		// held for an earlier row's icon.
		holder.ivAppGameIcon.setImageUrl(imageUrl, mImageLoader);
		holder.tvAppGameName.setText(gameInfoBean.getGameName());
		// The fixed label is joined to the raw date string by plain concatenation, so a null date
		// would be shown as the text "null".
		holder.tvAppGameOpenDate.setText("开服日期："+gameInfoBean.getGameOpenDate());
		holder.tvAppGamePartion.setText(gameInfoBean.getGamePartion());

		return convertView;
	}

	/**
	 * Holds the row's child views, cached once per inflated row and reused whenever the row is
	 * recycled.
	 */
	private static class ViewHolder {
		NetworkImageView ivAppGameIcon;
		TextView tvAppGameName;
		TextView tvAppGameOpenDate;
		TextView tvAppGamePartion;
	}
}
