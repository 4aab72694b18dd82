/*
 * Pays a job deposit or workers' wages and shows the amount the server works out for it. onAttach
 * reads the PayParam and decides between deposit and wages. loadAmount then fetches the amounts
 * and chains into loadCards, which picks the saved card and the default way to pay. Taps on the
 * wallet row, the mode rows or the card picker change mode and card, and each change redraws the
 * rows through showModes. pay() dispatches on mode. The wallet and Alipay paths post here and
 * report to the host through setBackResult. The card paths hand a copied PayParam to the next
 * fragment, and onBackStackChanged hides this screen while those steps are on top.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.PayModeAdapter;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Constant;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.PayParam.PAYTYPE;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.pay.AlipayOrder;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.wallet.CardListActivity;
import com.raltator.jobnowchina.ui.activity.wallet.PayListener;
import com.raltator.jobnowchina.ui.activity.wallet.SetTransPwdActivity;
import com.raltator.jobnowchina.ui.widget.BatchPayDialog;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * First step of PayActivity: pays a job deposit ("PAYDEPO": jobId) or the wages of some workers
 * ("PAYFOR": jobId, ids, number), as the PayParam of the activity intent says. It shows the amount
 * the server computes and lets the employer pay
 * <ul>
 * <li>from the wallet, with the trade password (BatchPayDialog);</li>
 * <li>with a saved card: the SMS code is sent here, BindCardCaptchaFragment (HASPAYDEPOSIT /
 * HASPAYFORJOB) takes it;</li>
 * <li>with a new card: BindBasicFragment starts the binding flow (PAYDEPOSIT / PAYFORJOB), which
 * pays when the card is bound;</li>
 * <li>with Alipay, on an order the server signs.</li>
 * </ul>
 * The card flows get their own copy of the PayParam, so the entry type stays as it was when the
 * user comes back here. Every successful payment ends with {@link PayListener#setBackResult}(true).
 */
public class PayFragment extends ActivityFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, FragmentManager.OnBackStackChangedListener {

	static final String TAG = PayFragment.class.getSimpleName();

	/** Request code of CardListActivity, which returns the chosen saved card under "MyCard". */
	static final int REQUEST_CARD = 416;

	/** Class of the Alipay client SDK. It is looked up at run time: the SDK is not in this build. */
	static final String ALIPAY_PAY_TASK = "com.alipay.sdk.app.PayTask";
	/** Alipay's resultStatus of a completed payment. */
	static final String ALIPAY_PAID = "9000";

	/**
	 * What pay() does. The mode stays MODE_NONE, with confirm disabled, until loadCards sets a
	 * default.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_WALLET = 1;
	static final int MODE_CARD = 2;
	static final int MODE_NEW_CARD = 3;
	static final int MODE_ALIPAY = 4;

	/**
	 * The host activity; it receives titles, the next card step, and the final result.
	 */
	PayListener listener;
	PayParam payParam;
	/**
	 * True for the deposit types, including those the card flows use. It chooses the URLs, the
	 * request fields, the dialog and the title everywhere below.
	 */
	boolean isDeposit;

	TextView amountView;
	TextView feeView;
	View walletRow;
	TextView walletBalanceView;
	View walletCheck;
	ListView modeList;
	PayModeAdapter<MyCard> adapter;
	Button confirm;

	/** The amounts from URL_WALLET_GETTOTALAMOUNT; null until they arrive. */
	Resp.PayResp payInfo;
	/** Saved cards (URL_WALLET_QUERYBANKCARDQUERYLIST) and the one the card row pays with. */
	List<MyCard> cards = new ArrayList<MyCard>();
	/**
	 * The saved card offered in the card row. It is null when there are no saved cards, and then
	 * that row is not shown.
	 */
	MyCard card;
	int mode = MODE_NONE;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pay;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement PayListener.
		listener = (PayListener) context;
		// The arguments come first, then the activity's intent.
		if (getArguments() != null) {
			payParam = (PayParam) getArguments().getSerializable("PayParam");
		}
		if (payParam == null) {
			payParam = (PayParam) ((Activity) context).getIntent().getSerializableExtra("PayParam");
		}
		// With no PayParam the activity is closed. onCreateView then builds nothing, because it
		// checks payParam too.
		if (payParam == null) {
			((Activity) context).finish();
			return;
		}
		PAYTYPE type = payParam.getPayTypeEnum();
		isDeposit = type == PAYTYPE.PAYDEPO || type == PAYTYPE.PAYDEPOSIT || type == PAYTYPE.HASPAYDEPOSIT;
		// Wages are paid for the workers in ids; callers always pass their number too.
		if (!isDeposit && payParam.getNumber() <= 0 && !TextUtils.isEmpty(payParam.getIds())) {
			// A number is filled in only when none was given. For example, ids "3,7,9" gives 3.
			payParam.setNumber(payParam.getIds().split(",").length);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (isFirstLoad && payParam != null) {
			initView();
			// The loading popup needs the window: load once the view is attached.
			view.post(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						loadAmount();
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered once the fragment manager of the activity is available, and removed again in
		// onDestroy.
		getFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public void onDestroy() {
		if (getFragmentManager() != null) {
			getFragmentManager().removeOnBackStackChangedListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle();
	}

	/**
	 * The card steps are added on top of this fragment: hide it while they show (so it takes no
	 * touches through them) and give the title back when the user returns.
	 */
	@Override
	public void onBackStackChanged() {
		if (mRoot == null || getFragmentManager() == null) {
			return;
		}
		// Counts only back stack entries, so this screen is taken as on top exactly when no card
		// step has been pushed.
		boolean onTop = getFragmentManager().getBackStackEntryCount() == 0;
		mRoot.setVisibility(onTop ? View.VISIBLE : View.INVISIBLE);
		if (onTop) {
			setTitle();
		}
	}

	private void setTitle() {
		if (listener != null && payParam != null && isAdded()) {
			listener.setActivityTitle(getString(isDeposit ? R.string.pay_deposit : R.string.pay_title_wages));
		}
	}

	private void initView() {
		amountView = getTextView(R.id.pay_amount);
		feeView = getTextView(R.id.pay_fee);
		walletRow = findViewById(R.id.pay_wallet);
		walletBalanceView = getTextView(R.id.pay_wallet_balance);
		walletCheck = findViewById(R.id.pay_wallet_check);
		modeList = getView(R.id.pay_mode_list);
		confirm = getButton(R.id.pay_confirm);

		adapter = new PayModeAdapter<MyCard>(getActivity());
		modeList.setAdapter(adapter);
		modeList.setOnItemClickListener(this);
		walletRow.setOnClickListener(this);
		amountView.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// Draws the rows before any data has arrived; payInfo is still null, so confirm starts
		// disabled.
		showModes();
	}

	// ------------------------------------------------------------------ loading

	/** The amount to pay, with the fee and the wallet balance. The saved cards are loaded next. */
	void loadAmount() {
		// The popup stays up through loadCards and is hidden there or in the failure branch below.
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp(getActivity());
		http.putToBody("jobId", payParam.getJobId());
		// 0 for a deposit: the deposit of the whole job.
		http.putToBody("number", isDeposit ? 0 : payParam.getNumber());
		http.post(Constant.URL_WALLET_GETTOTALAMOUNT, Resp.PayResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				if (!isAdded()) {
					return;
				}
				if (response != null && response.success) {
					payInfo = (Resp.PayResp) response;
					// The balance and total are kept in payParam, so that copyParam passes them on
					// to the card steps.
					payParam.setmBalance(payInfo.balance);
					// A card or Alipay pays the whole total, fee included.
					payParam.setTransAmount(payInfo.totalAmount);
					showAmount();
					// Called only after a good amount answer, so the saved cards and the default
					// mode always come after payInfo is set.
					loadCards();
				} else {
					hideLoading();
					// Together with the pay_amount case in onClick, this makes the amount text a
					// retry button.
					amountView.setText(R.string.pay_amount_retry);
					toast(response == null ? null : response.msg);
				}
			}
		});
	}

	/** The saved cards; the first one is offered until another is picked. */
	void loadCards() {
		JSHttp http = new JSHttp(getActivity());
		http.post(Constant.URL_WALLET_QUERYBANKCARDQUERYLIST, Resp.BankcardlistResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				// Hidden before the isAdded check, so the popup does not outlive a detached
				// fragment.
				hideLoading();
				if (!isAdded()) {
					return;
				}
				// Cleared on every answer, so after a failed or empty list no saved card row is
				// shown.
				cards.clear();
				if (response != null && response.success) {
					Resp.BankcardlistResp resp = (Resp.BankcardlistResp) response;
					if (resp.myCards != null) {
						cards.addAll(resp.myCards);
					}
				} else if (response != null) {
					// Without the saved cards the other ways to pay still work.
					Logger.debug(TAG, "querybankCardQueryList failed: " + response.msg);
				}
				card = cards.isEmpty() ? null : cards.get(0);
				// Replaces any mode the user picked before the cards arrived.
				mode = defaultMode();
				showModes();
			}
		});
	}

	// ------------------------------------------------------------------ display

	void showAmount() {
		amountView.setText(getString(R.string.pay_amount_value, money(payInfo.totalAmount)));
		if (payInfo.poundage > 0) {
			feeView.setText(getString(R.string.pay_amount_fee, money(payInfo.poundage)));
			feeView.setVisibility(View.VISIBLE);
		} else {
			feeView.setVisibility(View.GONE);
		}

		String balance = getString(R.string.pay_wallet_balance, money(payInfo.balance));
		// The shortfall is the server's rechargeAmount when that is positive, otherwise the
		// difference. For example, a total of 120.50 and a balance of 100.00 gives 20.50.
		if (!walletCovers()) {
			double missing = payInfo.rechargeAmount > 0 ? payInfo.rechargeAmount : payInfo.totalAmount - payInfo.balance;
			balance = balance + "  " + getString(R.string.pay_wallet_short, money(missing));
		}
		walletBalanceView.setText(balance);
		// A wallet that cannot cover the total cannot be chosen; onClick checks walletCovers again
		// as well.
		walletRow.setEnabled(walletCovers());
	}

	/** The wallet row, then a PayModeAdapter row for the saved card, a new card and Alipay. */
	void showModes() {
		walletCheck.setSelected(mode == MODE_WALLET);

		// All rows are rebuilt on each call, so a change of card or mode only needs another call
		// here.
		adapter.removeAll();
		if (card != null) {
			// A missing bank name shows as an empty string instead of "null".
			String name = card.getBankName() == null ? "" : card.getBankName();
			adapter.add(modeRow(card.getId(), getString(R.string.pay_card_saved,
					name + card.getCardTypeStr(), card.getBankNumEnd4()), mode == MODE_CARD));
		}
		adapter.add(modeRow(MyCard.CARDPAY, getString(R.string.pay_card_new), mode == MODE_NEW_CARD));
		adapter.add(modeRow(MyCard.ALIPAY, getString(R.string.pay_alipay), mode == MODE_ALIPAY));
		adapter.reload();

		// Confirm needs both the amounts and a chosen way to pay.
		confirm.setEnabled(payInfo != null && mode != MODE_NONE);
	}

	/** A row of PayModeAdapter: it shows the bank name as the title and the id picks the icon. */
	private MyCard modeRow(long id, String title, boolean selected) {
		// These rows are display rows only. Their id is the card id, MyCard.CARDPAY or
		// MyCard.ALIPAY, which onItemClick reads back.
		MyCard row = new MyCard();
		row.setId(id);
		row.setBankName(title);
		row.setIsSelected(selected);
		return row;
	}

	/** The wallet when it covers the total, else the saved card, else a new card. */
	int defaultMode() {
		// The wallet is never picked while payInfo is null, because there is no total yet to
		// compare with.
		if (payInfo != null && walletCovers()) {
			return MODE_WALLET;
		}
		return card != null ? MODE_CARD : MODE_NEW_CARD;
	}

	boolean walletCovers() {
		// Amounts are in yuan with two decimals: compare in fen.
		return payInfo != null && Math.round(payInfo.balance * 100) >= Math.round(payInfo.totalAmount * 100);
	}

	static String money(double amount) {
		// Formats through float, so the value shown can differ from the double in the last digits
		// of very large amounts.
		return DisplayUtils.formatAmount((float) amount);
	}

	// ------------------------------------------------------------------ choosing

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_wallet:
			// A tap on a wallet that is too low does nothing; the row is disabled then as well.
			if (walletCovers()) {
				mode = MODE_WALLET;
				showModes();
			}
			break;
		case R.id.pay_amount:
			// The amount failed to load: tapping it asks again.
			if (payInfo == null) {
				loadAmount();
			}
			break;
		case R.id.pay_confirm:
			pay();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight onto adapter rows, because the mode list has no header views.
		MyCard row = adapter.getItem(position);
		if (row.getId() == MyCard.CARDPAY) {
			mode = MODE_NEW_CARD;
		} else if (row.getId() == MyCard.ALIPAY) {
			mode = MODE_ALIPAY;
		} else {
			mode = MODE_CARD;
			// With more than one saved card the user picks which one pays.
			if (cards.size() > 1) {
				Intent intent = new Intent(getActivity(), CardListActivity.class);
				intent.putExtra("cardNo", card.getBankNum());
				startActivityForResult(intent, REQUEST_CARD);
			}
		}
		showModes();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no card, leaves the card and the mode as they
		// were.
		if (requestCode == REQUEST_CARD && resultCode == Activity.RESULT_OK && data != null) {
			MyCard picked = (MyCard) data.getSerializableExtra("MyCard");
			if (picked != null) {
				card = picked;
				mode = MODE_CARD;
				// The adapter is null when the view was never built.
				if (adapter != null) {
					showModes();
				}
			}
		}
	}

	// ------------------------------------------------------------------ paying

	void pay() {
		// Nothing can be paid before the amounts have loaded.
		if (payInfo == null) {
			return;
		}
		switch (mode) {
		case MODE_WALLET:
			payByWallet();
			break;
		case MODE_CARD:
			payBySavedCard();
			break;
		case MODE_NEW_CARD:
			// The binding flow pays once the card is bound (bindCardStep3, operType 2 or 3).
			listener.startFragment(new BindBasicFragment(),
					copyParam(isDeposit ? PAYTYPE.PAYDEPOSIT : PAYTYPE.PAYFORJOB, null));
			break;
		case MODE_ALIPAY:
			payByAlipay();
			break;
		default:
			toast(R.string.pay_choose_mode);
			break;
		}
	}

	/**
	 * A copy of the entry PayParam for the card steps, with their pay type, the amount, the card
	 * and the token of the SMS already sent.
	 */
	PayParam copyParam(PAYTYPE type, String payToken) {
		// This is a fresh object, so the card steps can change their copy without touching the
		// entry type or amounts here.
		PayParam p = new PayParam();
		p.setJobId(payParam.getJobId());
		p.setIds(payParam.getIds());
		p.setNumber(payParam.getNumber());
		p.setmBalance(payParam.getmBalance());
		p.setTransAmount(payParam.getTransAmount());
		p.setPayType(type.name());
		// Only the saved-card types carry the card; a new-card flow binds its own.
		if (type == PAYTYPE.HASPAYDEPOSIT || type == PAYTYPE.HASPAYFORJOB) {
			p.card = card;
		}
		// A null token is stored as "", so the next step never gets a null token.
		p.payToken = payToken == null ? "" : payToken;
		return p;
	}

	/** The trade password (raw from BatchPayDialog, encrypted here), then the wallet pays. */
	void payByWallet() {
		// Without a trade password the user is sent to set one, and no payment is started.
		if (!User.getUser().hasSetTransactionPwd) {
			startActivity(new Intent(getActivity(), SetTransPwdActivity.class));
			toast(getString(R.string.hasSetTransactionPwd));
			return;
		}
		String amount = money(payInfo.totalAmount);
		BatchPayDialog dialog;
		// The deposit dialog shows the amount text and the balance; the wages dialog shows the
		// number of workers and the amount.
		if (isDeposit) {
			dialog = new BatchPayDialog(getActivity(), getString(R.string.widget_pay_amount, amount),
					money(payInfo.balance));
		} else {
			dialog = new BatchPayDialog(getActivity(), payParam.getNumber(), amount);
		}
		dialog.setPayCallback(new BatchPayDialog.PayCallback() {
			@Override
			public void payCallBack(String password) {
				// A dialog closed with an empty password sends nothing.
				if (!TextUtils.isEmpty(password)) {
					// The password is encrypted together with the user's account before it is
					// posted.
					postWalletPay(DisplayUtils.encryptPassword(User.getUser().account, password));
				}
			}
		});
		dialog.show();
	}

	void postWalletPay(String tradePassword) {
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp(getActivity());
		http.putToBody("jobId", payParam.getJobId());
		String url = Constant.URL_WALLET_PAYBYWALLET;
		// Wages go to a different URL and also carry the workers' ids.
		if (!isDeposit) {
			http.putToBody("employeeIds", payParam.getIds());
			url = Constant.URL_FUND_PAYFORJOBBYWALLET;
		}
		http.putToBody("tradePassword", tradePassword);
		http.post(url, Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				hideLoading();
				if (!isAdded()) {
					return;
				}
				if (response != null && response.success) {
					// The callers tell the user on RESULT_OK.
					listener.setBackResult(true);
				} else {
					toast(response == null ? null : response.msg);
				}
			}
		});
	}

	/**
	 * Asks the server to send the SMS code for a payment with the saved card (deposit:
	 * sendValidCode, wages: payByBankcardPayRequest; both answer the payToken), then
	 * BindCardCaptchaFragment takes the code and pays.
	 */
	void payBySavedCard() {
		// Without a saved card nothing is sent and no popup is shown.
		if (card == null) {
			return;
		}
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp(getActivity());
		String url;
		// A deposit identifies the card by phone and card number, while wages identify it by card
		// id and user uid.
		if (isDeposit) {
			http.putToBody("phoneNo", card.getMobile());
			http.putToBody("cardNo", card.getBankNum());
			http.putToBody("amount", payParam.getTransAmount());
			url = Constant.URL_WALLET_SENDVALIDCODE;
		} else {
			http.putToBody("jobId", payParam.getJobId());
			http.putToBody("amount", payParam.getTransAmount());
			http.putToBody("cardId", card.getId());
			http.putToBody("system_uid", User.getUser().getCurUid());
			url = Constant.URL_WALLET_PAYBYBANKCARDPAYREQUEST;
		}
		http.post(url, Resp.WalletSendResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				hideLoading();
				if (!isAdded()) {
					return;
				}
				if (response != null && response.success) {
					Resp.WalletSendResp resp = (Resp.WalletSendResp) response;
					toast(R.string.captcha_send_sucess);
					// The payToken from this answer travels in the copy, so the captcha step can
					// confirm this same request.
					listener.startFragment(new BindCardCaptchaFragment(), copyParam(
							isDeposit ? PAYTYPE.HASPAYDEPOSIT : PAYTYPE.HASPAYFORJOB, resp.payToken));
				} else {
					toast(response == null ? null : response.msg);
				}
			}
		});
	}

	/** The server makes and signs the Alipay order; the Alipay client then takes the payment. */
	void payByAlipay() {
		showLoading(getString(R.string.loading));
		JSHttp http = new JSHttp(getActivity());
		http.putToBody("jobId", payParam.getJobId());
		http.putToBody("amount", payParam.getTransAmount());
		// As in bindCardStep3: 2 pays a job deposit, 3 pays workers.
		http.putToBody("operType", isDeposit ? 2 : 3);
		if (!isDeposit) {
			http.putToBody("employeeIds", payParam.getIds());
		}
		http.post(Constant.URL_WALLET_GETALIPAYPARAM, Resp.AlipayParamResp.class, new JSHttp.PostResponseListener() {
			@Override
			public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
				// On success the popup is left up; onAlipayResult hides it after the client
				// returns.
				if (!isAdded()) {
					hideLoading();
					return;
				}
				// An answer with success set but no product counts as a failure.
				if (response != null && response.success && ((Resp.AlipayParamResp) response).product != null) {
					startAlipay(((Resp.AlipayParamResp) response).product);
				} else {
					hideLoading();
					toast(response == null ? null : response.msg);
				}
			}
		});
	}

	/**
	 * Hands the order to the Alipay client (PayTask.pay blocks, so it runs on its own thread).
	 * Without the client in the app the payment cannot be made and counts as not completed.
	 */
	void startAlipay(AlipayOrder order) {
		final Class<?> payTask;
		try {
			// Without the SDK class the call goes straight to onAlipayResult(null), which reports
			// the payment as not completed.
			payTask = Class.forName(ALIPAY_PAY_TASK);
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, "no Alipay client: " + e.getMessage());
			onAlipayResult(null);
			return;
		}
		// The activity and the main-thread Handler are captured here, before the background thread
		// starts.
		final Activity activity = getActivity();
		final String orderInfo = alipayOrderInfo(order);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// A PayTask is built with a constructor that takes the Activity.
					Object task = payTask.getConstructor(Activity.class).newInstance(activity);
					try {
						// The two-argument pay(String, boolean) is tried first. If it is missing,
						// the one-argument pay(String) is used. Any other failure leaves result
						// null.
						result = (String) payTask.getMethod("pay", String.class, boolean.class)
								.invoke(task, orderInfo, true);
					} catch (NoSuchMethodException e) {
						result = (String) payTask.getMethod("pay", String.class).invoke(task, orderInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String payResult = result;
				// The result is sent back to the main thread, because onAlipayResult touches views
				// and the host.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onAlipayResult(payResult);
					}
				});
			}
		}).start();
	}

	/** Alipay answers "resultStatus={9000};memo={...};result={...}"; only 9000 is paid. */
	void onAlipayResult(String result) {
		hideLoading();
		if (!isAdded()) {
			return;
		}
		Logger.debug(TAG, "Alipay result: " + result);
		// A null or malformed result has no resultStatus, so it counts as unpaid.
		if (ALIPAY_PAID.equals(alipayField(result, "resultStatus"))) {
			listener.setBackResult(true);
		} else {
			// The host gets a negative result for every outcome other than a completed payment,
			// including a cancel.
			listener.setBackResult(false);
			toast(R.string.pay_alipay_unpaid);
		}
	}

	static String alipayField(String result, String name) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		for (String part : result.split(";")) {
			// Only a part written exactly as name={value} matches; the first such part wins.
			if (part.startsWith(name + "={") && part.endsWith("}")) {
				// The start index skips the name plus "={". For example, "resultStatus={9000}"
				// yields "9000".
				return part.substring(name.length() + 2, part.length() - 1);
			}
		}
		return null;
	}

	/**
	 * The order string of Alipay's mobile.securitypay.pay: the server's fields quoted and joined
	 * by '&', then the URL-encoded signature. The server's secureKey stays out of it.
	 */
	static String alipayOrderInfo(AlipayOrder order) {
		StringBuilder sb = new StringBuilder();
		// A missing field is sent as an empty quoted value rather than "null".
		sb.append("partner=\"").append(nonNull(order.partner)).append('"');
		sb.append("&seller_id=\"").append(nonNull(order.sellerId)).append('"');
		sb.append("&out_trade_no=\"").append(nonNull(order.outTradeNo)).append('"');
		sb.append("&subject=\"").append(nonNull(order.subject)).append('"');
		sb.append("&body=\"").append(nonNull(order.body)).append('"');
		// Locale.US keeps a decimal point whatever the device's locale is. For example, 12.5
		// becomes "12.50".
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", order.transAmount)).append('"');
		sb.append("&notify_url=\"").append(nonNull(order.notifyUrl)).append('"');
		// The service falls back to mobile.securitypay.pay when the server sends none.
		sb.append("&service=\"").append(TextUtils.isEmpty(order.service) ? "mobile.securitypay.pay" : order.service).append('"');
		sb.append("&payment_type=\"1\"&_input_charset=\"utf-8\"");
		String sign = nonNull(order.sign);
		try {
			// If encoding throws, the raw signature is appended instead.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("&sign=\"").append(sign).append('"');
		// The signature type falls back to RSA when the server sends none.
		sb.append("&sign_type=\"").append(TextUtils.isEmpty(order.signType) ? "RSA" : order.signType).append('"');
		return sb.toString();
	}

	static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
