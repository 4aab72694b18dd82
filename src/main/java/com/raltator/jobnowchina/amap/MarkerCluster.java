/*
 * Builds one marker cluster around an initial marker. The cluster's screen-space bounds form a
 * square of ±radius pixels around that marker, converted to LatLng through the projection. Items
 * are appended with addItem; refreshClusterPosition then moves the cluster marker to the mean
 * position of all items, draws the item count over the intent icon, and attaches a list of every
 * item's object. With a single item, the cluster simply shows a copy of that item.
 */
package com.raltator.jobnowchina.amap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.JMarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个标记集群
 * 
 */
public class MarkerCluster {
	private Activity activity;
	private ArrayList<JMarkerOptions> items;
	/**
	 * Fixed at construction from the first marker; neither later items nor refreshClusterPosition
	 * move it.
	 */
	private LatLngBounds bounds;
	private JMarkerOptions clusterOptions = new JMarkerOptions();
	public MarkerCluster(Activity activity,JMarkerOptions initialMarker, Projection proj,int radius) {
		MarkerOptions options = new MarkerOptions();
		this.activity = activity;
		Point center = proj.toScreenLocation(initialMarker.options.getPosition());
		// Screen y grows downward, so +radius points south and -radius points north. For example,
		// a first marker at screen position (200, 300) with a radius of 50 gives corners (150,
		// 350) and (250, 250).
		Point southwest = new Point(center.x-radius, center.y+radius);
		Point northeast = new Point(center.x+radius, center.y-radius);
		this.bounds = new LatLngBounds(
				proj.fromScreenLocation(southwest),
				proj.fromScreenLocation(northeast));

		// Copies the title, position and icon into new options, so later edits to the cluster's
		// options do not change the first item's own options object.
		options.title(initialMarker.options.getTitle());
		options.position(initialMarker.options.getPosition());
		options.icon(initialMarker.options.getIcon());
		clusterOptions.options = options;
		clusterOptions.setObject(initialMarker.getObject());
		this.items = new ArrayList<JMarkerOptions>();
		this.items.add(initialMarker);
	}

	/**
	 * Does not check the bounds or update the cluster; call refreshClusterPosition after adding
	 * items.
	 */
	public void addItem(JMarkerOptions options) {
		this.items.add(options);
	}

	public void refreshClusterPosition() {
		int count = this.items.size();
		// A single item keeps the copied title, position, icon and its own object.
		if (count == 1) {// 只有一个点时
			return;
		}
		// The position is the plain mean of the items' coordinates; for example, latitudes 30.0
		// and 31.0 give 30.5. The attached object then becomes a List of every item's object, so
		// click handling must accept either a single object or a list.
		double lati = 0, longi = 0;
		List<Object> objects = new ArrayList<Object>();
		for (JMarkerOptions options : this.items) {
			lati += options.options.getPosition().latitude;
			longi += options.options.getPosition().longitude;
			objects.add(options.getObject());
		}
		lati = lati / count;
		longi = longi / count;
		clusterOptions.options.title("");
		clusterOptions.options.position(new LatLng(lati, longi));
		clusterOptions.options.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(createClusterView(
				count, R.drawable.icon_intent))));
		clusterOptions.setObject(objects);
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public JMarkerOptions getClusterOptions() {
		return clusterOptions;
	}

	public void setClusterOptions(JMarkerOptions options) {
		clusterOptions = options;
	}
	/**
	 * Unlike the controller's version, this always writes the count text, even when the count is
	 * zero.
	 */
	public View createClusterView(int count, int iconId) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.my_car_cluster_view, null);
		TextView text = (TextView) view.findViewById(R.id.my_car_num);
		RelativeLayout bgView = (RelativeLayout) view.findViewById(R.id.my_car_bg);
		bgView.setBackgroundResource(iconId);//图片
		text.setTextColor(activity.getResources().getColor(R.color.white));
		text.setTextSize(16);
		text.setText(String.valueOf(count));
		return view;
	}

	/**
	 * Measures with UNSPECIFIED specs and lays out at the measured size so a detached view can
	 * draw; the result is the view's drawing cache.
	 */
	public static Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
}
