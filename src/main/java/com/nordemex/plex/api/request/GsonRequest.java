/*
 * Volley request that sends params as form parameters and turns the response body into an instance
 * of clazz with Gson. On a worker thread, parseNetworkResponse decodes the bytes with the charset
 * from the response headers, logs the exchange, and parses the JSON. A success reaches the
 * listener through deliverResponse. Encoding or JSON syntax failures become a ParseError, which
 * Volley routes to the error listener. Each constructor sets the timeout and retry policy.
 */
package com.nordemex.plex.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nordemex.plex.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;
    /**
     * Always null, so getHeaders always falls back to Volley's default headers.
     */
    private final Map<String, String> headers = null;

    public GsonRequest(int method, String url, int connectionTime, int retryCount, Class<T> clazz, Map<String, String> params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
        // connectionTime is the initial timeout in milliseconds and retryCount the number of
        // retries, with Volley's default backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(connectionTime, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
        // Defaults to a 30 second timeout with one retry.
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            CommonUtil.println("@HTTP_STATUS:" + response.statusCode);
            CommonUtil.println("@URL:" + this.getUrl());
            CommonUtil.println("@REQUEST:" + this.params);
            CommonUtil.println("@HEADER:" + response.headers);

            // The charset comes from the Content-Type header, with Volley's fallback when the
            // header names none.
            String json = new String(response.data, getCharsetName(response));

            CommonUtil.println("@RESPONSE:" + json);

            // Parsing cache headers lets Volley cache the response as those headers allow.
            return Response.success( gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Protected so that a subclass can override how the charset is chosen.
     */
    protected String getCharsetName(NetworkResponse response){
        return HttpHeaderParser.parseCharset(response.headers);
    }
}
