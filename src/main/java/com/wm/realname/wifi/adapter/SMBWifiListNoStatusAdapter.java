/*
 * Renders Wi-Fi rows the same way as the status adapter, but on a layout with no description line.
 * Each row shows the SSID, a strength icon bucketed by RSSI, a 0 to 99 percentage, and a status
 * icon. Only isSecuredWifi is kept, so every row of one adapter shows either the lock icon or the
 * select icon. Rows are recycled through a Holder kept as the view tag, and setDatas swaps the
 * backing list.
 */
package com.wm.realname.wifi.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wm.realname.R;

import java.util.List;

public class SMBWifiListNoStatusAdapter extends BaseAdapter {
	
	private List<ScanResult> datas;
	private Context context;
	
	private WifiManager mWifiManager;
	private WifiInfo    connInfo;
	private ConnectivityManager cm;
	
	private boolean bolSecuredWifi = false;
	private int selectedWifiImgID;
	
	public SMBWifiListNoStatusAdapter(Context context, List<ScanResult> datas, boolean isSecuredWifi, boolean isConnectedWifi) {
		this.datas = datas;
		this.context = context;
		
		// 获取wifi连接信息
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		connInfo = mWifiManager.getConnectionInfo();
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		bolSecuredWifi = isSecuredWifi;
	}

	/**
	 * Swaps the list without notifying observers, so the caller must call notifyDataSetChanged
	 * afterwards. A null list yields a count of 0.
	 */
	public void setDatas(List<ScanResult> datas) {
		this.datas = datas;
		connInfo = mWifiManager
				.getConnectionInfo();
	}
	
	@Override
	public int getCount() {
		return (datas == null) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions and are not stable across setDatas.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated from the no-status layout and its views are cached in a Holder; a
		// recycled row skips this step.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wifi_info_item_no_status, null);
			Holder holder=new Holder();
			
			holder.txtWifiName = (TextView)convertView.findViewById(R.id.txt_wifi_name);
			holder.imgWifiLevelIco = (ImageView)convertView.findViewById(R.id.img_wifi_level_ico);
			holder.imgWifiSelectedIco = (ImageView)convertView.findViewById(R.id.img_wifi_selected);
			holder.txtWifiSignalNum = (TextView)convertView.findViewById(R.id.txt_wifi_signal_num);
			
			convertView.setTag(holder);
		}
		
		Holder holder=(Holder) convertView.getTag();
		
		// 设置Wifi名称
		holder.txtWifiName.setText(datas.get(position).SSID);
		int wifiLevel = datas.get(position).level;
		int wifiImgID;
		// Icon choice follows the absolute RSSI: above 80 is weak, above 60 is half, and anything
		// else is full. For example, level -55 gives 55, which fails >60 and passes >50, so the
		// full icon is shown.
		if(Math.abs(wifiLevel)>100){
			wifiImgID = R.drawable.wifi_signalless_green;
        }else if(Math.abs(wifiLevel)>80){
        	wifiImgID = R.drawable.wifi_signalless_green;
        }else if(Math.abs(wifiLevel)>70){
        	wifiImgID = R.drawable.wifi_signalhalf_green;
        }else if(Math.abs(wifiLevel)>60){
        	wifiImgID = R.drawable.wifi_signalhalf_green;
        }else if(Math.abs(wifiLevel)>50){
        	wifiImgID = R.drawable.wifi_signalfull_green;
        }else{
        	wifiImgID = R.drawable.wifi_signalfull_green;
        }
		
		// The same icon is used for every row, because the flag is fixed when the adapter is
		// built.
		if(bolSecuredWifi){
			selectedWifiImgID = R.drawable.wifi_signalicon_lock;
		}else{
			selectedWifiImgID = R.drawable.wifi_signalicon_select;
		}
		
		holder.imgWifiLevelIco.setImageResource(wifiImgID);
		holder.imgWifiSelectedIco.setImageResource(selectedWifiImgID);
		// calculateSignalLevel with 100 levels yields 0 to 99, and this value is shown as a
		// percent.
		holder.txtWifiSignalNum.setText(WifiManager.calculateSignalLevel(wifiLevel, 100) + "%");
		return convertView;
	}
	
	/**
	 * Holds no description view, matching the layout this adapter inflates.
	 */
	public static class Holder {
		public TextView txtWifiName;
		public TextView txtWifiSignalNum;
		public ImageView imgWifiLevelIco;
		public ImageView imgWifiSelectedIco;
	}

}
