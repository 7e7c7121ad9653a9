/*
 * Shows the class list for one VideoInfo passed in through the arguments, and uses that
 * VideoInfo's name as the title. Once initListeners has loaded the stored user, it asks the data
 * store for the class list by username and video id. A response with resultCode 200 fills the
 * ListView through a ClassListAdapter. Error callbacks post messages to a handler that takes no
 * action on them, so transport errors show only the toast from errorListener.
 */
package com.evvizo.newtiku.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.adapter.ClassListAdapter;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.model.ClassResponse;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;

public class VideoClassFragment extends NewBaseFragment {

    private ListView listView;
    private ClassListAdapter adapter;
    private PreferenceStore settings;
    private UserInfo userInfo;
    private VideoInfo videoInfo;
    private String cachedName;
    /**
     * putSerializable stores the VideoInfo itself in the arguments. onCreate reads it back under
     * the same key.
     */
    public static VideoClassFragment newInstance(VideoInfo videoListInfo) {
        Bundle args = new Bundle();
        args.putSerializable("videolistinfo",videoListInfo);
        VideoClassFragment fragment = new VideoClassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before getTitleText, which dereferences videoInfo.
        videoInfo = (VideoInfo) getArguments().getSerializable("videolistinfo");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String getTitleText() {
        // The title comes from the VideoInfo passed to newInstance.
        return videoInfo.getName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_videoclass;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        settings = PreferenceStore.getInstance();
        // Reads the same "userinfos" object that SplashFragment saves after a successful login;
        // its username is sent with the request.
        userInfo = (UserInfo) settings.readObject(getActivity(),"userinfos");
        // The request starts here, after settings and userInfo are assigned, because
        // requestVideoClasses reads userInfo.
        requestVideoClasses();
    }

    @Override
    protected void initData() {

    }



    /**
     * Receives message 1 from errorCallback and message 2 from errorListener; neither leads to any
     * UI change.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    break;

                default:break;
            }
        }

    };

    /**
     * Stays empty until a server error arrives. errorListener toasts only while it is still empty.
     */
    private String errorMessage = "";
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult response) {
            errorMessage = response.getResult();
            messageHandler.sendEmptyMessage(1);
        }

    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Shows the generic HTTP error only when no server-reported error came first and the
            // fragment is still attached.
            if (getActivity() != null && isAdded() && errorMessage.equals("")) {
                ToastUtil.showToast(getActivity(),getActivity().getString(R.string.http_error));
                Log.e("volley", volleyError.toString());
                messageHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * The request carries the stored username and the id of the VideoInfo from the arguments.
     */
    private void requestVideoClasses(){
        Response.Listener<ClassResponse> responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((ClassResponse)response);
            }
            public void handleResponse(ClassResponse classResponse){
                // Only code 200 sets an adapter; any other code leaves the list as it was.
                if(classResponse.getResultCode() == 200){
                    // Each successful response builds a new adapter instead of updating the old
                    // one.
                    adapter = new ClassListAdapter(getActivity(),classResponse.getResult());
                    listView.setAdapter(adapter);

                }
            }
        };

        AppManager.getInstance().getDataStore().fetchClassList(
                userInfo.getUsername(),videoInfo.getId(),responseListener,errorListener,errorCallback);
    }

}
