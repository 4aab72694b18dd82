/*
 * Bottom sheet shown after a long press on the map. dataSource stores the pressed point and its
 * reverse-geocoded address. setUiBeforShow fills the title with a place name and the distance from
 * the app's current position, and the sure button hands the address back through the listener.
 * dataSource has to run before setUiBeforShow, since that method reads latLng and local. Every
 * dismiss, from either button, also calls the listener's ondismiss.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.DistanceFormatter;

/**
 * 长按地图对话框
 */
public class MapLongClickDialog extends BottomBaseDialog {

    LatLng latLng;

    RegeocodeAddress address;

    private Context context;

    private View view;
    
    HomeDialogOptionListener listener;
    
    String local;
    
    public MapLongClickDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        view = LayoutInflater.from(context).inflate(R.layout.view_map_long_click, null, false);
        view.findViewById(R.id.txt_map_long_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sure button reports only when a listener is set; without one the tap leaves
                // the sheet open.
                if (listener != null) {
                    listener.onPostResponse(true, "", "releaseJobIntent", address);
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.txt_map_long_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected void animateEnd() {
        //nothing
    }
    @Override
    public void setUiBeforShow() {
            ((TextView) view.findViewById(R.id.txt_map_long_title)).setText(local);
            // formatDistanceParts returns two parts: part 0 goes to the distance view and part 1
            // to tv_cp, each turned into a String by the empty concatenation.
            String[] distance = DistanceFormatter.formatDistanceParts(this.latLng,
                    new LatLng(App.getInstance().latitude, App.getInstance().longitude));
            ((TextView) view.findViewById(R.id.txt_map_long_distance)).setText(distance[0] + "");
            ((TextView) view.findViewById(R.id.tv_cp)).setText(distance[1] + "");
    }
    @Override
    public void init() {

    }

    public void dataSource(LatLng latLng,RegeocodeAddress address){
        this.latLng = latLng;
        this.address = address;
        if(address != null){
            // Builds the title from district, township and building, falling back to neighborhood
            // when building is empty. For example, district "A", township "B", building "" and
            // neighborhood "C" give "ABC". A null address leaves local unchanged.
            this.local = address.getDistrict()  + address.getTownship()+ (TextUtils.isEmpty(address.getBuilding())?address.getNeighborhood():address.getBuilding());
        }
    }
    
    public void setListener(HomeDialogOptionListener listener){
        this.listener = listener;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss, so the listener learns the sheet closed for cancel and sure
        // alike.
        if(listener != null)
            listener.ondismiss();
    }
}
