/*
 * At process start, sets up the global image loader with default settings and begins listening on
 * every enabled location provider. Each fix is stored in the static mBdLocation, then reverse
 * geocoded on a background thread to a city name, which setGPSCity saves together with its id
 * through UserKeeper. mBdLocation stays null until the first fix arrives. hasHead is a plain flag
 * kept for other screens.
 */
package com.wm.realname.app;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wm.realname.ui.CityListActivity;
import com.wm.realname.util.UserKeeper;

import java.util.List;
import java.util.Locale;

/**
 * 应用：初始化图片加载，保存最新定位和定位城市
 */
public class MyApplication extends Application {

	/** 最新定位结果 */
	public static BDLocation mBdLocation;

	private boolean hasHead = false;// 是否刚拍了头像

	/**
	 * Callbacks come on the main looper given to requestLocationUpdates, so mBdLocation is
	 * replaced on the main thread. Status and provider changes are ignored.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startLocation();
	}

	/** 用设备定位保持mBdLocation最新 */
	private void startLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		// Only enabled providers are used. A cached last fix is applied if nothing is stored yet,
		// or whenever it comes from GPS. So a GPS fix overrides a network fix read earlier in the
		// loop, but a later network fix never overrides GPS.
		for (String provider : lm.getProviders(true)) {
			try {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (mBdLocation == null || provider.equals(LocationManager.GPS_PROVIDER))) {
					updateLocation(last);
				}
				// Updates are requested no more often than 60 000 ms and 100 m of movement. A
				// missing permission or an unknown provider is caught for that provider alone, so
				// the rest still register.
				lm.requestLocationUpdates(provider, 60 * 1000, 100, locationListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateLocation(final Location location) {
		// The stored location is replaced before the city lookup, so it can be newer than the
		// saved city name until the thread finishes.
		mBdLocation = new BDLocation(location);
		final Context context = this;
		// 反查城市名（可能耗时，不在主线程做）
		new Thread() {
			@Override
			public void run() {
				try {
					// Only the first address is asked for, in the China locale. Any geocoder
					// failure is printed, and the previously saved city stays.
					List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
						setGPSCity(context, list.get(0).getLocality());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 定位城市的唯一入口：保存定位到的城市名和城市id，供网吧页面与所选城市比较。
	 * 城市id应取自城市列表（ui.CityListActivity）的数据，在此处按城市名查出。
	 */
	public static void setGPSCity(Context context, String cityName) {
		// Name and id are saved in two separate writes; the id comes from CityListActivity's
		// lookup of this same name.
		UserKeeper.setGPSCityName(context, cityName);
		UserKeeper.setGPSCityId(context, CityListActivity.getCityId(context.getResources(), cityName));
	}

	public boolean isHasHead() {
		return hasHead;
	}

	public void setHasHead(boolean b) {
		hasHead = b;
	}
}
