/*
 * Shows a news page in a DefWebView with pull-to-refresh, phone-link handling and a two-way
 * JavaScript bridge. newInstance puts the page URL in the arguments. onCreateView configures the
 * WebView, loads that URL and wires the back-key, refresh and scroll listeners. UrlWebViewClient
 * intercepts tel: links, keeps the link in clickedUrl and dials once CALL_PHONE permission allows.
 * Each finished page load calls a page function through sendInfoToJs, and the page can call back
 * into JsBridge to show a toast.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.widget.DefWebView;
import com.evvizo.newtiku.widget.VerticalSwipeRefreshLayout;

public class ZiXunInforFragment extends BaseFragment {

    private DefWebView webView;
    private String url;
    private VerticalSwipeRefreshLayout swipeRefreshLayout;

    /*资讯内部webview*/
    public static ZiXunInforFragment newInstance(String data){
        Bundle bundle=new Bundle();
        bundle.putSerializable(WEB_DATA_KEY,data);
        ZiXunInforFragment fragment=new ZiXunInforFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static final String WEB_DATA_KEY="webdata";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.zixuninfro_fragment,container,false);
        initToolbar(view, getString(R.string.zixun), R.id.toolbar);

        webView = (DefWebView) view.findViewById(R.id.webview);
        //设置编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //设置web客户端
        webView.setWebViewClient(new UrlWebViewClient());
        CommonUtil.configureWebView(webView);
        //注册js接口
        webView.addJavascriptInterface(new JsBridge(getActivity()), "AndroidWebView");
        //web控件添加后退监听
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the key only when back navigation happened inside the WebView. With no
                // history, or for any other key, it returns false so the host handles the key as
                // usual.
                boolean isBackAction = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回webView的上一页面
                    isBackAction = true;
                }
                return isBackAction;
            }
        });
        url=getArguments().getString(WEB_DATA_KEY);
        webView.loadUrl(url);

        swipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        //.getHeight()+webView.getScrollY()为当前页面底部在手机上距离顶部的位置
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color
                .holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // loadUrl only starts the load, so the message sent next stops the spinner right
                // away, not when the page has finished.
                webView.loadUrl(url);
                refreshHandler.sendEmptyMessage(2);
            }
        });
        // Net effect of the checks below: swipe-to-refresh is enabled only while the page is at
        // the very top (scrollY 0) and disabled at any other position. A downward swipe mid-page
        // therefore scrolls the content instead of refreshing.
        webView.setOnCustumScrollChangeListener(new DefWebView.OnCustomScrollListener() {
            @Override
            public void onCustomScrollChanged(int l, int t, int oldl, int oldt) {
                if( webView.getContentHeight()*webView.getScale() -(webView.getHeight()+webView.getScrollY())==0){
                    swipeRefreshLayout.setEnabled(false);
                }else{
                    swipeRefreshLayout.setEnabled(false);
                }
                if (webView.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
            }
        });
        return view;
    }

    private String clickedUrl;

    /**
     * 给js发送消息
     */
    public void sendInfoToJs(View v) {
        // The value is placed inside single quotes in the script, so it must not contain a quote
        // character, or the generated JavaScript call becomes invalid.
        String data = "123";
        //调用js中的showInfoFromJava方法，并将msg内容回传过去。
        webView.loadUrl("javascript:showInfoFromJava('" + data + "')");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 把WebView的缓存全部清空
        webView.clearCache(true);
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment and runs handleMessage there.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 2 is the code sent from onRefresh; any other code is ignored.
                case 2:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    private class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("url", url);
            // Saved for dialPhone, which may run later from the permission callback and has no
            // other access to the link.
            clickedUrl = url;
            if (url.startsWith("tel:")) {
                // Below API 23, permissions are granted at install time, so it dials directly
                // without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("sdk", "sdk");
                    checkCallPhonePermission();
                } else {
                    dialPhone();
                }
                // Returning true stops the WebView from loading the tel: link itself; every other
                // URL returns false and loads in place.
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            sendInfoToJs(view);
        }

    }

    private void dialPhone() {
        // Hands the saved tel: URI to whichever activity handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl));
        startActivity(intent);
    }

    /**
     * 拨打电话权限
     */
    @SuppressLint("NewApi")
    private void checkCallPhonePermission() {
        Log.d("RegisterNextFragment", "checkPermission");
        int grantPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

        if (grantPermission != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, a dialog comes first. Only OK leads to the request; Cancel
            // leaves the link undialled.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{
                                        Manifest.permission.CALL_PHONE}, Constant.CALL_PHONE);

                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        })
                        .show();

            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                // Request code CALL_PHONE must match the case in onRequestPermissionsResult.
                requestPermissions(new String[]{
                        Manifest.permission.CALL_PHONE}, Constant.CALL_PHONE);
            }

        } else {
            dialPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch (requestCode) {
            case Constant.CALL_PHONE:
                // Only a grant reaches dialPhone, using the clickedUrl saved earlier; a denial or
                // an empty result leaves the link undialled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                } else {
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * js交互
     */
    private class JsBridge {
        /**
         * Holds the activity passed in at creation; it is used only to show the toast.
         */
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * The annotation is what makes this method callable from page scripts through the
         * "AndroidWebView" name.
         */
        @JavascriptInterface
        public void showInfoFromJs(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
