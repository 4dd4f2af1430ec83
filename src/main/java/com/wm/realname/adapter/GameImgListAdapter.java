/*
 * Shows one network image for each URL in the list, each loaded through Volley's ImageLoader with
 * a BitmapCache.
 */
package com.wm.realname.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.wm.realname.R;
import com.wm.realname.app.widget.BitmapCache;

import java.util.List;

/**
 * 游戏详情的截图列表，每个地址一张图
 */
public class GameImgListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private ImageLoader mImageLoader;

	public GameImgListAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
		// Each adapter builds its own request queue and cache, which all of its rows share.
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused directly as a NetworkImageView; only new rows are created and
		// styled.
		NetworkImageView imageView = (NetworkImageView) convertView;
		if (imageView == null) {
			imageView = new NetworkImageView(context);
			float density = context.getResources().getDisplayMetrics().density;
			// Fixed width of 120 dp converted by density, with the full height of the parent.
			imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (120 * density),
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The same placeholder image shows while loading and when a load fails.
			imageView.setDefaultImageResId(R.drawable.personalcenter_photo_default);
			imageView.setErrorImageResId(R.drawable.personalcenter_photo_default);
		}
		// Setting the URL on a reused view switches it to the image for the new row.
		imageView.setImageUrl(list.get(position), mImageLoader);
		return imageView;
	}
}
