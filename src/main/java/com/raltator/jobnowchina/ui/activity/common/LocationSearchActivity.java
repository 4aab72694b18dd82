/*
 * Lets the user pick a place on an AMap map and returns it to the caller as a LocationResult.
 * Typing two or more characters fetches input tips into mTipListView. Submitting text, or tapping
 * a tip, forward-geocodes it, recenters the map and fills mPoiListView with the geocoded place
 * followed by POIs around it. After the first camera stop, and after each later stop that follows
 * a touch, the new map center is reverse-geocoded after one second and its POIs are listed
 * instead. The asynchronous callbacks share mPoiList, mTipList and the mSearchEnabled flag.
 * Tapping a POI runs retData, which sets RESULT_OK and finishes.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMyLocationChangeListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Inputtips.InputtipsListener;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.amap.MapController2;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.SearchTextField;
import com.raltator.jobnowchina.util.AppUtils;
import com.raltator.jobnowchina.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationSearchActivity extends BaseActivity implements OnItemClickListener {

	ListView mPoiListView;
	ListView mTipListView;

	List<PoiItem> mPoiList;
	List<Tip> mTipList;
	PoiItem mSelectedPoi;
	SearchTextField mSearchField;

	AMap mMap;
	boolean mSearchEnabled = true;
	/**
	 * Becomes true only when the launching intent carries a LocationResult; it decides whether
	 * device location updates drive the map.
	 */
	boolean mHasLatLon = false;

	/**
	 * Radius of the SearchBound that poiSearch puts around a geocoded point.
	 */
	private static final int RANGE = 1000;

	/**
	 * The pending runnable is kept so that a newer camera stop can cancel a search that has not
	 * run yet; only the last settled position is searched.
	 */
	Handler mSearchHandler = new Handler();
	Runnable mSearchRunnable;

	/**
	 * Taken from the "cityCode" extra. When non-empty it overrides the tip's adcode in forward
	 * geocode queries; TextUtils.isEmpty also covers a missing extra.
	 */
	String cityCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location_search);
		setTitle(null);
		cityCode = this.getIntent().getStringExtra("cityCode");

		try {
			MapsInitializer.initialize(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		try {
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SupportMapFragment fragment = new SupportMapFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.map_container, fragment).commit();

		mMap = fragment.getMap();

		// No my-location button, no zoom buttons and no rotation, but the scale bar is shown.
		UiSettings settings = mMap.getUiSettings();
		settings.setMyLocationButtonEnabled(false);
		settings.setZoomControlsEnabled(false);
		settings.setRotateGesturesEnabled(false);
		settings.setScaleControlsEnabled(true);

		// Only ACTION_DOWN matters: it re-arms the camera-change search, so the stop that ends a
		// user drag starts one nearby search.
		mMap.setOnMapTouchListener(new OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mSearchEnabled = true;
					break;
				}
			}
		});

		mPoiList = new ArrayList<PoiItem>();
		mTipList = new ArrayList<Tip>();

		mTipListView = (ListView) findViewById(R.id.tipListView);
		mTipListView.setOnItemClickListener(this);

		mPoiListView = (ListView) findViewById(R.id.poiListView);
		mPoiListView.setOnItemClickListener(this);

		mSearchField = (SearchTextField) findViewById(R.id.search_field);

		// Any editor action, such as the keyboard's enter or search key, runs the same geocode as
		// the title bar button; returning true consumes the event.
		mSearchField.getEdit().setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				onRightButtonPressed();
				return true;
			}
		});

		// A previous result passed by the caller prefills the address and centers the map, and the
		// my-location listener below is then never installed.
		LocationResult locationResult = (LocationResult) getIntent().getSerializableExtra(LocationResult.NAME);
		if (locationResult != null) {
			mSearchField.getEdit().setText(locationResult.address);

			mHasLatLon = true;
			moveMap(new LatLng(locationResult.lati, locationResult.longi));
			setCameraChangeListener();
		}

		if (!mHasLatLon) {
			setCameraChangeListener();
			new MapController2(mMap, this);

			// Each location fix recenters the map. Because mSearchEnabled starts true, the first
			// camera stop searches near the fix; later fixes move the map without searching until
			// the user touches it.
			mMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {

				@Override
				public void onMyLocationChange(Location location) {
					moveMap(new LatLng(location.getLatitude(), location.getLongitude()));
				}
			});
		}

		mSearchField.getEdit().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Tips are fetched only while the field has focus, so text set in code after
				// clearFocus (see onItemClick) does not start a new tip request.
				if (mSearchField.getEdit().isFocused()) {
					String text = s.toString().trim();
					// Example: "a " trims to "a", length 1, so the tip list is hidden and nothing
					// is requested.
					if (text.length() < 2) {
						mTipListView.setVisibility(View.INVISIBLE);
						return;
					}

					Inputtips inputTips = new Inputtips(LocationSearchActivity.this, new InputtipsListener() {

						@Override
						public void onGetInputtips(List<Tip> tips, int rCode) {
							// Only rCode 0 replaces the tips, using a new adapter each time. An
							// empty result leaves the list's current visibility unchanged.
							if (rCode == 0) {
								mTipList.clear();
								mTipList.addAll(tips);

								TIPAdapter adapter = new TIPAdapter(getApplicationContext());
								adapter.add(mTipList);

								mTipListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								if (mTipList.size() > 0) {
									mTipListView.setVisibility(View.VISIBLE);
								}
							}
						}
					});
					try {
						inputTips.requestInputtips(text, "");// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
	}

	/**
	 * Installs the listener that turns a settled camera into a delayed reverse-geocode search of
	 * the map center.
	 */
	private void setCameraChangeListener() {
		mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(final CameraPosition position) {
				// mSearchEnabled is true at start and turns true again on every touch-down, and is
				// cleared once a search is scheduled or before a typed search moves the map. So each user gesture triggers at most one
				// nearby search, and camera moves made by moveMap after a search never start
				// another one.
				if (mSearchEnabled) {
					Log.i("map", "onCameraChangeFinish");
					mPoiList.clear();
					mPoiListView.setVisibility(View.INVISIBLE);

					// Drops a search that is still waiting, so a quick second stop replaces the
					// first.
					if (mSearchRunnable != null) {
						mSearchHandler.removeCallbacks(mSearchRunnable);
					}

					// search around the new map center once the camera has settled for a second
					mSearchRunnable = new Runnable() {

						@Override
						public void run() {
							mPoiList.clear();
							// Passing only a point selects the reverse-geocode branch of search.
							search(null, new LatLonPoint(position.target.latitude, position.target.longitude), null);
						}
					};
					mSearchHandler.postDelayed(mSearchRunnable, 1000);

					mSearchEnabled = false;
				}
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {

			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Both the snippet and the title must be non-empty, so the address always comes from the
	 * snippet. The city falls back to the snippet when the POI has no city name. A POI missing
	 * either field shows a retry toast, and no selection shows a failure toast; in both cases the
	 * activity stays open.
	 */
	private void retData() {
		LocationResult result = new LocationResult();
		if (mSelectedPoi != null) {
			if (!TextUtils.isEmpty(mSelectedPoi.getSnippet()) && !TextUtils.isEmpty(mSelectedPoi.getTitle())) {
				result.address = TextUtils.isEmpty(mSelectedPoi.getSnippet()) ? mSelectedPoi.getTitle() : mSelectedPoi
						.getSnippet();
				result.lati = mSelectedPoi.getLatLonPoint().getLatitude();
				result.longi = mSelectedPoi.getLatLonPoint().getLongitude();
				result.city = TextUtils.isEmpty(mSelectedPoi.getCityName()) ? mSelectedPoi.getSnippet() : mSelectedPoi
						.getCityName();
				result.cityCode = mSelectedPoi.getCityCode();
				result.district = mSelectedPoi.getAdName();
				Logger.debug("", "==== Latitude =" + result.lati + " === Longitude=" + result.longi);
				Intent intent = new Intent();
				intent.putExtra(LocationResult.NAME, result);
				// The result goes back under LocationResult.NAME, the same key the caller uses to
				// pass a starting location.
				setResult(Activity.RESULT_OK, intent);
				finish();
				overrideExitTransition();
				return;
			}
			toast("获取详细位置信息失败,请重试!");
			return;
		}
		toast("获取位置失败!");
	}

	@Override
	public void onRightButtonPressed() {
		String address = mSearchField.getEdit().getText().toString();
		if (!TextUtils.isEmpty(address)) {
			search(address, null, null);
		} else {
			toast(mSearchField.getEdit().getHint().toString());
		}
	}

	/**
	 * Forward-geocodes address when it is non-null; otherwise reverse-geocodes point. If both are
	 * null, it only hides the tips and closes the keyboard. The forward path uses only the first
	 * geocode match: it clears mSearchEnabled so that its own map move does not start a nearby
	 * search, recenters the map, and hands a PoiItem titled with the typed text (snippet: the
	 * formatted address) to poiSearch.
	 */
	void search(final String address, final LatLonPoint point, final String citycode) {
		mTipListView.setVisibility(View.INVISIBLE);
		closeKeyboard();
		GeocodeSearch mGeocodeSearch = new GeocodeSearch(this);

		mGeocodeSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {

			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rcode) {
				// A null result or address list ends the search silently; rcode is not checked.
				if (result == null || result.getGeocodeAddressList() == null) {
					return;
				}
				Iterator<GeocodeAddress> iterator = result.getGeocodeAddressList().iterator();
				if (iterator.hasNext()) {
					GeocodeAddress geoAddress = iterator.next();

					mPoiList.clear();

					mSearchEnabled = false;
					moveMap(geoAddress.getLatLonPoint());

					PoiItem item = new PoiItem("", geoAddress.getLatLonPoint(), address,
							geoAddress.getFormatAddress());
					poiSearch(item, geoAddress.getLatLonPoint());
				}
			}
		});

		if (address != null) {

			// The activity's cityCode takes precedence over the citycode argument, for example a
			// tip's adcode.
			if (!TextUtils.isEmpty(this.cityCode)) {
				mGeocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, this.cityCode));
			} else {
				mGeocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, citycode));
			}

		} else if (point != null) {

			GeocodeSearch mGeocodeSearch2 = new GeocodeSearch(this);

			mGeocodeSearch2.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
					Log.e("", "regeoi=" + rcode);
					// Only rcode is logged; an empty reverse-geocode result leaves the current
					// list as it is.
					if (result == null || result.getRegeocodeAddress() == null
							|| result.getRegeocodeAddress().getPois() == null) {
						return;
					}
					RegeocodeAddress address = result.getRegeocodeAddress();
					mPoiList.clear();
					mPoiList.addAll(address.getPois());

					moveMap(point);

					POIAdapter adapter = new POIAdapter(getApplicationContext());
					adapter.add(mPoiList);
					mPoiListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mPoiListView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onGeocodeSearched(GeocodeResult result, int arg1) {

				}

			});
			// Reverse-geocodes within a radius of 1000 around the point, using AMap coordinates.
			mGeocodeSearch2.getFromLocationAsyn(new RegeocodeQuery(point, 1000, GeocodeSearch.AMAP));
		}
	}

	/**
	 * Searches POIs of any keyword or type, first page of 20, inside RANGE of point when point is
	 * given. Results are appended to mPoiList, which search cleared earlier. baseItem is then put
	 * first, with the city code and district copied from the first nearby POI so that retData can
	 * report them. Example: 20 hits give 21 rows with the typed place on top. With no hits the
	 * list and baseItem are never shown.
	 */
	void poiSearch(final PoiItem baseItem, LatLonPoint point) {
		Query query = new Query("", "", "");
		query.setPageSize(20);
		query.setPageNum(1);
		PoiSearch poiSearch = new PoiSearch(this, query);

		if (point != null) {
			poiSearch.setBound(new SearchBound(point, RANGE));
		}

		poiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rcode) {
				List<PoiItem> list = result == null ? null : result.getPois();
				if (list != null && list.size() > 0) {
					mPoiList.addAll(list);
					if (baseItem != null) {
						baseItem.setCityCode(list.get(0).getCityCode());
						baseItem.setAdName(list.get(0).getAdName());
						mPoiList.add(0, baseItem);
					}

					POIAdapter adapter = new POIAdapter(getApplicationContext());
					adapter.add(mPoiList);
					mPoiListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mPoiListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
			}
		});
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Keeps the current zoom, tilt and bearing and animates only the target.
	 */
	void moveMap(LatLng latlng) {
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition
				.builder(mMap.getCameraPosition()).target(latlng).build());
		mMap.animateCamera(update);
	}

	void moveMap(LatLonPoint point) {
		moveMap(new LatLng(point.getLatitude(), point.getLongitude()));
	}

	/**
	 * Serializable so it can travel as an intent extra, both in the launching intent and in the
	 * returned result.
	 */
	public static class LocationResult implements Serializable {
		public static final String NAME = "RESULT";
		public String address;
		public String city;
		public String cityCode;
		public String district;
		public double lati;
		public double longi;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tip tap geocodes the tip's name within its adcode. Focus is cleared before the name is
		// written into the field, so the text change does not fetch tips again.
		if (parent == mTipListView) {
			if (!AppUtils.isCollectionEmpty(mTipList)) {
				Tip tip = mTipList.get(position);
				search(tip.getName(), null, tip.getAdcode());
				mSearchField.getEdit().clearFocus();
				mSearchField.getEdit().setText(tip.getName());
			}
		} else if (parent == mPoiListView) {
			if (!AppUtils.isCollectionEmpty(mPoiList)) {
				// A POI tap recenters the map, selects the POI and tries to return it at once.
				PoiItem item = mPoiList.get(position);
				moveMap(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
				mSelectedPoi = item;
				retData();
			}
		}
	}

	/**
	 * The type parameter named PoiItem hides the imported class inside this adapter, so getView
	 * casts to the fully qualified name.
	 */
	class POIAdapter<PoiItem> extends BaseListAdapter {

		public POIAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Reuses the recycled row when there is one and inflates only when none is given.
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_list_poi_item, null);
			}
			TextView title = (TextView) view.findViewById(R.id.textView1);
			TextView snippet = (TextView) view.findViewById(R.id.textView2);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			// The row's icon is hidden on every item.
			imageView.setVisibility(View.INVISIBLE);

			com.amap.api.services.core.PoiItem item = (com.amap.api.services.core.PoiItem) getItem(position);
			title.setText(item.getTitle());
			snippet.setText(item.getSnippet());

			Logger.info("poi", "" + String.format("title=%s|adcode=%s|adname=%s|citycode=%s|cityname=%s", item.getTitle(),
					item.getAdCode(), item.getAdName(), item.getCityCode(), item.getCityName()));
			return view;
		}
	}

	class TIPAdapter<Tip> extends BaseListAdapter {

		public TIPAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_list_text_item, null);
			}

			TextView text = (TextView) view.findViewById(android.R.id.text1);
			// Fully qualified because the type parameter Tip hides the imported Tip class here.
			text.setText(((com.amap.api.services.help.Tip) getItem(position)).getName());
			return view;
		}
	}
}
