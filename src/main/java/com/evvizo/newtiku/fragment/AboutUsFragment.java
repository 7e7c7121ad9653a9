/*
 * Shows a fixed page from ApiClient.ABOUT_URL in a WebView inside a pull-to-refresh layout, and
 * sends tel: links on that page to the phone dialer. onCreateView sets up the WebView clients, a
 * JavaScript bridge and the refresh and scroll listeners, then starts the load. When the user taps
 * a tel: link, its URL is stored in pendingUrl. The dialer then opens at once, or only after the
 * CALL_PHONE runtime permission is granted, and either way it reads that stored URL. After each
 * page finishes loading, a JavaScript call pushes a value into the page, and the page can call
 * back to show a toast.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.network.ApiClient;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.widget.DefWebView;
import com.evvizo.newtiku.widget.VerticalSwipeRefreshLayout;

public class AboutUsFragment extends BaseFragment {
    private RelativeLayout mainLayout;
    private DefWebView webView;
    private String url;
    private VerticalSwipeRefreshLayout refreshLayout;
    private View mRootView;
    private int mode = 1;
    /**
     * Holds the last URL seen by shouldOverrideUrlLoading. openDialer reads it later, possibly
     * after the permission dialog returns, and every intercepted navigation overwrites it.
     */
    private String pendingUrl;
    /**
     * Bound to the looper of the thread that creates the fragment. Message 2 stops the
     * pull-to-refresh spinner.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }

    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        initToolbar(mRootView, getString(R.string.about_us), R.id.toolbar);

        url = ApiClient.ABOUT_URL;
        mainLayout = (RelativeLayout) mRootView.findViewById(R.id.rr_main);
        webView = (DefWebView) mRootView.findViewById(R.id.webview);
        webView.setWebViewClient(new CustomWebViewClient());
        CommonUtil.configureWebView(webView);
        // Page script can call AndroidWebView.showInfoFromJs(text). From API 17 on, script can
        // reach only methods marked @JavascriptInterface.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "AndroidWebView");
        webView.setOnKeyListener(new View.OnKeyListener() {// webview can go back
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only when the back key was used to step back in the WebView's own
                // history. At the first page it returns false, so the key reaches the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage me) {
                // Logs only the script line number, not the message text.
                Log.e("consoleMessage1", String.valueOf(me.lineNumber()));
                return super.onConsoleMessage(me);
            }
        });
        webView.loadUrl(url);
        refreshLayout = (VerticalSwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { // 刷新数据
                webView.loadUrl(url);
                // The spinner is cleared as soon as the handler reaches message 2, right after
                // loadUrl is issued, so it does not wait for the page to finish.
                handler.sendEmptyMessage(2);
            }
        });
        webView.setOnCustumScrollChangeListener(new DefWebView.OnCustomScrollListener() {
            @Override
            public void onCustomScrollChanged(int l, int t, int oldl, int oldt) {
                // The net effect of any scroll is that pull-to-refresh is turned off. It is turned
                // back on only when scrollY is 0, so a downward pull in the middle of the page
                // scrolls the WebView instead of reloading.
                float webcontent = webView.getContentHeight() * webView.getScale();
                float webnow = webView.getHeight() + webView.getScrollY();
                if (webcontent - webnow == 0) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(false);
                }
                if (webView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                }
            }
        });
        return mRootView;
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Stored before the scheme check because the dialer may open only later, from
            // onRequestPermissionsResult.
            pendingUrl = url;
            Log.e("url", url);

            // Returning true stops the WebView from loading the tel: URL itself. Below API 23 (M),
            // CALL_PHONE needs no runtime grant. Any other URL returns false, so the WebView loads
            // it in place.
            if (url.startsWith("tel:")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("sdk", "sdk");
                    //检查是否获得了权限（Android6.0运行时权限）
                    checkCallPermission();
                } else {
                    //Android6.0之前（不需要运行时权限）
                    openDialer();
                }
                return true;
            }


            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * Runs after every finished load, including each pull-to-refresh reload, so the page gets
         * the value again each time.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //webview加载结束后调用
            sendInfoToJs(view);

        }

    }

    //将信息发送给js
    public void sendInfoToJs(View view) {
        // Calls the page's global showInfoFromJava with the buffer text as a single-quoted
        // JavaScript string. If the page defines no such function, the error only reaches the page
        // console, which is logged by onConsoleMessage.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("123");
        webView.loadUrl("javascript:showInfoFromJava('"
                + stringBuffer.toString() + "')");

    }

    /**
     * Keeps the activity captured when the view was created, and shows each message from the page
     * as a short toast.
     */
    private class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showInfoFromJs(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the disk cache, so the next visit fetches the page again.
        webView.clearCache(true);
    }

    private void openDialer() {
        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in. It does not place
        // the call.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl)));
    }

    @SuppressLint("NewApi")
    private void checkCallPermission() {
        Log.d("RegisterNextFragment", "checkPermission");
        // If CALL_PHONE is already granted the dialer opens at once. Otherwise permission is
        // requested with Constant.CALL_PHONE, the value onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.CALL_PHONE)) {

                // Shown when the user has denied the permission before. OK requests it with the
                // same request code. Cancel only closes the dialog, so that tap on the link ends
                // there.
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.phone_state)).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(
                                new String[]{Manifest.permission.CALL_PHONE},
                                Constant.CALL_PHONE);
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        Constant.CALL_PHONE);


            }
        } else {
            openDialer();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch (requestCode) {
            // Only the first result is read because just one permission was requested. If it was
            // denied, nothing happens and the link tap is dropped.
            case Constant.CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openDialer();
                }
                break;
            }


        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {


        super.onPause();
    }

}
