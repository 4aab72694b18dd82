/*
 * Sends the owner's form parts as a multipart/form-data POST on its own thread, reads the first
 * line of the reply, and posts it to the owner's handler with what 0. When anything throws, it
 * posts what -1 with no object. Parts are written in list order: file parts stream file contents
 * and text parts write their value.
 */
package com.raltator.jobnowchina.http;

import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class MultipartThread extends Thread {
    final HttpRequest owner;

    MultipartThread(HttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(owner.url);
            HttpURLConnection conn = null;
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            for (int i = 0; i < owner.formParts.size(); i++) {
                HttpRequest.FormPart fp = owner.formParts.get(i);
                StringBuilder sb = new StringBuilder();
                // Each part opens with CRLF, "--", the boundary and CRLF, followed by its
                // Content-Disposition header, a blank line and its body. The leading CRLF also
                // ends the previous part's body.
                sb.append(LINEND);
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                dos.writeBytes(sb.toString());

                fp.writeHeader(dos);
                dos.writeBytes(LINEND + LINEND);

                fp.writeBody(dos);
            }
            // 请求结束标志
            StringBuilder end_data = new StringBuilder();
            // The closing delimiter is CRLF, "--", the boundary, "--" and CRLF.
            end_data.append(LINEND).append(PREFIX).append(BOUNDARY)
                    .append(PREFIX).append(LINEND);
            dos.writeBytes(end_data.toString());
            dos.flush();

            // getInputStream completes the request and waits for the reply; only its first line is
            // kept.
            InputStream is = conn.getInputStream();

            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String result = br.readLine();

            dos.close();
            is.close();

            Message msg = owner.handler.obtainMessage(0, result);
            owner.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();

            Message msg = owner.handler.obtainMessage(-1, null);
            owner.handler.sendMessage(msg);
        }
    }

    final static String PREFIX = "--";
    final static String LINEND = "\r\n";
    /**
     * Must not appear inside any part's body, since the receiver splits parts on it.
     */
    final static String BOUNDARY = "===boun=dary===";
}
