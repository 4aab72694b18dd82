/*
 * Shows pending friend requests passed in as an ArrayList under the "data" extra, and lets the
 * user accept one through the adapter's action callback or delete one after a long press. Accept
 * and delete each post to the server and touch the adapter only when the response succeeds. Both
 * set isChanged, which onBackPressed reads to decide whether to return the adapter's current list
 * with result code 111.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.NewFriendAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Friend;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

import java.util.ArrayList;

public class NewFriendActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
		NewFriendAdapter.NewFriendActionCallback {

	private ListView listView;
	NewFriendAdapter<Friend> mAdapter;
	/**
	 * Set by any successful accept or delete; while it is false, back navigation sets no result at
	 * all.
	 */
	boolean isChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		setTitle(R.string.new_friend);
		init();
	}

	private void init() {
		listView = (ListView) getView(R.id.listView);
		listView.setOnItemLongClickListener(this);
		mAdapter = new NewFriendAdapter<Friend>(this);
		// The extra is cast to ArrayList<Friend> without a check, so the caller must put that type
		// under the key "data".
		mAdapter.add((ArrayList<Friend>) getIntent().getSerializableExtra("data"));
		mAdapter.setListener(this);
		listView.setAdapter(mAdapter);
	}

	/**
	 * Called by the adapter with a row position that is looked up in the adapter, so the index
	 * must match the adapter's current list.
	 */
	@Override
	public void action(int i) {

		// 同意请求
		accept(mAdapter.getItem(i));
	}

	private void accept(final Friend friend) {

		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp(this);
		http.putToBody("id", friend.getFriendId());
		http.post("/friend/applyAccept", Resp.FriendListResp.class,
				new JSHttp.PostResponseListener() {

					@Override
					public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
						hideLoading();
						if (response.success) {
							isChanged = true;
							// Flags the friend locally as agreed so the reloaded row reflects
							// acceptance without fetching the list again.
							friend.setTmpAgree(true);
							mAdapter.reload();
						}
					}
				});
	}

	@Override
	public void onLeftButtonPressed() {
		onBackPressed();
	}

	private void showDeleteDialog(final Friend item) {

		// 弹出 删除框
		new AlertDialog.Builder(this)
				.setTitle("")
				.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFriend(item);
					}
				}).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

		showDeleteDialog(mAdapter.getItem(position));
		// Returning false marks the long press as not consumed by this listener.
		return false;
	}

	final void deleteFriend(final Friend item) {

		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp(this);
		http.putToBody("id", item.getFriendId());
		http.post("/friend/delete", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {

			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				hideLoading();
				if (response.success) {
					isChanged = true;
					// The entry is removed from the adapter before item.delete() and the reload,
					// so the refreshed list no longer shows it.
					mAdapter.remove(item);
					item.delete();
					mAdapter.reload();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {

		if (isChanged) {
			Intent data = new Intent();
			// The adapter's list is cast to ArrayList so it can go into the intent as a
			// Serializable extra; it reflects every accepted flag and removal so far.
			data.putExtra("data", (ArrayList<Friend>) mAdapter.getList());
			setResult(111, data);
		}
		super.onBackPressed();
	}
}
