/*
 * Lets the user pick one of their bound bank cards and returns it to the caller. Cards are fetched
 * when the window attaches. If the caller passed a "cardNo" extra, the card with exactly that
 * number is marked selected before the list is filled. Tapping a row returns result -1 with the
 * chosen card under "MyCard" and closes.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.BankCardAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class CardListActivity extends BaseActivity {
	ListView listView;
	BankCardAdapter<MyCard> adapter;
	String cardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_manager);
		setTitle(getString(R.string.card));

		cardNo = getIntent().getStringExtra("cardNo");
		getTitleBar().getRightButton().setVisibility(View.GONE);

		listView = (ListView) getView(R.id.listview);
		adapter = new BankCardAdapter<MyCard>(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCard card = adapter.getItem(position);
				if (card != null) {
					Intent i = new Intent();
					i.putExtra("MyCard", card);
					setResult(-1, i);

					finish();
				}
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach sends a new request rather than loading once in onCreate.
		load();
	}

	void load() {
		JSHttp http = new JSHttp(this);
		http.post("/wallet/querybankCardQueryList", Resp.BankcardlistResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse response) {
				if (response.success) {
					Resp.BankcardlistResp resp = (Resp.BankcardlistResp) response;
					// The labelled block lets break L1 leave after the first match, so at most one
					// card is marked even if numbers repeat; an empty or missing cardNo skips
					// marking entirely.
					L1: if (!TextUtils.isEmpty(cardNo)) {
						for (MyCard myCard : resp.myCards) {
							if (myCard.getBankNum().equals(cardNo)) {
								myCard.setIsSelected(true);
								break L1;
							}
						}
					}
					// The adapter is not cleared first, so each call to load appends the fetched
					// cards to whatever it already holds.
					adapter.add(resp.myCards);
					adapter.reload();
				}
			}
		});
	}

}
