/*
 * Sends a multipart POST whose text fields and local files go in one body, and parses the JSON
 * reply into the given class with Gson. getBody adds the file parts, then the text parts, to a
 * MultipartBody, writes it out once and keeps the bytes. getBodyContentType reads the content type
 * from that same MultipartBody. A reply must first be a JSON object. After that, a Gson mismatch
 * passes an ErrorResult to the ResponseCallback and still ends in a ParseError.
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
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.until.MultipartBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest<T> extends Request<T> {

    private String lastResponseHeaders;
    private Response.Listener<T> listener;
    private Gson gson;
    private Class<T> responseClass;
    private Map<String, String> textParts;
    private Map<String, String> fileParts;
    private ResponseUtils.ResponseCallback errorCallback;
    /**
     * Our construction of custom multipart request body
     */
    MultipartBody multipart = new MultipartBody();

    /**
     * Headers
     */
    Map<String, String> headers = new HashMap<>();

    /**
     * The body once built, so a retry sends the same parts instead of adding them again.
     */
    private byte[] body;

    public MultipartRequest(String url, Class<T> responseClass,
                            Response.Listener<T> listener,
                            Response.ErrorListener errorListener, ResponseUtils.ResponseCallback result,
                            Map textParamMap, Map fileParamMap) {
        super(Method.POST, url, errorListener);
        gson = new Gson();
        this.responseClass = responseClass;
        this.listener = listener;
        this.textParts = textParamMap;
        this.fileParts = fileParamMap;
        this.errorCallback = result;
    }

    public MultipartBody getMultipart() {
        return multipart;
    }

    /**
     * Read from the same MultipartBody that getBody fills, so the content type and body come from
     * one object.
     */
    @Override
    public String getBodyContentType() {
        return this.multipart.getContentType().getValue();
    }

    /**
     * function to add header
     */
    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return headers;
    }

    @Override
    public byte[] getBody() {
        if (body != null) {
            return body;
        }
        // Both maps must be non-null because both are looped over. Each file value is taken as a
        // local path and wrapped in a File.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            //loop through file parts and add to multipart
            for (String key : fileParts.keySet()) {
                multipart.addFilePart(key, new File(fileParts.get(key)));
            }
            //loop through text parts and add to multipart
            for (String key : textParts.keySet())
                multipart.addStringPart(key, textParts.get(key));

            multipart.writeTo(bos);
        } catch (IOException e) {
            // A file part that can't be read fails the request, so no cut-off body is sent.
            Log.e("", "IOException writing to ByteArrayOutputStream");
            throw new RuntimeException(e);
        }
        body = bos.toByteArray();
        return body;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            lastResponseHeaders = response.headers.toString();
            Log.i("MultipartRequest", jsonString);
            // validates that the body is a JSON object
            JSONObject jsonResult = new JSONObject(jsonString);

            // A reply that is not a JSON object, such as an array or plain text, has already
            // failed the JSONObject parse above and become a ParseError, so Gson only sees objects
            // here.
            try {
                result = Response.success(gson.fromJson(jsonString, responseClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (JsonSyntaxException e) {
                Log.e("JsonSyntaxException", String.valueOf(e));
                // The ErrorResult is parsed and passed to the callback on Volley's worker thread.
                // The request still ends as a ParseError for the error listener.
                errorCallback.onResult(gson.fromJson(jsonString, ErrorResult.class));
                result = Response.error(new ParseError(e));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed here, so a caller can rely on the error side alone.
        if (listener != null) listener.onResponse(response);
    }

    /**
     * time goes to DefaultRetryPolicy as its initial timeout in milliseconds with no retries, and
     * 0 selects 10000 ms.
     */
    public void setTimeout(int time) {
        DefaultRetryPolicy policy;
        if (time == 0) {
            policy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        } else {
            policy = new DefaultRetryPolicy(time, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }
        setRetryPolicy(policy);
    }

}
