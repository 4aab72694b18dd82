/*
 * Displays one bank card received under the "MyCard" intent extra and lets the user unbind it. The
 * unbind button opens a confirm dialog. Confirming posts the card id to the remove endpoint. On
 * success the screen returns result -1 and closes, and CardManagerActivity reloads its list when
 * it sees that result.
 */
package com.raltator.jobnowchina.ui.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;

public class CardInfoActivity extends BaseActivity implements OnClickListener {
	Button unbind;
	MyCard card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info);

		unbind = getButton(R.id.btn_unbind);
		unbind.setEnabled(true);
		// Stays null when the extra is absent, in which case the views keep their layout defaults;
		// removeCard reads card.getId(), so unbinding needs this extra.
		card = (MyCard) getIntent().getSerializableExtra("MyCard");

		if (card != null) {
			setTitle(card.getBankName());
			getTextView(R.id.tv_cardname).setText(card.getBankName());
			getTextView(R.id.tv_cardtype).setText(card.getCardTypeStr());
			getTextView(R.id.tv_cardnum).setText(card.getBankNumFormat());
			getTextView(R.id.cell_text).setText(String.valueOf(card.getOnceLimtAmount()));
			getTextView(R.id.cell_text1).setText(String.valueOf(card.getDayLimitAmount()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_unbind:
			CommonDialog dialog = new CommonDialog(this);
			dialog.show();
			dialog.setMessage(getString(R.string.card_tips));
			dialog.setLeft_btn(R.string.confirm);
			dialog.setLeft_color(R.color.common_red);
			dialog.setRight_btn(R.string.cancel);
			dialog.setLeft_Ocl(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Dismissing before removeCard clears the dialog before the loading indicator
					// and the request start.
					dialog.dismiss();
					removeCard();
				}
			});
			dialog.setRight_Ocl(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * hideLoading runs in the callback on both success and failure, so the loading indicator never
	 * outlives the request's response.
	 */
	final void removeCard() {
		showLoading();
		JSHttp http = new JSHttp(this);
		http.putToBody("cardId", card.getId());
		http.post("/wallet/removeBankCard", Resp.BankcardlistResp.class, new PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, ApiResponse response) {
				hideLoading();
				if (response.success) {
					// -1 is RESULT_OK; CardManagerActivity started this screen with request code
					// 408 and reloads on this value, while a failed response keeps this screen
					// open.
					setResult(-1);
					finish();
				}
			}
		});
	}

}
