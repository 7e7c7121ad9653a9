/*
 * Shows the "my" profile and settings screen. The screen depends on the "login_id" preference,
 * where "1" means logged in, and on a UserInfo object stored under "userinfos". Taps on the rows
 * open other screens, run an update check, or log the user out by clearing the token and sending
 * two broadcasts. The update check sends the installed version code to the data store. A newer
 * server version opens a VersionDialogFragment that targets this fragment, and its choice comes
 * back in onActivityResult, which starts DownLoadService or records an ignored version. Server
 * error results and transport failures both reset the login flag and restart MainActivity.
 */
package com.evvizo.newtiku.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.AdviceActivity;
import com.evvizo.newtiku.activity.ChangePwdActivity;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.CheckUpdate;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.service.DownLoadService;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.widget.CircleImageView;

/**
 * 我的Fragment
 */

public class MyFragment extends Fragment {

    private TextView phoneView, classView, loginRegisterView;
    private RelativeLayout updateLayout, changePwdLayout, adviceLayout, orderLayout, aboutLayout;
    private Button logoutButton;
    private TextView newVersionBadge;
    /**
     * Preference singleton set at the start of onCreateView; every click and network handler reads
     * or writes through it, and all of them are attached after it is set.
     */
    private PreferenceStore prefs;
    private UserInfo userInfo;
    /**
     * Login flag read once, when the view is created; the click handlers read the preference
     * again, so they see a logout that happened after this value was taken.
     */
    private String loginId;

    private AlertDialog dialog;
    private Window window;

    public final static String ACTION_UPDATA_INFO = "action_updata_info";

    /**
     * Broadcast action sent on logout, together with MainActivity.ACTION_DEMO_DELETE, for any
     * receiver listening for it.
     */
    public final static String ACTION_DEMO_LAYOUT = "action_demo_layout";

    private ImageLoader imageLoader;
    private CircleImageView avatarView;
    private byte[] avatarBytes;
    /**
     * Created on the thread that builds the fragment, so messages from the network callbacks run
     * there. Message 1, while attached, shows errorMessage, marks the user logged out and restarts
     * MainActivity.
     * Message 2 shows avatarBytes in the avatar view and does nothing while they are null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (getActivity() == null || !isAdded()) return;
                    ToastUtil.showToast(getActivity(), errorMessage);
                    prefs.putString("login_id", "0");
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    break;
                case 2:
                    if (avatarBytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                        avatarView.setImageBitmap(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Download address taken from the last update response whose result code was 200;
     * startDownload passes it to DownLoadService, and it stays null until such a response arrives.
     */
    private String apkUrl;

    /**
     * Request code set on the version dialog through setTargetFragment, so onActivityResult can
     * tell the dialog's result apart from others.
     */
    private static final int REQUEST_VERSION_DIALOG = 2;
    /**
     * Last update response of any result code; onActivityResult reads its version code when the
     * user chooses to ignore the update.
     */
    private CheckUpdate latestUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ImplementFragmet", "onCreateView_MyFragment");
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // The preferences and views must exist before loadUserInfo runs, because it reads the
        // login flag and writes into the views; listeners are bound last, once those views are
        // found.
        prefs = PreferenceStore.getInstance();
        // imageLoader stays null when no NewVideo instance exists.
        if (NewVideo.getInstance() != null) {
            imageLoader = NewVideo.getInstance().getImageLoader();
        }
        initViews(rootView);
        loadUserInfo();
        bindClickListeners();
        return rootView;
    }

    private void loadUserInfo() {
        loginId = prefs.getString("login_id");
        userInfo = (UserInfo) prefs.readObject(getActivity(), "userinfos");
        // Only "1" counts as logged in; any other value, such as the "0" written on logout, shows
        // the login prompt. The logged-in branch calls methods on userInfo, so a stored
        // "userinfos" object must exist whenever the flag is "1".
        if (loginId.equals("1")) {
            classView.setText(userInfo.getGrouptitle());
            phoneView.setText(userInfo.getUsername());
            loginRegisterView.setText(userInfo.getUsername());
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            Log.e("userinfo", loginId);
            loginRegisterView.setText(getString(R.string.login_register));
            // Only the logged-out state makes the prompt clickable; the click case still checks
            // the flag again before opening LoginActivity.
            loginRegisterView.setOnClickListener(new ClickHandler());
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each view gets its own ClickHandler; the handlers keep no state and branch on the clicked
     * view's id.
     */
    private void bindClickListeners() {
        updateLayout.setOnClickListener(new ClickHandler());
        logoutButton.setOnClickListener(new ClickHandler());
        changePwdLayout.setOnClickListener(new ClickHandler());
        adviceLayout.setOnClickListener(new ClickHandler());
        aboutLayout.setOnClickListener(new ClickHandler());
        avatarView.setOnClickListener(new ClickHandler());
        phoneView.setOnClickListener(new ClickHandler());
    }

    private void initViews(View rootView) {
        // rootLayout is sized from the status bar height on KitKat and later, after the status bar
        // has been made transparent.
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll);
        CommonUtil.setStatusBarTransparent(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = CommonUtil.getStatusBarHeight(getActivity());
            CommonUtil.setViewSize(getActivity(), rootLayout, height);

        }


        orderLayout = (RelativeLayout) rootView.findViewById(R.id.order);
        phoneView = (TextView) rootView.findViewById(R.id.myphone);
        classView = (TextView) rootView.findViewById(R.id.myclass);
        loginRegisterView = (TextView) rootView.findViewById(R.id.login_register);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.update);
        logoutButton = (Button) rootView.findViewById(R.id.login_out);
        newVersionBadge = (TextView) rootView.findViewById(R.id.tv_new);
        changePwdLayout = (RelativeLayout) rootView.findViewById(R.id.change);
        adviceLayout = (RelativeLayout) rootView.findViewById(R.id.advice);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about);
        avatarView = (CircleImageView) rootView.findViewById(R.id.head);
        // The badge appears only when the cached latest version is strictly greater than the
        // installed one, for example 12 against 11; an equal or lower value leaves the visibility
        // set by the layout.
        if (Constant.mLatestVersion > Constant.mVersionCode) {
            newVersionBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared click listener for every row on this screen. Actions that need a logged-in user read
     * the login flag from preferences at tap time.
     */
    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.change:
                    Intent intent = new Intent(getActivity(), ChangePwdActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.advice:
                    Intent adviceIntent = new Intent(getActivity(), AdviceActivity.class);
                    getActivity().startActivity(adviceIntent);
                    break;
                case R.id.head:
                case R.id.myphone:
                    // 头像或用户名：登录后打开个人资料
                    if (prefs.getString("login_id").equals("1")) {
                        CreateFragmentActivity.start(getActivity(), MyDataFragment.class, null);
                    }
                    break;
                case R.id.about:
                    CreateFragmentActivity.start(getActivity(), AboutUsFragment.class, null);
                    break;

                case R.id.login_register:
                    if (!prefs.getString("login_id").equals("1")) {
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(loginIntent);
                    }
                    break;
                case R.id.update:
                    // A version code of -1 means the installed version is not yet known; it is
                    // read from the package manager once and cached in the static field, so later
                    // checks skip the lookup. If the lookup fails, the value stays -1.
                    if (Constant.mVersionCode == -1) {
                        PackageInfo pInfo;
                        PackageManager pm = getActivity().getPackageManager();
                        try {
                            if (getActivity() != null && isAdded()) {
                                pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                                Constant.mVersionCode = pInfo.versionCode;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }


                    Response.Listener<CheckUpdate> listener = new Response.Listener<CheckUpdate>() {
                        @Override
                        public void onResponse(CheckUpdate checkUpdate) {
                            handleUpdate(checkUpdate);
                        }

                        // Ignores responses that arrive after the fragment has lost its activity.
                        // Only result code 200 with a server version above a known local one opens
                        // the dialog: a server 12 against a local 11 shows it. An equal version, a
                        // lower version, a local -1, or any other result code shows the same
                        // "already latest" toast.
                        public void handleUpdate(CheckUpdate checkUpdate) {
                            if (getActivity() != null) {
                                // Stored before the result code is checked, so a later "ignore"
                                // choice uses the most recent response.
                                latestUpdate = checkUpdate;
                                if (checkUpdate.getResultcode() == 200) {
                                    Log.e("SplashFragment", "new version");
                                    apkUrl = checkUpdate.getUrl();
                                    if (checkUpdate.getVersioncode() == Constant.mVersionCode) {
                                        ToastUtil.showToast(getActivity(), "已经是最新版本了!");
                                    } else if (checkUpdate.getVersioncode() > Constant.mVersionCode && Constant.mVersionCode != -1) {
                                        showUpdateDialog(checkUpdate);
                                    } else {
                                        ToastUtil.showToast(getActivity(), "已经是最新版本了!");
                                    }
                                } else {
                                    ToastUtil.showToast(getActivity(), "已经是最新版本了!");
                                }
                            }

                        }
                    };

                    // Success goes to the local listener, transport failures go to errorListener,
                    // and server error results go to resultCallback.
                    AppManager.getInstance().getDataStore().checkUpdate(Constant.mVersionCode, listener, errorListener, resultCallback);
                    break;


                case R.id.login_out:
                    //清除缓存，记录
                    Constant.TOKENS = "";
                    prefs.putString("login_id", "0");
                    Intent layoutBroadcast = new Intent();
                    layoutBroadcast.setAction(ACTION_DEMO_LAYOUT);
                    getActivity().sendBroadcast(layoutBroadcast);
                    Intent deleteBroadcast = new Intent();
                    deleteBroadcast.setAction(MainActivity.ACTION_DEMO_DELETE);
                    getActivity().sendBroadcast(deleteBroadcast);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Set by resultCallback. While it is non-empty, errorListener skips its toast and restart, so
     * a single failed request does not trigger both error paths.
     */
    private String errorMessage = "";
    private LinearLayout rootLayout;
    /**
     * Stores the server's message and posts message 1 instead of touching the UI here; the handler
     * reads errorMessage when it processes the message, on the handler's thread.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> resultCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror", result.getResult());
            errorMessage = result.getResult();
            handler.sendEmptyMessage(1);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Acts only while attached and only when no server message has been recorded. It then
            // shows the generic error, writes "0" to the login flag, and restarts MainActivity,
            // finishing the current activity.
            if (getActivity() != null && isAdded() && errorMessage.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", error.toString());
                prefs.putString("login_id", "0");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    };


    private void showUpdateDialog(CheckUpdate checkUpdate) {

        // The title is R.string.title_newversion formatted with the server's version name, and the
        // remark becomes the body.
        VersionDialogFragment alertDialog = VersionDialogFragment.newInstance(String.format(getString(R.string.title_newversion), checkUpdate.getVersionname()),
                checkUpdate.getRemark(), true
        );

        alertDialog.setTargetFragment(this, REQUEST_VERSION_DIALOG);
        // The dialog is not cancelable, so it can only close through its buttons, which send their
        // result to onActivityResult.
        alertDialog.setCancelable(false);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(alertDialog, VersionDialogFragment.TAG_ALERT_DIALOG);
        // commitAllowingStateLoss lets the dialog be added even if the activity has already saved
        // its state, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    private void startDownload() {
        // Does nothing when the fragment is detached. On Android O and later,
        // startForegroundService is used because background service starts are restricted there.
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent(getActivity(), DownLoadService.class);
            intent.putExtra(DownLoadService.EXTRA_APK_URL, apkUrl);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the dialog's request code is handled, and then data must be
        // non-null. A missing result extra defaults to android.R.string.cancel, which falls into
        // the last branch.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_VERSION_DIALOG) {
            int result = data.getIntExtra(VersionDialogFragment.EXTRA_RESULT, android.R.string.cancel);
            boolean ignore = data.getBooleanExtra(VersionDialogFragment.EXTRA_IGNORE, false);
            // Result 1001 starts the download and also finishes the host activity, while
            // android.R.string.ok only starts the download.
            if (result == 1001) {
                Log.e("---download--", "11111");
                startDownload();
                getActivity().finish();

            } else if (result == android.R.string.ok) {
                startDownload();

            } else {
                // Any other result with the ignore flag set saves the offered version code as
                // "apkCodeIgnore", provided an update response has been received.
                if (ignore) {
                    if (latestUpdate != null) {
                        prefs.putInt("apkCodeIgnore", latestUpdate.getVersioncode());
                    }
                }

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
