/*
 * Shows a phone-and-password login screen and turns a successful login into saved user data and a
 * jump to MainActivity. A tap on login first passes checkPermission, either straight away or
 * through onRequestPermissionsResult, then attemptLogin validates the fields, locks them, shows
 * the loading view and calls requestLogin. Three callbacks can answer one request: the success
 * listener, the Volley errorListener, and errorCallback, which stores a server message in
 * errorMessage and posts to handler. errorMessage is reset before each request, so errorListener
 * can tell whether a server message was already reported.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.ChangePwdActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.activity.RegisterActivity;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.callback.ClickCallback;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.LoginResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.until.PhoneUtil;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.LoadingView;

/**
 * 登录的fragment
 */
public class LoginFragment extends BaseFragment {
    private Button loginButton;//登录的button
    private TextView registerView;//注册的textview
    private TextView forgetPassword;//忘记密码的textView
    private EditText phoneInput;//电话的EditText
    private EditText passwordInput;//密码的editText
    private DownloadDao downloadDao;//下载
    private LoadingView loadingView;//loading
    private RelativeLayout mainLayout;//布局
    /**
     * Set to "LoginFragment" when a request starts, and handed to the loading view when its
     * listener fires.
     */
    private String loadingTag;//loading的标签
    private PreferenceStore prefs;//prefs
    private RelativeLayout rootLayout;//根布局
    private final String logTag = "LoginFragment";//日志标签
    private ImageView logo;//中间的图片
    /**
     * Width and height are the same value, so the logo is square; see initViews.
     */
    private int logoWidth;//中间图片的宽度
    private int logoHeight;//中间图片的高度

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container,
                false);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        CommonUtil.setStatusBarTransparent(getActivity());
        // The root layout is resized by the status bar height only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = CommonUtil.getStatusBarHeight(getActivity());
            CommonUtil.setViewSize(getActivity(), rootLayout, statusBarHeight);
        }

        prefs = PreferenceStore.getInstance();
        downloadDao = new DownloadDao(getActivity());
        // initViews must run before bindClickListeners, because the listeners are set on views
        // that initViews looks up; in the other order the fields are still null.
        initViews(rootView);
        bindClickListeners();
        return rootView;
    }

    //设置监听
    private void bindClickListeners() {
        loginButton.setOnClickListener(new ClickHandler());
        registerView.setOnClickListener(new ClickHandler());
        forgetPassword.setOnClickListener(new ClickHandler());
    }

    //设置views
    private void initViews(View rootView) {
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rr_main);
        // The loading view is built on mainLayout and starts hidden. Its listener passes the
        // current tag to it and unlocks the inputs, so the user can edit and retry.
        loadingView = new LoadingView(mainLayout, getActivity(),
                getString(R.string.dialog_wait), false);
        loadingView.hide();
        loadingView.setMyOnKeyListener(true);
        loadingView.setListener(new ClickCallback() {
            @Override
            public void onClick() {
                loadingView.setStringTag(loadingTag);
                unlockInputs();
            }
        });

        loginButton = (Button) rootView.findViewById(R.id.login);
        registerView = (TextView) rootView.findViewById(R.id.register);
        forgetPassword = (TextView) rootView.findViewById(R.id.forget_password);
        phoneInput = (EditText) rootView.findViewById(R.id.phone);
        passwordInput = (EditText) rootView.findViewById(R.id.password);
        logo = (ImageView) rootView.findViewById(R.id.logo);
        // One third of the screen width after subtracting 30, using integer division. For example,
        // a 1080 px screen gives (1080 - 30) / 3 = 350, so the logo is 350 by 350.
        logoWidth = (CommonUtil.getScreenWidth(getActivity()) - 30) / 3;
        logoHeight = logoWidth;
        resizeLogo(logo);
    }

    //变换logo的大小
    private void resizeLogo(ImageView imageView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = logoHeight;
        layoutParams.width = logoWidth;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Routes clicks by view id. Login goes through the permission check rather than straight to
     * attemptLogin; register and forget password each start their own activity.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.login:
                    checkPermission();
                    break;
                case R.id.register:
                    intent = new Intent(getActivity(), RegisterActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.forget_password:
                    intent = new Intent(getActivity(), ChangePwdActivity.class);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Passes through to BaseFragment unchanged.
     */
    @Override
    public void initToolbar(View view, String title, int resId) {
        super.initToolbar(view, title, resId);
    }

    //锁定输入
    private void lockInputs() {
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);
        passwordInput.setFocusable(false);
        passwordInput.setFocusableInTouchMode(false);
        loginButton.setClickable(false);
        loadingView.setFocusable(true);
        loadingView.setFocusableInTouchMode(true);
    }

    //解除限制
    private void unlockInputs() {
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        loginButton.setClickable(true);
    }

    //开始登录
    private void attemptLogin() {
        // Checks run in order: empty phone, then phone format via PhoneUtil, then empty password.
        // Each failure shows its own toast and leaves the inputs unlocked. Only input that passes
        // every check shows loading and sends the request.
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.no_phone));
        } else if (PhoneUtil.isPhoneNumber(phoneInput.getText().toString())) {
            if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                ToastUtil.showToast(getActivity(), getString(R.string.no_password));
            } else {
                loadingView.show();
                lockInputs();
                loadingTag = "LoginFragment";
                requestLogin();
            }
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.right_phone));
        }
    }

    /**
     * Created without a looper while the fragment is built, so messages run on that thread. Case 1
     * shows the server error stored by errorCallback; case 2 shows a fixed message about a missing
     * video category.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The fragment may have been detached before the message is handled, so it
                    // stops before touching views or the activity.
                    if (getActivity() == null || !isAdded()) return;
                    loadingView.hide();
                    ToastUtil.showToast(getActivity(), errorMessage);
                    break;
                case 2:
                    if (getActivity() == null || !isAdded()) return;
                    ToastUtil.showToast(getActivity(), "视频分类不存在，请联系客服处理");
                    break;
            }
        }
    };

    /**
     * Shared by errorCallback, which writes it, and by handler and errorListener, which read it.
     * requestLogin clears it before every call.
     */
    private String errorMessage = "";
    private String placeholder = "";


    /**
     * Logs the server's error text, stores it, then sends message 1 so the toast is shown through
     * handler.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror", result.getResult());
            errorMessage = result.getResult();
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Handles a Volley failure: it hides the loading view and unlocks the inputs. The generic
     * http_error toast appears only while errorMessage is still empty, meaning errorCallback has
     * not already stored a message for this request.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() == null || !isAdded()) return;
            loadingView.hide();
            unlockInputs();
            if (errorMessage.equals("")) {
                ToastUtil.showToast(getActivity(), R.string.http_error);
                Log.e("volley", error.toString());
            }
        }
    };

    //请求登录
    private void requestLogin() {
        Response.Listener<LoginResult> listener = new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult response) {
                handleLoginResult(response);
            }

            public void handleLoginResult(LoginResult response) {
                // A result code of 0 means success; any other code hides the loading view, unlocks
                // the inputs and shows user_error.
                if (response.getResultCode() == 0) {
                    final UserInfo result = response.getResult();
                    // The UserInfo about to be saved gets the phone and password exactly as typed.
                    result.setUsername(phoneInput.getText().toString());
                    result.setPwd(passwordInput.getText().toString());
                    //登录成功，保存用户信息和token到本地
                    if (getActivity() == null || !isAdded()) return;
                    // Saves a "login_id" flag of "1" and the whole UserInfo under "userinfos". The
                    // token and phone number go into static Constant fields.
                    prefs.putString("login_id", "1");
                    prefs.saveObject(getActivity(), "userinfos", result);
                    Constant.TOKENS = response.getResult().getToken();
                    Constant.USERNAME = phoneInput.getText().toString();
                    // A non-empty vtitle is needed to go on. categoryCode takes it minus its first
                    // character; for example "x123" becomes "123". Download records and files for
                    // any group other than this user's groupid are then removed before navigating.
                    // An empty vtitle hides the loading view, unlocks the inputs and shows a
                    // toast.
                    if (!result.getVtitle().equals("")) {
                        NewVideo.categoryCode = result.getVtitle().substring(1);
                        CommonUtil.initDaos(getActivity());
                        downloadDao.deleteOtherGroups(result.getUsername(), result.getGroupid());
                        CommonUtil.clearDownloadsExcept(getActivity(), result.getUsername(), result.getGroupid());
                        navigateToMain();
                    } else {
                        loadingView.hide();
                        unlockInputs();
                        ToastUtil.showToast(getActivity(), "暂无分类,请联系客服");
                    }
                } else {
                    loadingView.hide();
                    unlockInputs();
                    ToastUtil.showToast(getActivity(), getString(R.string.user_error));
                }
            }
        };
        // Cleared so a message from an earlier request cannot hide the generic error toast for
        // this one.
        errorMessage = "";
        AppManager.getInstance().getDataStore().login(phoneInput.getText().toString(), passwordInput.getText().toString(), listener, errorListener, errorCallback);
    }

    //校验是否有读取手机状态权限
    private void checkPermission() {
        Log.d("RegisterNextFragment", "checkPermission");
        // With the permission granted, the device id is read and login proceeds. Otherwise a
        // rationale dialog may appear: OK requests the permission, and the negative button closes
        // the host activity.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            CommonUtil.getDeviceId(getActivity());
            attemptLogin();
        } else {
            boolean shouldShowPhoneStateRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            if (shouldShowPhoneStateRequestPermissionRationale) {
                new AlertDialog.Builder(getActivity()).setMessage(
                        getString(R.string.phone_state_permission_not_granted)).setPositiveButton(
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                requestPhonePermissions();
                            }
                        }).setNegativeButton(R.string.closeapp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).show();
            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                requestPhonePermissions();
            }
        }
    }

    /**
     * Asks for three permissions under one request code. Only the result for READ_PHONE_STATE,
     * which comes first in the array, is checked afterwards.
     */
    public void requestPhonePermissions() {
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch (requestCode) {
            case Constant.MY_READ_PHONE_STATE: {
                // An empty grantResults array, as when the request is interrupted, skips login. A
                // denial also does nothing more; the user can tap login again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtil.getDeviceId(getActivity());
                    attemptLogin();
                }
                break;
            }
        }
    }

    private void navigateToMain() {
        ToastUtil.showToast(getActivity(), getString(R.string.login_suc));
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, so going back
        // does not return to this screen; finish() also closes the current activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }
}
