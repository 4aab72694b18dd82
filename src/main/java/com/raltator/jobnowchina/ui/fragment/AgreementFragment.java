/*
 * Shows a web page in a fragment with a title bar; the caller sets the address and title through
 * the chained url and title setters before the view is built, because onCreateView reads both
 * fields only once. The loading HUD is dismissed when the page finishes or a load error is
 * reported. Back, from the title bar's left button or a back press, removes the fragment with a
 * fade-in and slide-out-bottom animation. A press on the root view is passed on as a click to the
 * host BaseActivity's content view.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.HUD;

public class AgreementFragment extends ActivityFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agreement;
    }

    String mUrl;
    String mTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        showBack(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // mUrl is read only here, so calling url() after the view exists does not reload the page.
        webView.loadUrl(mUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                HUD.dismissDefault(getActivity());
            }

            // Errors also dismiss the HUD, so a failed load does not leave the loading indicator
            // on screen.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                HUD.dismissDefault(getActivity());
            }
        });

        // Title and back button belong to the title bar from the parent class.
        getTitleBar().getTextView().setText(mTitle);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /**
         * 处理点击事件拦截，拦截后，点击无法传到MainActivity中；
         * 点击拦截后的处理：拦截后点击事件会走到这里，在这里处理关闭弹窗然后操作主页面；
         */
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The click goes on to the host screen's content. Returning true on ACTION_DOWN
                // claims the gesture, so the ACTION_UP that follows also arrives here and is
                // consumed; other actions are not.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The cast requires the host activity to be a BaseActivity.
                    View mView = ((BaseActivity) getActivity()).getContentView();
                    if (mView !=null) {
                        mView.performClick();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Returns this so setup can chain, e.g. new AgreementFragment().url(u).title(t).
     */
    public AgreementFragment url(String url) {
        mUrl = url;
        return this;
    }

    public AgreementFragment title(String title) {
        mTitle = title;
        return this;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled, so it goes no further.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.slide_out_bottom).remove(this).commit();
        return true;
    }
}
