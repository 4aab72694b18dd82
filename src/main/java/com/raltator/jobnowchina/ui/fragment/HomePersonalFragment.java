/*
 * Runs the job seeker's home screen: a banner header and a job list in a pull-to-refresh
 * XRecyclerView, a title bar that fades in as the list scrolls, and a pinned copy of the refresh
 * control that appears once the banner has scrolled away. onCreateView builds the views and calls
 * load only when isFirstLoad is set. load sends the banner request and the job-list request. The
 * isRefresh and isMore flags are set by the XRecyclerView callbacks and are read and cleared in
 * the job-list response. Picking a different city in HomeLocSelectActivity stores it after a
 * confirm dialog and reloads both requests.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.resume.CompanyCompleteInfoActivity;
import com.raltator.jobnowchina.ui.activity.resume.PersonalCompleteInfoActivity;
import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.NetPartTimeJobAdapter2;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.BannerItem;
import com.raltator.jobnowchina.model.CityModel;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.Home.HomeLocSelectActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonalJobListActivity;
import com.raltator.jobnowchina.ui.activity.Home.PersonalNearbyActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.SimpleBanner;
import com.raltator.jobnowchina.ui.widget.dialog.SearchDialog;
import com.raltator.jobnowchina.ui.widget.xrecycler.XRecyclerView;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *         主页personal
 */
public class HomePersonalFragment extends ActivityFragment implements View.OnClickListener,
        SearchDialog.SearchResultListenter, XRecyclerView.LoadingListener,
        XRecyclerView.OnItemClickListener<NetPartTimeJob> {
    static final String TAG = HomePersonalFragment.class.getSimpleName();
    /**
     * Set in every onCreateView, so getInstance returns the fragment whose view was created last,
     * or null before any.
     */
    private static HomePersonalFragment s_instance;
    /**
     * Sent as appType in the banner query.
     */
    public final static int BussinessType = 0;
    public final static int BussinessType_Quick = 1;
    TextView localTv;
    XRecyclerView xRecyclerView;
    NetPartTimeJobAdapter2 adapter = null;
    /**
     * The same list object is passed to the adapter, so loadData only has to mutate it and call
     * notifyDataSetChanged.
     */
    List<NetPartTimeJob> list;

    /**
     * Set by onRefresh and onLoadMore and cleared in the job-list response. isMore decides whether
     * results are appended to the list or replace it.
     */
    boolean isRefresh = false;
    boolean isMore = false;

    int curPage = DEFAULT_PAGE_START;
    /**
     * Computed in initView from the screen width. It drives the title-bar fade and the threshold
     * for showing the copied refresh row.
     */
    int bannerHeight;
    SimpleBanner banner;

    /**
     * The header's refresh controls and their copies in the fragment layout are always toggled
     * together, so whichever one is visible shows the same loading state.
     */
    ImageView refImg;
    ProgressBar refPro;
    ImageView refImgCopy;
    ProgressBar refProCopy;

    View refresh_area;
    View refresh_areaCopy;

    public static HomePersonalFragment getInstance() {
        return s_instance;
    }

    /** Opens the profile to complete: the company's or the person's. */
    public void startProfileActivity() {
        startActivity(new Intent(getActivity(), User.getUser().isCompnay()
                ? CompanyCompleteInfoActivity.class : PersonalCompleteInfoActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_personal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Assigned before the isFirstLoad check, so the static reference follows each new view
        // even when nothing is rebuilt.
        s_instance = this;
        // Only on the first load are the list, views and requests created. Later view creations
        // keep the objects made earlier.
        if (isFirstLoad) {
            list = new ArrayList<NetPartTimeJob>();
            initView();
            load();
        }
        return v;
    }

    private void initView() {
        final View bar = findViewById(R.id.bar);
        localTv = (TextView) findViewById(R.id.tv_local);
        localTv.setOnClickListener(this);
        xRecyclerView = (XRecyclerView) findViewById(R.id.xrecycler);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(manager);
        xRecyclerView.setLoadingListener(HomePersonalFragment.this);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setRefreshProgressStyle(22);// 下拉刷新时样式
        xRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int distanceY = getScollYDistance();
                int halfBannerHeight = bannerHeight / 2;
                // 标题栏透明度只按前半个横幅高度渐变
                int alphaDistance = distanceY > halfBannerHeight ? halfBannerHeight : distanceY;
                String alpha = Integer.toHexString((int) ((alphaDistance * 1.0f / halfBannerHeight) * 255));
                // toHexString gives a single digit for values below 16, such as "0" at the top of
                // the list. Padding it keeps the string at 8 hex digits, the ARGB form that
                // parseColor expects.
                String bgColor = "#" + (alpha.length() == 1 ? ("0" + alpha) : alpha) + "F26C60";
                bar.setBackgroundColor(Color.parseColor(bgColor));

                // The copied refresh row and its divider appear once the scroll comes within 48dp
                // of the banner's bottom edge. For example, bannerHeight 600 with 48dp = 144px
                // shows them from distanceY 456.
                if (distanceY >= (bannerHeight - DisplayUtils.dp2px(48.0F))) {
                    findViewById(R.id.copy).setVisibility(View.VISIBLE);
                    findViewById(R.id.copy_divider).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.copy).setVisibility(View.GONE);
                    findViewById(R.id.copy_divider).setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Inflated with the content view as parent only to get layout params. It is not attached
        // here but added later through addHeaderView.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_personal,
                (ViewGroup) findViewById(android.R.id.content), false);
        refImg = (ImageView) headView.findViewById(R.id.refresh_icon);
        refPro = (ProgressBar) headView.findViewById(R.id.refresh_progress);
        refresh_area = headView.findViewById(R.id.refresh_area);
        refresh_area.setOnClickListener(this);

        refImgCopy = (ImageView) findViewById(R.id.refresh_icon_copy);
        refProCopy = (ProgressBar) findViewById(R.id.refresh_progress_copy);
        refresh_areaCopy = findViewById(R.id.refresh_area_copy);
        refresh_areaCopy.setOnClickListener(this);

        banner = (SimpleBanner) headView.findViewById(R.id.top);
        // 按屏幕宽度以 1440:630 的比例计算横幅高度
        final int height = DisplayUtils.getScreenSize(App.getInstance())[0] * 630 / 1440
                + DisplayUtils.dp2px(24.0F);
        bannerHeight = height;
        banner.setHeight(height);

        findViewById(R.id.rl_nearby).setOnClickListener(this);
        findViewById(R.id.home_search).setOnClickListener(this);

        // The header must be registered before the adapter is set, so XRecyclerView wraps the
        // adapter with it.
        xRecyclerView.addHeaderView(headView);
        adapter = new NetPartTimeJobAdapter2(getContext(), list, this);
        xRecyclerView.setAdapter(adapter);
    }

    /**
     * Estimates the vertical scroll offset from the first visible position. At position 0 the
     * offset is 0. At position 1 (the banner header) it is how far that view's top has moved above
     * the list. Further positions assume every job row has the first visible row's height: for
     * bannerHeight 600, position 4, row height 200 and top −50, the result is 600 + 2 × 200 + 50 =
     * 1050.
     */
    public int getScollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) xRecyclerView.getLayoutManager();
        if (bannerHeight == 0) {
            // Falls back to the measured height of the view at position 1 when bannerHeight has
            // not been computed.
            bannerHeight = layoutManager.findViewByPosition(1).getHeight();
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = 0;
        int distance = 0;
        if (position == 0) {
            distance = 0;
        } else if (position == 1) {
            distance = -firstVisiableChildView.getTop();
        } else {
            itemHeight = firstVisiableChildView.getHeight();
            distance = Math.abs(bannerHeight + (position - 2) * itemHeight
                    - firstVisiableChildView.getTop());
        }
        return distance;
    }

    /**
     * Null or empty titles are ignored, and localTv keeps its current text and visibility.
     */
    public void setHeadTitle(String titile) {
        if (!TextUtils.isEmpty(titile)) {
            localTv.setVisibility(View.VISIBLE);
            localTv.setText(titile);
        }
    }

    final void reFreshHead(List<BannerItem> list) {
        banner.setData(list);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh resets the page and reloads both the banner and the first job list.
        // The refresh indicator is closed in the list response.
        isRefresh = true;
        curPage = DEFAULT_PAGE_START;
        load();
    }

    @Override
    public void onLoadMore() {
        // Raises curPage and reloads. The response appends because isMore is set.
        isMore = true;
        curPage++;
        load();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void loadBanner() {
        JSHttp http = new JSHttp();
        http.putToBody("appType", BussinessType);// 0：全职兼职,1:速兼
        http.post("/enterprise/base/indexBannerQuery", Resp.HomeBannerResp.class,
                new JSHttp.PostResponseListener() {
                    @Override
                    public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                        // Loading is hidden whether or not the request succeeds. A failed query
                        // leaves the previous banner data in place.
                        hideLoading();
                        if (response.success) {
                            Resp.HomeBannerResp homebanner = (Resp.HomeBannerResp) response;
                            reFreshHead(homebanner.bannerItems);
                        }
                    }
                });
    }

    /**
     * The two requests run independently, and each callback updates only its own part of the
     * screen.
     */
    public void load() {
        loadBanner();
        loadData(false);
    }

    /**
     * Before posting, both refresh areas are disabled and their icons are swapped for progress
     * bars. The callback re-enables them, so repeated taps cannot start overlapping requests. The
     * catch covers only the synchronous setup, not the response handling.
     */
    public void loadData(final boolean isNext) {
        try {
            JSHttp http = new JSHttp();
            // App.cityName carries the city code here, because onActivityResult stores
            // city.cityCode into it.
            http.putToBody("cityCode", App.getInstance().cityName);
            refImg.setVisibility(View.GONE);
            refPro.setVisibility(View.VISIBLE);
            refresh_area.setEnabled(false);
            refImgCopy.setVisibility(View.GONE);
            refProCopy.setVisibility(View.VISIBLE);
            refresh_areaCopy.setEnabled(false);
            http.post(isNext ? "/job/jobListIndexForCNext" : "/job/jobListIndexForC",
                    Resp.JobListResp.class, new JSHttp.PostResponseListener() {
                        @Override
                        public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                            hideLoading();
                            refImg.setVisibility(View.VISIBLE);
                            refPro.setVisibility(View.GONE);
                            refresh_area.setEnabled(true);
                            refImgCopy.setVisibility(View.VISIBLE);
                            refProCopy.setVisibility(View.GONE);
                            refresh_areaCopy.setEnabled(true);
                            // refreshComplete is called only when the request came from a pull, so
                            // the widget's header is not closed by other loads.
                            if (isRefresh) {
                                xRecyclerView.refreshComplete();
                                isRefresh = false;
                            }
                            // Reattaches the adapter if the view has lost it.
                            if (xRecyclerView.getAdapter() == null) {
                                xRecyclerView.setAdapter(adapter);
                            }
                            if (response.success) {
                                Resp.JobListResp jobresp = (Resp.JobListResp) response;
                                // Results replace the list unless this is a load-more. On failure
                                // the old list stays and the server message is toasted.
                                if (!isMore) {
                                    list.clear();
                                }
                                list.addAll(jobresp.jobs);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                toast(response.msg);
                            }
                            // Cleared after both success and failure, so the next response
                            // replaces the list again.
                            if (isMore) {
                                xRecyclerView.loadMoreComplete();
                                isMore = false;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_local:
                // Request code 1001 is the only one handled in onActivityResult.
                startActivityForResult(new Intent(getActivity(), HomeLocSelectActivity.class), 1001);
                break;
            case R.id.rl_nearby:
                startActivity(new Intent(getActivity(), PersonalNearbyActivity.class));
                break;
            case R.id.home_search:
                new SearchDialog(getContext(), this).show();
                break;
            case R.id.refresh_area:
            // Both refresh areas request the "Next" list endpoint, and because isMore is false the
            // result replaces the current jobs.
            case R.id.refresh_area_copy:
                loadData(true);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1001 is acted on, and a null data intent is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    if (data == null) {
                        return;
                    }
                    final CityModel city = (CityModel) data.getSerializableExtra("loc_city");
                    // Compared with the stored code: the same city only shows a toast, while a
                    // different one needs confirmation before switching.
                    if (!city.cityCode.equals(App.getInstance().cityName)) {
                        final CommonDialog dialog = new CommonDialog(getContext(),
                                R.style.CommonDialogStyle);
                        dialog.show();
                        dialog.setMessage("确定要切换到" + city.cityName + "?");
                        dialog.setLeft_btn(R.string.confirm);
                        dialog.setLeft_color(R.color.common_red);
                        dialog.setRight_btn(R.string.cancel);
                        dialog.setLeft_Ocl(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // App.cityName is updated before load, because loadData reads it
                                // for the request body. Name and code are also persisted for later
                                // launches.
                                App.getInstance().cityName = city.cityCode;
                                PreferenceUtil.put("CITYNAME", city.cityName);
                                PreferenceUtil.put("CITYCODE", city.cityCode);
                                setHeadTitle(city.cityName);
                                load();
                            }
                        });
                        dialog.setRight_Ocl(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        toast("当前城市" + city.cityName);
                    }

                    break;
            }
        }
    }

    @Override
    public void OnSearchResult(String result) {
        // The search text is passed to the job list screen as the "keyword" extra.
        Intent intent = new Intent(getActivity(), PersonalJobListActivity.class);
        intent.putExtra("keyword", result);
        startActivity(intent);
    }

    @Override
    public void onItemClick(NetPartTimeJob item, int positon) {
        // Null items are ignored. Otherwise the job detail opens with its jobId and CAN_APPLY set
        // to true.
        if (item != null) {
            Intent intent = new Intent(getActivity(), QuickJobDetailActivity.class);
            intent.putExtra("jobId", item.getJobId());
            intent.putExtra("CAN_APPLY", true);
            startActivity(intent);
        }
    }

}
