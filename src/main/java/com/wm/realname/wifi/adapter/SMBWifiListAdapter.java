/*
 * Fills each row of a Wi-Fi list from a list of ScanResult entries. Each row shows the SSID, a
 * strength icon chosen by the absolute RSSI, a percentage from WifiManager.calculateSignalLevel,
 * and a status icon. The status icon and the 已连接 text depend only on the two flags fixed at
 * construction, so every row of one adapter shows the same status. Rows are recycled through a
 * Holder kept as the view tag, and setDatas swaps the backing list.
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

/** 
 * @ClassName: SMBWifiListAdapter 
 * @Description: 实名宝Wifi列表Adapter
 */
public class SMBWifiListAdapter extends BaseAdapter {
	
	private List<ScanResult> datas;
	private Context context;
	
	private WifiManager mWifiManager;
	private WifiInfo    connInfo;
	private ConnectivityManager cm;
	
	private boolean bolSecuredWifi = false;
	private boolean bolConnectedWifi = false;
	private int selectedWifiImgID;
	
	/**
	 * In getView, isSecuredWifi takes precedence over isConnectedWifi when both are true.
	 */
	public SMBWifiListAdapter(Context context, List<ScanResult> datas, boolean isSecuredWifi, boolean isConnectedWifi) {
		this.datas = datas;
		this.context = context;
		
		// 获取wifi连接信息
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		connInfo = mWifiManager.getConnectionInfo();
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		bolSecuredWifi = isSecuredWifi;
		bolConnectedWifi = isConnectedWifi;
	}

	/**
	 * Replaces the list without notifying observers, so the caller must call notifyDataSetChanged
	 * for the list to redraw. A null list makes getCount return 0.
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
		// Ids are plain positions, so they do not stay with an entry across setDatas.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and has its child views looked up; a recycled row reuses the
		// Holder stored in its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wifi_info_item, null);
			Holder holder=new Holder();
			
			holder.txtWifiName = (TextView)convertView.findViewById(R.id.txt_wifi_name);
			holder.imgWifiLevelIco = (ImageView)convertView.findViewById(R.id.img_wifi_level_ico);
			holder.imgWifiSelectedIco = (ImageView)convertView.findViewById(R.id.img_wifi_selected);
			holder.txtWifiDesc = (TextView)convertView.findViewById(R.id.txt_wifi_desc);
			holder.txtWifiSignalNum = (TextView)convertView.findViewById(R.id.txt_wifi_signal_num);
			
			convertView.setTag(holder);
		}
		
		Holder holder=(Holder) convertView.getTag();
		
		// 设置Wifi名称
		holder.txtWifiName.setText(datas.get(position).SSID);
		int wifiLevel = datas.get(position).level;
		int wifiImgID;
		// Buckets by absolute RSSI in dBm: above 80 shows the weak icon, above 60 the half icon,
		// and anything else the full icon. For example, level -75 gives 75, which fails >80 and
		// passes >70, so the half icon is shown. Each pair of neighbouring branches picks the same
		// icon.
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
		
		// The lock icon wins when both flags are set, and only the connected branch writes the
		// description text.
		if(bolSecuredWifi){
			selectedWifiImgID = R.drawable.wifi_signalicon_lock;
		}else if(bolConnectedWifi)
		{
			selectedWifiImgID = R.drawable.wifi_select;
			holder.txtWifiDesc.setText("已连接");
		}else{
			selectedWifiImgID = R.drawable.wifi_signalicon_select;
		}
		
		holder.imgWifiLevelIco.setImageResource(wifiImgID);
		holder.imgWifiSelectedIco.setImageResource(selectedWifiImgID);
		// With 100 levels, calculateSignalLevel returns 0 to 99, so the label never reads 100%.
		holder.txtWifiSignalNum.setText(WifiManager.calculateSignalLevel(wifiLevel, 100) + "%");
		return convertView;
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	public static class Holder {
		public TextView txtWifiName;
		public TextView txtWifiSignalNum;
		public TextView txtWifiDesc;
		public ImageView imgWifiLevelIco;
		public ImageView imgWifiSelectedIco;
	}

}
