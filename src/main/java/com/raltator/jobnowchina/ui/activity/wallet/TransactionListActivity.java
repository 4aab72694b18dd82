/*
 * Lists wallet transactions page by page and opens the detail screen for a tapped row. The first
 * load runs when the window attaches, and each later load runs when BaseListView asks through
 * onStartLoad. Both pick the business endpoint when User.isBusinessVersion() holds and the regular
 * one otherwise. Page numbers come from the list view itself, and a tapped item is passed as the
 * "item" extra that TransactionDetailActivity reads.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.TransactionAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.TransationItem;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;

/**
 * 交易记录
 */
public class TransactionListActivity extends BaseActivity implements AdapterView.OnItemClickListener, BaseListView.LoadingListener {

    BaseListView mListView;
    TransactionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);

        // The adapter is created here but attached only when the first response arrives, in
        // loadData or loadDataB.
        mAdapter = new TransactionAdapter<>(this);
        mListView = (BaseListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);
        mListView.setPullLoadEnable(true);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (User.isBusinessVersion()) {
            loadDataB();
        } else {
            loadData();
        }

    }

    public void loadData() {
        JSHttp http = new JSHttp(this);
        http.putToBody("pageStart", mListView.getPage());
        http.post("/wallet/transactionList", Resp.TransactionListBResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse resp) {
                Resp.TransactionListBResp listResp = (Resp.TransactionListBResp) resp;
                // Ends the list's loading state before the success check. A failed request
                // therefore still ends it and records whether this is the last page.
                mListView.onLoadEnd(listResp.isLastPage);
                if (mListView.getAdapter() == null) {
                    mListView.setAdapter(mAdapter);
                }
                if (listResp.success) {
                    // Page 1 means a fresh load, so earlier rows are cleared first; later pages
                    // append to what is already shown.
                    if (mListView.getPage() == 1) {
                        mAdapter.removeAll();
                    }
                    mAdapter.add(listResp.list);
                    mAdapter.reload();
                }
            }
        });
    }

    public void loadDataB() {
        // Handles the response the same way as loadData; only the endpoint and the way the JSHttp
        // is created differ.
        JSHttp http = this.createJSHttp();
        http.putToBody("pageStart", mListView.getPage());
        http.post("/wallet/transactionListForB", Resp.TransactionListBResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp jsHttp, JSHttp.ApiResponse resp) {
                Resp.TransactionListBResp listResp = (Resp.TransactionListBResp) resp;
                mListView.onLoadEnd(listResp.isLastPage);
                if (mListView.getAdapter() == null) {
                    mListView.setAdapter(mAdapter);
                }
                if (listResp.success) {
                    if (mListView.getPage() == 1) {
                        mAdapter.removeAll();
                    }
                    mAdapter.add(listResp.list);
                    mAdapter.reload();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position <= mAdapter.getCount()) {
            // Reads the row from the adapter that the AdapterView reports and sends it serialized
            // under "item".
            TransationItem item = (TransationItem) parent.getAdapter().getItem(position);
            Intent intent = new Intent(this, TransactionDetailActivity.class);
            intent.putExtra("item", item);
            this.startActivity(intent);
        }
    }

    @Override
    public void onStartLoad() {
        // BaseListView calls this for further pages, and the page number to send is read from the
        // list view in the load methods.
        if (User.isBusinessVersion()) {
            loadDataB();
        } else {
            loadData();
        }
    }

}
