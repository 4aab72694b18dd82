/*
 * Wraps an AMap instance: the constructor sets up the UI, registers this object for clicks, info
 * windows and location, and restores the camera to the last saved position. Model objects (users,
 * job intents, persons, cluster models and prebuilt marker options) become markers whose icons are
 * rendered from inflated layouts into bitmaps. Avatars load asynchronously through the Volley
 * image loader with this controller as the listener; when a JobIntent avatar arrives, its
 * placeholder marker is replaced by a new one. Between activate and deactivate it also acts as the
 * map's location source, passing updates to the SDK so the current-position dot is drawn. Marker
 * clicks hand the marker's attached object to the inherited delegate.
 */
package com.raltator.jobnowchina.amap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.android.volley.VolleyError;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.VolleyManager;
import com.raltator.jobnowchina.model.JMarkerOptions;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.MarkerClusterModel;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.widget.URLImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图控制器
 */
public  class MapController2 extends MapController implements
        AMapLocationListener, AMap.InfoWindowAdapter,AMap.OnInfoWindowClickListener,AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,
        LocationSource ,AsyncImageLoader.ImageListener{
	static final String TAG = MapController2.class.getSimpleName();
	private AMap map = null;
	private UiSettings uiSettings = null;
	private LocationManagerProxy locationManager = null;
	/**
	 * Holds only the markers created by showJobIntents, so they can be removed later; markers
	 * added by setData, setItems or moveCamera are not tracked in this list.
	 */
	private List<Marker> markers;
	private Marker marker;
	/**
	 * Held weakly so the controller does not keep the Activity alive; every method that inflates
	 * views or reads resources calls get() and needs the context to still be reachable, and
	 * createClusterView and createAvatarView also need it to be an Activity.
	 */
	private WeakReference<Context> contextRef = null;
	final int defaultZoom;
	/**
	 * 最小地图缩放比
	 */
	public static final int MIN_CLUSTER_ZOOM = 5;
	/**
	 * 最大地图缩放比
	 */
	public static final int MAX_CLUSTER_ZOOM = 17;
	public MapController2(AMap map, Context context) {
		this.defaultZoom = 15;
		this.map = map;
		this.contextRef = new WeakReference<Context>(context);
		this.markers = new ArrayList<Marker>();
		this.uiSettings = map.getUiSettings();
		this.uiSettings.setMyLocationButtonEnabled(false);
		this.uiSettings.setZoomControlsEnabled(false);
		this.uiSettings.setRotateGesturesEnabled(false);
		this.uiSettings.setScaleControlsEnabled(true);
		this.map.setMyLocationEnabled(true);
		// Registering this object as the LocationSource makes the map call activate and
		// deactivate, which start and stop the location proxy.
		this.map.setLocationSource(this);//定位
		this.map.setMyLocationEnabled(true);
		this.map.setOnMapClickListener(this);
		this.map.setOnMarkerClickListener(this);
       this.map.setOnInfoWindowClickListener(this);
		this.map.setInfoWindowAdapter(this);
		// On first run nothing is stored yet, so loadLastPosition returns (0, 0) and the camera
		// opens there.
		JLatLng lastPos = loadLastPosition(context);
		LatLng pos=new LatLng(lastPos.latitude,lastPos.longitude);
		Log.i(TAG, "Last used pos: "+pos);
		// Applies the position at once, without animation, at zoom 15 with bearing and tilt reset
		// to 0.
		this.map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos).zoom(defaultZoom).bearing(0).tilt(0).build()));
	}

	/**
	 * Writes both coordinates as strings into the private "mappos" preferences; commit() writes
	 * them synchronously.
	 */
	public static void saveLastPosition(Context context, JLatLng pos) {
		SharedPreferences sp = context.getSharedPreferences("mappos",
				Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lati", String.valueOf(pos.latitude));
		editor.putString("longi", String.valueOf(pos.longitude));
		editor.commit();
	}

	public static JLatLng loadLastPosition(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mappos",
				Context.MODE_PRIVATE);
		// Missing keys fall back to "0", so an empty store yields latitude and longitude 0; values
		// written by saveLastPosition come from String.valueOf(double) and parse back with
		// Double.valueOf.
		double lati = Double.valueOf(sp.getString("lati", "0"));
		double longi = Double.valueOf(sp.getString("longi", "0"));
		return new JLatLng(lati, longi);
	}

	@Override
	public void setCenter(JLatLng pos) {
		// Starts from the current camera position, so zoom, tilt and bearing are kept; only the
		// target changes, and the move is animated.
		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(CameraPosition.builder(
								map.getCameraPosition()
								).target(new LatLng(pos.latitude, pos.longitude)).build()
				);
		map.animateCamera(update);
	}

	/**
	 * When animated is true this delegates to setCenter; when false it builds the same update but
	 * applies it immediately with moveCamera.
	 */
	public void moveCameraTo(JLatLng pos, boolean animated) {
		if (animated) {
			setCenter(pos);
		} else {
			CameraUpdate update = CameraUpdateFactory
					.newCameraPosition(CameraPosition.builder(
							map.getCameraPosition()
					).target(new LatLng(pos.latitude, pos.longitude)).build()
					);
			map.moveCamera(update);
		}
	}

	/**
	 * Works like setCenter but also replaces the zoom level, animating both changes together.
	 */
	public void animateCameraToZoom(JLatLng pos, float zoom) {
		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(CameraPosition.builder(
						map.getCameraPosition()
				).target(new LatLng(pos.latitude, pos.longitude)).zoom(zoom).build()
				);
		map.animateCamera(update);
	}

	@Override
	public JLatLng getCenter() {
		LatLng center = map.getCameraPosition().target;
		return new JLatLng(center.latitude, center.longitude);
	}

	/* 
	 * 每像素表示的实际距离，以米为单位
	 */
	public float getScalePerPixel() {
		return map.getScalePerPixel();
	}

	/**
	 * Measures from the camera target to a point offset by half the screen width both right and
	 * down, so the result is the ground length of that screen diagonal. For example, a widthPixels
	 * of 1080 gives an offset of (540, 540), about 764 pixels of diagonal; that point is converted
	 * back to a LatLng and measured in metres by calculateLineDistance.
	 */
	@Override
	public float getVisibleDistance() {
		Context context = contextRef.get();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		LatLng pos1=map.getCameraPosition().target;
		Projection projection = map.getProjection();
		Point point =projection.toScreenLocation(pos1);
		int x=point.x+displayMetrics.widthPixels/2;
		int y=point.y+displayMetrics.widthPixels/2;
		Point point2 =new Point(x,y);
		LatLng pos2 =projection.fromScreenLocation(point2);
		return AMapUtils.calculateLineDistance(pos1,pos2);
	}

	public VisibleRegion getVisibleRegion2() {
		return map.getProjection().getVisibleRegion();
	}

	@Override
	public void addMapListener(MapListener callback) {
		// Each call replaces the map's load listener, so only the most recent callback is told
		// that the map has loaded.
		map.setOnMapLoadedListener(new MapLoadedAdapter(this, callback));
	}

	@Override
	public void removeMapListener(MapListener callback) {
		// Installs a CameraChangeAdapter for the callback, replacing any earlier camera listener;
		// the callback then receives onMapMove each time a camera change finishes.
		map.setOnCameraChangeListener(new CameraChangeAdapter(this, callback));
	}

	@Override
	public void addGestureListener(MapListener callback) {
		// Every touch on the map is forwarded through a MapTouchAdapter to the callback's
		// onMapTouched.
		map.setOnMapTouchListener(new MapTouchAdapter(this, callback));
	}

	@Override
	public void removeGestureListener(MapListener callback) {
		// Installs a MapLongClickAdapter so long presses reach the callback's onMapLongClick
		// together with their position.
		map.setOnMapLongClickListener(new MapLongClickAdapter(this, callback));
	}

	/**
	 * A non-empty list replaces the tracked markers: visible ones are removed and destroyed, the
	 * list is emptied, and then one marker per intent is added with the type-2 icon and the intent
	 * attached for click handling. Null or empty input only removes the visible tracked markers
	 * and leaves the list as it is.
	 */
	public void showJobIntents(List<JobIntent> intents) {
		if ( intents!= null && intents.size() != 0) {
			removeMarkers();
			markers.clear();
			for (JobIntent intent : intents) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.title("").position(new LatLng(intent.latitude, intent.longitude));
				markerOptions.icon(getMarkerIconByType(2));
				markerOptions.draggable(false);
				Marker marker = map.addMarker(markerOptions);
				marker.setObject(intent);
				markers.add(marker);
			}
		}else{//隐藏
			for(Marker marker : this.markers){
				if(marker.isVisible()){
					marker.remove();
					marker.destroy();
				}
			}
		}
	}

	/**
	 * Hidden markers are skipped, and the list itself is not emptied here; a caller that refills
	 * it clears it separately, as showJobIntents does.
	 */
	public void removeMarkers() {
		for(Marker marker : this.markers){
			if(marker.isVisible()){
				marker.remove();
				marker.destroy();
			}
		}
	}

	/**
	 * Places a flat, non-draggable point5 marker at pos; the camera itself stays where it is.
	 */
	@Override
	public void moveCamera(LatLng pos ){
		BitmapDescriptor bitmapDescriptor =BitmapDescriptorFactory.fromBitmap(
	BitmapFactory.decodeResource(contextRef.get().getResources(),R.drawable.point5));
		MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(pos.latitude, pos.longitude)).draggable(false).icon(bitmapDescriptor);
		markerOptions.setFlat(true);
		map.addMarker(markerOptions);
	}

	/**
	 * Dispatches on the runtime type. Null and other types add nothing. For a User, JobIntent or
	 * Person with an avatar URL, the marker added here is a placeholder until onImageLoaded runs.
	 */
	@Override
	public void setData(Object obj) {
		if (obj == null) {
			return;
		}
		if (obj instanceof JMarkerOptions) {
			map.addMarker(((JMarkerOptions)obj).options).setObject(((JMarkerOptions)obj).getObject());
		}else if(obj instanceof  User){
			// User markers start with the type-0 icon; the User is attached so that onMarkerClick
			// can pass it to the delegate.
			MarkerOptions markerOptions = new MarkerOptions();
			User user=(User)obj;
			markerOptions.position(new LatLng(user.latitude, user.longitude));
			markerOptions.draggable(false);
			markerOptions.icon(getMarkerIconByType(0));
			Marker marker = map.addMarker(markerOptions);
			marker.setObject(user);
			if (!TextUtils.isEmpty(user.avatar)) {
				VolleyManager.getInstance().getAmapImageLoader().loadImage(user.avatar,marker,this);
			}
		}else if(obj instanceof JobIntent){
			MarkerOptions markerOptions = new MarkerOptions();
			JobIntent intent = (JobIntent) obj;
			markerOptions.title("").position(new LatLng(intent.latitude, intent.longitude));
			// The placeholder is the ico_avatar drawable with no count text, shown until an avatar
			// arrives.
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(
					createClusterView(0, R.drawable.ico_avatar))));
			markerOptions.draggable(false);
			Marker marker = map.addMarker(markerOptions);
			marker.setObject(intent);
			if(!TextUtils.isEmpty(intent.avater_url)){
				VolleyManager.getInstance().getAmapImageLoader().loadImage(intent.avater_url,marker,this);
			}
		}else if(obj instanceof Person){
			// A single person of a friend cluster (setItems, type 2), placed at lati/longi.
			MarkerOptions markerOptions = new MarkerOptions();
			Person person = (Person) obj;
			markerOptions.title("").position(new LatLng(person.lati, person.longi));
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(
					createClusterView(0, R.drawable.ico_avatar))));
			markerOptions.draggable(false);
			Marker marker = map.addMarker(markerOptions);
			marker.setObject(person);
			if(!TextUtils.isEmpty(person.avatar)){
				VolleyManager.getInstance().getAmapImageLoader().loadImage(person.avatar,marker,this);
			}
		}

	}

	@Override
	public void setItems(List<?> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		// Only the first element's type is checked; the whole list is then cast to
		// MarkerClusterModel, so mixed lists are not supported.
		if (items.get(0) instanceof MarkerClusterModel) {
			List<MarkerClusterModel> clusterModels = (List<MarkerClusterModel>) items;
			for (MarkerClusterModel model : clusterModels) {
				// Clusters with a count of zero produce no marker.
				if (model.count == 0) {
					continue;
				}

				// Type 1 with a single item uses an icon chosen by the job's type name and
				// attaches the whole model rather than the job; a null job adds nothing. Type
				// values other than 1, 2 and 3 add nothing.
				if (model.type == 1) {// job
					if (model.count == 1) {// 兼职
						NetPartTimeJob partTimeJob = model.job;
						if (partTimeJob != null) {
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions
									.position(new LatLng(model.latitude, model.longitude));
							markerOptions.icon(getMarkerIconByName(partTimeJob.getType()));
							markerOptions.draggable(false);
							map.addMarker(markerOptions).setObject(model);
						}
					} else {// 兼职集群
						addClusterMarker(model, R.drawable.icon_job);
					}
				} else if (model.type == 2) {// frid
					if (model.count == 1) {
						Person person=model.person;
						if(null!=person){
							setData(person);
						}
					} else {// 好友集群
						addClusterMarker(model, R.drawable.icon_frid);
					}
				} else if (model.type == 3) {// intent
					// A single intent goes through setData(JobIntent), with the same
					// placeholder-then-avatar flow.
					if (model.count == 1) {
						JobIntent intent=model.intent;
						if(null!=intent){
							setData(intent);
						}
					} else {// 意向集群
						addClusterMarker(model, R.drawable.icon_intent);
					}
				}
			}
		}
	}

	/**
	 * The count is drawn as text over the icon (for example, a count of 7 shows "7"), and the
	 * model is attached so that a click hands the whole cluster to the delegate.
	 */
	private void addClusterMarker(MarkerClusterModel model, int iconId) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("").position(
				new LatLng(model.latitude, model.longitude));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(createClusterView(
				model.count, iconId))));
		map.addMarker(markerOptions).setObject(model);
	}

	@Override
	public void clear() {
		// Removes everything drawn on the map; the markers list still keeps its entries
		// afterwards.
		map.clear();
	}

	@Override
	public void showMarker(Marker maker) {
		// Removes the given marker only if it is non-null and visible; hidden markers are left in
		// place.
		if(maker!=null && maker.isVisible()){
			maker.remove();
		}
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
        return null;
    }

	@Override
	public View getInfoContents(Marker marker) {
		Logger.debug(TAG, "------getInfoContents------");
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns true, consuming the click, only when the marker carries an object and the
		// inherited delegate is set; otherwise it returns false so the map applies its own marker
		// handling.
		Object object = marker.getObject();
		if (object!=null && this.delegate != null) {
			this.delegate.onMarkerClick(object);
			return true;
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		Logger.debug(TAG, "------ onMapClick ------");
	}

	/**
	 * Set by activate and cleared by deactivate; it is non-null only while the map wants location
	 * updates.
	 */
	private LocationSource.OnLocationChangedListener locationListener;

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Logger.debug(TAG, "===== activate  =====");
		this.locationListener = listener;
		// The proxy is created only once; later activate calls just swap the listener. GPS is
		// switched off, and this controller is registered for AMapLocation updates from the "lbs"
		// provider.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(contextRef.get());
			locationManager.setGpsEnable(false);
			locationManager
					.requestLocationData(
							"lbs", -1, 100, this);
		}
	}

	@Override
	public void deactivate() {
		Logger.debug(TAG, "===== deactivate  =====");
		if (this.locationListener != null) {
			this.locationListener = null;
		}
		// removeUpdates runs before destroy to unregister this listener; setting the field to null
		// lets the next activate build a fresh proxy.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		Logger.debug(TAG, "===== onLocationChanged(AMapLocation aMapLocation)  =====");
		// Passing the location to the map's listener is what draws the my-location dot; after
		// deactivate, updates are dropped here.
		if (locationListener != null) {
			locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Logger.debug(TAG, "===== onLocationChanged(Location location)  =====");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Logger.debug(TAG, "===== onStatusChanged  =====");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.debug(TAG, "===== onProviderEnabled  =====");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Logger.debug(TAG, "===== onProviderDisabled  =====");
	}

	public AMap getMap(){
		return this.map;
	}

	/**
	 * @param name
	 * @return 根据名称获取图标
	 */
	private BitmapDescriptor getMarkerIconByName(String name) {
		// A resource id of 0 or less from DisplayUtils means the name has no icon, so the SDK's
		// default pin is used instead.
		int iconResId = DisplayUtils.getIconResId(name);
		if (iconResId <= 0) {
			return BitmapDescriptorFactory.defaultMarker();
		}
		View view = createClusterView(0, iconResId);
		Bitmap bitmap = viewToBitmap(view);
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
		return markerIcon;
	}

	private BitmapDescriptor getMarkerIconByType(int type) {
		BitmapDescriptor markerIcon;
		// Each case renders its drawable without a count badge; types 0 and 1 share one icon, and
		// any value outside 0–6 falls back to the default pin.
		switch (type) {
			case 0:
			case 1: {
				View view = createClusterView(0, R.drawable.icon_map_d);
				Bitmap bitmap = viewToBitmap(view);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
				break;
			}
			case 2: {
				View view = createClusterView(0, R.drawable.icon_map_e);
				Bitmap bitmap = viewToBitmap(view);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
				break;
			}
			case 3: {
				View view = createClusterView(0, R.drawable.icon_map_f);
				Bitmap bitmap = viewToBitmap(view);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
				break;
			}
			case 4: {
				View view = createClusterView(0, R.drawable.icon_map_c);
				Bitmap bitmap = viewToBitmap(view);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
				break;
			}
			case 5: {
				View view = createClusterView(0, R.drawable.icon_map_b);
				Bitmap bitmap = viewToBitmap(view);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
			}
			break;
			case 6: {
				View view = createClusterView(0, R.drawable.icon_map_a);
				Bitmap bitmap = viewToBitmap(view);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
				break;
			}
			default:
				markerIcon = BitmapDescriptorFactory.defaultMarker();
				break;
		}
		return markerIcon;
	}

	/**
	 * Types 2 and 3 both give "FRID", 6 gives "JOBINTENT", and any other value gives null.
	 */
	private String getTypeName(int type) {
		String typeName = null;
		switch (type) {
			case 2:
				typeName = "FRID";
				break;
			case 3:
				typeName = "FRID";
				break;
			case 6:
				typeName = "JOBINTENT";
				break;
			default:
				break;
		}
		return typeName;
	}

	/**
	 * Inflates the cluster layout, puts the icon as the background and writes the count in white
	 * at size 16; a count of 0 leaves the text as the layout defines it, which is how single
	 * markers are drawn.
	 */
	private View createClusterView(int count, int iconId) {
		Context context = contextRef.get();
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.my_car_cluster_view, null);
		TextView text = (TextView) view.findViewById(R.id.my_car_num);
		URLImageView bgView = (URLImageView) view.findViewById(R.id.my_car_bg);
		bgView.setBackgroundResource(iconId);//图片
		text.setTextColor(context.getResources().getColor(R.color.white));
		text.setTextSize(16);
		if (count != 0) {
			text.setText(String.valueOf(count));
		}
		return view;
	}

	/**
	 * The view is never attached to a window, so it is measured with UNSPECIFIED specs to get its
	 * natural size and laid out at that size before its drawing cache is built. The returned
	 * bitmap is that drawing cache.
	 */
	private Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * Places the downloaded bitmap in the view_circle_avater layout so it can be turned into a
	 * marker icon by viewToBitmap.
	 */
	private View createAvatarView(Bitmap bitmap) {
		LayoutInflater inflater = ((Activity) contextRef.get()).getLayoutInflater();
		View view = inflater.inflate(R.layout.view_circle_avater, null);
		URLImageView avatar = (URLImageView) view.findViewById(R.id.avatar);
		avatar.setImageBitmap(bitmap);
		return view;
	}

	/**
	 * Failed downloads do nothing, so the marker keeps its placeholder icon.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

	}

	/**
	 * A null container, a null marker, a null bitmap or a marker whose object is not a JobIntent
	 * leaves the map unchanged. For a JobIntent, the placeholder is removed through showMarker and
	 * a new marker with the avatar icon is added at the intent's coordinates, carrying the same
	 * intent so clicks still reach the delegate.
	 */
	@Override
	public void onImageLoaded(AsyncImageLoader.ImageContainer imageContainer, boolean isImmediate) {
		if(imageContainer==null){
			return;
		}
		Logger.debug(TAG,"加载.....");
		    Marker target=imageContainer.getMarker();
		    if(null==target){
			   return;
		    }
		    Bitmap newbitmap=imageContainer.getBitmap();
		 	if(target.getObject() instanceof JobIntent && newbitmap!=null){
		 		showMarker(target);
            	JobIntent intent = (JobIntent) target.getObject();
            	Bitmap bitmap = viewToBitmap(createAvatarView(newbitmap));
            	MarkerOptions markerOptions = new MarkerOptions();
            	markerOptions.position(new LatLng(intent.latitude, intent.longitude));
            	markerOptions.draggable(false);
            	markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            	map.addMarker(markerOptions).setObject(intent);
            	if(bitmap!=null){
            		bitmap.recycle();
            	}
           }
}
}
