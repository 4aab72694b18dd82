/*
 * Shows one company's page as a list: the header holds the profile and the rows are the company's
 * jobs. onCreate sets up the list with a hidden header and calls load. load posts the uid once;
 * its response fills the header through showCompany and replaces the adapter's rows. A row tap
 * turns the list position into an adapter index past the header and opens that job by id. mHeader
 * and mAdapter are the state these methods share, and both exist before load runs.
 */
package com.raltator.jobnowchina.ui.activity.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.adapter.ImageGridAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Company;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.NetPartTimeJob;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.ui.activity.job.QuickJobDetailActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.FlowLayout;
import com.raltator.jobnowchina.ui.widget.JGridView;
import com.raltator.jobnowchina.ui.widget.URLImageView;
import com.raltator.jobnowchina.util.AppUtils;

import java.util.ArrayList;

/**
 * A company's public page, opened from a job's or a chat's publisher (extra "userId", the
 * company's uid): logo, name, business scope, introduction, contact details and photos, then the
 * jobs it has posted (/enterprise/info/getEnterpriseDetail). A job opens its detail.
 */
public class CompanyDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Company uid from the "userId" extra. It is 0 when the extra is absent, and 0 is still sent
     * to the server.
     */
    long userId;
    BaseListView mListView;
    View mHeader;
    CompanyJobAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        setTitle(R.string.company_detail);
        userId = getIntent().getLongExtra("userId", 0L);

        mListView = (BaseListView) getView(R.id.listView);
        // Paging and pull refresh are off, because the page loads only once, from onCreate.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        // Inflated without a parent and attached only through addHeaderView. It stays invisible
        // until a company arrives, so a failed load shows no empty profile.
        mHeader = LayoutInflater.from(this).inflate(R.layout.view_company_detail_header, null);
        mHeader.setVisibility(View.INVISIBLE);
        // Added before setAdapter and marked not selectable. The header still takes position 0,
        // which onItemClick skips.
        mListView.addHeaderView(mHeader, null, false);
        mAdapter = new CompanyJobAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        load();
    }

    final void load() {
        showLoading(getString(R.string.loading));
        JSHttp http = createJSHttp();
        http.putToBody("userId", userId);
        http.post(Constant.URL_GETENTERPRISEDETAIL, Resp.CompanyDetailResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                // On failure the server's message is shown, and the header and rows are left as
                // they were.
                if (!response.success) {
                    toast(response.msg);
                    return;
                }
                Resp.CompanyDetailResp resp = (Resp.CompanyDetailResp) response;
                // A missing company leaves the header invisible, while its jobs are still listed
                // below.
                if (resp.company != null) {
                    showCompany(resp.company);
                }
                // Rows are replaced, not appended: clear, add the new jobs if any, then reload to
                // redraw. A null jobs list leaves the list empty.
                mAdapter.removeAll();
                if (resp.jobs != null) {
                    mAdapter.add(resp.jobs);
                }
                mAdapter.reload();
            }
        });
    }

    /**
     * Fills and reveals the header. load calls it only with a non-null company.
     */
    final void showCompany(final Company company) {
        mHeader.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(company.fullName)) {
            setTitle(company.fullName);
        }
        ((URLImageView) mHeader.findViewById(R.id.avatar)).setUrlString(company.avatar, R.drawable.ico_avatar);
        ((TextView) mHeader.findViewById(R.id.name)).setText(company.fullName);
        TextView vip = (TextView) mHeader.findViewById(R.id.vip);
        // vip is text: null, "" or "0" hide the badge, and any other value, such as "1", shows it.
        boolean isVip = !TextUtils.isEmpty(company.vip) && !"0".equals(company.vip);
        vip.setVisibility(isVip ? View.VISIBLE : View.GONE);
        ((TextView) mHeader.findViewById(R.id.job_count)).setText(
                getString(R.string.company_job_count, company.historyJobNum));

        FlowLayout tags = (FlowLayout) mHeader.findViewById(R.id.flowlayout);
        // The tags are added first; then the layout is hidden when the list is empty.
        tags.addDisplayAll(company.tags, R.drawable.tag_display_gray, R.color.tag_text_color);
        tags.setVisibility(AppUtils.sizeOfCollection(company.tags) > 0 ? View.VISIBLE : View.GONE);

        // Each optional field shows its row only when its text is non-empty, through setRow.
        setRow(R.id.intro_view, R.id.intro, company.brief);
        setRow(R.id.phone_view, R.id.phone, company.phone);
        setRow(R.id.email_view, R.id.email, company.email);
        setRow(R.id.website_view, R.id.website, company.webSite);
        setRow(R.id.address_view, R.id.address, company.address);

        final JGridView photos = (JGridView) mHeader.findViewById(R.id.photos);
        if (AppUtils.sizeOfCollection(company.photos) > 0) {
            ImageGridAdapter<String> adapter = new ImageGridAdapter<String>(this);
            adapter.add(company.photos);
            photos.setAdapter(adapter);
            photos.setVisibility(View.VISIBLE);
            photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CompanyDetailActivity.this, ImageDetailActivity.class);
                    // The viewer gets every photo URL plus the tapped index. The list is copied
                    // into a new ArrayList for the extra.
                    intent.putExtra("URLS", new ArrayList<String>(company.photos));
                    intent.putExtra("INDEX", position);
                    startActivity(intent);
                }
            });
        } else {
            photos.setVisibility(View.GONE);
        }
        // The jobs heading appears only once a company is shown, even when it has no jobs.
        mHeader.findViewById(R.id.jobs_title).setVisibility(View.VISIBLE);
    }

    /** Shows a detail row with its text, or hides it when there is none. */
    private void setRow(int rowId, int textId, String text) {
        // Both ids are looked up in the header, so they must belong to the header layout.
        View row = mHeader.findViewById(rowId);
        if (TextUtils.isEmpty(text)) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            ((TextView) mHeader.findViewById(textId)).setText(text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header first: with one header, position 1 is adapter index 0. A
        // header tap (index -1) and any position past the adapter's count are ignored.
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        NetPartTimeJob job = mAdapter.getItem(index);
        // The company page lists its jobs under "id", which the parse keeps in the id field.
        long jobId = job.getJobId() > 0 ? job.getJobId() : job.id;
        Intent intent = new Intent(this, QuickJobDetailActivity.class);
        intent.putExtra("jobId", jobId);
        startActivity(intent);
    }

    /** A job of the company: title, type, pay and publication date. */
    static class CompanyJobAdapter extends BaseListAdapter<NetPartTimeJob> {

        static class Holder {
            TextView title;
            TextView type;
            TextView salary;
            TextView time;
        }

        CompanyJobAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses recycled rows through the Holder tag, so findViewById runs only when a row is
         * first inflated. Every field is set on each call, so a recycled row shows no text left
         * over from another job.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.view_company_job_item, null);
                holder = new Holder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.type = (TextView) view.findViewById(R.id.type);
                holder.salary = (TextView) view.findViewById(R.id.salary);
                holder.time = (TextView) view.findViewById(R.id.time);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            NetPartTimeJob job = getItem(position);
            holder.title.setText(job.getTitle());
            holder.type.setText(job.getType());
            // Pay is shown as the number followed by the yuan label; for example, 120 gives 120
            // and then that label.
            holder.salary.setText(job.getSallary() + getString(R.string.yuan));
            // A createTime of 0 or less leaves the date blank instead of formatting it.
            holder.time.setText(job.createTime > 0 ? AppUtils.formatTime(job.createTime, "yyyy-MM-dd") : "");
            return view;
        }
    }
}
