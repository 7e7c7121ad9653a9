/*
 * Sends a form-encoded POST with Volley and turns the JSON reply into an object of the given class
 * using Gson. When Volley sends the request, getBody encodes the params map. When the reply
 * arrives, parseNetworkResponse decodes it, logs it and parses it. A success is handed to the
 * listener through deliverResponse. A reply that doesn't fit the class is offered to the
 * ResponseCallback as an ErrorResult, and the request still ends as a ParseError for the error
 * listener. setTimeout and setCookie change the request and only make sense before it is queued.
 */
package com.evvizo.newtiku.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.until.LogWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JsonPostRequest<T> extends Request<T> {

    private static final String TAG = "JsonObjectPostRequest";

    public static final int METHOD_POST = Method.POST;

    public String url;
    private Response.Listener<T> listener;
    private Map<String, String> params;
    private Gson gson;
    private Class<T> responseClass;
    /**
     * Empty unless setCookie is called. getHeaders returns this same map, so later puts still show
     * up if they happen before sending.
     */
    private Map<String, String> headers = new HashMap<>(1);
    private String pendingText;
    private ResponseUtils.ResponseCallback errorCallback;

    public JsonPostRequest(String url,
                           Class<T> responseClass,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener,
                           ResponseUtils.ResponseCallback result,
                           Map params) {
        // Volley passes any Response.error result to this error listener.
        super(METHOD_POST, url, errorListener);
        gson = new Gson();
        this.responseClass = responseClass;
        this.listener = listener;
        this.params = params;
        this.errorCallback = result;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * With a null or empty map, no body is sent. With entries, the map is encoded using the
     * request's params encoding, and the body is sent with Volley's default form-urlencoded
     * content type.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getParamsEncoding());
        }
        return null;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Everything from the first '[' on is dropped from the key, so "ids[0]" is sent as
                // "ids". Every pair is followed by '&', so {"a":"x y"} encodes as "a=x+y&". Pair
                // order follows the map's iteration order.
                int index = entry.getKey().indexOf('[');
                if (index == -1) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                } else {
                    encodedParams.append(URLEncoder.encode(entry.getKey().substring(0, index), paramsEncoding));
                }
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Locked on Constant.class so that, when replies arrive together, only one writes to
            // the log file. Clearing isStart means only the first reply after the flag is set gets
            // written.
            synchronized (Constant.class) {
                if (Constant.isStart) {
                    LogWriter logWriter = new LogWriter();
                    try {
                        logWriter.open();
                        logWriter.write(jsonString);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Constant.isStart = false;
                }
            }

            // The text is split into 4000-character pieces, each tagged with TAG plus its start
            // offset. A 9000-character reply logs under JsonObjectPostRequest0,
            // JsonObjectPostRequest4000 and JsonObjectPostRequest8000, with the last piece holding
            // 1000 characters.
            if (jsonString.length() > 4000) {
                for (int i = 0; i < jsonString.length(); i += 4000) {
                    if (i + 4000 < jsonString.length())
                        Log.i(TAG + i, jsonString.substring(i, i + 4000));
                    else
                        Log.i(TAG + i, jsonString.substring(i, jsonString.length()));
                }
            } else {
                Log.i(TAG, jsonString);
            }


            try {
                result = Response.success(gson.fromJson(jsonString, responseClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (JsonSyntaxException e) {
                Log.e("JsonSyntaxException", String.valueOf(e));
                try {
                    // Runs inside parseNetworkResponse on Volley's worker thread, not on the
                    // delivery thread. If the ErrorResult parse or the callback throws, including
                    // when no callback was given, the ParseError wraps that exception instead.
                    // Either way the listener is never called.
                    errorCallback.onResult(gson.fromJson(jsonString, ErrorResult.class));
                } catch (Exception e1) {
                    result = Response.error(new ParseError(e1));
                    return result;
                }
                result = Response.error(new ParseError(e));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return headers;
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    /**
     * time is in seconds and 0 means 10 seconds. Retries are set to 0, so setTimeout(15) gives a
     * single 15000 ms attempt.
     */
    public void setTimeout(int time) {
        DefaultRetryPolicy policy;
        if (time == 0) {
            policy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        } else {
            policy = new DefaultRetryPolicy(time * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
        setRetryPolicy(policy);
    }
}
