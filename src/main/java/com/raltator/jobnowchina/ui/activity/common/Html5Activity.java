/*
 * Hosts a WebView page whose address comes from Params, with the user's token and any extra
 * parameters appended to the query. When a page finishes loading, the values after '#' in its URL
 * are read as instructions: go back, open another page, or show a message. Same-host jumps open a
 * new Html5Activity, other hosts load in place, and the page title replaces the activity title.
 * The activity always reports RESULT_OK when it is left.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.fragment.BaseFragment;
import com.raltator.jobnowchina.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class Html5Activity extends BaseActivity {


    /**
     * Passed under the 'Params' extra. url must be non-null because onCreate inspects it, and
     * extraParams starts empty so callers can put entries without creating the map.
     */
    public static class Params extends BaseActivity.Params {
        public String url;
        public String title;
        public Map<String, String> extraParams;

        public Params() {
            extraParams = new HashMap<>();
        }
    }

    Html5Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getTitleBar().useRedStyle();
        Params params = (Params) getIntent().getSerializableExtra("Params");
        setTitle(params.title);
        String url = params.url;
        if (url.indexOf("?") == -1) {
            url += "?";
        } else {
            url += "&";
        }
        if (User.getUser().token != null) {
            url += "token=" + User.getUser().token;
        }
        for (String key : params.extraParams.keySet()) {
            url += "&" + key + "=" + params.extraParams.get(key);
        }
        // The fragment gets the finished URL before it is added, since it loads mUrl when its view
        // is created.
        mFragment = new Html5Fragment().url(url);
        addFragment(R.id.fragment_container, mFragment);
    }

    @Override
    public void onRightButtonPressed() {
        mFragment.runJs("jumpUrl('abc')");
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every exit, including the title bar's left button, which routes
        // here.
        setResult(RESULT_OK);
        super.onBackPressed();

    }

    @Override
    public void onLeftButtonPressed() {
        onBackPressed();

    }

    public static class Html5Fragment extends BaseFragment {

        WebView mWebView;

        String mUrl;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_agreement;
        }

        /**
         * Returns this for chaining. It must be called before the view is created, because
         * onCreateView loads mUrl.
         */
        public Html5Fragment url(String url) {
            this.mUrl = url;
            return this;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View root = super.onCreateView(inflater, container, savedInstanceState);
            root.findViewById(R.id.bar).setVisibility(View.GONE);
            mWebView = (WebView) root.findViewById(R.id.webView);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.clearCache(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d("web", "finish url=" + url);
                    try {
                        // parameters after '#' are the page's result, '?' and '&' both separate them
                        int i = url.indexOf('#');
                        if (i != -1) {
                            String param = url.substring(i + 1);
                            // Both separators become '&', each escaped so replaceAll matches it
                            // literally; for '#op=jump?target=T&title=X' this yields op, target
                            // and title. A piece with no '=' or with more than one, such as
                            // 'a=b=c', is dropped.
                            char[] arr = {'&', '?'};
                            for (char c : arr)
                                param = param.replaceAll("\\" + String.valueOf(c), "&");
                            String[] pairs = param.split("&");
                            List<BasicNameValuePair> list = new ArrayList<>();
                            for (String pair : pairs) {
                                String[] single = pair.split("=");
                                if (single.length == 2)
                                    list.add(new BasicNameValuePair(single[0], single[1]));
                            }
                            // Runs for every finished page whose URL has a '#', even when no pair
                            // is valid; in that case onUrlDone does nothing.
                            onUrlDone(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url,
                                         String message, JsResult result) {
                    // Confirming at once and returning true means no dialog appears and the script
                    // carries on.
                    result.confirm();
                    return true;
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    Logger.debug("", "web site title= " + title);
                    // getActivity is null once the fragment is detached; the exception this raises
                    // is caught and ignored.
                    try {
                        getActivity().setTitle(title);
                    } catch (Exception e) {
                    }
                }
            });
            mWebView.loadUrl(mUrl);
            return root;
        }

        /**
         * Reports whether a history step was taken, so a caller can tell when the page had nothing
         * to go back to.
         */
        public boolean goBack() {
            boolean goBacked = false;
            Logger.debug("", "Can Go Back = " + mWebView.canGoBack());
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                goBacked = true;
            }

            return goBacked;
        }

        public void runJs(String js) {
            mWebView.loadUrl("javascript:" + js);
        }

        protected void onUrlDone(List<BasicNameValuePair> pairs) {
            // Missing keys default to empty strings, so the comparisons below never meet null.
            Map<String, String> map = new HashMap<>();
            for (BasicNameValuePair pair : pairs)
                map.put(pair.getName(), pair.getValue());
            String op = "";
            if (map.containsKey("op"))
                op = map.get("op");
            String msg = "";
            if (map.containsKey("msg"))
                msg = map.get("msg");
            String success = "";
            if (map.containsKey("success"))
                success = map.get("success");
            String target = "";
            if (map.containsKey("target"))
                target = map.get("target");
            String title = "";
            if (map.containsKey("title"))
                title = map.get("title");
            if (op.equalsIgnoreCase("back")) {
                getActivity().onBackPressed();
            }
            if (op.equalsIgnoreCase("jump")) {
                // A target on the same host as the starting URL opens a fresh Html5Activity, whose
                // onCreate appends the token again. Any other non-empty target replaces the
                // current page. An empty target parses to no host, so nothing happens.
                if (hasSameHost(target, mUrl)) {
                    Params params = new Params();
                    params.title = title;
                    params.url = target;
                    Intent intent = new Intent(
                            getContext(),
                            Html5Activity.class);
                    intent.putExtra("Params", params);
                    getContext().startActivity(intent);
                } else if (!target.isEmpty()) {
                    mWebView.loadUrl(target);
                }
            }
            // The message is shown after any back or jump handling.
            if (!msg.isEmpty()) {
                toast(msg);
            }
        }

        /**
         * The host comparison ignores case; a null argument or a URL with no host gives false.
         */
        private static boolean hasSameHost(String url, String other) {
            if (url == null || other == null)
                return false;
            String host = Uri.parse(url).getHost();
            return host != null && host.equalsIgnoreCase(Uri.parse(other).getHost());
        }

        public void push(FragmentManager manager, int id) {
            // commitAllowingStateLoss lets this run even after the host has saved its state, at
            // the cost of losing the transaction if state is restored.
            manager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out).add(id, this).commitAllowingStateLoss();
        }

        public void pop() {
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.slide_out_right).remove(this);
        }


    }

}
