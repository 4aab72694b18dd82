/*
 * Runs the seeker's nearby map. onCreate builds the map fragment and MapController2, then centres
 * the camera on the user's best known position. Markers reload through loadMarkers when the map
 * loads and whenever the camera stops, except while dialogShowing is set by a long press;
 * ondismiss clears the flag. Marker taps, dialog callbacks in onPostResponse and the title button
 * each end in one of three actions: opening a job or person page, publishing a wish at
 * pendingLatLng, or deleting a wish. The actions that change data reload the markers afterwards.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.GeocodeHelper;
import com.raltator.jobnowchina.amap.JLatLng;
import com.raltator.jobnowchina.amap.MapController2;
import com.raltator.jobnowchina.amap.MapListener;
import com.raltator.jobnowchina.amap.MarkerClickCallback;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.JobIntent;
import com.raltator.jobnowchina.model.MarkerClusterModel;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Person;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.dialog.HomeDialogOptionListener;
import com.raltator.jobnowchina.ui.widget.dialog.MapLongClickDialog;
import com.raltator.jobnowchina.ui.widget.dialog.MarkerClustDialog;
import com.raltator.jobnowchina.ui.widget.dialog.MyIntentDialog;
import com.raltator.jobnowchina.ui.widget.dialog.ReleaseIntentDialog;

import java.util.List;

/**
 * "Nearby" on the seeker's home: a map of the jobs, people and job wishes (intents) around the
 * user. The markers of the visible area come from /homepage/map (PersonalMapMarkerResp) each time
 * the camera stops; a marker for one item opens it, a cluster lists its items (MarkerClustDialog).
 * A long press on the map offers to publish a job wish at that place (MapLongClickDialog, then
 * ReleaseIntentDialog); the title bar's right text lists the user's own wishes
 * (/homepage/me, MyIntentDialog), where a long press deletes one (/person/JobIntents/del).
 */
public class PersonalNearbyActivity extends BaseActivity implements MapListener, MarkerClickCallback,
        HomeDialogOptionListener, View.OnClickListener {

    /**
     * Draws the markers and moves the camera. It receives this activity as marker delegate and map
     * listener.
     */
    MapController2 mapController;
    AMap map;
    /**
     * The latest marker request, kept so a newer camera position can cancel it.
     */
    JSHttp markerHttp;
    /** Set while a long-press dialog chain is open, so camera moves do not reload under it. */
    boolean dialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_nearby);
        setTitle(R.string.nearby_title);
        try {
            // Initializes the map SDK before the fragment is created. A RemoteException is only
            // logged, and setup continues.
            MapsInitializer.initialize(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        SupportMapFragment fragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.map_container, fragment).commit();
        map = fragment.getMap();
        mapController = new MapController2(map, this);
        mapController.setDelegate(this);
        mapController.addMapListener(this);
        // In MapController2 these two set the camera-change and the long-press listeners.
        mapController.removeMapListener(this);
        mapController.removeGestureListener(this);

        findViewById(R.id.locate).setOnClickListener(this);
        // Starts at myPosition without animation. Markers load once the map reports it has loaded.
        mapController.moveCameraTo(myPosition(), false);
    }

    /** The user's last known place, or the default city centre before any fix. */
    private JLatLng myPosition() {
        // Takes the first pair that is not zero: the app's current fix, then the user's stored
        // location, then Constant.GDHK. A pair counts as unset only when both values are 0, so a
        // point with just one zero coordinate is still used.
        App app = App.getInstance();
        if (app.latitude != 0 || app.longitude != 0) {
            return new JLatLng(app.latitude, app.longitude);
        }
        User user = User.getUser();
        if (user.latitude != 0 || user.longitude != 0) {
            return new JLatLng(user.latitude, user.longitude);
        }
        return new JLatLng(Constant.GDHK.latitude, Constant.GDHK.longitude);
    }

    @Override
    protected void onDestroy() {
        // Stores the map centre through MapController2.saveLastPosition. This is skipped when
        // setup left the controller or the map null.
        if (mapController != null && map != null) {
            MapController2.saveLastPosition(this, mapController.getCenter());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.locate) {
            // Re-centres using the same position chain as onCreate.
            mapController.setCenter(myPosition());
        }
    }

    /** The markers around the camera: its centre, zoom level and the radius shown, in metres. */
    final void loadMarkers() {
        // Cancels any request still running, so markers for an older camera position cannot arrive
        // after newer ones.
        if (markerHttp != null) {
            markerHttp.cancel();
        }
        CameraPosition position = map.getCameraPosition();
        JLatLng center = mapController.getCenter();
        markerHttp = createJSHttp();
        markerHttp.putToBody("latitude", center.latitude);
        markerHttp.putToBody("longitude", center.longitude);
        // The zoom is rounded to the nearest level: 14.6 sends 15, and 14.5 sends 14, because rint
        // rounds halves to even. The visible distance is cut to whole metres.
        markerHttp.putToBody("zoomLevel", (int) Math.rint(position.zoom));
        markerHttp.putToBody("distance", (int) mapController.getVisibleDistance());
        markerHttp.post(Constant.URL_MAP_HOME, Resp.PersonalMapMarkerResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                // A failed request keeps the markers already drawn. A success clears them before
                // drawing the new set, so markers outside the new area disappear.
                if (!response.success) {
                    return;
                }
                Resp.PersonalMapMarkerResp resp = (Resp.PersonalMapMarkerResp) response;
                mapController.clear();
                mapController.setItems(resp.mapMarkers);
            }
        });
    }

    // ---- MapListener ----

    @Override
    public void onMapTouched(MotionEvent event) {
    }

    @Override
    public void onMapLongClick(final LatLng latLng) {
        // Ignores presses while a dialog chain is open. The flag is set before the geocode starts,
        // so a second press during the lookup is dropped too.
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        GeocodeHelper helper = new GeocodeHelper(this, new GeocodeHelper.GeocodeCallback() {
            @Override
            public void dataCallback(boolean succ, Object data) {
                MapLongClickDialog dialog = new MapLongClickDialog(PersonalNearbyActivity.this);
                // The dialog opens whether or not the reverse geocode succeeded. A failed lookup
                // passes a null address, which addressText and cityCode handle later.
                dialog.dataSource(latLng, succ ? (RegeocodeAddress) data : null);
                dialog.setListener(PersonalNearbyActivity.this);
                dialog.show();
                // Kept for the releaseJobIntent step, which needs the pressed point rather than
                // the camera centre.
                pendingLatLng = latLng;
            }
        });
        helper.reverseGeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
    }

    /** Where the open long-press dialog was asked for. */
    LatLng pendingLatLng;

    @Override
    public void onMapMove(CameraPosition cameraPosition) {
        // A camera stop reloads markers only while no long-press dialog is open, so the map under
        // a dialog stays as it is.
        if (!dialogShowing) {
            loadMarkers();
        }
    }

    @Override
    public void onMapLoaded() {
        loadMarkers();
    }

    // ---- MarkerClickCallback ----

    @Override
    public void onMarkerClick(Object object) {
        if (object instanceof MarkerClusterModel) {
            MarkerClusterModel model = (MarkerClusterModel) object;
            // A cluster of one opens its item directly, checked in the order job, person, intent;
            // a job wish opens the person page. Every other case, including larger clusters, lists
            // the items in MarkerClustDialog at the current zoom.
            if (model.count == 1 && model.job != null) {
                openJob(model.job);
            } else if (model.count == 1 && model.person != null) {
                openPerson(model.person);
            } else if (model.count == 1 && model.intent != null) {
                openPerson(model.intent);
            } else {
                MarkerClustDialog dialog = new MarkerClustDialog(this);
                dialog.dataSource(model, map.getCameraPosition().zoom, "");
                dialog.setListener(this);
                dialog.show();
            }
        } else if (object instanceof Person) {
            openPerson((Person) object);
        } else if (object instanceof User) {
            // A User marker carries only its uid into a new Person for the detail page.
            Person person = new Person();
            person.uid = ((User) object).uid;
            openPerson(person);
        } else if (object instanceof NetPartTimeJob) {
            openJob((NetPartTimeJob) object);
        }
    }

    /**
     * Opens the job page by id, using getJobId and falling back to id when getJobId is 0 or less.
     */
    final void openJob(NetPartTimeJob job) {
        // Map markers carry the job's id in the id field.
        long jobId = job.getJobId() > 0 ? job.getJobId() : job.id;
        Intent intent = new Intent(this, QuickJobDetailActivity.class);
        intent.putExtra("jobId", jobId);
        startActivity(intent);
    }

    /**
     * Passes the whole Person as the extra, so PersonDetailActivity gets whatever fields the
     * marker or dialog supplied.
     */
    final void openPerson(Person person) {
        Intent intent = new Intent(this, PersonDetailActivity.class);
        intent.putExtra("person", person);
        startActivity(intent);
    }

    // ---- my job wishes ----

    @Override
    public void onRightButtonPressed() {
        // Fetches the current uid's wishes and shows them in MyIntentDialog with this activity as
        // its listener. The dialog's actions come back through onPostResponse, for example as
        // "delIntent".
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("systemUid", User.getUser().getCurUid());
        http.post(Constant.URL_MAP_INTENT, Resp.HomeMyIntentResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                if (!response.success) {
                    toast(response.msg);
                    return;
                }
                List<JobIntent> intents = ((Resp.HomeMyIntentResp) response).myJobIntent;
                MyIntentDialog dialog = new MyIntentDialog(PersonalNearbyActivity.this);
                dialog.dataSource(getString(R.string.my_job_intents), intents);
                dialog.setListener(PersonalNearbyActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Asks before deleting: the red left button dismisses the dialog and deletes, and the right
     * one only dismisses.
     */
    final void confirmDeleteIntent(final JobIntent intent) {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage(R.string.delete_job_intent_tip);
        dialog.setLeft_btn(R.string.delete);
        dialog.setLeft_color(R.color.common_red);
        dialog.setRight_btn(R.string.cancel);
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteIntent(intent);
            }
        });
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes by the wish's id. On success the markers reload, so the removed wish leaves the map;
     * on failure the server message is shown.
     */
    final void deleteIntent(JobIntent intent) {
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("id", intent.id);
        http.post(Constant.URL_JOBINTENT_DEL, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                if (response.success) {
                    toast(R.string.delete_success);
                    loadMarkers();
                } else {
                    toast(response.msg);
                }
            }
        });
    }

    // ---- HomeDialogOptionListener ----

    @Override
    public void onPostResponse(boolean success, String msg, String type, Object data) {
        // Routes dialog callbacks by their type text. Item picks open a page, releaseJobIntent
        // opens the publish dialog, releaseJob reports a publish, and delIntent asks before
        // deleting; unknown types are ignored. Data of type "JobIntent" is cast to Person, the
        // same path onMarkerClick uses for wishes.
        if ("Person".equals(type) || "JobIntent".equals(type)) {
            openPerson((Person) data);
        } else if ("NetPartTimeJob".equals(type)) {
            openJob((NetPartTimeJob) data);
        } else if ("releaseJobIntent".equals(type)) {
            // From the long-press dialog: write the wish for that place.
            RegeocodeAddress address = (RegeocodeAddress) data;
            // Falls back to the camera centre when no long press is pending.
            LatLng latLng = pendingLatLng != null ? pendingLatLng : map.getCameraPosition().target;
            ReleaseIntentDialog dialog = new ReleaseIntentDialog(this);
            dialog.dataSource(latLng, addressText(address), cityCode(address));
            dialog.setListener(this);
            dialog.show();
        } else if ("releaseJob".equals(type)) {
            // A failed publish that comes with no message shows nothing.
            if (success) {
                toast(R.string.release_intent_success);
                loadMarkers();
            } else if (!TextUtils.isEmpty(msg)) {
                toast(msg);
            }
        } else if ("delIntent".equals(type)) {
            confirmDeleteIntent((JobIntent) data);
        }
    }

    /**
     * The formatted address text, or "" when the geocode failed or returned none.
     */
    private static String addressText(RegeocodeAddress address) {
        if (address == null) {
            return "";
        }
        return TextUtils.isEmpty(address.getFormatAddress()) ? "" : address.getFormatAddress();
    }

    /**
     * The city code comes from the address itself, then from the first POI, then from
     * App.cityName. A null address goes straight to App.cityName.
     */
    private static String cityCode(RegeocodeAddress address) {
        if (address != null) {
            if (!TextUtils.isEmpty(address.getCityCode())) {
                return address.getCityCode();
            }
            List<PoiItem> pois = address.getPois();
            if (pois != null && !pois.isEmpty() && !TextUtils.isEmpty(pois.get(0).getCityCode())) {
                return pois.get(0).getCityCode();
            }
        }
        // The home screen keeps the chosen city's code in App.cityName.
        return App.getInstance().cityName;
    }

    /**
     * Loading hooks for the dialogs, mapped to this activity's loading indicator with the standard
     * loading text.
     */
    @Override
    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    @Override
    public void hidenLoading() {
        hideLoading();
    }

    /**
     * Clears the flag set in onMapLongClick, so camera stops reload markers again.
     */
    @Override
    public void ondismiss() {
        dialogShowing = false;
    }
}
