/*
 * Builds the app's HTTP POST calls and queues them. Each method puts its form fields in a string
 * map and wraps the map in a JsonPostRequest, or a MultipartRequest for the profile upload,
 * together with the model class the reply should parse into. The request then goes onto NewVideo's
 * shared request queue. Some fields come from shared static state that is read at call time: the
 * token in Constant.TOKENS, the device id from CommonUtil using Constant.Global_Context, and
 * NewVideo.categoryCode in URLs. Replies arrive later on the listener, and replies that don't fit
 * the model class can reach the ResponseCallback as an ErrorResult.
 */
package com.evvizo.newtiku.network;

import android.util.Log;

import com.android.volley.Response;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.CheckUpdate;
import com.evvizo.newtiku.model.ClassResponse;
import com.evvizo.newtiku.model.ErrorContent;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.HomePageResult;
import com.evvizo.newtiku.model.IpResponse;
import com.evvizo.newtiku.model.LiveListResponse;
import com.evvizo.newtiku.model.LoginResult;
import com.evvizo.newtiku.model.QuestionResult;
import com.evvizo.newtiku.model.Result;
import com.evvizo.newtiku.model.SmsResult;
import com.evvizo.newtiku.model.SubjResult;
import com.evvizo.newtiku.model.VedioResult;
import com.evvizo.newtiku.model.VideoFirst;
import com.evvizo.newtiku.model.VideoListResponse;
import com.evvizo.newtiku.tiku.model.DirectoryResult;
import com.evvizo.newtiku.until.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state, only static final fields, so each call builds a fresh map and request and
 * one instance can serve any number of calls.
 */
public class ApiClient {

    /**
     * The video_list.php paths differ only in their a= query value: 1, 3 and 4 here and 2 in
     * CLASS_LIST_PATH. They already carry a query string, and each request's own fields travel in
     * the form body, not in the URL.
     */
    private static final String VIDEO_FIRST_PATH = "video/video_list.php?a=1";
    private static final String VIDEO_LIST_PAGED_PATH = "video/video_list.php?a=4";
    private static final String VIDEO_LIST_LINK_PATH = "video/video_list.php?a=3";
    private static final String LIVE_LIST_PATH = "video/live_list.php?a=2";
    private static final String SELECT_IP_PATH = "app/android/php/selectip.php";
    private static final String CON_ERROR_PATH = "app/android/conerror.php";
    private static final String WXPAY_PATH = "video/wxpay.php";
    private static final String ALIPAY_PATH = "video/alipay.php";
    private static final String BUILD_ORDER_PATH = "video/build_order.php";

    private static final String FIND_MY_ORDER_PATH = "video/find_myorder.php";
    /**
     * Ends with "a=", so a value has to be joined after it to complete the query.
     */
    private static final String FIND_MY_CLASS_PATH = "video/find_myclass.php?a=";
    private static final String DEL_MY_ORDER_PATH = "video/del_myorder.php";

    private static final String TOKEN_PATH = "video/token.php";
    private static final String HISTORY_PATH = "video/history.php";
    /**
     * Ends with '/', so the relative paths below start without one. The JVM property
     * newtiku.base_url points the app at another server (the stand-in server on this machine).
     */
    public static final String BASE_URL = System.getProperty("newtiku.base_url", "https://api.studyhub.example/");
    /**
     * Ends with "app=". Requests append NewVideo.categoryCode and then a dot-prefixed path,
     * giving ".../app=<process name>.zy_subj".
     */
    public static final String TECH_BASE_URL = System.getProperty("newtiku.tech_base_url", "https://services.studyhub.example/app=");
    public static final String APP_CODE = "zyys";

    /**
     * These are full URLs used as they stand; none of them is joined to BASE_URL or TECH_BASE_URL.
     */
    public static final String NEWS_LIST_URL = "https://www.studyhub.example/app_news/list.php?fid=41";

    public static final String FORUM_URL = "https://www.studyhub.example/app_bbs/sc/forum.php";

    public static final String ABOUT_URL = System.getProperty("newtiku.about_url", "https://www.studyhub.example/app_news/about.htm");

    public static final String DOWNLOAD_COUNT_URL = "https://services.studyhub.example/web=download_count";

    /**
     * Paths without a leading dot are joined straight onto BASE_URL, for example BASE_URL +
     * LOGIN_PATH gives the base followed by sp_login.php.
     */
    private static final String LOGIN_PATH = "sp_login.php";
    /**
     * Dot-prefixed paths are joined after NewVideo.categoryCode, not straight onto a base URL.
     */
    private static final String USER_INFO_PATH = ".user_info";
    private static final String SUBJ_PATH = ".zy_subj";
    private static final String CHANGE_PWD_PATH = "change_pwd.php";
    private static final String STATISTICS_PATH = ".statistics";
    private static final String REGISTER_PATH = "sp_register.php";
    private static final String SMS_PATH = "sms.php";
    private static final String UPDATE_SUBJ_PATH = ".update_subj";
    /**
     * Despite the _PATH suffix this is a complete URL that checkUpdate uses as is. The
     * newtiku.update_url JVM property replaces it.
     */
    private static final String NEWTIKU_PATH = System.getProperty("newtiku.update_url", "https://api.studyhub.example/app/android/php/newtiku.php");
    private static final String VIDEO_PATH = ".video";
    private static final String APPNEWS_PATH = ".appnews";
    private static final String SEND_TWEET_PATH = ".send_tweet";
    private static final String SUBJ_CATEGORY_PATH = "sp_subjectCategory.php";
    private static final String CLASS_LIST_PATH = "video/video_list.php?a=2";
    private static final String VIDEO_DETAIL_PATH = "qcloudapi/getvideo.php";
    private static final String REGISTER_INVITE_PATH = ".register_invite_code";
    private static final String VERIFY_EQUIPMENT_PATH = ".verifyequipment";
    private static final String STUDENT_HOMEPAGE_PATH = "sp_studentHomepage.php";
    private static final String HOMEPAGE_PATH = "video/Homepage.php";


    /**
     * Posts username, password and device id as form fields to BASE_URL + sp_login.php and has the
     * reply parsed into LoginResult. Nothing here checks for empty credentials.
     */
    public void login(String username, String password,
                      final Response.Listener<LoginResult> listener,
                      Response.ErrorListener errorlistener,
                      final ResponseUtils.ResponseCallback result) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        // getDeviceId is asked again on each call, using the context held in
        // Constant.Global_Context.
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        Log.e("ip", "username: " + username + " udid: " + CommonUtil.getDeviceId(Constant.Global_Context));

        JsonPostRequest<LoginResult> request =
                new JsonPostRequest<LoginResult>(BASE_URL + LOGIN_PATH,
                        LoginResult.class,
                        listener, errorlistener, result, params);

        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts to the category-specific .zy_subj endpoint. The set of fields sent depends on
     * selecttype, and the reply is parsed into DirectoryResult.
     */
    public void fetchDirectory(String method, String selecttype, String abbreviate, String subjtype, String id,
                               final Response.Listener<DirectoryResult> listener,
                               Response.ErrorListener errorlistener,
                               final ResponseUtils.ResponseCallback result) {

        Map<String, String> params = new HashMap<String, String>();
        Log.e("token", Constant.TOKENS);
        params.put("method", method);
        params.put("selecttype", selecttype);
        // selecttype must be non-null. "j" adds only id. "f" or "d" adds abbreviate, plus subjtype
        // unless it is empty, so subjtype must then be non-null. Any other value, such as "x",
        // sends just method and selecttype.
        if (selecttype.equals("j"))
            params.put("id", id);
        else if (selecttype.equals("f") || selecttype.equals("d")) {
            params.put("abbreviate", abbreviate);
            if (!subjtype.equals(""))
                params.put("subjtype", subjtype);
        }

        JsonPostRequest<DirectoryResult> request =
                new JsonPostRequest<DirectoryResult>(TECH_BASE_URL + NewVideo.categoryCode + SUBJ_PATH,
                        DirectoryResult.class,
                        listener, errorlistener, result, params);

        NewVideo.getInstance().addToRequestQueue(request);

    }

    /**
     * Posts to the same .zy_subj endpoint as fetchDirectory, but always includes the token and
     * abbreviate and forces subjtype to "6". The reply is parsed into QuestionResult.
     */
    public void fetchQuestions(String method, String selecttype, String abbreviate, String id,
                               final Response.Listener<QuestionResult> listener,
                               Response.ErrorListener errorlistener,
                               final ResponseUtils.ResponseCallback result) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Constant.TOKENS);
        Log.e("token", Constant.TOKENS);
        params.put("method", method);
        params.put("selecttype", selecttype);
        params.put("abbreviate", abbreviate);
        // id must be non-null. An empty id is left out of the map rather than sent as an empty
        // field.
        if (!id.equals(""))
            params.put("id", id);
        params.put("subjtype", "6");
        System.out.println("token:" + Constant.TOKENS + "\n" + "method:" + method + "\n" + "selecttype:" + selecttype + "\n" + "abbreviate:" + abbreviate + "\n");

        JsonPostRequest<QuestionResult> request =
                new JsonPostRequest<QuestionResult>(TECH_BASE_URL + NewVideo.categoryCode + SUBJ_PATH,
                        QuestionResult.class,
                        listener, errorlistener, result, params);

        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * avatarPath, headername, age and sex must be non-null, and empty ones are left out. name is always
     * sent, and mood is fixed at "123".
     */
    public void updateUserInfo(String avatarPath, String headername, String name, String age, String sex,
                               final Response.Listener<Result> listener,
                               Response.ErrorListener errorlistener,
                               final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        if (!headername.equals(""))
            params.put("headername", headername);
        params.put("name", name);
        if (!age.equals(""))
            params.put("age", age);
        if (!sex.equals(""))
            params.put("sex", sex);
        params.put("mood", "123");
        // The token travels as one more text part beside the profile fields, not as a header.
        params.put("token", Constant.TOKENS);
        Map<String, String> fileParams = new HashMap<String, String>();
        // avatarPath is a local file path. MultipartRequest reads it as the "inputfile" part when the
        // body is built.
        if (!avatarPath.equals("")) {
            Log.i("fileurl", avatarPath);
            fileParams.put("inputfile", avatarPath);
        }
        // Multipart is used so the optional avatar file can go in the same request. With no
        // avatar, fileParams is empty but still passed, because MultipartRequest loops over it
        // when building the body.
        MultipartRequest<Result> request = new MultipartRequest<Result>(TECH_BASE_URL + NewVideo.categoryCode + USER_INFO_PATH,
                Result.class, listener, errorlistener, result, params, fileParams);

        NewVideo.getInstance().addToRequestQueue(request);
    }

    public void register(String username, String password, String yzm, String ip, String inviteCode,
                         final Response.Listener<Result> listener,
                         Response.ErrorListener errorlistener,
                         final ResponseUtils.ResponseCallback result) {
        // All six fields are sent even when empty. The device id is looked up here, while ip and
        // inviteCode come from the caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        params.put("ip", ip);
        params.put("inviteCode", inviteCode);
        params.put("yzm", yzm);
        Log.e("register", "username:" + username + "udid:" + CommonUtil.getDeviceId(Constant.Global_Context) + "yzm:" + yzm);
        JsonPostRequest<Result> request = new JsonPostRequest<Result>(BASE_URL + REGISTER_PATH,
                Result.class, listener, errorlistener, result, params);

        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * 请求短信验证码
     */
    public void requestSmsCode(String username,
                               final Response.Listener<SmsResult> listener,
                               Response.ErrorListener errorlistener,
                               final ResponseUtils.ResponseCallback result) {
        // Sends only the username and device id to BASE_URL + sms.php; the reply is parsed into
        // SmsResult.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        JsonPostRequest<SmsResult> request = new JsonPostRequest<SmsResult>(BASE_URL + SMS_PATH,
                SmsResult.class, listener, errorlistener, result, params);

        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * 更改密码
     */
    public void changePassword(String username, String password, String yzm,
                               final Response.Listener<Result> listener,
                               Response.ErrorListener errorlistener,
                               final ResponseUtils.ResponseCallback result) {
        // Unlike register, no device id or token is added. The three fields are posted exactly as
        // given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("yzm", yzm);
        JsonPostRequest<Result> request = new JsonPostRequest<Result>(BASE_URL + CHANGE_PWD_PATH,
                Result.class, listener, errorlistener, result, params);

        NewVideo.getInstance().addToRequestQueue(request);
    }

    public void checkUpdate(int versionCode,
                            Response.Listener<CheckUpdate> listener,
                            Response.ErrorListener errorListener,
                            final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        // The version is sent as its decimal string, so 57 becomes "57".
        params.put("versioncode", String.valueOf(versionCode));
        // Uses NEWTIKU_PATH alone as the URL, with no base prefix.
        JsonPostRequest<CheckUpdate> request = new JsonPostRequest<CheckUpdate>(NEWTIKU_PATH,
                CheckUpdate.class, listener, errorListener, result, params);
        // timeout in seconds
        request.setTimeout(10);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * updateSubject, updateFirstSubject and updateEmptySubject all post the same five fields
     * (token, id, identifier, update_date, last) to the category's .update_subj endpoint and parse
     * the reply into SubjResult. The three differ only in one extra field.
     */
    public void updateSubject(String id, String identifier, String update_date, String last,
                              final Response.Listener<SubjResult> listener,
                              Response.ErrorListener errorlistener,
                              final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Constant.TOKENS);
        params.put("id", id);
        params.put("identifier", identifier);
        params.put("update_date", update_date);
        params.put("last", last);
        JsonPostRequest<SubjResult> request = new JsonPostRequest<SubjResult>(TECH_BASE_URL
                + NewVideo.categoryCode + UPDATE_SUBJ_PATH, SubjResult.class, listener, errorlistener,
                result, params);
        // A 1 second timeout with no retries. A slow reply ends in the error listener after 1000
        // ms.
        request.setTimeout(1);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    public void updateFirstSubject(String subjtype, String id, String identifier, String update_date, String last,
                                   final Response.Listener<SubjResult> listener,
                                   Response.ErrorListener errorlistener,
                                   final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        // The caller's subjtype is sent under the key "first", which is what separates this call
        // from updateSubject.
        params.put("first", subjtype);
        params.put("token", Constant.TOKENS);
        params.put("id", id);
        params.put("identifier", identifier);
        params.put("update_date", update_date);
        params.put("last", last);
        JsonPostRequest<SubjResult> request = new JsonPostRequest<SubjResult>(TECH_BASE_URL
                + NewVideo.categoryCode + UPDATE_SUBJ_PATH, SubjResult.class, listener, errorlistener,
                result, params);
        request.setTimeout(1);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    public void updateEmptySubject(String emptytypes, String id, String identifier, String update_date, String last,
                                   final Response.Listener<SubjResult> listener,
                                   Response.ErrorListener errorlistener,
                                   final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Constant.TOKENS);
        params.put("id", id);
        params.put("identifier", identifier);
        params.put("update_date", update_date);
        params.put("last", last);
        // Adds "emptytypes" to the same five fields, which separates this call from updateSubject.
        params.put("emptytypes", emptytypes);
        JsonPostRequest<SubjResult> request = new JsonPostRequest<SubjResult>(TECH_BASE_URL
                + NewVideo.categoryCode + UPDATE_SUBJ_PATH, SubjResult.class, listener, errorlistener,
                result, params);
        request.setTimeout(1);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts username, device id and groupid to the a=1 video list path and parses the reply into
     * VideoFirst.
     */
    public void fetchVideoFirst(String username, String groupid,
                                final Response.Listener<VideoFirst> listener,
                                Response.ErrorListener errorlistener, final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        params.put("groupid", groupid);
        JsonPostRequest<VideoFirst> request = new JsonPostRequest<VideoFirst>(BASE_URL + VIDEO_FIRST_PATH,
                VideoFirst.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts to the a=2 video list path with the device id and username, and parses the reply into
     * ClassResponse.
     */
    public void fetchClassList(String username, String categoryId,
                               final Response.Listener<ClassResponse> listener,
                               Response.ErrorListener errorlistener, final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        if (Constant.Udid == null)
            CommonUtil.getDeviceId(Constant.Global_Context);
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        params.put("username", username);
        // categoryId is sent under the key "id".
        params.put("id", categoryId);

        JsonPostRequest<ClassResponse> request = new JsonPostRequest<ClassResponse>(BASE_URL + CLASS_LIST_PATH,
                ClassResponse.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * Only the video id is sent, to BASE_URL + qcloudapi/getvideo.php; the reply is parsed into
     * VedioResult.
     */
    public void fetchVideoDetail(String videoid,
                                 final Response.Listener<VedioResult> listener, Response.ErrorListener errorlistener,
                                 final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        Log.e("videoid", String.valueOf(videoid));
        params.put("videoid", videoid);
        JsonPostRequest<VedioResult> request = new JsonPostRequest<VedioResult>(BASE_URL + VIDEO_DETAIL_PATH,
                VedioResult.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    public void fetchHomePage(String groupId,
                              final Response.Listener<HomePageResult> listener, Response.ErrorListener errorlistener,
                              final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupid", groupId);
        Log.e("111", groupId);
        JsonPostRequest<HomePageResult> request = new JsonPostRequest<HomePageResult>(BASE_URL + HOMEPAGE_PATH,
                HomePageResult.class, listener, errorlistener, result, params);
        // Allows 15000 ms with no retry, longer than the 10 s that a JsonPostRequest gets when
        // setTimeout(0) is called.
        request.setTimeout(15);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * Pages through a video list named by linkurl. page and pageSize are passed as strings exactly
     * as given, for example "2" and "10", to the a=3 path.
     */
    public void fetchVideoList(String username, String linkurl, String page, String pageSize,
                               final Response.Listener<VideoListResponse> listener,
                               Response.ErrorListener errorlistener, final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        params.put("linkurl", linkurl);
        params.put("page", page);
        params.put("pageSize", pageSize);
        JsonPostRequest<VideoListResponse> request = new JsonPostRequest<VideoListResponse>(BASE_URL + VIDEO_LIST_LINK_PATH,
                VideoListResponse.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    public void fetchLiveList(String groupid, String username, String udid, String page,
                              final Response.Listener<LiveListResponse> listener, Response.ErrorListener errorlistener,
                              final ResponseUtils.ResponseCallback result) {
        // The caller supplies udid, and pageSize is fixed at 7.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("udid", udid);
        params.put("groupid", groupid);
        params.put("page", page);
        params.put("pageSize", "7");
        // The live list is requested from the a=4 video list path and parsed into
        // LiveListResponse.
        JsonPostRequest<LiveListResponse> request = new JsonPostRequest<LiveListResponse>(BASE_URL + VIDEO_LIST_PAGED_PATH,
                LiveListResponse.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取ip
     */

    public void fetchIpInfo(final Response.Listener<IpResponse> listener, Response.ErrorListener errorlistener,
                            final ResponseUtils.ResponseCallback result) {
        // The params map is null, so JsonPostRequest.getBody returns null and the POST goes out
        // with no body at all.
        JsonPostRequest<IpResponse> request = new JsonPostRequest<IpResponse>(BASE_URL + SELECT_IP_PATH,
                IpResponse.class, listener, errorlistener, result, null);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * 上报错误
     */
    public void reportError(String username, String errors, final Response.Listener<ErrorContent> listener, Response.ErrorListener errorlistener,
                            final ResponseUtils.ResponseCallback result) {
        // Posts the username and the caller's error text under "errors" to BASE_URL +
        // app/android/conerror.php, and parses the reply into ErrorContent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("errors", errors);
        JsonPostRequest<ErrorContent> request = new JsonPostRequest<ErrorContent>(BASE_URL + CON_ERROR_PATH,
                ErrorContent.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts username and device id to BASE_URL + video/token.php. The reply is parsed into
     * ErrorResult, the same class used for failed replies elsewhere.
     */
    public void fetchToken(String username, final Response.Listener<ErrorResult> listener, Response.ErrorListener errorlistener, final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        JsonPostRequest<ErrorResult> request = new JsonPostRequest<ErrorResult>(BASE_URL + TOKEN_PATH,
                ErrorResult.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }

    public void fetchHistory(String username, String aid, final Response.Listener<Object> listener, Response.ErrorListener errorlistener, final ResponseUtils.ResponseCallback result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("udid", CommonUtil.getDeviceId(Constant.Global_Context));
        params.put("aid", aid);
        // With Object.class as the target, Gson builds its generic structure (maps, lists,
        // strings, numbers), so the listener receives untyped data.
        JsonPostRequest<Object> request = new JsonPostRequest<Object>(BASE_URL + HISTORY_PATH,
                Object.class, listener, errorlistener, result, params);
        NewVideo.getInstance().addToRequestQueue(request);
    }
}
