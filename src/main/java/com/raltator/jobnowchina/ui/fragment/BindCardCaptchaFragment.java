/*
 * Shows the SMS verification step for binding a bank card or paying by card, and submits the code
 * to the server. onAttach reads the PayParam argument, takes its card and pay token, and starts a
 * 180-second resend countdown. initView, run from onCreateView, wires the code field and both
 * buttons. onResend and confirm each pick a server endpoint from the pay type. A successful resend
 * for a job or deposit payment replaces payToken, which confirm later sends. A successful confirm
 * cancels the timer and reports back through the host's PayListener.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.http.JSHttp.ApiResponse;
import com.raltator.jobnowchina.http.JSHttp.PostResponseListener;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.PayParam.PAYTYPE;
import com.raltator.jobnowchina.model.Resp.SimpleResp;
import com.raltator.jobnowchina.model.Resp.WalletSendResp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.wallet.PayListener;
import com.raltator.jobnowchina.util.Logger;

public class BindCardCaptchaFragment extends ActivityFragment implements
		TextWatcher, OnClickListener {

	EditText captcha;
	Button reGetCheckCode;
	MyCard card;
	PayListener listener;


	/**
	 * Starts empty; onAttach replaces it from PayParam and successful job or deposit resends
	 * replace it again, and the payment branches of confirm send whatever it holds then.
	 */
	String payToken = "";

	PayParam payParam;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_captch;
	}

/**
 * Holds the running resend countdown, so a successful confirm can cancel it and clear it to null.
 */
CountDownTimer mTimer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View lay = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return lay;
	}

	 @Override
	public void onResume() {
		super.onResume();
		// listener is only assigned in onAttach, so this check skips the title update when no host
		// has been attached.
		if (listener != null) {
			String payTitle = getString(R.string.pay_submit);

			// A new-card flow titles the screen with card_add and leaves the confirm button's text
			// alone; every payment type titles it with pay_submit and also relabels the confirm
			// button with that text.
			if (payParam.getPayTypeEnum() == PAYTYPE.NEWCARD) {
				payTitle = getString(R.string.card_add);
				 
			} else {

				getButton(R.id.btn_confirm).setText(getString(R.string.pay_submit));
			}

			listener.setActivityTitle(payTitle);
		}
	}

	private void initView() {
		reGetCheckCode = getButton(R.id.buttonCaptcha);
		// card comes from PayParam in onAttach, which runs before onCreateView, so it is already
		// set here.
		getTextView(R.id.tv_tips).setText(
				getString(R.string.card_add_tips4, card.getMobileFormat()));
		captcha = (EditText) findViewById(R.id.captcha);
		captcha.addTextChangedListener(this);

		reGetCheckCode.setOnClickListener(this);
		getButton(R.id.btn_confirm).setOnClickListener(this);

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The hosting activity must implement PayListener or this cast throws ClassCastException.
		listener = (PayListener) activity;
		payParam = (PayParam) getArguments().getSerializable("PayParam");

		if (payParam == null) {
			getActivity().finish();
		}

		card = payParam.card;
		payToken = payParam.payToken;

		Logger.debug(BindCardCaptchaFragment.class.getSimpleName(),
				"PayType=" + payParam.getPayType());

		

		// For payments made with an already bound card, the countdown starts 200 ms later on a
		// Handler; all other types start it right away.
		if (payParam.getPayTypeEnum() == PAYTYPE.HASPAYFORJOB||payParam.getPayTypeEnum() == PAYTYPE.HASPAYDEPOSIT) {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The timer's callbacks write to reGetCheckCode, which initView assigns in
					// onCreateView, so that button has to exist by the time the first tick is
					// delivered.
					startCountdown();
				}
			}, 200);
		} else {
			startCountdown();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		checkInput();
	}

	/**
	 * 启动倒计时操作
	 */
	protected void startCountdown() {
		// Runs 180000 ms with a tick every 1000 ms, keeping the resend button disabled for three
		// minutes.
		mTimer = new CountDownTimer(180000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 179400 ms remaining shows as 179
				// seconds.
				reGetCheckCode.setText(
						Html.fromHtml(
								"<u>重新发送(<u><font color=#7da3ea>" + millisUntilFinished
										/ 1000 + "</font></u>)</u>"));
				reGetCheckCode.setEnabled(false);
			}

			@Override
			public void onFinish() {
				reGetCheckCode.setText(Html.fromHtml("<u>重新发送</u>"));
				// Only the finish callback enables the button again, so the user can request a new
				// code once the count reaches zero.
				reGetCheckCode.setEnabled(true);
			}
		};
		mTimer.start();

	}

	protected void checkInput() {
		// Any non-empty input enables confirm; length and format are not checked here.
		boolean complete = (captcha.length() > 0);
		getView(R.id.btn_confirm).setEnabled(complete);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonCaptcha:// 重新获取验证码
			onResend();
			break;
		case R.id.btn_confirm:
			confirm();
			break;

		}
	}
	
 
	

	final void onResend() {

		showLoading(getResources().getString(R.string.loading));

		// Job payments (new or bound card) request a code through the job payment endpoint, which
		// also returns a new payToken.
		if (payParam.getPayTypeEnum() == PAYTYPE.PAYFORJOB
				||payParam.getPayTypeEnum() == PAYTYPE.HASPAYFORJOB) {
			JSHttp http = new JSHttp();
			http.putToBody("jobId", payParam.getJobId());
			http.putToBody("amount", payParam.getTransAmount());
			http.putToBody("cardId", card.getId());
			http.putToBody("system_uid",User.getUser().getCurUid());
			http.post("/job/payByBankcardPayRequest", WalletSendResp.class,
					new PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, ApiResponse r) {
							hideLoading();
							// The response is cast to WalletSendResp; if the cast fails, the
							// exception is only printed and no toast is shown.
							try {
								WalletSendResp resp = (WalletSendResp) r;
								if (resp.success) {
									toast(R.string.captcha_send_sucess);
									payToken = resp.payToken;
									// Each successful resend starts a new countdown, which
									// disables the button again.
									startCountdown();
								} else {
									toast(r.msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			
		}else if (payParam.getPayTypeEnum() == PAYTYPE.PAYDEPOSIT||payParam.getPayTypeEnum() == PAYTYPE.HASPAYDEPOSIT) {

			
			JSHttp http = new JSHttp();
			http.putToBody("phoneNo", card.getMobile());
			http.putToBody("cardNo", card.getBankNum());
			http.putToBody("amount", payParam.getTransAmount());
			http.post("/wallet/sendValidCode", WalletSendResp.class,
					new PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, ApiResponse r) {
							hideLoading();
							try {
								WalletSendResp resp = (WalletSendResp) r;
								if (resp.success) {
									toast(R.string.captcha_send_sucess);
									payToken = resp.payToken;
									startCountdown();
								} else {
									toast(r.msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
		
		else {
			JSHttp http = new JSHttp();
			http.putToBody("phoneNo", card.getMobile());
			http.post("/wallet/reSendBindVaildCode", SimpleResp.class,
					new PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, ApiResponse r) {
							hideLoading();
							if (r.success) {
								toast(R.string.captcha_send_sucess);
								startCountdown();
							} else {
								toast(r.msg);
							}
						}
					});
		}
	}

	private void confirm() {

		if (captcha.getText().length() == 0) {
			// An empty code shows the field's hint as the error toast, and no request is made.
			toast(captcha.getHint().toString());
		} else if (payParam.getPayTypeEnum() == PAYTYPE.HASPAYDEPOSIT) {

			showLoading(getResources().getString(R.string.loading));

			JSHttp jsHttp = new JSHttp(getContext());
			jsHttp.putToBody("jobId", payParam.getJobId());
			jsHttp.putToBody("cardId", card.getId());
			jsHttp.putToBody("rechargeAmount", payParam.getTransAmount());
			jsHttp.putToBody("payToken", payToken);
			jsHttp.putToBody("smsValidCode", captcha.getText().toString());

			jsHttp.post("/job/payByBankcad", SimpleResp.class,
					new PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, ApiResponse r) {
							hideLoading();

							if (r.success) {
								// Cancelling the timer stops further ticks from touching the
								// button after the flow has finished.
								if (mTimer != null) {
									mTimer.cancel();
									mTimer = null;
								}

								listener.setBackResult(true);
							}

							// r.msg is shown on both success and failure.
							toast(r.msg);
						}
					});

		} else if (payParam.getPayTypeEnum() == PAYTYPE.HASPAYFORJOB) {

			showLoading(getResources().getString(R.string.loading));

			JSHttp jsHttp = new JSHttp(getContext());
			jsHttp.putToBody("jobId", payParam.getJobId());
			jsHttp.putToBody("cardId", card.getId());
			jsHttp.putToBody("rechargeAmount", payParam.getTransAmount());
			jsHttp.putToBody("payToken", payToken);
			jsHttp.putToBody("smsValidCode", captcha.getText().toString());
			jsHttp.putToBody("employeeIds", payParam.getIds());

			jsHttp.post("/job/payByBankcard", SimpleResp.class,
					new PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, ApiResponse r) {
							hideLoading();

							if (r.success) {
								if (mTimer != null) {
									mTimer.cancel();
									mTimer = null;
								}

								listener.setBackResult(true);
							}

							toast(r.msg);
						}
					});
		} else {

			showLoading(getResources().getString(R.string.loading));

			JSHttp jsHttp = new JSHttp(getContext());
			jsHttp.putToBody("name", card.getCardHoldName());
			jsHttp.putToBody("bankName", card.getBankName());
			// A card type of "0001" is sent as 1 and any other value as 2; a null card type throws
			// here.
			jsHttp.putToBody("cardType",  Integer.valueOf( card.getCardTpye().equals("0001")?1:2));
			jsHttp.putToBody("cardNumber", card.getBankNum());
			jsHttp.putToBody("bankMobileNo", card.getMobile());
			jsHttp.putToBody("smsVerificationCode", captcha.getText()
					.toString());

			// operType defaults to 1 and becomes 2 for a new-card deposit or 3 for a new-card job
			// payment; those two also send jobId and payToken, and the job payment adds
			// employeeIds.
			int operType = 1;
			if (payParam.getPayTypeEnum() == PAYTYPE.PAYDEPOSIT) {
				operType = 2;

				jsHttp.putToBody("jobId", payParam.getJobId());
				jsHttp.putToBody("payToken", payToken);
			}

			if (payParam.getPayTypeEnum() == PAYTYPE.PAYFORJOB) {
				operType = 3;

				jsHttp.putToBody("employeeIds", payParam.getIds());
				jsHttp.putToBody("jobId", payParam.getJobId());
				jsHttp.putToBody("payToken", payToken);
			}
			jsHttp.putToBody("operType", operType);

			jsHttp.post("/wallet/bindCardStep3", SimpleResp.class,
					new PostResponseListener() {
						@Override
						public void onPostResponse(JSHttp http, ApiResponse r) {
							hideLoading();

							if (r.success) {
								if (mTimer != null) {
									mTimer.cancel();
									mTimer = null;
								}

								// After a successful bind the user is marked as having a bound
								// card and saved locally before the host is told to return a
								// result.
								User user = User.getUser();
								user.hasBindedCard = true;
								user.save();

								listener.setBackResult(true);
							}

							toast(r.msg);
						}
					});
		}
	}
}
