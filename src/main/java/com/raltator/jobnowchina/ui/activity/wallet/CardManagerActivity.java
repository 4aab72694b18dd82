/*
 * Lists the user's bound bank cards and is where cards are added and removed. The title bar's
 * right button opens NewCardActivity, and tapping a card opens CardInfoActivity with request code
 * 408. load fetches the card list and replaces both the local myCards copy and the adapter
 * contents. It runs when the window attaches and again when a child returns result -1 for request
 * 408 or 415.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BankCardManagerAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CardManagerActivity extends BaseActivity {
	private ListView listView;
	BankCardManagerAdapter<MyCard> adapter;
	/**
	 * Holds the last fetched list; it is cleared and refilled on each successful load.
	 */
	List<MyCard> myCards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_manager);
		myCards = new ArrayList<MyCard>();

		setTitle(getString(R.string.card));

		listView = (ListView) getView(R.id.listview);
		adapter = new BankCardManagerAdapter<MyCard>(this);
		listView.setAdapter(adapter);

		getTitleBar().getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(NewCardActivity.class);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCard card = adapter.getItem(position);
				if (card != null) {
					Intent i = new Intent(CardManagerActivity.this, CardInfoActivity.class);
					i.putExtra("MyCard", card);
					// 408 is the code onActivityResult checks; CardInfoActivity answers -1 after a
					// card is removed, which triggers a reload.
					startActivityForResult(i, 408);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK; cancelled children leave the list unchanged, and either listed request
		// code leads to a fresh fetch.
		if (resultCode == -1) {
			if (requestCode == 408 || requestCode == 415) {
				load();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.debug("", "--- onNewIntent --- ");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		load();
		Logger.debug("", "--- onAttachedToWindow --- ");
	}

	void load() {
		JSHttp http = new JSHttp(this);
		http.post("/wallet/querybankCardQueryList", Resp.BankcardlistResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse response) {
				if (response.success) {
					Resp.BankcardlistResp resp = (Resp.BankcardlistResp) response;
					// Clearing both the copy and the adapter before adding means repeated loads
					// show the server's current list instead of appending duplicates, unlike the
					// picker in CardListActivity.
					myCards.clear();
					myCards.addAll(resp.myCards);
					adapter.removeAll();
					adapter.add(myCards);
					adapter.reload();
				}
			}
		});
	}

}
