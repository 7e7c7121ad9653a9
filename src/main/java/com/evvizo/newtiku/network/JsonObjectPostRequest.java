/*
 * A Volley POST request that form-encodes a string map as its body and turns the reply into an
 * instance of a given class with Gson. While sending, Volley calls getBody, which reads getParams.
 * parseNetworkResponse then runs on a worker thread and may write the raw body once through
 * LogWriter. On a Gson syntax error it tries ErrorResult, then a hex round-tripped copy of the
 * body, handing each to its own handler before failing with ParseError. A successfully parsed
 * object reaches the listener through deliverResponse.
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

public class JsonObjectPostRequest<T> extends Request<T> {

    private static final String TAG = "JsonObjectPostRequest";
    public static final int METHOD_POST = Method.POST;

    public String url;

    private Response.Listener<T> listener;
    private ResponseUtils.ResponseCallback errorHandler ;
    private StringUtils.Callback parseErrorHandler ;

    /**
     * getHeaders returns this map as it is, so a cookie added through setCookie after the request
     * has been sent is not included.
     */
    private Map<String, String> headers = new HashMap<String, String>(1);
    private Map<String, String> params;

    private Class<T> responseClass;
    private Gson gson = new Gson();
    private String body;
    private int errorCode ;
    /**
     * The method is always POST. params is a raw Map kept by reference, so it must hold String
     * keys and values by the time getBody reads it. errorCodes is passed back unchanged to
     * parseErrorBack.
     */
    public JsonObjectPostRequest(String url, Class<T> claseResponse,
                                 Response.Listener<T> sucessListener, Response.ErrorListener errorListener, ResponseUtils.ResponseCallback errorBack ,  StringUtils.Callback parseErrorBack , int errorCodes ,Map params) {
        super(METHOD_POST, url, errorListener);

        this.responseClass = claseResponse;
        this.listener = sucessListener;
        this.params = params;
        this.errorCode = errorCodes ;
        this.errorHandler =  errorBack ;
        this.parseErrorHandler = parseErrorBack ;

    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }
    @Override
    public byte[] getBody() throws AuthFailureError {

        // Null or empty params yield a null body, so Volley sends the POST with no body.
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getParamsEncoding());
        }
        return null;

    }
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                //allows the parameter a key array
                int keyArPos = entry.getKey().indexOf('[');
                // A key such as ids[0] is sent as ids, so ids[0] and ids[1] both appear as ids=
                // pairs. Keys without a bracket go through unchanged.
                if (keyArPos == -1) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                } else {
                    encodedParams.append(URLEncoder.encode(entry.getKey().substring(0, keyArPos), paramsEncoding));
                }

                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                // Each pair ends with '&', including the last one, so {a=1} encodes as a=1&.
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }


    @Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
            // The body is decoded with the charset named in the response headers. This text is the
            // one logged, written and parsed by Gson.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            // Hex round trip: decodes the raw body with the platform charset
            String jsonString = hexToString(bytesToHex(response.data));
            // Locking Constant.class makes the check and clear of isStart atomic between parses on
            // different network threads, so only one of them writes the body.
            synchronized (Constant.class) {
                if (Constant.isStart) {
                    LogWriter logWriter = new LogWriter();
                    try {
                        logWriter.open();
                        logWriter.write(json);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The flag is cleared even when open or write fails, because the IOException
                    // is caught just above.
                    Constant.isStart = false;
                }
            }
            android.util.Log.i("JsonObjectPostRequest", json);
            try {
                return Response.success(
                        gson.fromJson(json, responseClass),
                        HttpHeaderParser.parseCacheHeaders(response));

            }catch (JsonSyntaxException e){
                Log.e("JsonSyntaxException", String.valueOf(e));
                // The fallback and its handlers run on the parsing thread, not on the delivery
                // thread that deliverResponse uses.
                try {
                    // The body is reread as ErrorResult. If that succeeds, errorHandler receives
                    // it, yet the request still fails with a ParseError, so the listener is not
                    // called.
                    ErrorResult errorResult = gson.fromJson(json, ErrorResult.class);
                    errorHandler.onResult(errorResult);
                    return Response.error(new ParseError(e));
                }catch (JsonSyntaxException jsonSyntaxException){
                    // When the body is not even an ErrorResult, the platform-charset copy and the
                    // constructor's errorCode go to parseErrorHandler.
                    Log.e("jsonString2", jsonString);
                    parseErrorHandler.onResult(jsonString,errorCode);
                    return Response.error(new ParseError(e));
                }catch (Exception exception){
                    return Response.error(new ParseError(exception));
                }
            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

	}

    /**
     * Each byte becomes two uppercase hex digits. Masking with 0xFF turns byte -1 into 255, giving
     * FF, and byte 10 gives a, padded to 0A. Upper case matters because hexToString only
     * recognizes 0-9 and A-F.
     */
    public static final String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            // A null array fails here, before any digits are built.
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        String hs = "";
        String stmp = "";
        for (int n = 0; n < bytes.length; n++) {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            if (stmp.length() == 1) {
                hs += ("0" + stmp);
            } else {
                hs += stmp;
            }
        }
        return hs.toUpperCase();
    }

    /**
     * Digit pairs are read as base-16 bytes: for example, 4A gives 4*16+10 = 74. An odd trailing
     * digit is dropped by the integer halving, and a lowercase digit maps to -1 through indexOf.
     * The bytes are decoded with the platform default charset, which can differ from the one used
     * for json.
     */
    public static String hexToString(String hex) {
        String digital = "0123456789ABCDEF";
        char[] hex2char = hex.toCharArray();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (digital.indexOf(hex2char[2 * i]) * 16 + digital.indexOf(hex2char[2 * i + 1]));
        }
        return new String(bytes);
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only for successful Responses, so parse failures never reach the
        // listener.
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
	 * Zero falls back to a 10000 ms timeout; any other value is multiplied by 1000, so 15 gives
	 * 15000 ms. The retry count is 0 in both cases, so a timed-out request fails without being
	 * resent.
	 */
	public void setTimeoutSeconds(int seconds) {
		if (seconds == 0) {
			this.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
					0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		} else {
			this.setRetryPolicy(new DefaultRetryPolicy(seconds * 1000,
					0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
    }
}
