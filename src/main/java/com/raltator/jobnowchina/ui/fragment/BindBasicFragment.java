/*
 * First step of binding a bank card: the user enters the holder name and card number, which are
 * checked locally and then posted to /wallet/bindCardStep1. On success the returned card gets the
 * holder name and is stored in payParam, and the host, which must implement PayListener, starts
 * BindCardFragment with that payParam. onAttach supplies the listener and payParam before the view
 * is built, and onResume uses payParam to set the activity title. The confirm button's enabled
 * state follows whether both fields hold text.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.AccountValidator;
import com.raltator.jobnowchina.util.Logger;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.MyCard;
import com.raltator.jobnowchina.model.PayParam;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.wallet.PayListener;
import com.raltator.jobnowchina.ui.widget.ListCellEditView;

public class BindBasicFragment extends ActivityFragment implements TextWatcher, View.OnClickListener{

    /**
     * Log tag used by the lifecycle debug messages.
     */
    static final String TAG = BindBasicFragment.class.getSimpleName();

    ListCellEditView cardHolderCellEditView;
    ListCellEditView cellEditView;
    Button confirm;

    PayParam payParam;
    PayListener listener;
    User user;

    /**
     * One static instance is kept while it is attached. Every call returns the same fragment
     * until it detaches, when the static reference is cleared.
     */
    static BindBasicFragment fragment;
    public static BindBasicFragment newInstance() {
        if (fragment == null) {
            fragment = new BindBasicFragment();
        }

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_card_basic;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG, " --- onHiddenChanged -----");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(TAG, " --- onAttach -----");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, " --- onResume -----");
        // payParam is null only when onAttach found none and finished the activity, so the title
        // is left alone.
        if (payParam == null) {
            return;
        }

        String titleCard = getString(R.string.title_card);
        // A NEWCARD payment shows the add-card title; any other pay type shows the card title.
        String actionTitle = payParam.getPayTypeEnum() == (PayParam.PAYTYPE.NEWCARD) ? getString(R.string.card_add) : titleCard;

        this.listener.setActivityTitle(actionTitle);
    }

    private void initView() {
        user = User.getUser();
        cardHolderCellEditView = (ListCellEditView) getView(R.id.cardHolder);
        // For person accounts the holder name is fixed to the authenticated name and cannot be
        // edited.
        if (user.isPerson()) {
            cardHolderCellEditView.getTextView().setEnabled(false);
        }
        cardHolderCellEditView.getTextView().setText(user.authedName);

        cellEditView = (ListCellEditView) getView(R.id.amount);
        confirm = (Button) getView(R.id.next);

        confirm.setOnClickListener(this);
        // Only the card-number field has the watcher, so the button state is rechecked only when
        // the card number changes.
        cellEditView.getTextView().addTextChangedListener(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host activity does not implement PayListener.
        this.listener = (PayListener) context;

        // PayParam comes from the "PayParam" argument when a pay screen started this step, else
        // from the intent extra "PayParam"; without it the activity is finished.
        this.payParam = null;
        if (getArguments() != null) {
            this.payParam = (PayParam) getArguments().getSerializable("PayParam");
        }
        if (payParam == null) {
            this.payParam = (PayParam) ((Activity) context).getIntent().getSerializableExtra("PayParam");
        }
        if (payParam == null) {
            // After super.onAttach the activity is reachable, so it can be finished here when
            // neither source supplies a PayParam.
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                this.confirm();
                break;
        }
    }

    /**
     * Checks run in order: empty holder name, then empty card number, then card-number validity;
     * the first failure toasts a message and stops. For empty fields the message is the field's
     * hint text.
     */
    private void confirm() {
        final String holderName = cardHolderCellEditView.getTextView().getText().toString();
        if (TextUtils.isEmpty(holderName)) {
            toast(cardHolderCellEditView.getTextView().getHint().toString());
            return;
        }

        String cardNo = cellEditView.getTextView().getText().toString();
        if (TextUtils.isEmpty(cardNo)) {
            toast(cellEditView.getTextView().getHint().toString());
            return;
        } else if (!AccountValidator.isValidCardNo(cardNo)) {
            toast(getString(R.string.input_card_pls5));
            return;
        }

        // The loading HUD is shown for the request and hidden first in the callback, whatever the
        // result.
        showLoading(getResources().getString(R.string.loading));

        JSHttp http = new JSHttp();
        http.putToBody("cardNo", cardNo);
        http.putToBody("holderName", holderName);

        http.post("/wallet/bindCardStep1", Resp.BindcardStep1Resp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(final JSHttp http, JSHttp.ApiResponse resp) {
                hideLoading();
                if (resp.success) {
                    Resp.BindcardStep1Resp bindCardStep1Resp = (Resp.BindcardStep1Resp) resp;
                    if (bindCardStep1Resp == null) {
                        return;
                    }
                    MyCard card = bindCardStep1Resp.card;
                    // The holder name comes from the form and is added to the card the response
                    // returns.
                    card.setCardHoldName(holderName);
                    payParam.card = card;

                    // payParam now carries the card into the next step.
                    listener.startFragment(new BindCardFragment(), payParam);
                }
                // The server message is toasted on success and on failure.
                toast(resp.msg);
                Logger.debug("", "" + resp.msg);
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
    public void afterTextChanged(Editable editable) {
        checkInput();
    }

    protected void checkInput() {
        // Both fields must hold at least one character; local card-number validation waits until
        // confirm.
        boolean canClick = cellEditView.getTextView().length() > 0 && cardHolderCellEditView.getTextView().length() > 0;
        confirm.setEnabled(canClick);

    }
}
