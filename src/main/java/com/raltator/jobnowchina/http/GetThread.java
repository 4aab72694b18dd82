/*
 * Runs a GET on its own thread. It appends the owner's form parts to the URL as an encoded query,
 * reads the first line of the response, and posts it to the owner's handler with what 0. On any
 * exception it posts what -1 with no object, so the callback runs on the handler's thread.
 */
package com.raltator.jobnowchina.http;

import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class GetThread extends Thread {
    final HttpRequest owner;

    GetThread(HttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            String actionUrl = owner.url;

            if (owner.formParts.size() > 0) {
                boolean waitAnd = false;
                if (actionUrl.lastIndexOf("&") > -1) {
                    waitAnd = true;
                }
                if (actionUrl.lastIndexOf("?") == -1) {
                    actionUrl += "?";
                } else {
                    waitAnd = true;
                }
                for (int i = 0; i < owner.formParts.size(); i++) {
                    HttpRequest.FormPart fp = owner.formParts.get(i);
                    if (waitAnd) {
                        actionUrl += "&";
                    }
                    // String.valueOf turns a null name or value into the text "null" rather than
                    // throwing.
                    actionUrl += URLEncoder.encode(String.valueOf(fp.getName()), "UTF-8") + "="
                            + URLEncoder.encode(String.valueOf(fp.getValue()), "UTF-8");
                    waitAnd = true;
                }
            }

            URL url = new URL(actionUrl);
            HttpURLConnection conn = null;
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");

            InputStream is = conn.getInputStream();

            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // Only the first line of the body is kept.
            String result = br.readLine();

            is.close();

            Message msg = owner.handler.obtainMessage(0, result);
            owner.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();

            Message msg = owner.handler.obtainMessage(-1, null);
            owner.handler.sendMessage(msg);
        }
    }
}
