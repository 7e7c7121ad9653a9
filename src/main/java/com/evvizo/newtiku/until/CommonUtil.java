/*
 * Static helpers for an Android question-bank app: click throttling, cache-directory cleanup, a
 * device identifier, status-bar and layout sizing, string decoding and hashing, and network and
 * storage queries. The main flow fetches a four-level directory tree from the server and
 * reconciles it with four DirectoryDao tables, one level at a time, through asynchronous
 * callbacks. It also loads question sets from local stores or the server. initDaos must fill
 * daoList before loadDirectoryTree runs, and loadDirectoryTree sets the shared activity and
 * loadingView that the later callbacks use. Network and password errors reach the user through
 * pwdErrorListener, handler and volleyErrorListener, which share errorMessage.
 */
package com.evvizo.newtiku.until;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.callback.DirectoryCallback;
import com.evvizo.newtiku.callback.DirectoryListCallback;
import com.evvizo.newtiku.callback.QuestionMapCallback;
import com.evvizo.newtiku.callback.StringCallback;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.model.QuestionResult;
import com.evvizo.newtiku.network.ResponseUtils.ResponseCallback;
import com.evvizo.newtiku.tiku.store.BankQuestionStore;
import com.evvizo.newtiku.tiku.dao.DirectoryDao;
import com.evvizo.newtiku.tiku.store.ReadingQuestionStore;
import com.evvizo.newtiku.tiku.model.Directory;
import com.evvizo.newtiku.tiku.model.DirectoryResult;
import com.evvizo.newtiku.widget.CircleProgressView;
import com.evvizo.newtiku.widget.LoadingView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * Preference store taken in loadDirectoryTree; the directory tree from the server is saved
     * through it under the key "maindirectory".
     */
    private static PreferenceStore dataManager;
    /**
     * Activity captured by loadDirectoryTree. The handler's toast and volleyErrorListener show
     * messages through it, and volleyErrorListener shows nothing while it is still null.
     */
    private static Activity activity;
    /**
     * Appended to the app's files directory in configureWebView to form the WebView database and
     * app-cache path.
     */
    public static final String CACHE_DIR_NAME = "/webcache";
    /**
     * Time in milliseconds of the latest click seen by checkClickFrequency, rejected clicks
     * included; 0 means no click has been seen yet.
     */
    private static long lastClickTime = 0L;
    /**
     * Minimum gap in milliseconds between accepted clicks.
     */
    public static final long CLICK_INTERVAL = 500L;
    /**
     * Loading indicator created and shown by loadDirectoryTree, then hidden by each directory
     * callback, whether it succeeds or fails.
     */
    private static LoadingView loadingView;
    /**
     * Directory tables by level: index 0 holds top-level entries and index 3 the deepest. initDaos
     * fills it, and the sync and load recursions read it by level.
     */
    public static List<DirectoryDao> daoList;
    private static DirectoryDao firstDao;
    private static DirectoryDao secondDao;
    private static DirectoryDao thirdDao;
    private static DirectoryDao fourthDao;
    /**
     * Stores opened by the latest saveQuestions call, kept in fields so the nested save callbacks
     * can reach them.
     */
    private static BankQuestionStore questionDao;
    private static ReadingQuestionStore subjectDao;
    /**
     * Handler() with no Looper binds to the looper of the thread that first loads this class, so
     * messages posted by pwdErrorListener run there. Message 1 shows errorMessage and re-enables
     * clicks through Constant.clickable.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(activity, errorMessage);
                    Constant.clickable = true;
                    break;
            }
        }
    };
    /**
     * Text of the latest password-error result, empty when none is pending; volleyErrorListener
     * reads it to decide whether to show its own toast.
     */
    private static String errorMessage = "";
    /**
     * Records the server's error text and posts message 1, so the toast runs on the handler's
     * thread rather than on the calling thread.
     */
    private static ResponseCallback pwdErrorListener = new ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror", result.getResult());
            errorMessage = result.getResult();
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * Shared network-error listener that shows a generic HTTP error toast and re-enables clicks,
     * but only when an activity is set and no password-error message is pending.
     */
    private static Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (activity != null && errorMessage.equals("")) {
                Toast.makeText(activity, activity.getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Constant.clickable = true;
                Log.e("volley", volleyError.toString());
            }
            // 错误信息只跳过同一请求随后的网络错误，之后的网络错误照常提示
            errorMessage = "";
        }
    };
    /**
     * Reading sub-questions and all questions collected by saveQuestions; both are cleared at the
     * start of each call and then handed to the stores.
     */
    private static List<Question> subjectList = new ArrayList<Question>();
    private static List<Question> questionList = new ArrayList<Question>();

    /**
     * Accepts a click only when at least CLICK_INTERVAL ms have passed since the previous click,
     * accepted or not, and shows a warning toast otherwise. Rejected clicks also move
     * lastClickTime, so steady tapping stays blocked. With clicks at 1000, 1300, 1700 and 2300 ms,
     * 1300 and 1700 are rejected (gaps of 300 and 400), and 2300 passes (gap of 600). The first
     * click ever passes because lastClickTime is still 0.
     */
    public static boolean checkClickFrequency(Context context) {
        long currentTime = System.currentTimeMillis();
        boolean isClickable = false;
        if (lastClickTime != 0 &&
                currentTime - lastClickTime < CLICK_INTERVAL) {
            isClickable = false;
            lastClickTime = currentTime;
            ToastUtil.showToast(context, "点击频率过快，请稍后！");
        } else {
            isClickable = true;
            lastClickTime = currentTime;
        }
        return isClickable;
    }

    /**
     * Returns cache/.downloads/packageName/identifier and creates each missing directory. mkdir
     * creates only one level, so each parent must exist first, which fixes the order of the three
     * steps. A failed mkdir is not reported, and the path is returned anyway.
     */
    public static String getDownloadPath(Context context, String packageName, String identifier) {
        //在缓存目录下创建文件夹
        File filesDir = FileCacheDirs.getCacheDir(context);
        File cachDir = new File(filesDir.getPath() + File.separator + ".downloads");
        if (!cachDir.exists()) {
            cachDir.mkdir();
        }
        File packageDir = new File(cachDir.getPath() + File.separator + packageName);
        if (!packageDir.exists()) {
            packageDir.mkdir();
        }
        File identifierFile = new File(packageDir.getPath() + File.separator + identifier);
        if (!identifierFile.exists()) {
            identifierFile.mkdir();
        }
        return identifierFile.getPath();
    }

    /**
     * Deletes every file or directory under cache/.downloads/packageName except the one named
     * identifier, contents included; nothing happens for a null context. Missing directories are
     * created first, so on a fresh install the package directory simply ends up empty.
     */
    public static void clearDownloadsExcept(Context context, String packageName, String identifier) {
        if (context != null) {
            //在缓存目录下创建文件夹
            File filesDir = FileCacheDirs.getCacheDir(context);
            File cachDir = new File(filesDir.getPath() + File.separator + ".downloads");
            if (!cachDir.exists()) {
                cachDir.mkdir();
            }
            File packageDir = new File(cachDir.getPath() + File.separator + packageName);
            if (!packageDir.exists()) {
                packageDir.mkdir();
            }
            File[] identifierFiles = packageDir.listFiles();
            for (int i = 0; i < identifierFiles.length; i++) {
                if (!identifierFiles[i].getName().equals(identifier)) {
                    deleteRecursively(identifierFiles[i]);
                }
            }
        }
    }

    /**
     * Children are deleted before their directory because File.delete removes a directory only
     * when it is empty.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                deleteRecursively(subFiles[i]);
            }
            file.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Builds the device identifier once and caches it in Constant.Udid; later calls return the
     * cached value. Being synchronized, concurrent first calls compute and store it one at a time.
     * It joins the telephony device ID (read through Constant.Global_Context), ANDROID_ID, Wi-Fi
     * MAC and Bluetooth address, each empty when unavailable, and ends with a build fingerprint.
     */
    public synchronized static String getDeviceId(Context context) {

        if (!Constant.Udid.equals("")) {
            return Constant.Udid;
        }
        //获得设备的唯一码
        TelephonyManager tm = (TelephonyManager) Constant.Global_Context.getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID = "";
        if (tm != null && tm.getDeviceId() != null) {
            DEVICE_ID = tm.getDeviceId();
        }
        String SERIAL = "";
        if (Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) != null) {
            SERIAL = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String MAC = "";
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            MAC = info.getMacAddress();
        }

        String BT = "";
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {

            BT = bluetoothAdapter.getAddress();

        }

        // "35" followed by 13 digits, each the length of one Build field modulo 10, for 15
        // characters in all; a BRAND of length 7 adds 7, and a MODEL of length 12 adds 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 位
        //使用硬件信息拼凑出来的15位号码
        Constant.Udid = DEVICE_ID + SERIAL + MAC + BT + m_szDevIDShort;
        return Constant.Udid;
    }


    /**
     * Logs, under the given tag, the class name of the top activity of the most recent task; the
     * task list is queried twice, once for the size check and once for the entry.
     */
    public static void logTopActivity(Context context, String tag) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningTasks(1).size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
            String cmpNameTemp = runningTaskInfo.topActivity.getClassName();
            Log.i("ImplementActivity", tag + "_" + cmpNameTemp);
        }
    }

    /**
     * The context must be an Activity, since it is cast to one; both sizes are the default
     * display's size in pixels.
     */
    public static int getScreenWidth(Context context) {
        return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Clears the built-in toolbar title so that only the custom R.id.tv_toolbar text shows the
     * value; the view must contain both ids.
     */
    public static void setupToolbar(View view, String value) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        TextView tibetTextview = (TextView) view.findViewById(R.id.tv_toolbar);
        tibetTextview.setVisibility(View.VISIBLE);
        tibetTextview.setText(value);
    }

    /**
     * On KitKat and later makes both the status bar and the navigation bar translucent; earlier
     * versions are left unchanged.
     */
    public static void setTranslucentStatus(Context context) {
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * From Lollipop on, lays content out under a transparent status bar whose background the
     * window draws; the KitKat branch only ORs the translucent flag into the window's attributes
     * object.
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        // setSystemUiVisibility replaces the earlier value, so on Marshmallow and later the flags
        // become LAYOUT_FULLSCREEN plus LIGHT_STATUS_BAR, and the LAYOUT_STABLE set above no
        // longer applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             *内容延伸到状态栏下，显示黑色字体
             */
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 为activity的顶部添加一个纯色View，以达到欺骗的目的
     *
     * @param color    为0时使用默认的透明色
     */
    public static View addStatusBarView(Activity activity, int color) {
        // The window is made transparent first so that the colored view added below shows in the
        // status bar area.
        setStatusBarTransparent(activity);
        if (color == 0) {
            color = activity.getResources().getColor(R.color.touming);
        }
        View statusBarView = null;
        // Below Lollipop no view is added and null is returned. Setting fitsSystemWindows and
        // clipToPadding on the first child of the content view pads that layout below the status
        // bar, so the added view sits above the content instead of covering it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //创建一个纯色渐变View
            statusBarView = createStatusBarView(activity, color);
            //将创建的渐变View添加到activity的顶部
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
        return statusBarView;
    }

    /**
     * The height comes from the platform dimen "status_bar_height"; the view spans the full width
     * and is filled with the given color.
     */
    private static View createStatusBarView(Activity activity, int color) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * 调整布局 避免覆盖状态栏
     *
     * @param activity 需要设置的activity
     */
    public static void adjustContentForStatusBar(Activity activity) {
        // Applies the same root-layout padding as addStatusBarView, here with a translucent status
        // bar from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Sets the ImageView height so that the image fills the screen width while keeping its aspect
     * ratio. A 720×360 bitmap on a 1080-pixel screen gives 1080*360/720 = 540. Multiplying before
     * dividing keeps integer truncation to the last step. The full bitmap is decoded only to read
     * its size.
     */
    public static void fitImageToScreenWidth(Context context, ImageView imageView, int resourceId) {
        int screenWidth = getScreenWidth(context);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceId);// 获得指定资源id对应的bitmap
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Log.e("====", bmpWidth + " " + bmpHeight + " " + screenWidth);

        int height = (screenWidth * bmpHeight / bmpWidth);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();  //取控件imageView当前的布局参数
        params.height = height;// 控件的高强制设成height
        imageView.setLayoutParams(params);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest value instead of truncating: 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5, where a plain cast would give 4.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Sizes container to a 16:9 band of the screen width. The progress view becomes a square a
     * quarter of that height, and container1 a strip of the same height. On a 1080-pixel screen
     * the band is 1080*1080/1920 = 607, so the progress view is 151×151 and container1 is 151
     * high. progressView and container1 need RelativeLayout parents, because their params are
     * cast.
     */
    public static void resizeProgressLayouts(Context context, RelativeLayout container, CircleProgressView progressView, RelativeLayout container1) {
        //fit layout width
        int screenWidth = getScreenWidth(context);
        int height = screenWidth * 1080 / 1920;

        //container
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height;
        container.setLayoutParams(params);
        //progressView
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        params1.height = height / 4;
        params1.width = height / 4;
        progressView.setLayoutParams(params1);
        //container1
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) container1.getLayoutParams();
        params2.height = height / 4;
        container1.setLayoutParams(params2);
    }

    /**
     * 判断字符串是否为空
     *
     * @param string str
     * @return true:is empty; false:not empty
     */
    public static boolean isEmpty(String string) {
        // An empty pattern matches only zero-length input, so a single space or any other
        // character gives false; whitespace does not count as empty.
        return Pattern.compile("").matcher(string).matches();
    }

    /**
     * split drops trailing empty strings, so "a/b/c.mp4" and "a/b/c.mp4/" both give "c.mp4"; a
     * string without "/" is returned whole.
     */
    public static String getLastPathSegment(String url) {
        String[] array = url.split("/");
        return array[array.length - 1];
    }

    public static String decodeUnicodeEscapes(String str) {
        char aChar;
        int len = str.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len; ) {
            aChar = str.charAt(x++);
            if (aChar == '\\') {
                aChar = str.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    // Each digit shifts the running value left four bits and adds the digit's
                    // value, 10 to 15 for a–f or A–F; the digits 0, 0, 4, 1 give 0, 0, 4, then
                    // 4*16+1 = 65, which is 'A'.
                    for (int i = 0; i < 4; i++) {
                        aChar = str.charAt(x++);
                        Log.e("aChar", String.valueOf(aChar));
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    /**
     * Splits the input with split("") and parses each piece from index 1 as hexadecimal. A piece
     * longer than four characters yields one char from its first four digits, followed by the rest
     * as plain text; a shorter piece becomes one char. When a piece fails to parse, its prefixes
     * are tried from one character shorter down to two characters. The first one that parses is
     * used, with the remainder appended, and a piece with no parsable prefix adds nothing.
     */
    public static String decodeHexUnicode(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        String[] hex = str.split("");
        String result = str;
        // Conversion runs only for empty input, which yields an empty result, or for input that
        // splits into more than one piece; anything else is returned unchanged.
        if (str.length() <= 0 || hex.length != 1) {
            try {
                for (int i = 1; i < hex.length; i++) {
                    try {
                        if (hex[i].length() > 4) {
                            stringBuffer.append((char) Integer.parseInt(hex[i].substring(0, 4), 16));
                            stringBuffer.append(hex[i].substring(4, hex[i].length()));
                        } else {
                            stringBuffer.append((char) Integer.parseInt(hex[i], 16));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        for (int j = hex[i].length() - 1; j > 1; j--) {
                            try {
                                String v = hex[i].substring(0, j);
                                int bb = Integer.parseInt(v, 16);
                                String left = hex[i].substring(j, hex[i].length());
                                stringBuffer.append((char) bb);
                                stringBuffer.append(left);
                                break;
                            } catch (Exception ee) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                result = stringBuffer.toString();
            } catch (Exception e) {
                // If anything outside the per-piece handlers throws, doubled backslashes are
                // collapsed and each piece of the re-split string from index 1 is parsed as hex,
                // with the loop bound taken from the first split.
                e.printStackTrace();
                result = result.replace("\\\\", "\\");
                StringBuffer s2 = new StringBuffer();
                String[] hex2 = result.split("");
                for (int i = 1; i < hex.length; i++) {
                    s2.append((char) Integer.parseInt(hex2[i], 16));
                }
                result = s2.toString();
            }
        }
        return result;

    }

    /**
     * Encodes to UTF-8 and decodes back, so a well-formed string comes back equal. The result is
     * printed to standard output, and "" is returned if an exception occurs.
     */
    public static String toUtf8(String str) {
        String result = "";
        try {
            byte[] bytes = str.getBytes("UTF-8");
            result = new String(bytes, "UTF-8");
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 字符串转换为十六进制.
     */
    public static String stringToHex(String str) {
        // Each char becomes its code in lowercase hex, without padding or separators, so widths
        // vary: "A\n" gives "41" + "a" = "41a".
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            strBuffer.append("" + Integer.toHexString((int) str.charAt(i)));
        }
        return strBuffer.toString();
    }

    /**
     * Works like setupToolbar and also makes the R.id.img_back image visible.
     */
    public static void setupToolbarWithBack(View view, String value, String name) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        TextView tibetTextview = (TextView) view.findViewById(R.id.tv_toolbar);
        tibetTextview.setVisibility(View.VISIBLE);
        tibetTextview.setText(value);
        ImageView backImageView = (ImageView) view.findViewById(R.id.img_back);
        backImageView.setVisibility(View.VISIBLE);
    }

    /**
     * @param webview 添加必要配置
     */
    public static void configureWebView(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_DEFAULT serves cached content while it is still valid and loads from the network
        // otherwise.
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 配置后H5支持 localStorage sessionStorage 。
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //设置数据库缓存路径
        webview.getSettings().setDatabaseEnabled(true);
        // The database and the app cache share one directory under the app's files directory;
        // Constant.Global_Context must be set before this runs.
        String cacheDirPath = Constant.Global_Context.getFilesDir().getAbsolutePath() + CACHE_DIR_NAME;
        Log.i("initWebView.getPath()", "cacheDirPath=" + cacheDirPath);
        webview.getSettings().setDatabasePath(cacheDirPath);
        webview.getSettings().setAppCachePath(cacheDirPath);
        //开启缓存机制
        webview.getSettings().setAppCacheEnabled(true);
    }

    /**
     * 打印系统中几个文件夹的路径。
     */
    public static void logStorageDirectories() {
        // All three directories are read only when external storage is mounted; each one is then
        // printed to standard output.
        File external = null, data = null, root = null;
        // 打印外部存储的目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = Environment.getExternalStorageDirectory();
            data = Environment.getDataDirectory();
            root = Environment.getRootDirectory();
        }
        System.out.println("getExternalStorageDirectory(): "
                + external.toString());
        System.out.println("getDataDirectory(): " + data.toString());
        System.out.println("getRootDirectory(): " + root.toString());
    }

    /**
     * 删除指定目录下文件及目录
     *
     * @param file 要删除的文件或目录
     */
    public static void deleteFile(File file) {
        Log.i("deleteFile", "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {                    // 如果文件存在
            if (file.isFile()) {                // 如果是文件
                file.delete();                    // 删除
            } else if (file.isDirectory()) {    // 如果是目录
                File files[] = file.listFiles();    // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {    // 遍历目录下所有的文件
                    deleteFile(files[i]);            // 把每个文件用这个方法进行迭代
                }
            }
            // A directory's children are removed first, because File.delete leaves a non-empty
            // directory in place; for a plain file, this second delete finds nothing left.
            file.delete();                        // 删除文件夹
        } else {
            Log.e("deleteFile", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Returns its argument unchanged; loadQuestions builds store names through it.
     */
    public static String identity(String libcode) {
        return libcode;
    }

    /**
     * Prefixes each underscore-separated part with "_": "a_b" gives "_a_b" and "abc" gives "_abc".
     * Trailing empty parts are dropped by split, so "a_b_" also gives "_a_b", while "_a" gives
     * "__a" because of its empty first part.
     */
    public static String withLeadingUnderscore(String libcode) {
        String[] arr = libcode.split("_");
        Log.e("daonames", arr[arr.length - 1]);
        String newCode = "";
        for (int i = 0; i < arr.length; i++) {
            newCode = newCode + "_" + arr[i];
        }
        return newCode;
    }

    /**
     * Keeps the non-empty pieces of split(""), one per character, so "abc" gives ["a", "b", "c"]
     * and "" gives an empty list.
     */
    public static List<String> splitToChars(String libcode) {
        List<String> list = new ArrayList<String>();
        String[] arr = libcode.split("");
        for (int i = 0; i < arr.length; i++) {
            if (!arr[i].equals("")) {
                list.add(arr[i]);
            }
        }
        return list;
    }

    //加载目录树
    public static void loadDirectoryTree(Context context, StringCallback callback) {
        // Shows the loading view and requests the top level, passing the category code with a "_"
        // prefix and "0" as the fourth argument. On result code "200" the whole tree is saved in
        // preferences under "maindirectory". If level 0 already has local rows, the tree is
        // reconciled level by level through syncDirectories; otherwise everything is inserted
        // through loadDirectoryLevel. daoList must already be filled by initDaos, because index 0
        // is read directly.
        dataManager = PreferenceStore.getInstance();
        activity = (Activity) context;
        loadingView = new LoadingView(context);
        loadingView.show();
        Response.Listener responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResult((DirectoryResult) response);
            }

            public void handleResult(DirectoryResult directoryResult) {
                if (directoryResult.getResultcode().equals("200") &&
                        directoryResult.getResult() != null) {
                    dataManager.saveObject(activity, "maindirectory", directoryResult.getResult());
                    List<Directory> firstLevelList = directoryResult.getResult().getItems();
                    List<Directory> localFirstList = daoList.get(0).queryAll();
                    if (localFirstList.size() > 0) {
                        Log.e("ccc", "ccc");
                        syncDirectories(0, context, firstLevelList, localFirstList, callback);
                    } else {
                        Log.e("ddd", "ddd");
                        loadDirectoryLevel(0, firstLevelList, callback);
                    }
                } else {
                    // A non-200 code or a missing result hides the loading view and re-enables
                    // clicks, without calling the callback.
                    loadingView.hide();
                    Constant.clickable = true;
                }
            }
        };

        AppManager.getInstance().getDataStore().fetchDirectory(
                "",
                "",
                "_" + NewVideo.categoryCode,
                "0",
                "",
                responseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network failure the loading view is hidden before the shared
                        // listener shows the error.
                        loadingView.hide();
                        volleyErrorListener.onErrorResponse(volleyError);
                    }
                },
                pwdErrorListener
        );
    }

    /**
     * Reconciles one level by identifier. A server entry matched to a local entry is kept, and it
     * is added to the update list when its numeric update_date is larger. A server entry that
     * reaches the end of the local list unmatched is new, and local entries left unmatched are
     * deleted. With server {1,2,3} against local {2,4}, entries 1 and 3 are new, 2 is updated if
     * newer, and 4 is deleted. The children of all server entries then go through the same process
     * at the next level.
     */
    private static void syncDirectories(int level, Context context, List<Directory> list, List<Directory> localList, StringCallback callback) {
        List<Directory> matchedList = new ArrayList<Directory>();
        List<Directory> deleteList = new ArrayList<Directory>();
        List<Directory> newList = new ArrayList<Directory>();
        List<Directory> updateList = new ArrayList<Directory>();
        for (Directory directory : list) {
            int temp = 0;
            for (final Directory localDirectory : localList) {
                // temp counts the local entries checked, so temp == localList.size() marks the
                // last one, and an entry is marked new only after every local entry failed to
                // match. With an empty localList the inner loop never runs and nothing is marked
                // new.
                temp++;
                if (directory.getIdentifier() == localDirectory.getIdentifier()) {
                    matchedList.add(directory);
                    if (Long.parseLong(directory.getUpdate_date()) > Long.parseLong(localDirectory.getUpdate_date())) {
                        updateList.add(directory);
                    }
                    break;
                } else {
                    if (directory.getIdentifier() != localDirectory.getIdentifier()
                            && temp == localList.size()) {
                        newList.add(directory);
                    }
                }
            }
        }
        // Matched entries are removed from localList, the list passed in, so what remains are the
        // deletions; i-- keeps the index on the element that shifted into the removed slot. When
        // nothing matched, deleteList stays empty and no local rows are deleted.
        if (matchedList.size() > 0) {
            for (int i = 0; i < localList.size(); i++) {
                for (int j = 0; j < matchedList.size(); j++) {
                    if (localList.get(i).getIdentifier() == matchedList.get(j).getIdentifier()) {
                        localList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            deleteList.addAll(localList);
        }
        // The DAO receives the delete, update and new lists and calls back once it has applied
        // them.
        daoList.get(level).sync(context, deleteList, updateList, newList, new StringCallback() {
            @Override
            public void onComplete() {
                loadingView.hide();
                // The children of every server entry at this level are gathered as input for the
                // next level; entries with a null or empty items list add nothing.
                List<Directory> nextList = new ArrayList<Directory>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getItems() == null) {
                        continue;
                    } else if (list.get(i).getItems().size() <= 0) {
                        continue;
                    } else {
                        nextList.addAll(list.get(i).getItems());
                    }
                }
                // Level 3 is the deepest of the four tables, so the sync ends there and
                // Constant.isUpdate is reset.
                if (level == 3) {
                    Constant.isUpdate = 0;
                    callback.onComplete();
                } else {
                    // size() >= 0 holds for any list, so this branch runs whenever the next level
                    // has local rows. If the server sent no children, nothing matches there and,
                    // by the rule above, nothing is deleted.
                    if (nextList.size() >= 0 && daoList.get(level + 1).queryAll().size() > 0) {
                        syncDirectories(level + 1, context, nextList, daoList.get(level + 1).queryAll(), callback);
                    } else if (nextList.size() > 0 && daoList.get(level + 1).queryAll().size() == 0) {
                        // A level that is empty locally is filled by plain inserts, which continue
                        // downward on their own.
                        loadDirectoryLevel(level + 1, nextList, callback);
                    } else if (nextList.size() == 0 && daoList.get(level + 1).queryAll().size() == 0) {
                        // When neither the server nor the local table has entries for the next
                        // level, the sync ends.
                        Constant.isUpdate = 0;
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                loadingView.hide();
                // Only the cancel message "用户取消更新" finishes the sync through the callback; any
                // other error only hides the loading view.
                if (msg.equals("用户取消更新")) {
                    Constant.isUpdate = 0;
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Inserts a whole level, then recurses with all the children of its entries, stopping at the
     * first level whose entries have no children. An insert error reaches the callback prefixed
     * with the level number, so level 2 with message "x" reports "2x".
     */
    private static void loadDirectoryLevel(int level, List<Directory> list, StringCallback callback) {
        daoList.get(level).insertAll(list, new StringCallback() {
            @Override
            public void onComplete() {
                loadingView.hide();
                List<Directory> nextList = new ArrayList<Directory>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getItems() == null) {
                        continue;
                    } else if (list.get(i).getItems().size() > 0) {
                        nextList.addAll(list.get(i).getItems());
                    }
                }
                if (nextList.size() > 0) {
                    loadDirectoryLevel(level + 1, nextList, callback);
                } else {
                    Log.e(String.valueOf(level), "all_success");
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String msg) {
                loadingView.hide();
                Log.e(String.valueOf(level), msg);
                callback.onError(level + msg);
            }
        });
    }

    /**
     * Creates the four level tables, named from NewVideo.categoryCode plus "_firstdao" through
     * "_fourthdao"; the order of the add calls fixes the level index used by the sync methods.
     * categoryCode is read at this call, and calling again replaces the list with new objects.
     */
    public static void initDaos(Context context) {
        daoList = new ArrayList<DirectoryDao>();
        firstDao = new DirectoryDao(context, NewVideo.categoryCode + "_firstdao");
        secondDao = new DirectoryDao(context, NewVideo.categoryCode + "_seconddao");
        thirdDao = new DirectoryDao(context, NewVideo.categoryCode + "_thirddao");
        fourthDao = new DirectoryDao(context, NewVideo.categoryCode + "_fourthdao");
        daoList.add(firstDao);
        daoList.add(secondDao);
        daoList.add(thirdDao);
        daoList.add(fourthDao);
    }

    /**
     * Creates the tables lazily with Constant.Global_Context when initDaos has not run; i must be
     * between 0 and 3.
     */
    public static DirectoryDao getDao(int i) {
        if (daoList == null) {
            initDaos(Constant.Global_Context);
        }
        return daoList.get(i);
    }

    /**
     * Types 0, 1 and 2 select the second, third or fourth level table, and any subdirectories of
     * subjectId found there are reported. With no subdirectories, or for types above 2, the local
     * question store named from questionUrl is read, and when it is empty the questions are
     * fetched from the server. onQuestionsLoaded receives 1 for locally stored questions and 2 for
     * fetched ones; saveQuestions skips writing for type 1.
     */
    public static void loadQuestions(Context context, String questionUrl, long subjectId, int type, DirectoryCallback callback) {
        String libcode = "";
        switch (type) {
            case 0:
                libcode = Constant.SECONDDAO;
                break;
            case 1:
                libcode = Constant.THIRDDAO;
                break;
            case 2:
                libcode = Constant.FOURTHDAO;
                break;
        }
        if ((type <= 2)) {
            DirectoryDao directoryDao = new DirectoryDao(context, NewVideo.categoryCode + "_" + libcode);
            directoryDao.queryBySubject(subjectId, new DirectoryListCallback() {
                @Override
                public void onDirectoriesLoaded(List<Directory> directories) {
                    callback.onDirectoriesLoaded(directories);
                }

                @Override
                public void onEmpty() {
                    BankQuestionStore bankQuestionStore = new BankQuestionStore(context, NewVideo.categoryCode + "_" + identity(questionUrl));
                    bankQuestionStore.loadQuestions(new QuestionMapCallback() {
                        @Override
                        public void onQuestionsLoaded(Map<Integer, List<Question>> questionMap) {
                            Log.e("MyUtil", "isData779");
                            callback.onQuestionsLoaded(1, questionMap);
                        }

                        @Override
                        public void onEmpty() {
                            Log.e("MyUtil", "");
                            fetchQuestions(questionUrl, callback);
                        }
                    });
                }
            });
        } else {
            BankQuestionStore bankQuestionStore = new BankQuestionStore(context, NewVideo.categoryCode + "_" + identity(questionUrl));
            bankQuestionStore.loadQuestions(new QuestionMapCallback() {
                @Override
                public void onQuestionsLoaded(Map<Integer, List<Question>> questionMap) {
                    Log.e("questionMap.size", String.valueOf(questionMap.size()));
                    callback.onQuestionsLoaded(1, questionMap);
                }

                @Override
                public void onEmpty() {
                    fetchQuestions(questionUrl, callback);
                }
            });
        }
    }

    private static void fetchQuestions(String questionUrl, DirectoryCallback callback) {
        // Requests the question set at questionUrl and groups the results by type "1" to "5" into
        // a map keyed 1 to 5. Every key is present, possibly with an empty list, and other types
        // are dropped. A non-200 code or a missing result only re-enables clicks and never calls
        // the callback; network and password errors go through the shared listeners.
        Log.e("", questionUrl);
        Response.Listener responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResult((QuestionResult) response);
            }

            public void handleResult(QuestionResult result) {

                if (result.getResultcode().equals("200") &&
                        result.getResult() != null) {
                    Map<Integer, List<Question>> questionMap = new HashMap<Integer, List<Question>>();
                    List<Question> classifyOneList = new ArrayList<>();
                    List<Question> classifyTwoList = new ArrayList<>();
                    List<Question> classifyThreeList = new ArrayList<>();
                    List<Question> classifyFourList = new ArrayList<>();
                    List<Question> classifyFiveList = new ArrayList<>();
                    if (result.getResult().getSubjs() != null) {
                        for (Question question : result.getResult().getSubjs()) {
                            switch (question.getType()) {
                                case "1":
                                    classifyOneList.add(question);
                                    break;
                                case "2":
                                    classifyTwoList.add(question);
                                    break;
                                case "3":
                                    classifyThreeList.add(question);
                                    break;
                                case "4":
                                    classifyFourList.add(question);
                                    break;
                                case "5":
                                    classifyFiveList.add(question);
                                    break;
                            }
                        }
                        questionMap.put(1, classifyOneList);
                        questionMap.put(2, classifyTwoList);
                        questionMap.put(3, classifyThreeList);
                        questionMap.put(4, classifyFourList);
                        questionMap.put(5, classifyFiveList);
                        callback.onQuestionsLoaded(2, questionMap);
                    } else {
                        Constant.clickable = true;
                    }
                } else {
                    Constant.clickable = true;
                }

            }
        };

        AppManager.getInstance().getDataStore().fetchQuestions("", "", questionUrl, "", responseListener, volleyErrorListener, pwdErrorListener);
    }

    /**
     * Writes questions into stores named categoryCode_name. Every question from every map entry
     * goes to BankQuestionStore, and the sub-questions of each type "5" question go to
     * ReadingQuestionStore. The saves run in sequence, with subjects saved only after the
     * questions complete. Type 1 means the questions are already stored locally, so the call
     * completes at once.
     */
    public static void saveQuestions(int type, Context context, Map<Integer, List<Question>> questionMap, String name, StringCallback callback) {
        questionDao = new BankQuestionStore(context, NewVideo.categoryCode + "_" + name);
        subjectDao = new ReadingQuestionStore(context, NewVideo.categoryCode + "_" + name);
        subjectList.clear();
        questionList.clear();
        if (type == 1) {
            callback.onComplete();
        } else {
            for (int key : questionMap.keySet()) {
                // Null map values are skipped; a type "5" question adds its getSubjs list to the
                // reading store's list in addition to being saved itself.
                if (questionMap.get(key) != null) {
                    questionList.addAll(questionMap.get(key));
                    for (Question subject : questionMap.get(key)) {
                        if (subject.getType().equals("5")) {
                            subjectList.addAll(subject.getSubjs());
                        }
                    }
                }
            }
            questionDao.saveQuestions(questionList, new StringCallback() {
                @Override
                public void onComplete() {
                    subjectDao.saveSubjects(subjectList, new StringCallback() {
                        @Override
                        public void onComplete() {
                            callback.onComplete();
                        }

                        @Override
                        public void onError(String s) {
                            callback.onError("" + s);
                        }
                    });
                }

                @Override
                public void onError(String s) {
                    // An empty error message from the question save counts as success: the
                    // callback completes, and the subject save is then skipped.
                    if (s.equals("")) {
                        callback.onComplete();
                    } else {
                        callback.onError("" + s);
                    }
                }
            });
        }
    }

    // 获取URL串中参数部分(?后部分)
    private static String getQueryString(String url) {
        // Returns the text after the first "?", so "p?x=1&y" gives "x=1&y"; anything after a
        // second "?" is dropped.
        String str = url.trim();
        String[] arr = str.split("[?]");
        return str.length() > 1 ? arr[1] : null;
    }

    // 解析路径串获取参数,存入到Map类型中
    public static Map<String, String> parseQueryParams(String url) {
        // Splits the query into key=value pairs, so "x=1&y" gives {x=1, y=""}. Only the first two
        // parts of a pair count, so "a=b=c" maps a to b. A later duplicate key overwrites an
        // earlier one, empty pieces are skipped, and any exception yields an empty map.
        try {
            Map<String, String> pram = new HashMap<String, String>();
            String str = getQueryString(url);
            if (str != null) {
                String[] arrsplit = str.split("[&]");
                for (int i = 0; i < arrsplit.length; i++) {
                    Log.e("arrsplit", arrsplit[i]);
                }
                for (String strspli : arrsplit) {
                    String[] arrStrspli = strspli.split("[=]");
                    // 这里只是解析,不做编码转换.
                    if (arrStrspli.length > 1) {
                        Log.e(arrStrspli[0], arrStrspli[1]);
                        pram.put(arrStrspli[0], arrStrspli[1]);
                    } else {
                        if (!arrStrspli[0].equals("")) {
                            pram.put(arrStrspli[0], "");
                        }
                    }
                }
            }
            return pram;
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<String, String>();
        }
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex digits. Both checked
     * exceptions are wrapped in RuntimeException, since every Java platform must support MD5 and
     * UTF-8.
     */
    public static String md5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // b & 0xFF turns the signed byte into 0 to 255, and values below 16 get a leading zero
            // so every byte takes two digits: 0x0A becomes "0a" rather than "a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    /**
     * Hashes 23 + 2 × timeStamp followed by the nonce, so timeStamp 100 and nonce "ab" give
     * md5("223ab"); the arithmetic is done in long.
     */
    public static String buildSignature(long timeStamp, String nonce) {
        long result1 = 23 + 2 * timeStamp;
        return md5(String.valueOf(result1) + nonce);
    }

    /**
     * Stops the service class when serviceName matches the full class name of one of the at most
     * 30 running services that ActivityManager reports; stopService is called once per matching
     * entry.
     */
    public static void stopServiceIfRunning(Context context, Class service, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService =
                (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                context.stopService(new Intent(context, service));
            }
        }
    }

    /**
     * Returns the IPv4 address of a connected network, or "" when none is found. Networks are
     * scanned in order, and each connected one overwrites hostIp, so the last one wins. For Wi-Fi
     * the address comes from WifiInfo, and Wi-Fi is switched on if it is disabled. For mobile data
     * the network interfaces are enumerated.
     */
    public static String getHostIp(Context context) {
        String hostIp = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            if (netInfos != null) {
                for (NetworkInfo networkInfo : netInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            if (!wifiManager.isWifiEnabled()) {
                                wifiManager.setWifiEnabled(true);
                            }
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            hostIp = intToIp(wifiInfo.getIpAddress());
                            Log.e("wifiIp", hostIp);
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            try {
                                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                                    NetworkInterface intf = en.nextElement();
                                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                        InetAddress inetAddress = enumIpAddr.nextElement();
                                        if (!(inetAddress instanceof Inet6Address) && !"".equals(inetAddress.getHostAddress())) {
                                            hostIp = inetAddress.getHostAddress();
                                            Log.e("mobilephone", hostIp);
                                            // break leaves only the address loop, so the first
                                            // non-IPv6 address of each interface is taken, and
                                            // each later interface overwrites hostIp.
                                            break;
                                        }
                                    }
                                }
                            } catch (SocketException ex) {
                                Log.i("", "SocketException");
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        Log.e("hostIp", hostIp);
        return hostIp;

    }

    /**
     * The lowest byte becomes the first octet and the highest the last, so 0x0100A8C0 gives
     * 192.168.0.1.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns the free bytes on external storage as available blocks times block size; both values
     * are widened to long before multiplying, so totals above 2 GB do not overflow.
     */
    public static long getAvailableSize() {
        File dataFile = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(dataFile.getPath());
        long blockSizeLong = statFs.getBlockSize();
        long availableBlocksLong = statFs.getAvailableBlocks();
        return availableBlocksLong * blockSizeLong;
    }

    /**
     * 总容量
     */
    public static long getTotalSize() {
        // Returns the total bytes of external storage when it is mounted, and 0 otherwise, since
        // blockSizeLong is still 0 then; the multiplication is done in long.
        String sdcard = Environment.getExternalStorageState();
        long blockSizeLong = 0;
        if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            blockSizeLong = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            return blockCount * blockSizeLong;
        }
        return blockSizeLong;
    }

    /**
     * Returns the platform status bar height in pixels, or -1 when the system dimen is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sets the view to the screen width and the given height in pixels; the context must be an
     * Activity, because getScreenWidth casts it.
     */
    public static void setViewSize(Context context, View view, int height) {
        ViewGroup.LayoutParams viewParam = view.getLayoutParams();
        viewParam.width = CommonUtil.getScreenWidth(context);
        viewParam.height = height;
        view.setLayoutParams(viewParam);
    }
}
