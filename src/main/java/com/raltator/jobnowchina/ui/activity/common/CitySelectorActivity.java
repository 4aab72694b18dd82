/*
 * Lets the user pick cities from a province-to-city tree built from the china_cities.json asset,
 * or pick one nationwide entry through the header radio buttons. onCreate reads the incoming
 * selection and the single-select mode before the tree is built, because initdata uses both to
 * mark preselected cities and to decide whether each province gets an 'all' row. The tree lives in
 * a TreeStateManager that is saved and restored across recreation. The sysselected list is shared
 * with the adapter and returned as the DATA result when the right title-bar button is pressed.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.CitySelectTreeAdapter;
import com.raltator.jobnowchina.model.LocationAddress;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.treeview.InMemoryTreeStateManager;
import com.raltator.jobnowchina.ui.widget.treeview.TreeBuilder;
import com.raltator.jobnowchina.ui.widget.treeview.TreeStateManager;
import com.raltator.jobnowchina.ui.widget.treeview.TreeViewList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CitySelectorActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private TextView mHideView;
    private static final String TAG = CitySelectorActivity.class.getSimpleName();
    private CitySelectTreeAdapter simpleAdapter;
    private TreeViewList treeView;
    /**
     * Incoming selection from the HAS_SELECTED extra; it may be null when the caller passes none.
     */
    private List<LocationAddress> selected = new ArrayList<>();
    /**
     * Cities shown as selected; this same instance goes to the adapter and is later returned as
     * the DATA result.
     */
    private List<LocationAddress> sysselected = new ArrayList<>();
    /**
     * Two tree levels: provinces at depth 0 and their cities beneath them.
     */
    private static final int LEVEL_NUMBER = 2;
    boolean isAllCountry;
    List<LocationAddress> city;
    private TreeStateManager<LocationAddress> manager = null;
    public static final String DATA = "DATA";
    public static final String NEED_HEADER = "NEED_HEADER";
    public static final String HAS_SELECTED = "HAS_SELECTED";//已选中的城市列表

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected = (List<LocationAddress>) getIntent().getSerializableExtra(HAS_SELECTED);
        isAllCountry = true;
        // A missing or empty selection counts as nationwide; otherwise the first entry's isallCity
        // flag decides, and the radio header and preselection both follow it.
        if (selected != null && selected.size() > 0) {
            isAllCountry = selected.get(0).isallCity();
        }
        // Must be read before initdata runs, since it decides whether each province gets an 'all'
        // child.
        singleMode = getIntent().getBooleanExtra(IS_SINGLE, false);
        if (savedInstanceState == null) {
            initdata();
        } else {
            // On recreation the tree comes from onSaveInstanceState instead of re-parsing the
            // asset; a missing entry falls back to an empty manager.
            this.manager = (TreeStateManager<LocationAddress>) savedInstanceState.getSerializable("treeManager");
            if (this.manager == null) {
                this.manager = new InMemoryTreeStateManager<>();
            }
        }
        setContentView(R.layout.main_demo);
        setTitle("所在城市");
        RadioButton allBtn = (RadioButton) findViewById(R.id.all_city);
        RadioButton no = (RadioButton) findViewById(R.id.no);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mHideView = (TextView) findViewById(R.id.hide_view);
        treeView = (TreeViewList) findViewById(R.id.mainTreeView);
        simpleAdapter = new CitySelectTreeAdapter(this, sysselected, manager, LEVEL_NUMBER);
        simpleAdapter.singleSelect = singleMode;
        treeView.setAdapter(simpleAdapter);
        treeView.setCollapsible(true);
        simpleAdapter.collapseAll();
        boolean bl = getIntent().getBooleanExtra(NEED_HEADER, false);
        if (!bl) {
            findViewById(R.id.header).setVisibility(View.GONE);
        }

        // With the header shown, the radio matching isAllCountry is checked; with it hidden, 'no'
        // is always checked. The listener is attached above, so this check also switches the tree
        // and mHideView through onCheckedChanged.
        if (bl) {
            if (!isAllCountry) {
                no.setChecked(true);
            } else {
                allBtn.setChecked(true);
            }
        } else {
            no.setChecked(true);
        }
    }

    /**
     * Expects a JSON array of provinces, each with a name and a comma-separated city string. For
     * example {name: P, city: 'A,B'} gives province P with children A and B, plus a leading
     * home_filter_all row when not in single mode.
     */
    private void initdata() {
        try {
            InputStream is = this.getAssets().open("china_cities.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            StringBuffer buffer = new StringBuffer();
            while ((line = br.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            JSONArray provinces = JSON.parseArray(buffer.toString());
            city = new ArrayList<>();
            this.manager = new InMemoryTreeStateManager<LocationAddress>();
            TreeBuilder<LocationAddress> treeBuilder = new TreeBuilder<LocationAddress>(this.manager);
            for (int i = 0; i < provinces.size(); i++) {
                LocationAddress add = new LocationAddress();
                JSONObject province = provinces.getJSONObject(i);
                add.addressDetail = province.getString("name");
                String cities = province.getString("city");
                String[] cs = cities.split(",");
                JSONArray currentCity = new JSONArray();
                for (String s : cs) {
                    JSONObject o = new JSONObject();
                    o.put("name", s);
                    currentCity.add(o);
                }
                treeBuilder.sequentiallyAddNextNode(add, 0);
                if (!singleMode) {
                    JSONObject o = new JSONObject();
                    o.put("name", getString(R.string.home_filter_all));
                    // Inserted at index 0 so the 'all' row comes before the province's own cities.
                    currentCity.add(0, o);
                }
                for (int j = 0; j < currentCity.size(); j++) {
                    JSONObject jsonobject = currentCity.getJSONObject(j);
                    LocationAddress city = new LocationAddress();
                    city.addressDetail = jsonobject.getString("name");
                    // Each city records its province name in address, and preselection matches on
                    // that.
                    city.address = add.addressDetail;

                    // Runs only when isAllCountry is false, which onCreate sets only for a
                    // non-empty selection, so selected is non-null here. A match needs both the
                    // province name and the city name to be equal. It marks the city and its
                    // province selected and adds the city to sysselected.
                    if (!isAllCountry) {
                        for (LocationAddress address : selected) {
                            if (address.address.equals(city.address) && address.addressDetail.equals(city.addressDetail)) {
                                city.isSelected = true;
                                add.isSelected = true;
                                sysselected.add(city);
                            }
                        }

                    }
                    treeBuilder.addRelation(add, city);
                }
            }
        } catch (IOException e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saving the manager lets a recreated activity reuse the tree built from the asset instead
        // of parsing it again.
        outState.putSerializable("treeManager", this.manager);
        super.onSaveInstanceState(outState);
    }

    public static final String IS_SINGLE = "IS_SINGLE";
    private boolean singleMode;

    @Override
    public void onRightButtonPressed() {
        Intent intent = new Intent();
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        // Choosing nationwide discards any tree picks and returns one entry whose cityCode is
        // '0000' and whose two names are both the all_country string. The entry is also appended
        // to the incoming list when one was given.
        if (checkedId == R.id.all_city) {
            sysselected.clear();
            LocationAddress alladdress = new LocationAddress();
            alladdress.cityCode = "0000";
            alladdress.addressDetail = getString(R.string.all_country);
            alladdress.address = getString(R.string.all_country);
            if (selected != null) {
                selected.add(alladdress);
            }
            sysselected.add(alladdress);
        }
        // The result is the shared sysselected list, so with 'no' checked it holds whatever the
        // tree selection left in it.
        intent.putExtra(DATA, (ArrayList) sysselected);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the 'no' button shows the tree; any other id, such as all_city, hides it and shows
        // mHideView.
        if (checkedId == R.id.no) {
            mHideView.setVisibility(View.GONE);
            treeView.setVisibility(View.VISIBLE);
        } else {
            mHideView.setVisibility(View.VISIBLE);
            treeView.setVisibility(View.GONE);
        }
    }
}
