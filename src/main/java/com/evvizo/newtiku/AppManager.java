/*
 * Keeps process-wide handles to the application context, a preference store, an API client and a
 * WeChat API object, all reached through one shared instance. Until init runs, the shared instance
 * comes from the no-argument constructor, so its getters return null. getLoginCredentials reads
 * the saved login flag and, when that flag marks a logged-in user, turns the stored user object
 * into a username and token pair.
 */
package com.evvizo.newtiku;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.network.ApiClient;
import com.evvizo.newtiku.until.PreferenceStore;

public class AppManager {

	private static AppManager instance = new AppManager();
	private PreferenceStore storage;
	private ApiClient dataStore;
	private Context context;
	private IWXAPI wxApi;
	
	public static AppManager getInstance() {
		return instance;
	}
	
	private AppManager() {}
	
	private AppManager(Context context) {
		this.context = context;
		instance = this;
		storage = PreferenceStore.getInstance();
		PreferenceStore.init(context);
		dataStore = new ApiClient();
	}
	
	public static void init(Context context) {
		instance = new AppManager(context);
	}
	
	public PreferenceStore getStorage() {
		return storage;
	}
	
	public ApiClient getDataStore() {
		return dataStore;
	}
	
	public Context getContext() {
		return context;
	}
	
	public IWXAPI createWxApi(Context context) {
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		return wxApi;
	}

	/**
	 * Returns a two-element array of username then token, or a zero-length array when the login_id
	 * entry is anything other than "1".
	 */
	public String[] getLoginCredentials() {
		String[] credentials = {};

		if (getStorage().getString("login_id").equals("1")) {
			UserInfo userInfo = (UserInfo) getStorage().readObject(getContext(), "userinfos");
			Log.e("userinfo", userInfo.toString());
			credentials = new String[] {
					userInfo.getUsername(),
					userInfo.getToken()
			};
		}

		return credentials;
	}
}
