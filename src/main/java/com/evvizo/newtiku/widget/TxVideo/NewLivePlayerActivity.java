/*
 * Plays a set of video URLs from the starting intent in a full-screen SuperVideoPlayer, with a
 * title. onCreate reads the extras and binds the views. When the "tag" extra is "local" it starts
 * LocalVideoReadByStreamService; otherwise it registers a connectivity receiver. It then forces
 * landscape with the expanded controller sized to the whole screen, and starts playback unless the
 * map is empty. The lifecycle methods pass resume and pause on to the player, and onDestroy undoes
 * whatever onCreate started. The player callback and onConfigurationChanged switch between a
 * landscape full-screen layout and a portrait strip 200 dp tall.
 */
package com.evvizo.newtiku.widget.TxVideo;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.BaseActivity;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.recevier.NetWorkReceiver;
import com.evvizo.newtiku.service.LocalVideoReadByStreamService;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.widget.TxVideo.view.MediaController;
import com.evvizo.newtiku.widget.TxVideo.view.SuperVideoPlayer;
import com.evvizo.newtiku.widget.TxVideo.view.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewLivePlayerActivity extends BaseActivity implements View.OnClickListener,
        NetWorkReceiver.OnNetworkChangeListener {
    /**
     * Intent extra keys: PLAY_MAP must hold a serializable Map of strings, because onCreate casts
     * it to one, and PLAY_TITLE is the title handed to the player.
     */
    public static final String PLAY_MAP = "playmap";
    public static final String PLAY_TITLE = "playTitle";
    public static final String TAG = "NewLivePlayerActivity";
    /**
     * Keys read from the Bundle of a message posted to handler.
     */
    private static final String ERROR_MESSAGE = "ERRORMESSAGE";
    private static final String ERROR_CODE = "ERRORCODE";
    /*直播视频参数*/
    private SuperVideoPlayer videoPlayer;
    private ImageView coverImage;
    private Button actionButton;
    private String title;
    private Intent serviceIntent;
    private LinearLayout infoLayout;
    private NetWorkReceiver netWorkReceiver;
    /**
     * onCreate replaces this with the map from the intent, so the empty ArrayMap is only seen
     * before then.
     */
    private Map<String, String> playUrlMap = new ArrayMap<>();
    /**
     * Holds the "tag" extra after onCreate; "local" selects the stream service path and any other
     * value selects the network receiver path.
     */
    private String tag = "";
    /**
     * what 1 shows the message's error text. When its error code is also 3, it stores "0" as
     * login_id, opens LoginActivity and finishes this activity. what 2 shows the generic HTTP
     * error string, and other values are ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    ToastUtil.showToast(NewLivePlayerActivity.this, msg.getData().getString(ERROR_MESSAGE));
                    if (msg.getData().getInt(ERROR_CODE) == 3) {
                        //登录过期，删除登录信息
                        AppManager.getInstance().getStorage().putString("login_id", "0");
                        Intent it = new Intent(NewLivePlayerActivity.this, LoginActivity.class);
                        startActivity(it);
                        finish();
                    }
                    break;
                case 2:
                    ToastUtil.showToast(NewLivePlayerActivity.this, getString(R.string.http_error));
                    break;
            }
        }
    };
    private SuperVideoPlayer.VideoPlayCallback playerCallback = new SuperVideoPlayer.VideoPlayCallback() {


        @Override
        public void onCloseVideo() {
            // Closes the player and shows the cover in its place, then leaves landscape through
            // exitFullScreen.
            videoPlayer.close();
            coverImage.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            exitFullScreen();
        }

        @Override
        public void onSwitchPageType() {
            // Toggles on the requested orientation, not the current one. Since onCreate requests
            // landscape, the first toggle goes to portrait with the shrunk controller.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {
            // Only the cover is shown; the player view's visibility is left as it was.
            coverImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBack() {
            finish();

        }

        @Override
        public void onSwitchVideo(VideoItem arg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        // The cast assumes the extra is a Map<String, String>; the map is used again at the end of
        // onCreate to decide whether to play.
        playUrlMap = (Map<String, String>) getIntent().getSerializableExtra(PLAY_MAP);
        title = getIntent().getStringExtra(PLAY_TITLE);
        tag = getIntent().getStringExtra("tag");

        // Assigns videoPlayer and coverImage, so it must run before any later step that touches
        // them.
        initView();

        //保持播放
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // "local" starts the stream service, using startForegroundService on Android O and later
        // and startService before; any other tag registers the connectivity receiver instead.
        if (tag.equals("local")) {
            serviceIntent = new Intent(this, LocalVideoReadByStreamService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } else {
            registerNetReceiver();
        }


        // Landscape and the EXPAND page type are set together; onSwitchPageType and exitFullScreen
        // later read the requested orientation set here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoPlayer.setPageType(MediaController.PageType.EXPAND);
        // Hides the cover, shows the player and stops its controller from auto-hiding.
        initPlayerLayout();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().invalidate();
        // Screen size in pixels from CommonUtil; the float values are truncated to int when
        // written into the player's layout params.
        float width = CommonUtil.getScreenWidth(this);
        float height = CommonUtil.getScreenHeight(this);

        videoPlayer.getLayoutParams().height = (int) height;
        videoPlayer.getLayoutParams().width = (int) width;


        // An empty map only shows a toast, and the visible player is given no URL.
        if (playUrlMap.size() == 0) {
            ToastUtil.showToast(this, "暂无视频");
        } else {
            play(playUrlMap, title);
        }
    }

    /**
     * 动态权限申请
     */
    private void requestPermissions() {
        // Below Android M nothing is requested. From M on, CAMERA and WRITE_EXTERNAL_STORAGE are
        // gathered if not yet granted and requested together with request code 100, and nothing is
        // requested when both are already granted.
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
        videoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        coverImage = (ImageView) findViewById(R.id.video_cover);
        videoPlayer.setVideoPlayCallback(playerCallback);
        coverImage.setOnClickListener(this);
        // Extra "info" equal to "video" hides the info panel. This layout has none, so infoLayout
        // stays null and there is nothing to hide.
        if (infoLayout != null && getIntent().getStringExtra("info") != null && getIntent().getStringExtra("info").equals
                ("video")) {
            infoLayout.setVisibility(View.GONE);
        }

        videoPlayer.resetView();
    }

    /**
     * 播放视频
     */
    private void play(Map<String, String> playmap, String title) {
        // Does nothing before initView has assigned the player. The URL map and title are set
        // before startPlay, and runOnUiThread runs startPlay at once when already on the UI
        // thread, as it is from onCreate.
        if (videoPlayer != null) {
            videoPlayer.setPlayUrl(playmap);
            videoPlayer.setVideoTitle(title);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.startPlay();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground resumes the player, matching the pause in onPause.
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onNetworkChanged() {

    }

    /**
     * 注册网络变化监听
     */
    private void registerNetReceiver() {
        // Listens for connectivity broadcasts and reports them to onNetworkChanged; onDestroy
        // unregisters the receiver when this method has created it.
        netWorkReceiver = new NetWorkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, filter);
        netWorkReceiver.setOnNetworkChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String SCAN_RESULT = "result";
        if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getExtras()
                .getString(SCAN_RESULT))) {

            String result = data.getExtras().getString(SCAN_RESULT);
        }

    }

    private void initPlayerLayout() {
        coverImage.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setAutoHideController(false);
    }

    @Override
    protected void onDestroy() {
        // The stream service is stopped if it was started (serviceIntent set), whatever the map
        // holds.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        // Only set on the non-local path, so local playback skips the unregister.
        if (netWorkReceiver != null) {
            unregisterReceiver(netWorkReceiver);
        }
        if (videoPlayer != null) {
            // The player is closed before super.onDestroy runs.
            videoPlayer.close();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoPlayer != null) {
            // Orientation is read from the current resources. In landscape the window becomes full
            // screen and the player takes the whole screen, as in onCreate.
            if (this.getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                        .LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                float width = CommonUtil.getScreenWidth(this);
                float height = CommonUtil.getScreenHeight(this);
                videoPlayer.getLayoutParams().height = (int) height;
                videoPlayer.getLayoutParams().width = (int) width;
            } else if (this.getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears FLAG_FULLSCREEN by masking the attribute flags and writing them back,
                // then drops FLAG_LAYOUT_NO_LIMITS. The player keeps the full width with a height
                // of 200 dp converted to pixels.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = CommonUtil.getScreenWidth(this);
                float height = CommonUtil.dpToPx(this, 200);
                videoPlayer.getLayoutParams().height = (int) height;
                videoPlayer.getLayoutParams().width = (int) width;
            }
        }

    }

    private void exitFullScreen() {
        // Acts only when landscape was requested, so in portrait the page type is left unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        }


    }
}
