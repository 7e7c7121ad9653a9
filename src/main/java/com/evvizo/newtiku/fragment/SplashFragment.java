/*
 * Runs the app's startup path: it resets the shared download collections in Constant, gets the
 * phone-state and storage permissions on API 23 and up, and then asks the data store whether a
 * newer build exists. Depending on the response, it either shows an optional or a mandatory update
 * dialog, or routes straight on. Routing goes to LoginActivity, or, when a stored login flag is
 * set, it logs in again with the saved UserInfo and opens MainActivity. The dialogs report back
 * through onActivityResult with REQUEST_VERSION_DIALOG, and that choice then leads into the same
 * routing. Network failures reset login_id to "0" and send the user to LoginActivity.
 * Server-reported errors do this through messageHandler, and transport errors do it directly in
 * errorListener.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.model.CheckUpdate;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.LoginResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.service.DownLoadService;
import com.evvizo.newtiku.until.BitmapLoader;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SplashFragment extends Fragment{
    /**
     * Captured in onAttach; openMainActivity builds its Intent from this instead of getActivity().
     */
    Context context;
    private ImageView splashImage;
    private BitmapLoader imageLoader;//图片加载
    private PreferenceStore settings;
    private UserInfo userInfo;

    /**
     * Passed as the target request code to both update dialogs; onActivityResult acts only on this
     * code.
     */
    private static final int REQUEST_VERSION_DIALOG = 2;

    /**
     * Set from the update response and read by startApkDownload as the service's APK URL extra.
     */
    private String apkUrl;
    /**
     * Last update response kept so onActivityResult can store its version code when the user ticks
     * the ignore box.
     */
    private CheckUpdate checkUpdate;
    /**
     * Installed versionCode, sent to the update check; it stays 0 if the package lookup fails or
     * the fragment is not attached.
     */
    private int localVersionCode;
    private DownloadDao downloadDao;
    private String pendingValue;
    //刷新UI的Handle
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what){
                // A server-reported error: shows the stored message, clears the login flag so the
                // next launch skips auto-login, and opens the login screen.
                case 1:
                    if(getActivity() != null && isAdded()) {
                        ToastUtil.showToast(getActivity(), errorMessage);
                        settings.putString("login_id", "0");
                        openLoginActivity();
                    }
                    break;
                case 2:
                    if(getActivity() != null && isAdded()) {
                        ToastUtil.showToast(getActivity(), "视频分类不存在，请联系客服处理");
                    }
                    break;
                default:break;
            }
        }

    };

    /**
     * Stays empty until errorCallback fires; errorListener uses that emptiness so it does not
     * route a second time after a server error.
     */
    private String errorMessage = "";
    /**
     * Records the server's error text, then hands the toast and routing to messageHandler instead
     * of doing UI work in the callback.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult response) {
            Log.e("pwderror",response.getResult());
            errorMessage = response.getResult();
            messageHandler.sendEmptyMessage(1);
        }

    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Once errorCallback has stored a non-empty message, transport errors are ignored
            // here, because messageHandler already handles routing.
            if(getActivity() != null && isAdded() && errorMessage.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", volleyError.toString());
                settings.putString("login_id", "0");
                openLoginActivity();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash,container,false);
        CommonUtil.setStatusBarTransparent(getActivity());
        downloadDao = new DownloadDao(getActivity());
        splashImage = (ImageView)view.findViewById(R.id.iv_splash);
        //使用图片加载类中
        imageLoader = BitmapLoader.getInstance();
        splashImage.setImageBitmap(imageLoader.loadBitmap(R.drawable.splash,getActivity()));
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        settings = PreferenceStore.getInstance();
        // These shared collections get fresh empty instances each time the splash view is created,
        // which drops any entries from an earlier session.
        Constant.videoDirecs = new ArrayList<>();
        Constant.downloads = new LinkedHashMap<>();
        Constant.downloaded = new LinkedHashMap<>();
        // Runtime permissions exist only from API 23; below that they are granted at install, so
        // the flow continues at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermissions();
        }else{
            onPermissionsGranted();
        }
        return view;
    }

    /**
     * Only READ_PHONE_STATE is checked; when it is already granted, the flow continues without
     * requesting the storage permissions.
     */
    private void checkPermissions(){
        Log.d("RegisterNextFragment","checkPermission");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Returns true after an earlier denial without "don't ask again". The dialog then
            // either asks again or closes the app.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_granted))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestStoragePermissions();
                            }
                        })
                        .setNegativeButton(R.string.closeapp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().finish();
                            }
                        })
                        .show();
            } else {
                Log.d("RegisterNextFragment","requestPermissions");
                requestStoragePermissions();
            }
        }else{
            onPermissionsGranted();
        }
    }
    /**
     * Requests all three permissions in one prompt under Constant.MY_READ_PHONE_STATE, which
     * onRequestPermissionsResult matches.
     */
    public void requestStoragePermissions() {
        // Request code MY_READ_PHONE_STATE must match the case in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment","onRequestPermissioinResult");
        switch (requestCode) {
            case Constant.MY_READ_PHONE_STATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionsGranted();
                }else{
                    // On denial the device-id read and the update check are skipped, and the user
                    // goes straight to LoginActivity.
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(login);
                    getActivity().finish();
                }


            default:
                break;

        }
    }
    private void onPermissionsGranted() {

        CommonUtil.getDeviceId(getActivity());
        Log.e("--did--", Constant.Udid);
        // The update check comes after the device-id call, and every result of that check ends in
        // routeToNextScreen, a dialog, or the login screen.
        checkForUpdate(true);
    }

    /**
     * A login_id of "1" means a saved login exists to verify. Any other value, including "0",
     * written by the error paths, opens the login screen.
     */
    private void routeToNextScreen(){
        if(settings.getString("login_id").equals("1")){
            verifyStoredLogin();
        }else{
            openLoginActivity();
        }
    }


    /**
     * Reads the installed versionCode, publishes it in Constant.mVersionCode, and sends it to the
     * data store. The listener below picks the next step from the response.
     */
    public void checkForUpdate(boolean force) {
        //获取本地版本信息
        PackageManager pm = getActivity().getPackageManager();
        try {
            if (getActivity() != null && isAdded()) {
                localVersionCode = pm.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                Log.e("version", String.valueOf(localVersionCode));//本地程序版本号
                Constant.mVersionCode = localVersionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Response.Listener<CheckUpdate> responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleUpdate((CheckUpdate)response);
            }
            public void handleUpdate(CheckUpdate response){
                Log.e("--checkUpdateversion--", response.getResultcode() + ":" + response.getVersioncode());//云端版本
                // If the fragment has been detached by the time the response arrives, the response
                // is dropped.
                if(getActivity() != null) {
                    checkUpdate = response;
                    Constant.mLatestVersion = response.getVersioncode();
                    Log.e("--versioncode--", String.valueOf(response.getResultcode()));
                    // Only resultcode 200 goes through the version comparison; any other code
                    // routes on without a dialog.
                    if (response.getResultcode() == 200) {
                        Log.e("SplashFragment", "new version");
                        apkUrl = response.getUrl();

                        int apkVersionCodeIgnore = settings.getInt("apkCodeIgnore");
                        // The ignore check runs before the mandatory check. Example: local 10,
                        // ignored 12, server version 12, mincode 11 means 12 <= 12, so the app
                        // routes on with no dialog. With ignored 0, version 12 and mincode 9, the
                        // optional dialog shows. With version 10, the app routes on.
                        if (response.getVersioncode() <= apkVersionCodeIgnore) {
                            routeToNextScreen();
                        } else if (response.getMincode() > localVersionCode){
                            //强制更新
                            showMustUpdateDialog(response);
                        }else if (response.getVersioncode() > localVersionCode) {
                            //提示更新
                            showUpdateDialog(response);
                        }else{
                            routeToNextScreen();
                        }
                    }else{
                        routeToNextScreen();
                    }
                }
            }
        };

        AppManager.getInstance().getDataStore().checkUpdate(localVersionCode,responseListener,errorListener,errorCallback);

    }

    /**
     * Setting this fragment as target makes the dialog call onActivityResult here.
     * commitAllowingStateLoss lets the commit go through even if the network callback arrives
     * after the state has been saved.
     */
    private void showUpdateDialog(CheckUpdate response) {

            VersionDialogFragment alertDialog = VersionDialogFragment.newInstance(
                    String.format(getString(R.string.title_newversion), response.getVersionname()),
                    response.getRemark(),
                    true);

            alertDialog.setTargetFragment(this, REQUEST_VERSION_DIALOG);
            alertDialog.setCancelable(false);//dialog对点击屏幕外没反应
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(alertDialog, VersionDialogFragment.TAG_ALERT_DIALOG);
            ft.commitAllowingStateLoss();
    }

    /**
     * Same wiring as the optional dialog. This dialog's only button sends 1001, which
     * onActivityResult treats as download-and-exit.
     */
    private void showMustUpdateDialog(CheckUpdate response) {

             VersionDialogMustFragment alertDialog = VersionDialogMustFragment.newInstance(
                     String.format(getString(R.string.title_newversion), response.getVersionname()),
                     response.getRemark(),
                     true);

             alertDialog.setTargetFragment(this, REQUEST_VERSION_DIALOG);
             alertDialog.setCancelable(false);
             FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
             ft.add(alertDialog, VersionDialogMustFragment.TAG_ALERT_DIALOG);
             ft.commitAllowingStateLoss();
    }

    /**
     * From API 26 a service started from the background must be started as a foreground service,
     * and it must then call startForeground.
     */
    private void startApkDownload() {
        if(getActivity() != null && isAdded()) {
            Intent downloadintent = new Intent(getActivity(), DownLoadService.class);
            downloadintent.putExtra(DownLoadService.EXTRA_APK_URL, apkUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(downloadintent);
            } else {
                getActivity().startService(downloadintent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both dialogs always report RESULT_OK with a non-null intent, so the actual choice is
        // carried in EXTRA_RESULT.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VERSION_DIALOG:

                    // Defaults to android.R.string.cancel, so a missing extra counts as "later".
                    int action = data.getIntExtra(VersionDialogFragment.EXTRA_RESULT, android.R.string.cancel);
                    boolean setIgnore = data.getBooleanExtra(VersionDialogFragment.EXTRA_IGNORE, false);

                    // 1001 comes only from the mandatory dialog. The download starts and the
                    // activity finishes without routing on.
                    if (action == 	1001) {
                        Log.e("---download--","11111");
                        startApkDownload();
                        ToastUtil.showToast(getActivity(),"正在下载更新文件");
                        getActivity().finish();

                    } else {
                        // Choosing "update" in the optional dialog still routes on while the
                        // download runs. Choosing "later" with the box ticked stores the version.
                        // Example: storing 12 makes the next check with versioncode 12 skip the
                        // dialog.
                        if (action == android.R.string.ok) {
                            startApkDownload();
                        } else if (setIgnore && checkUpdate != null) {
                            settings.putInt("apkCodeIgnore", checkUpdate.getVersioncode());
                        }
                        routeToNextScreen();
                    }
                    break;
            }
        }
    }

    private void openMainActivity(){
        if(getActivity() != null && isAdded()) {
            Intent main = new Intent(context, MainActivity.class);
            getActivity().startActivity(main);
            getActivity().finish();
        }

    }

    /**
     * Unlike openMainActivity, this method has no attached check; it calls getActivity() directly.
     */
    private void openLoginActivity(){
        Intent login = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(login);
        getActivity().finish();

    }

    /**
     * Checks that the saved user object exists and has a username before logging in again. A
     * missing object or a null username clears the flag and falls back to the login screen.
     */
    private void verifyStoredLogin(){
        if(getActivity() != null && isAdded()) {
            userInfo = (UserInfo) settings.readObject(getActivity(), "userinfos");
            //如果保存的用户信息不存在，跳转登录页重新登录
            if (userInfo == null) {
                settings.putString("login_id", "0");
                openLoginActivity();

            } else if (userInfo.getUsername() == null) {
                settings.putString("login_id", "0");
                openLoginActivity();
            } else {
                loginWithStoredUser();
            }

        }

    }

    /**
     * Must run after verifyStoredLogin, which loads userInfo; both the request credentials and the
     * success handler read it.
     */
    private void loginWithStoredUser()
    {
        Response.Listener<LoginResult> responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleLogin((LoginResult)response);
            }
            public void handleLogin(LoginResult response){
                // Only resultCode 0 is handled in this listener.
                if(response.getResultCode() == 0){
                    UserInfo loginInfo = response.getResult();
                    // Copies the stored username and password onto the fresh result before saving,
                    // so the next launch's auto-login still finds credentials under "userinfos".
                    loginInfo.setUsername(userInfo.getUsername());
                    loginInfo.setPwd(userInfo.getPwd());
                    if (getActivity() != null && isAdded()) {
                        settings.saveObject(getActivity(), "userinfos", loginInfo);
                        Constant.TOKENS = response.getResult().getToken();
                        Constant.USERNAME = userInfo.getUsername();
                        // An empty vtitle means no category is assigned, so the user is sent back
                        // to login instead of the main screen.
                        if(loginInfo.getVtitle().equals("")){
                            ToastUtil.showToast(getActivity(),"暂无分类,请联系客服");
                            openLoginActivity();
                        }else{
                            // Drops the first character of vtitle. Example: "abc" becomes "bc".
                            NewVideo.categoryCode = loginInfo.getVtitle().substring(1);
                            CommonUtil.initDaos(getActivity());
                            //清除其他类别下载
                            downloadDao.deleteOtherGroups(loginInfo.getUsername(), loginInfo.getGroupid());
                            CommonUtil.clearDownloadsExcept(getActivity(), loginInfo.getUsername(), loginInfo.getGroupid());

                            openMainActivity();
                        }



                    }
                }

            }
        };
        AppManager.getInstance().getDataStore().login(userInfo.getUsername(),userInfo.getPwd(),responseListener,errorListener,errorCallback);


    }
}
