/*
 * Second step of card binding inside a PayListener host. onAttach takes the PayParam and its card
 * from the arguments and finishes the host when either is missing; onCreateView then fills in the
 * card summary and the mobile field, and the text watcher keeps Next enabled only for input that
 * is long enough. confirm checks the number, posts step 2 with an operType derived from the pay
 * type and, on success, hands the same PayParam, now holding the mobile and any payToken, to
 * BindCardCaptchaFragment through the listener.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.PayParam.PAYTYPE;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.wallet.PayListener;
import com.raltator.jobnowchina.ui.widget.ListCellEditView;
import com.raltator.jobnowchina.util.AccountValidator;
import com.raltator.jobnowchina.util.Logger;

/**
 * Step 2 of binding a card (after BindBasicFragment, before BindCardCaptchaFragment): shows the
 * card that step 1 recognised and asks for the mobile number kept at the bank. Posting step 2
 * makes the server send the SMS code to that number; when the card also pays (PAYDEPOSIT,
 * PAYFORJOB) the answer carries the payToken that step 3 sends back.
 */
public class BindCardFragment extends ActivityFragment implements TextWatcher, View.OnClickListener {

	static final String TAG = BindCardFragment.class.getSimpleName();

	ListCellEditView mobileView;
	Button next;

	PayParam payParam;
	MyCard card;
	PayListener listener;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bind_card;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement PayListener; any other host fails here with a
		// ClassCastException.
		listener = (PayListener) context;
		if (getArguments() != null) {
			payParam = (PayParam) getArguments().getSerializable("PayParam");
		}
		// Finishing leaves card null, which is why onCreateView skips initView; mobileView and
		// next then stay null.
		if (payParam == null || payParam.card == null) {
			getActivity().finish();
			return;
		}
		card = payParam.card;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (card != null) {
			initView();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listener != null && payParam != null) {
			// Only the NEWCARD flow is titled as adding a card; every paying flow uses the card
			// title.
			listener.setActivityTitle(payParam.getPayTypeEnum() == PAYTYPE.NEWCARD
					? getString(R.string.card_add) : getString(R.string.title_card));
		}
	}

	private void initView() {
		StringBuilder info = new StringBuilder();
		// A missing bank name is left out, so the text never starts with a space; trim removes the
		// trailing space when the type string is empty.
		if (!TextUtils.isEmpty(card.getBankName())) {
			info.append(card.getBankName()).append(' ');
		}
		info.append(card.getCardTypeStr());
		getTextView(R.id.bind_card_bank).setText(info.toString().trim());
		getTextView(R.id.bind_card_number).setText(card.getBankNumFormat());
		getTextView(R.id.bind_card_holder).setText(card.getCardHoldName());

		mobileView = getView(R.id.bind_card_mobile);
		mobileView.setInputType(InputType.TYPE_CLASS_PHONE);
		mobileView.getTextView().addTextChangedListener(this);

		next = getButton(R.id.bind_card_next);
		next.setOnClickListener(this);
		// Runs once so that Next starts disabled for an empty field; later calls come from
		// afterTextChanged.
		checkInput();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bind_card_next) {
			confirm();
		}
	}

	private void confirm() {
		final String mobile = mobileView.getTextView().getText().toString().trim();
		if (!AccountValidator.isMobile(mobile)) {
			toast(getString(R.string.bind_card_mobile_err));
			return;
		}
		// card is the PayParam's own card, so the mobile number travels to step 3 inside payParam.
		card.setMobile(mobile);

		// operType as in step 3: 1 bind only, 2 bind and pay a job deposit, 3 bind and pay workers.
		int operType = 1;
		if (payParam.getPayTypeEnum() == PAYTYPE.PAYDEPOSIT) {
			operType = 2;
		} else if (payParam.getPayTypeEnum() == PAYTYPE.PAYFORJOB) {
			operType = 3;
		}

		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp();
		http.putToBody("name", card.getCardHoldName());
		http.putToBody("bankName", card.getBankName());
		// Card type code "0001" is sent as 1, and any other code, null included, as 2.
		http.putToBody("cardType", "0001".equals(card.getCardTpye()) ? 1 : 2);
		http.putToBody("cardNumber", card.getBankNum());
		http.putToBody("bankMobileNo", card.getMobile());
		http.putToBody("operType", operType);
		// Job and amount are sent only for the two paying types, and worker ids only for type 3.
		// Example: PAYDEPOSIT sends operType 2 with jobId and amount but no employeeIds.
		if (operType != 1) {
			http.putToBody("jobId", payParam.getJobId());
			http.putToBody("amount", payParam.getTransAmount());
		}
		if (operType == 3) {
			http.putToBody("employeeIds", payParam.getIds());
		}
		http.post(Constant.URL_WALLET_BINDCARDSTEP2, Resp.WalletSendResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				hideLoading();
				// hideLoading runs first; if the fragment was detached in the meantime, no toast
				// or navigation is attempted.
				if (!isAdded()) {
					return;
				}
				if (response.success) {
					Resp.WalletSendResp resp = (Resp.WalletSendResp) response;
					// Only the paying variants get a token; a plain binding keeps the empty one.
					if (!TextUtils.isEmpty(resp.payToken)) {
						payParam.payToken = resp.payToken;
					}
					toast(R.string.captcha_send_sucess);
					listener.startFragment(new BindCardCaptchaFragment(), payParam);
				} else {
					toast(response.msg);
					Logger.debug(TAG, "bindCardStep2 failed: " + response.msg);
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		checkInput();
	}

	/** Next is enabled once eleven digits are typed; the format is checked on click. */
	protected void checkInput() {
		// Counts characters, so ten characters keep Next disabled and the eleventh enables it;
		// AccountValidator.isMobile decides on click.
		next.setEnabled(mobileView.getTextView().length() >= 11);
	}
}
