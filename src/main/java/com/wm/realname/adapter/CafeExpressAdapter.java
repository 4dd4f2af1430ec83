/*
 * Lists cafes from CafeBean items, showing a storefront image, name, address, hourly rate range
 * and, optionally, distance. Images are loaded through a Universal Image Loader instance supplied
 * by the caller, using one set of display options built in the constructor. The isShowDistance
 * flag is fixed at construction and decides whether the distance line can appear at all. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.wm.realname.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wm.realname.R;
import com.wm.realname.app.widget.SelectableRoundedImageView;
import com.wm.realname.app.widget.StringUtil;
import com.wm.realname.data.CafeBean;

import java.util.List;

public class CafeExpressAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private ViewHolder holder;
	private Context context;
	private List<CafeBean> list;
	private DisplayImageOptions mOptions;
	private boolean isShowDistance;

	public CafeExpressAdapter(List<CafeBean> list, Context context,
			ImageLoader imageLoader,boolean isShowDistance) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		this.isShowDistance=isShowDistance;
		// One placeholder is used for loading, for an empty URI and for a failed load. Bitmaps are
		// kept in memory, so scrolling back to a row can reuse its image.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_wangbabeijing_nor)
				.showImageForEmptyUri(R.drawable.pic_wangbabeijing_nor)
				.showImageOnFail(R.drawable.pic_wangbabeijing_nor)
				.cacheInMemory(true).build();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views are cached only when no recycled view is given;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_cafe_express_item, null);
			holder.doorplate = (SelectableRoundedImageView) convertView
					.findViewById(R.id.iv_doorplate);
			holder.storeName = (TextView) convertView
					.findViewById(R.id.tv_storename);
			holder.coordinateAddress = (TextView) convertView
					.findViewById(R.id.tv_coordinateAddress);
			holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
			holder.distence=(TextView) convertView.findViewById(R.id.tv_distence);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CafeBean cafeBean = list.get(position);
		String doorplate = cafeBean.getDoorplate();
		// The store id is written to the name view's tag before the distance check below, which
		// compares that tag with the same bean's id.
		holder.storeName.setTag(cafeBean.getStoreId());
		// The image view is handed to the loader on every call, so a recycled row shows the
		// placeholder until the new cafe's image arrives.
		imageLoader.displayImage(doorplate, holder.doorplate, mOptions);
		holder.storeName.setText(cafeBean.getStoreName());
		holder.coordinateAddress.setText(cafeBean.getCoordinateAddress());
		// For example, a low rate of 5 and a high rate of 8 produce "￥5-8元/小时".
		holder.rate.setText("￥" + cafeBean.getLowRate() + "-"
				+ cafeBean.getHighRate() + "元/小时");
		// The distance is shown with an "m" suffix only when the flag is set and the distance is
		// non-empty, so "350" becomes "350m". In every other case the view is set to GONE, which
		// hides a distance left over from a recycled row.
		if(isShowDistance){//只在显示附近网吧的时候显示
			// The tag was just set from this bean's id, so this compares the id with itself. Only
			// when equals returns false is the visibility left as it was.
			if(holder.storeName.getTag().equals(cafeBean.getStoreId())){
				if(!StringUtil.isEmpty(cafeBean.getDistance())){
					holder.distence.setVisibility(View.VISIBLE);
					holder.distence.setText(cafeBean.getDistance() + "m");
				}else{
					holder.distence.setVisibility(View.GONE);
				}
			}
		}else{
			holder.distence.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		SelectableRoundedImageView doorplate;// 门牌
		TextView storeName;// 名称
		TextView coordinateAddress;// 地址
		TextView rate;// 费率
		TextView distence;
	}
}
