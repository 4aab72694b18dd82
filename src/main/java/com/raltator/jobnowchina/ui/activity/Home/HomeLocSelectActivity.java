/*
 * Lets the user pick a city in one of two ways: the city found by an AMap location fix shown in a
 * list header, or a city from a list grouped by pinyin initial with a letter side bar. onCreate
 * fills the list with four fixed hot cities and starts locating. onAttachedToWindow then loads the
 * full list, from JSON cached in preferences if present, or else from the /homepage/cities
 * request, which getCityData sorts, groups and caches. initSticky swaps in an adapter over mCitys
 * and binds the side bar to sideChars, so both must be filled before it runs. The picked city goes
 * back to the caller as the "loc_city" extra with RESULT_OK.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.CityListAdapter;
import com.raltator.jobnowchina.util.PreferenceUtil;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.CityModel;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.SideBar;
import com.raltator.jobnowchina.ui.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：城市选择页面
 */
public class HomeLocSelectActivity extends BaseActivity implements AMapLocationListener {

	/**
	 * Created lazily by startLocation, then destroyed and nulled by stopLocation after each fix,
	 * so a retry builds a fresh one.
	 */
	private LocationManagerProxy mAMapLocationManager;
	TextView city;
	/**
	 * Full list once loaded: the hot cities with initial '*', then the server cities ordered by
	 * cityPY. Both load paths append to it.
	 */
	private List<CityModel> mCitys = null; 					//存储的CITY集合
	/**
	 * Number of list header rows, which is the single location header added in initView; list
	 * positions are shifted by it to reach adapter indices.
	 */
	private int headSize = 1;

	StickyListHeadersListView mListView = null;
	CityListAdapter mAdapter = null;

	private SideBar sideBar;
	private TextView dialog;

	/**
	 * Side bar letters, one per group in list order; filled from the cache or by getCityData.
	 */
	private String[] sideChars;
	
	final String PrefCityList = "CITYLIST";
	final String PreSideChars = "SIDECHARS";

	/**
	 * Code of the located city; it stays empty until a fix succeeds, and the header click checks
	 * it.
	 */
	String cityCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_loc_select);
		initView();
		setTitle(R.string.city_selection);
		mCitys = new ArrayList<CityModel>();

		startLocation();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		load();
	}

	/**
	 * Shows the locating text in the header (city is null only before initView has run) and asks
	 * AMap for a fix with GPS off, so only the "lbs" provider is used. The result arrives in
	 * onLocationChanged(AMapLocation).
	 */
	final void startLocation() {

		if (city != null)
			city.setText(getString(R.string.locating));
		Logger.error("", "HomeLocSelectActivity startLocation ......");

		if (mAMapLocationManager == null)
			mAMapLocationManager = LocationManagerProxy.getInstance(getApplicationContext());

		mAMapLocationManager.setGpsEnable(false);
		mAMapLocationManager.requestLocationData("lbs", -1, 100, this);

	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		hideLoading();
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Cache path: rebuilds mCitys and sideChars from the two preference entries and returns. An
	 * empty entry or any parse exception falls through to the network request. initial is stored
	 * as a string, so its first char is read back.
	 */
	private void load() {
		try {
			String json = PreferenceUtil.getString(PrefCityList);
			if (!TextUtils.isEmpty(json)) {
				Logger.debug("", json);
				JSONArray jarray = JSONArray.parseArray(json);

				for (int i = 0; i < jarray.size(); i++) {
					JSONObject jsonObject = (JSONObject) jarray.get(i);
					CityModel cityModel = new CityModel();
					cityModel.cityName = jsonObject.getString("cityName");
					cityModel.cityCode = jsonObject.getString("cityCode");
					cityModel.cityPY = jsonObject.getString("cityPY");
					cityModel.initial = jsonObject.getString("initial").toCharArray()[0];
					mCitys.add(cityModel);
				}

				JSONArray jarray2 = JSONArray.parseArray(PreferenceUtil.getString(PreSideChars));
				if (jarray2 != null) {
					int size = jarray2.size();
					sideChars = new String[size];
					for (int i = 0; i < size; i++) {
						sideChars[i] = jarray2.getString(i);
					}
				}

				// Reached only when the cached list parsed; on the network path getCityData calls
				// initSticky instead.
				initSticky();

				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		JSHttp http = new JSHttp();
		http.post("/homepage/cities", Resp.CitylListResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp req, JSHttp.ApiResponse response) {
				hideLoading();

				if (response.success) {
					Resp.CitylListResp resp = (Resp.CitylListResp) response;
					getCityData(resp.citys);
				} else
					toast(response.msg);
			}
		});

	}

	/**
	 * Adds the four hot cities, with empty cityPY and initial '*', then sorts the server cities by
	 * cityPY and sets each initial to the upper-cased first pinyin letter. It builds sideChars
	 * from runs of equal initials. Both results are cached under SIDECHARS and CITYLIST so later
	 * visits skip the request.
	 */
	final void getCityData(List<CityModel> citys) {
		List<String> list = new ArrayList<String>();
		String key = "*";

		CityModel cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "北京";
		cityModel.cityPY = "";
		cityModel.cityCode = "010";
		cityModel.initial = '*';
		mCitys.add(cityModel);

		cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "上海";
		cityModel.cityCode = "021";
		cityModel.cityPY = "";
		cityModel.initial = '*';
		mCitys.add(cityModel);

		cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "广州";
		cityModel.cityCode = "020";
		cityModel.cityPY = "";
		cityModel.initial = '*';
		mCitys.add(cityModel);

		cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "深圳";
		cityModel.cityCode = "0755";
		cityModel.cityPY = "";
		cityModel.initial = '*';
		mCitys.add(cityModel);

		// key holds the current group's letter and is pushed when the next group starts. For
		// pinyin beijing, chengdu, chongqing the initials are B, C, C: B differs from "*" so "*"
		// is pushed, C differs from B so "B" is pushed, and the second C matches. The push after
		// the loop adds "C", giving [*, B, C].
		if (citys != null && citys.size() > 0) {
			Collections.sort(citys, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					CityModel c0 = (CityModel) arg0;
					CityModel c1 = (CityModel) arg1;
					Logger.debug("cityName", c0.cityPY);
					Logger.debug("cityName", c1.cityPY);
					// String.valueOf turns a null cityPY into the text "null" instead of throwing.
					int result = String.valueOf(c0.cityPY).compareTo(String.valueOf(c1.cityPY));
					return result;
				}
			});

			int len = citys.size();
			for (int i = 0; i < len; i++) {
				CityModel modelData = citys.get(i);
				// charAt(0) needs a non-empty cityPY; the upper-cased first letter becomes the
				// group key.
				modelData.initial = modelData.cityPY.toUpperCase().charAt(0);
				mCitys.add(modelData);

				if (!key.equals(String.valueOf(modelData.initial))) {
					list.add(key);
					key = String.valueOf(modelData.initial);
				}
			}
		}
		// 最后一个分组的字母也要加入侧边栏
		list.add(key);
			
		sideChars = new String[list.size()];
		sideChars = list.toArray(sideChars);
		PreferenceUtil.putString(PreSideChars, JSONArray.toJSON(sideChars).toString());
	
		// Sorting the whole list puts the hot cities, whose cityPY is empty, ahead of every
		// non-empty pinyin. Collections.sort is stable, so they keep the Beijing, Shanghai,
		// Guangzhou, Shenzhen order.
		Collections.sort(mCitys, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				CityModel c0 = (CityModel) arg0;
				CityModel c1 = (CityModel) arg1;
				int result = String.valueOf(c0.cityPY).compareTo(String.valueOf(c1.cityPY));
				return result;
			}
		});

		PreferenceUtil.putString(PrefCityList, JSONArray.toJSON(mCitys).toString());
		
		initSticky();
	}

	/**
	 * Shows the four hot cities at once, adds the location header above them and wires both click
	 * handlers. initSticky replaces this adapter once the full list is loaded.
	 */
	private void initView() {
		List<CityModel> citys = new ArrayList<CityModel>();

		CityModel cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "北京";
		cityModel.cityPY = "";
		cityModel.cityCode = "010";
		cityModel.initial = '*';
		citys.add(cityModel);

		cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "上海";
		cityModel.cityCode = "021";
		cityModel.cityPY = "";
		cityModel.initial = '*';
		citys.add(cityModel);

		cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "广州";
		cityModel.cityCode = "020";
		cityModel.cityPY = "";
		cityModel.initial = '*';
		citys.add(cityModel);

		cityModel = new CityModel();
		cityModel.cityId = "11";
		cityModel.cityName = "深圳";
		cityModel.cityCode = "0755";
		cityModel.cityPY = "";
		cityModel.initial = '*';
		citys.add(cityModel);

		mListView = (StickyListHeadersListView) findViewById(R.id.loc_select_listview);
		mAdapter = new CityListAdapter(this, citys);

		View locV = LayoutInflater.from(this).inflate(R.layout.view_city_location, null);
		mListView.addHeaderView(locV);
		mListView.setAdapter(mAdapter);

		city = (TextView) locV.findViewById(R.id.location_city);
		// Header click: after a failed fix it retries locating; while no city code is known it
		// shows a toast; otherwise it returns a CityModel holding only the located name and code.
		locV.findViewById(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (city.getText().toString().equals(getString(R.string.city_local_fail))) {
					startLocation(); 
				}
				else
				if (TextUtils.isEmpty(cityCode))
					toast("未定位到位置");
				else {
					CityModel cityModel = new CityModel();
					cityModel.cityName = city.getText().toString();
					cityModel.cityCode = cityCode;

					Intent intent = new Intent();
					intent.putExtra("loc_city", cityModel);
					setResult(RESULT_OK, intent);
					finish();
					overrideExitTransition();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so for example position 3 maps to adapter item 2.
				if (position < headSize)	//去除guess
					return;

				Intent intent = new Intent();
				intent.putExtra("loc_city", (CityModel) mAdapter.getItem(position - headSize));
				setResult(RESULT_OK, intent);
				finish();
				overrideExitTransition();
			}
		});
	}

	/**
	 * A side bar touch maps the letter index to that section's first row plus the header count, so
	 * the jump lands on the right row.
	 */
	private void initSticky() {
		sideBar = (SideBar) findViewById(R.id.loc_select_sideBar);
		sideBar.setChars(sideChars);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(int index) {
				int position = mAdapter.getSectionPosition(index) + mListView.getHeaderViewsCount();
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		mAdapter = new CityListAdapter(this, mCitys);
		mListView.setDrawingListUnderStickyHeader(true);
		mListView.setAreHeadersSticky(true);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	/**
	 * Stops and destroys the location client before handling the result. Error code 0 counts as
	 * success: it sets the header text and cityCode and stores the coordinates on App. Any other
	 * outcome shows the failure text, which makes the next header click retry.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		stopLocation();
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			if (city != null)
				city.setText(amapLocation.getCity());
			cityCode = amapLocation.getCityCode();
			App.getInstance().latitude = amapLocation.getLatitude();
			App.getInstance().longitude = amapLocation.getLongitude();
		} else {
			city.setText(getString(R.string.city_local_fail));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back leaves the page only when a city code and name are already saved under CITYCODE and
		// CITYNAME, and it copies them into App first. Otherwise it shows a toast and stays.
		String code = PreferenceUtil.getString("CITYCODE");
		String name = PreferenceUtil.getString("CITYNAME");

		boolean flag = false;
		if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
			App.getInstance().cityName = code;
			App.getInstance().districtName = name;
			flag = true;
		}

		if (!flag) {
			toast("请选择地址!");
			return;
		} else {
			super.onBackPressed();
		}
	}
}
