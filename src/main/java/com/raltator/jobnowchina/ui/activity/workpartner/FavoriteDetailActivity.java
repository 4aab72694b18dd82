/*
 * Shows one favorite read-only by building an HTML page from its text and images and loading it
 * into a WebView. The activity finishes at once when the "item" extra is missing.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.FavoriteItem;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class FavoriteDetailActivity extends BaseActivity {
    String[] imgs;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_detail);

        setTitle("内容查看");

        FavoriteItem item = (FavoriteItem) getIntent().getSerializableExtra("item");

        if(item == null) {
            finish();
            return;
        }

        webView = (WebView) getView(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true clears the WebView's cache, including files on disk.
        webView.clearCache(true);

        if(!TextUtils.isEmpty(item.getImages())){
            // When images is empty, imgs stays null and the page holds only the text.
            imgs = item.getImages().split("\\,");
        }
        StringBuffer html = new StringBuffer(
                "<!DOCTYPE html><html><head>"
                        + "<style>"
                        + "img{max-width:100%; display:block;}" + "</style>"
                        + "</head><boby>"
        );

        // user content is escaped so it cannot inject markup or scripts
        html.append("<div><label style=\";font-size: 14px; font-family: 'microsoft yahei';\">" + TextUtils.htmlEncode(String.valueOf(item.getText())) + "</label></div>");
        if(imgs != null && imgs.length > 0){
            for (int i = 0; i < imgs.length; i ++){
                // Each URL is HTML-encoded before it is placed inside the src attribute, and each
                // image sits in its own spaced div at full width.
                html.append("<div style=\"margin:10px 0;\"><img width=\"100%\" src=\""+ TextUtils.htmlEncode(imgs[i]) +"\" alt=\"\"></div>" );
            }
        }

        html.append(
                "</boby></html>"
        );

        // The base URL is empty, so the page is loaded from the built string alone.
        webView.loadDataWithBaseURL("", html.toString(), "text/html", "UTF-8", "");
    }
}
