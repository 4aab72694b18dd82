/*
 * Bottom sheet listing the items of one map marker cluster, fetched page by page from the server.
 * dataSource stores the cluster, zoom and label, and setUiBeforShow reverse-geocodes the cluster
 * centre into the header text. animateEnd requests the first page and onLoadMore asks for each
 * next one. listSort appends every response, and tapping a row passes that item to the listener
 * under a tag naming its class.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.MixedListAdapter;
import com.raltator.jobnowchina.amap.GeocodeHelper;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.HomeMapPerson;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.MarkerClusterModel;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看聚合点对话框
 *
 */
public class MarkerClustDialog extends BottomBaseDialog {

    private Context context;

    List<Object> listObject;

    BaseListView listView;

    MixedListAdapter homeListAdapter;

    MarkerClusterModel clusterModel;
    
    HomeDialogOptionListener listener;
    
    View view;
    
    /**
     * Page number sent to the server; it starts at 1 and is raised by one before each load-more
     * request.
     */
    int pageStart = 1;
    
    float zoomLevel;
    
    private String loc;

    public MarkerClustDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        view = LayoutInflater.from(context).inflate(R.layout.view_markers_cluster, null, false);
        listView = (BaseListView) view.findViewById(R.id.marker_cluster_listView);
        listObject = new ArrayList<Object>();
        homeListAdapter = new MixedListAdapter(context, listObject);
        listView.setAdapter(homeListAdapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {    
            }
            @Override
            public void onLoadMore() {
                // The counter is bumped before the call, so the request carries the next page,
                // e.g. 2 after the first load.
                pageStart ++;
                loadClusterData(clusterModel, zoomLevel);
            }
        });
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one higher than the index in listObject, so row position 1
                // reads element 0.
                Object obj = listObject.get(position - 1);
                if (listener != null) {
                    // Classes are matched exactly, so a subclass of these models is ignored. The
                    // sheet closes only when one of the three types was reported.
                    if (obj.getClass().equals(Person.class)) {
                        listener.onPostResponse(true, "", "Person", obj);
                        dismiss();
                    } else if (obj.getClass().equals(NetPartTimeJob.class)) {
                        listener.onPostResponse(true, "", "NetPartTimeJob", obj);
                        dismiss();
                    } else if (obj.getClass().equals(JobIntent.class)) {
                        listener.onPostResponse(true, "", "JobIntent", obj);
                        dismiss();
                    }
                }

            }
        });
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Without a cluster there is nothing to geocode, and the header keeps its layout text.
        if(clusterModel != null){
            GeocodeHelper helper = new GeocodeHelper(getContext(),new GeocodeHelper.GeocodeCallback() {
                @Override
                public void dataCallback(boolean success, Object data) {
                    // Only a successful lookup changes the header; a failed one leaves it as it
                    // was.
                    if(success){
                        RegeocodeAddress regeocodeAddress = (RegeocodeAddress) data;
                        String loc = regeocodeAddress.getDistrict()  + regeocodeAddress.getTownship()+ (TextUtils.isEmpty(regeocodeAddress.getBuilding())?regeocodeAddress.getNeighborhood():regeocodeAddress.getBuilding());
                         ((TextView)view.findViewById(R.id.marker_cluster_txt)).setText(loc);
                    }
                }
            });
            helper.reverseGeocode(new LatLonPoint(clusterModel.latitude, clusterModel.longitude));
        }
    }

    @Override
    public void init() {
        // Sizes the sheet with a 0.58 scale passed to heightScale.
        heightScale(0.58f);
    }

    @Override
    protected void animateEnd() {
        // The first page is fetched here, using the cluster and zoom stored by dataSource.
        loadClusterData(clusterModel, zoomLevel);
    }
    
    public void setListener(HomeDialogOptionListener listener){
        this.listener = listener;
    }
    
    public void dataSource(MarkerClusterModel clusterModel,float zoom,String loc){
        this.clusterModel = clusterModel;
        this.zoomLevel = zoom;
        this.loc = loc;
    }
    
    final void loadClusterData(MarkerClusterModel model, float zoom) {
        JSHttp jsHttp = new JSHttp();
        jsHttp.putToBody("type", model.type);
        // Math.rint rounds to the nearest whole zoom, sending halves to the even neighbour: 12.5
        // sends 12 and 13.5 sends 14.
        jsHttp.putToBody("zoomLevel", (int) Math.rint(zoom));
        jsHttp.putToBody("polymerId", model.id);
        jsHttp.putToBody("pageStart", pageStart);
        jsHttp.post("/homepage/polymer", Resp.HomeListResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp back, JSHttp.ApiResponse response) {
                if (response.success) {
                    Resp.HomeListResp resp = (Resp.HomeListResp) response;
                    if(pageStart == 0){
                    listObject.clear();
                    }
                    // New rows are appended after whatever the list already holds.
                    listSort(resp.model);

                    // Whether hasNextPage equals 0 is passed to onLoadEnd as the end-of-data flag.
                    listView.onLoadEnd(resp.model.hasNextPage == 0);
                }
            }
        });
    }

    /**
     * 处理更新的数据
     * 
     * @param resp
     */
    final void listSort(HomeMapPerson resp) {
        // A null model returns before the adapter is notified, so nothing changes.
        if (resp == null)
            return;

        // Appends persons first, then job intents, then jobs, so the rows of one page are grouped
        // by type in that order; null groups are skipped.
        if (resp.persons != null) {
            for (Person p : resp.persons) {
                listObject.add(p);
            }
        }
        if (resp.jobIntents != null) {
            for (JobIntent p : resp.jobIntents) {
                listObject.add(p);
            }
        }
        if (resp.jobs != null) {
            for (NetPartTimeJob p : resp.jobs) {
                listObject.add(p);
            }
        }
        // A single notify after all three groups refreshes the list once per page.
        homeListAdapter.notifyDataSetChanged();

    }
}
