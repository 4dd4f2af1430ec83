/*
 * Lets the user pick a cafe-express city from two parallel resource arrays of names and ids, and
 * stores both through UserKeeper. When the list was opened from CafeExpressActivity, the running
 * instance is finished and a new one started, so it reads the new city. The helper methods map a
 * city name to its id, and list or look up a city's areas from cafe_area entries of the form
 * cityId,areaId,areaName.
 */
package com.wm.realname.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.UserKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市（网吧快递）
 * 城市及其商圈存放在 res/values/cafe_cities.xml，后台用同样的 id。
 */
public class CityListActivity extends MyActivity implements AdapterView.OnItemClickListener {

	private CityListActivity self = this;
	private String[] mCityNames;
	/**
	 * Index-aligned with mCityNames: position i in one array is the same city as position i in the
	 * other.
	 */
	private String[] mCityIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_city_list);
		setMyTitle(mResources.getString(R.string.city_list_title));
		mCityNames = mResources.getStringArray(R.array.cafe_city_name);
		mCityIds = mResources.getStringArray(R.array.cafe_city_id);
		ListView listView = (ListView) findViewById(R.id.lv_city);
		listView.setAdapter(new ArrayAdapter<String>(self, android.R.layout.simple_list_item_1, mCityNames));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserKeeper.setMyCityName(self, mCityNames[position]);
		UserKeeper.setMyCityId(self, mCityIds[position]);
		// Only the cafe-express caller passes this marker; for any other caller the choice is
		// saved and the list simply closes.
		if ("fromCafeExpress".equals(getIntent().getStringExtra("cafeExpressToCityList"))) {
			// 网吧快递只在创建时读取城市，关掉旧页面后重新打开
			if (CafeExpressActivity.instance != null) {
				CafeExpressActivity.instance.finish();
			}
			startActivity(new Intent(self, CafeExpressActivity.class));
		}
		finish();
	}

	/**
	 * 城市的商圈名称，第一项为 firstLabel（附近/商圈）
	 */
	public List<String> getAreaNameList(String cityId, Resources res, String firstLabel) {
		List<String> list = new ArrayList<String>();
		list.add(firstLabel);
		for (String area : res.getStringArray(R.array.cafe_area)) {
			// Each entry is split at commas into a[0] city id, a[1] area id and a[2] area name.
			// For example, the entry 1,5,X adds X to the list for city 1.
			String[] a = area.split(",");
			if (a[0].equals(cityId)) {
				list.add(a[2]);
			}
		}
		return list;
	}

	/**
	 * 商圈 id；附近、商圈或城市名（整个城市）为 0
	 */
	public int getAreaId(String cityId, Resources res, String areaName) {
		for (String area : res.getStringArray(R.array.cafe_area)) {
			String[] a = area.split(",");
			if (a[0].equals(cityId) && a[2].equals(areaName)) {
				// The first entry matching both city and name wins; parseInt expects the middle
				// field to be a number.
				return Integer.parseInt(a[1]);
			}
		}
		// No match, as for firstLabel or the city name itself, gives 0, which stands for the whole
		// city.
		return 0;
	}

	/**
	 * 城市名（如定位得到的“北京市”）对应的 id，不在列表中为 ""
	 */
	public static String getCityId(Resources res, String cityName) {
		String[] names = res.getStringArray(R.array.cafe_city_name);
		String[] ids = res.getStringArray(R.array.cafe_city_id);
		// Names must match exactly; the id at the same index is returned, otherwise the empty
		// string.
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(cityName)) {
				return ids[i];
			}
		}
		return "";
	}
}
