/*
 * Holds app-wide values as public static fields. Some are fixed: keys, request codes, response
 * code strings and names. Others are mutable shared state: counters, flags, the current context, a
 * URL map, a video directory list and two ordered download maps. Any class reads and writes the
 * mutable fields directly, and nothing here synchronizes them. JsonObjectPostRequest does lock
 * Constant.class when it checks and clears isStart.
 */
package com.evvizo.newtiku.constant;

import android.content.Context;

import com.evvizo.newtiku.model.Download;
import com.evvizo.newtiku.model.VideoDirec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Constant implements Serializable {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static  String TYPE;
    //支付宝app 签名 key
    public static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";
    public static int payTage = 0;
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static String code;
    public static String method;
    public static String date;
    public static String safe;
    /**
     * Udid, TOKENS, USERNAME and contens start as empty strings, not null, so string methods
     * called on them before assignment do not throw.
     */
    public static String Udid = "";
    public static int indexs = 0;
    public static int isOpend = 0;
    public static int isUpdate = -1;
    public static int mVersionCode = -1;
    public static int mLatestVersion = -1;
    public static String TOKENS = "";
    //SDK 支付
    public static final int SDK_PAY_FLAG = 1;
    public static final int CALL_PHONE = 14;
    public static final int MY_CAREMA = 11;
    public static final int MY_PHOTO = 12;
    public static final int MY_BOOT = 13;
    public static final int MY_READ = 15;
    public static final int MY_READ_PHONE_STATE = 100;
    public static final int READ_EXTERNAL_STORAGE = 101;
    public static Context Global_Context;
    public static String USERNAME = "";
    /**
     * This is a boxed Boolean, so if null is ever assigned, an if test on it throws
     * NullPointerException when it is unboxed.
     */
    public static Boolean clickable = true;
    public static String contens = "";
    public static Map<String,String> newUrls = new HashMap<>() ;
    public static int PAGES;
    public static int count = -1;
    public static List<VideoDirec> videoDirecs = new ArrayList<>();

    /**
     * LinkedHashMap keeps insertion order, so iterating downloads or downloaded yields entries in
     * the order they were put. newUrls, a HashMap, has no such order.
     */
    public static Map<String,Download> downloads = new LinkedHashMap<>() ;
    public static Map<String,Download> downloaded = new LinkedHashMap<>() ;

    public static final String VIDEOLISTINFO = "videolistinfo";
    public static final String COLLECT = "collect";
    public static final String LIVE = "live";
    public static final String HOMEPAGE = "homepage";
    public static final String VIDEO = "video";
    public static final String ERRORSUBJ = "errorsubj";

    public static final String SECONDDAO = "seconddao";
    public static final String THIRDDAO = "thirddao";
    public static final String FIRSTDAO = "firstdao";
    public static final String FOURTHDAO = "fourthdao";

    /**
     * These codes are strings, so compare them with equals rather than ==.
     */
    public static final String TOKENE_RROR = "909";
    public static final String TOKEN_OUTDATA = "910";
    public static final String SUCCESS_REQUEST = "200";
    public static final String LACK_ERROR = "301";
    public static final String UPDATA_USER_ERROR = "454";

    public static final String FILENAME_PICTURE ="fhPictures";

    public static Boolean isFromHtml = false ;

    public static int port = -1 ;


    /**
     * When true, the next response parsed by JsonObjectPostRequest is written through LogWriter
     * and the flag is reset to false. As a result, one body is written per time it is set.
     */
    public static boolean isStart = false;
}
