/*
 * Shows a paged list of frozen-fund transactions. BaseListView supplies the current page number
 * and asks for more through its loading listener. loadData sends that page as pageStart, clears
 * the adapter when the page is 1, appends the returned items and reports back whether this was the
 * last page. The first load runs when the window attaches, and the nested FundAdapter renders each
 * TransationItem as title, time and amount.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BaseListAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.TransationItem;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.BaseListView;
import com.raltator.jobnowchina.ui.widget.ListDetailCellView;

public class FreezeFundActivity extends BaseActivity {
	FundAdapter mAdapter;
	BaseListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeze_fund);
		mListView = (BaseListView) findViewById(R.id.listView);
		mListView.setLoadingListener(new BaseListView.LoadingListener() {
			@Override
			public void onStartLoad() {
				loadData();
			}
		});
		mAdapter = new FundAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(false);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadData();
	}

	public void loadData() {
		JSHttp http = new JSHttp(this);
		http.putToBody("pageStart", mListView.getPage());
		http.post("/wallet/freezeList", Resp.FreezeListResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse response) {
				if (response.success) {
					// Page 1 means a fresh load, so old rows are dropped; later pages append, e.g.
					// page 1 with 10 items then page 2 with 10 items leaves 20 rows.
					if (mListView.getPage() == 1) {
						mAdapter.removeAll();
					}
					Resp.FreezeListResp resp = (Resp.FreezeListResp) response;
					mAdapter.add(resp.list);
					mAdapter.reload();
					// Passing isLastPage tells the list view whether further pages exist.
					mListView.onLoadEnd(resp.isLastPage);
				}
			}
		});
	}

	class FundAdapter extends BaseListAdapter {
		public FundAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new cell is built only when there is no recycled one; a reused cell has every
				// field overwritten below.
				convertView = new ListDetailCellView(FreezeFundActivity.this.getApplicationContext());
			}
			ListDetailCellView detailCell = (ListDetailCellView) convertView;
			TransationItem item = (TransationItem) getItem(position);
			detailCell.getTitleView().setText(item.title);
			detailCell.getDetailView().setText(item.time);
			// %.2f always prints two decimals in the default locale, e.g. 12.5 becomes "12.50"
			// followed by the yuan string.
			detailCell.getTextView().setText(String.format("%.2f", item.amount) + getString(R.string.yuan));
			// INVISIBLE hides the arrow but keeps its space in the row; this screen sets no item
			// click listener.
			detailCell.setArrowVisible(View.INVISIBLE);
			return convertView;
		}
	}
}
