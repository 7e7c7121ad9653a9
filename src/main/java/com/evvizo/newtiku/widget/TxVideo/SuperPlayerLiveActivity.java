/*
 * Plays a video from a quality-to-URL map through SuperPlayerView, resuming from the signed-in
 * user's saved history when the URLs match. onCreate reads the map and title, switches to
 * immersive full screen and loads the VideoInfo history. A single-entry map is then treated as
 * local playback, which starts LocalVideoReadByStreamService. Any other map is treated as network
 * playback: a connectivity receiver is registered and the user is asked before playing off Wi-Fi.
 * startPlayback turns the map into a SuperPlayerModel and picks the start position, and onPause
 * writes progress back into the history. onNetworkChanged pauses or resumes with the connection,
 * and the SuperPlayerView callbacks handle the back, float-window and close buttons.
 */
package com.evvizo.newtiku.widget.TxVideo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.rtmp.TXVodPlayer;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.BaseActivity;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.fragment.LoginFragment;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.recevier.NetWorkReceiver;
import com.evvizo.newtiku.service.LocalVideoReadByStreamService;
import com.evvizo.newtiku.until.NetworkUtil;
import com.evvizo.newtiku.until.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SuperPlayerLiveActivity extends BaseActivity implements View.OnClickListener,
        SuperPlayerView.OnSuperPlayerViewCallback, NetWorkReceiver.OnNetworkChangeListener {
    /**
     * Intent extra keys; onCreate casts the PLAY_MAP extra to a Map of strings.
     */
    public static final String PLAY_MAP = "playmap";
    public static final String PLAY_TITLE = "playTitle";
    /**
     * Quality labels serve both as map keys and as the labels passed to the player; startPlayback
     * adds them in the order original, HD, SD, smooth.
     */
    public static final String QUALITY_HD = "高清";
    public static final String QUALITY_SD = "标清";
    public static final String QUALITY_SMOOTH = "流畅";
    public static final String QUALITY_ORIGINAL = "原画";
    public static final String TAG = "SuperPlayerLiveActivity";
    private static final String ERROR_MESSAGE = "ERRORMESSAGE";
    private static final String ERROR_CODE = "ERRORCODE";
    /*直播视频参数*/
    private SuperPlayerView superPlayerView;
    private Button actionButton;
    private String title;
    private Intent serviceIntent;
    private LinearLayout infoLayout;
    private NetWorkReceiver netWorkReceiver;
    /**
     * Loaded in onCreate and non-null only when login credentials were present; onPause relies on
     * this when it reads credentials[0].
     */
    private VideoInfo videoInfo;
    private Map<String, String> playUrlMap = new LinkedHashMap<>();
    /**
     * what 1 shows the message's error text. When its error code is also 3, it stores "0" as
     * login_id, opens LoginFragment through CreateFragmentActivity and finishes. what 2 shows the
     * generic HTTP error string.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    ToastUtil.showToast(SuperPlayerLiveActivity.this, msg.getData().getString
                            (ERROR_MESSAGE));
                    if (msg.getData().getInt(ERROR_CODE) == 3) {
                        //登录过期，删除登录信息
                        AppManager.getInstance().getStorage().putString("login_id", "0");
                        CreateFragmentActivity.start(SuperPlayerLiveActivity.this, LoginFragment
                                .class, null);
                        finish();
                    }
                    break;
                case 2:
                    ToastUtil.showToast(SuperPlayerLiveActivity.this, getString(R.string.http_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_player);
        super.onCreate(savedInstanceState);
        playUrlMap = (Map<String, String>) getIntent().getSerializableExtra(PLAY_MAP);
        title = getIntent().getStringExtra(PLAY_TITLE);
        // From Lollipop on, the status and navigation bars are hidden in sticky immersive mode,
        // the layout extends behind them and the status bar is transparent. On KitKat only the
        // translucent status flag is OR-ed into the window attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | attributes
                    .flags;
        }
        /*获取历史记录*/
        String[] credentials = AppManager.getInstance().getLoginCredentials();
        // The key is "VIDEO_HISTORY" plus the first credential, the same key onPause saves under.
        // With no credentials videoInfo stays null, and the history is neither used nor saved.
        if (credentials.length != 0)
            videoInfo = (VideoInfo) AppManager.getInstance().getStorage().readObject(this, "VIDEO_HISTORY" + credentials[0]);
        // Assigns superPlayerView; every later call on it depends on this.
        initView();


        //保持播放
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Exactly one entry counts as local playback: the stream service starts and no network
        // receiver is registered. Zero or two or more entries count as network playback.
        if (playUrlMap.size() == 1) {
            serviceIntent = new Intent(this, LocalVideoReadByStreamService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } else {
            registerNetReceiver();
        }
        // On Wi-Fi, or for a local file, playback starts at once. Otherwise the user is asked
        // first, and cancelling leaves the player idle.
        if (playUrlMap.size() == 1 || NetworkUtil.isWifiConnected(this)) {
            startPlayback(playUrlMap, title);
        } else {
            showNonWifiDialog(playUrlMap, title);
        }

        superPlayerView.setLargeShowWindow(false);
    }

    private void startPlayback(Map<String, String> playUrlMap, String title) {
        // The URL list follows the fixed quality order and skips keys that are absent or map to
        // null, so a map with none of the four labels gives an empty list.
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = title;
        model.multiURLs = new ArrayList<>();
        if (playUrlMap != null) {
            if (playUrlMap.get(QUALITY_ORIGINAL) != null) {
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(playUrlMap.get
                        (QUALITY_ORIGINAL), QUALITY_ORIGINAL));
            }
            if (playUrlMap.get(QUALITY_HD) != null) {
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(playUrlMap.get(QUALITY_HD),
                        QUALITY_HD));
            }

            if (playUrlMap.get(QUALITY_SD) != null) {
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(playUrlMap.get(QUALITY_SD),
                        QUALITY_SD));
            }


            if (playUrlMap.get(QUALITY_SMOOTH) != null) {
                model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(playUrlMap.get
                        (QUALITY_SMOOTH), QUALITY_SMOOTH));
            }

        }

        if (videoInfo != null) {
            // The default quality is set only when history exists and more than two URLs were
            // added, and it is the second-to-last entry. For example, HD, SD and smooth give index
            // 1 (SD), and all four qualities give index 2 (SD).
            if (model.multiURLs.size() > 2) {
                model.playDefaultIndex = model.multiURLs.size() - 2;
            }
            // 只比较历史记录中的第一个清晰度地址
            for (String s : videoInfo.getUrlMap().keySet()) {
                // On a match, the saved play time and duration go to playWithModel and the
                // one-shot listener is installed. A different URL, or a key the current map lacks,
                // starts from 0.
                if (playUrlMap.get(s) != null) {
                    if (playUrlMap.get(s).equals(videoInfo.getUrlMap().get(s))) {
                        superPlayerView.playWithModel(model, videoInfo.getPlayTime(), videoInfo.getDuration());
                        superPlayerView.setPlayStasusLisnter(new SuperPlayerView.PlayStatus() {
                            @Override
                            public void onPlayEvent(TXVodPlayer txVodPlayer, int code, Bundle param) {
                                // Only the first event 2003 seeks to the saved time: the listener
                                // is then dropped, so a later quality switch or restart keeps its
                                // position.
                                if (code == 2003) {
                                    superPlayerView.getMVodControllerLarge().seekTo((int) videoInfo.getPlayTime());
                                    superPlayerView.setPlayStasusLisnter(null);
                                }
                            }
                        });
                        break;
                    } else {
                        superPlayerView.playWithModel(model, 0, 0);
                        break;
                    }
                } else {
                    superPlayerView.playWithModel(model, 0, 0);
                    break;
                }
            }
        } else {
            // Without history, playback starts from 0 with the model's own default quality.
            superPlayerView.playWithModel(model, 0, 0);
        }
    }

    /**
     * The positive button runs startPlayback with the captured map and title; the negative button
     * only closes the dialog.
     */
    public void showNonWifiDialog(final Map<String, String> playUrlMap,
                                  final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("当前不是wifi状态，是否继续播放");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                startPlayback(playUrlMap, title);

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                return;
            }
        });
        builder.create().show();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 动态权限申请
     */
    private void requestPermissions() {
        // Below Android M nothing is requested. From M on, CAMERA and WRITE_EXTERNAL_STORAGE are
        // gathered if not yet granted and requested together with request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]),
                        100);
            }
        }

    }

    private void initView() {
        superPlayerView = (SuperPlayerView) findViewById(R.id.video_player_item_1);
        // The activity receives the view's button and float-window callbacks through the
        // SuperPlayerView callback methods below.
        superPlayerView.setPlayerViewCallback(this);
        // This layout has no info panel, so infoLayout stays null and there is none to hide.
        if (infoLayout != null && getIntent().getStringExtra("info") != null && getIntent().getStringExtra("info").equals
                ("video"))
            infoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only in play state 1: it resumes the view and, when the view is in play mode 3,
        // asks for play mode 1.
        if (superPlayerView.getPlayState() == 1) {
            Log.i(TAG, "onResume state :" + superPlayerView.getPlayState());
            superPlayerView.onResume();
            if (superPlayerView.getPlayMode() == 3) {
                superPlayerView.requestPlayMode(1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause state :" + superPlayerView.getPlayState());
        /*记录历史*/
        // Only the video the history holds, not a live stream or a local file played since.
        if (videoInfo != null && playUrlMap.equals(videoInfo.getUrlMap()) && superPlayerView.getProgress() != 0) {
            Log.e("progress", String.valueOf(superPlayerView.getProgress()));
            // Saves progress and duration into the loaded history object under the key onCreate
            // read, and the REFRESH broadcast lets receivers of that action reload it. A progress
            // of 0 skips the save, so an unstarted video leaves the history unchanged.
            videoInfo.setPlayTime(superPlayerView.getProgress());
            videoInfo.setDuration(superPlayerView.getMDuration());
            String[] credentials = AppManager.getInstance().getLoginCredentials();
            AppManager.getInstance().getStorage().saveObject(this, "VIDEO_HISTORY" + credentials[0], videoInfo);
            Intent it = new Intent();
            it.setAction("REFRESH");
            sendBroadcast(it);
        }
        // In play mode 3 the view is not paused when the activity pauses.
        if (superPlayerView.getPlayMode() != 3) superPlayerView
                .onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * 注册网络变化监听
     */
    private void registerNetReceiver() {
        // Connectivity broadcasts are reported to onNetworkChanged; onDestroy unregisters the
        // receiver when it was created.
        netWorkReceiver=new NetWorkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, filter);
        netWorkReceiver.setOnNetworkChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, where the service starts only for a single-entry map. Here
        // super.onDestroy runs first, then release, and resetPlayer is skipped in play mode 3.
        if (playUrlMap.size() == 1 && serviceIntent != null) {
            stopService(serviceIntent);
        }
        if (netWorkReceiver != null)
            unregisterReceiver(netWorkReceiver);
        superPlayerView.release();
        if (superPlayerView.getPlayMode() != 3) {
            superPlayerView.resetPlayer();
        }
    }

    /**
     * Walks every NetworkInfo and stops at the first connected Wi-Fi or mobile entry. Wi-Fi
     * resumes the way onResume does. Mobile pauses (except in play mode 3) and asks before
     * resuming. A disconnected entry reports the outage only when it is last in the array. For
     * example, [mobile DISCONNECTED, Wi-Fi DISCONNECTED] gives the toast and pause at i = 1, while
     * [Wi-Fi DISCONNECTED, mobile CONNECTED] breaks at i = 1 on the mobile branch instead.
     */
    @Override
    public void onNetworkChanged() {
        // 获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service only a dialog is shown, and playback is left as it is.
        if (cm == null) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("网络连接有问题，请检查网络").show();
        } else {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {

                        // A connected entry of any other type neither breaks nor reports, so the
                        // loop moves on to the next one.
                        if (netInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {

                            if (netInfo[i].isConnected()) {
                                if (superPlayerView.getPlayState() == 1) {
                                    Log.i(TAG, "onResume state :" + superPlayerView.getPlayState());
                                    superPlayerView.onResume();
                                    if (superPlayerView.getPlayMode() == 3) {
                                        superPlayerView.requestPlayMode(1);
                                    }
                                }
                                break;
                            }

                        } else if (netInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            if (netInfo[i].isConnected()) {
                                Log.i(TAG, "onPause state :" + superPlayerView.getPlayState());
                                if (superPlayerView.getPlayMode() != 3)
                                    superPlayerView.onPause();
                                new AlertDialog.Builder(this).setTitle("温馨提示")
                                        .setMessage("监测到你在使用数据流量，是否继续")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                if (superPlayerView.getPlayState() == 1) {
                                                    Log.i(TAG, "onResume state :" + superPlayerView.getPlayState());
                                                    superPlayerView.onResume();
                                                    if (superPlayerView.getPlayMode() == 3) {
                                                        superPlayerView.requestPlayMode(1);
                                                    }
                                                }

                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                return;
                                            }
                                        }).show();

                                break;
                            }
                        }


                    } else if (netInfo[i].getState() == NetworkInfo.State.DISCONNECTED) {
                        Log.e("iii", String.valueOf(i));
                        if (i == netInfo.length - 1) {
                            ToastUtil.showToast(this, "网络已中断");
                            Log.i(TAG, "onPause state :" + superPlayerView.getPlayState());
                            if (superPlayerView.getPlayMode() != 3)
                                superPlayerView.onPause();
                        }

                    }
                }
            } else {
                // A null array pauses the view (except in play mode 3) and shows a no-connection
                // dialog.
                Log.i(TAG, "onPause state :" + superPlayerView.getPlayState());
                if (superPlayerView.getPlayMode() != 3)
                    superPlayerView.onPause();
                new AlertDialog.Builder(this).setTitle("温馨提示")
                        .setMessage("无网络连接").show();
            }
        }
    }

    @Override
    public void onStartFullScreenPlay() {
    }

    @Override
    public void onStopFullScreenPlay() {

    }

    @Override
    public void onClickFloatCloseBtn() {
        // Resets the player before finishing.
        superPlayerView.resetPlayer();
        finish();
    }

    @Override
    public void onClickSmallReturnBtn() {
        handleBack();
    }

    @Override
    public void onStartFloatWindowPlay() {
        // Sends the user to the home screen in a new task; this activity is not finished here.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void finishActivity() {
        finish();
    }


    // 处理返回逻辑
    private void handleBack() {
        // In play state 1, back switches the view to play mode 3 and keeps the activity; in any
        // other state it resets the player and finishes.
        if (superPlayerView.getPlayState() == 1) {
            superPlayerView.requestPlayMode(3);
        } else {
            superPlayerView.resetPlayer();
            finish();
        }

    }
}
