/*
 * Changes only how a JsonObjectRequest treats the answer: the body is sent as given, and the
 * answer is decoded with its declared charset, saved on the owning HttpRequest and then parsed.
 */
package com.raltator.jobnowchina.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The Volley request behind JSHttp: it posts an already built JSON text (the {"header","body"}
 * envelope) as the raw request body with the content type "application/json; charset=utf-8",
 * and delivers the answer as an org.json.JSONObject. It is tagged with the owner's URL, so
 * HttpRequest.cancel() can cancel it by tag, and it keeps the answer's raw text in the owner's
 * responseText.
 */
public class JsonPostRequest extends JsonObjectRequest {

    /**
     * The owner whose URL tags this request and which receives the raw answer text; may be null.
     */
    private final HttpRequest owner;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public JsonPostRequest(HttpRequest owner, int method, String url, String body,
                           Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.owner = owner;
        // An API call is never answered from Volley's cache, nor held back behind another call
        // to the same path (Volley parks same-key cacheable requests until the first finishes).
        setShouldCache(false);
        if (owner != null) {
            // Tagging by URL means a cancel by that tag reaches every request tagged with the same
            // URL.
            setTag(owner.getUrl());
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String text = new String(response.data, charset);
            if (owner != null) {
                // The text is stored before parsing, so it is there even when parsing fails.
                owner.responseText = text;
            }
            // An empty or blank body becomes an empty JSONObject instead of a parse error.
            JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            // The cache entry is still computed, but with setShouldCache(false) Volley does not
            // store it.
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Either failure becomes a ParseError, which Volley hands to the error listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
