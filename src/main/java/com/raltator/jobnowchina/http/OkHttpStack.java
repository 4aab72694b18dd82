/*
 * Volley HTTP stack that opens every connection through OkHttp. For https hosts listed in the map,
 * it installs that host's SSLSocketFactory and the platform's default hostname verifier.
 */
package com.raltator.jobnowchina.http;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class OkHttpStack extends HurlStack {
	private OkHttpClient client;
	private Map<String, SSLSocketFactory> sslSocketFactories;

    public OkHttpStack(Map<String, SSLSocketFactory> sslSocketFactories){
        this(new OkHttpClient(), sslSocketFactories);
    }

    public OkHttpStack(OkHttpClient client, Map<String, SSLSocketFactory> sslSocketFactories){
        this.client = client;
        this.sslSocketFactories = sslSocketFactories;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // The map is checked only for https URLs, because && stops first, and it is keyed by the
        // URL's host exactly as written, without the port. Other https hosts and all http URLs
        // keep the client's defaults.
        if ("https".equals(url.getProtocol()) && sslSocketFactories.containsKey(url.getHost())) {
            HttpsURLConnection connection = (HttpsURLConnection) new OkUrlFactory(client).open(url);
            connection.setSSLSocketFactory(sslSocketFactories.get(url.getHost()));
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            return connection;
        }
        return new OkUrlFactory(client).open(url);
    }
}
