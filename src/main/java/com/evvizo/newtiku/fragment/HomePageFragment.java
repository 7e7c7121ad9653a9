/*
 * Builds the home screen from one home-page request: a banner carousel, a horizontal row of live
 * items in a grid, and a video list. onCreateView inflates the layout and wires the views in
 * initViews. It then reads the saved user info and requests the page with that user's group id. A
 * successful reply replaces the list videos, the shared banners list and the live row. Each reply,
 * or a network error while attached, posts message 2 to the handler, which stops the
 * pull-to-refresh spinner, and pulling to refresh repeats the same request.
 */
package com.evvizo.newtiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.adapter.LiveVideoAdapter;
import com.evvizo.newtiku.adapter.VideoListAdapter;
import com.evvizo.newtiku.activity.ZiXunInforActivity;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.model.Banners;
import com.evvizo.newtiku.model.CourseCategory;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.HomePageResult;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.GridViewForScrollView;
import com.evvizo.newtiku.widget.LoadingView;
import com.evvizo.newtiku.widget.banners.Banner;
import com.evvizo.newtiku.widget.banners.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment {
	private View rootView;
	private SwipeRefreshLayout refreshLayout;
	private ListView videoListView;
	private VideoListAdapter videoAdapter;
	private Banner banner;
	RelativeLayout parentLayout;
	/**
	 * Banner aspect ratio of 20:9. initViews divides the screen width by widthRatio before
	 * multiplying, so the height is rounded down to a multiple of heightRatio.
	 */
	private int widthRatio = 20;
	private int heightRatio = 9;

	/**
	 * Backing list shared with the BannerAdapter built in initBannerAdapter. It is cleared and
	 * refilled in place so the adapter keeps seeing the same list, and banner clicks index into
	 * it.
	 */
	private List<Banners> banners = new ArrayList<>();
	private List<CourseCategory> courseCategories = new ArrayList<>();
	private PreferenceStore prefs;
	private UserInfo userInfo;

	private GridView gridView;
	private LiveVideoAdapter liveAdapter;
	private GridViewForScrollView scrollGridView;
	private TextView titleView;
	private View emptyView;
	private ImageLoader imageLoader;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_homepage, container,
				false);
		initToolbar(rootView, getResources().getString(R.string.shipin),
				R.id.toolbar);
		hideBackButton();
		parentLayout = (RelativeLayout) rootView.findViewById(R.id.parentView);
		gridView = (GridView) rootView.findViewById(R.id.id_gridView);
		prefs = PreferenceStore.getInstance();
		initViews(inflater, rootView);
		loadUserInfo();
		return rootView;
	}

	private void loadUserInfo() {
		// Must run after prefs is set in onCreateView. requestHomePage then reads the group id
		// from userInfo, so it needs an object stored under this key.
		userInfo = (UserInfo) prefs.readObject(getActivity(),
				"userinfos");
		requestHomePage();
	}

	private void initViews(LayoutInflater inflater, View rootView) {
		videoListView = (ListView) rootView.findViewById(R.id.listview);
		videoAdapter = new VideoListAdapter(getActivity(),"homepage",new LoadingView(
				parentLayout, getActivity(), getString(R.string.dialog_wait),
				false));
		videoListView.setAdapter(videoAdapter);

		imageLoader = NewVideo.getInstance().getImageLoader();

		banner = (Banner) rootView.findViewById(R.id.id_banner);
		// Worked example: on a 1080 px wide screen, 1080 / 20 = 54, and 54 * 9 gives a banner 486
		// px tall.
		ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
		// 根据屏幕宽度计算Banner高度
		layoutParams.height = CommonUtil.getScreenWidth(getActivity()) / widthRatio * heightRatio;
		banner.setLayoutParams(layoutParams);
		banner.setup();
		banner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
			@Override
			public void onBannerItemClick(int position) {
				Intent intent = new Intent(getActivity(), ZiXunInforActivity.class);
				// position indexes the current banners list, so the click opens the content URL of
				// the banner shown in that slot.
				intent.putExtra("webdata", banners.get(position).getContentURL());
				startActivity(intent);
			}
		});

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		// 设置下拉进度的主题颜色
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestHomePage();
			}
		});

		gridView.setHorizontalSpacing(CommonUtil.dpToPx(getActivity(), 20.0F));
		// Columns keep the fixed width set by setLiveColumns instead of stretching, with 20 dp
		// between them.
		gridView.setStretchMode(GridView.NO_STRETCH);
		liveAdapter = new LiveVideoAdapter(getActivity(), "1");
		gridView.setAdapter(liveAdapter);
	}

	private void initBannerAdapter() {
		// Clears the banner view before attaching an adapter bound to the banners list.
		// requestHomePage calls this only while that list is still empty, so it runs for the first
		// reply that carries banners.
		banner.reset();
		BannerAdapter bannerAdapter = new BannerAdapter<Banners>(banners) {
			@Override
			protected void bindTitle(TextView tv, Banners banner) {
				tv.setText(banner.getTitle());
			}

			@Override
			public void bindImage(ImageView iv, Banners banner) {
				if(banner.getImageURL()!=null) {
					// Glide needs a live activity, so a banner bound after the fragment has left
					// its activity gets no image.
					if (getActivity() == null || isDetached()) return;
					Glide.with(getActivity())
							.load(banner.getImageURL())
							.placeholder(R.drawable.loading)
							.error(R.drawable.error)
							.into(iv);
				}
			}
		};
		banner.setBannerAdapter(bannerAdapter);
	}

	private void requestHomePage() {
		Response.Listener homeListener = new Response.Listener<HomePageResult>() {
			@Override
			public void onResponse(HomePageResult result) {
				handleResult(result);
			}

			public void handleResult(HomePageResult result) {
				if (result.getResultCode() == 200) {
					// A null or empty video list leaves the current list items in place rather
					// than clearing them.
					if (result.getVideo().getVideoInfos() != null && result.getVideo().getVideoInfos().size() > 0) {
						videoAdapter.clear();
						videoAdapter.addVideos(result.getVideo().getVideoInfos());
					}
					if (result.getBanners() != null) {
						// The adapter is created before the list is filled, and it then learns of
						// the new items through notifyDataChanged.
						if (banners.size() == 0) {
							initBannerAdapter();
						}
						banners.clear();
						banners.addAll(result.getBanners());
						banner.notifyDataChanged();
					}

					// The live row is resized and filled only while the fragment is attached,
					// because setLiveColumns reads screen metrics through getActivity.
					if (result.getLive().getLiveInfos() != null && result.getLive().getLiveInfos().size() > 0 && getActivity() != null && isAdded()) {
						setLiveColumns(result.getLive().getLiveInfos().size());
						liveAdapter.setVideos(result.getLive().getLiveInfos());
					}
				}
				// Sent whatever the result code, so the refresh spinner stops after every
				// successful response.
				handler.sendEmptyMessage(2);
			}
		};
		AppManager
				.getInstance()
				.getDataStore()
				.fetchHomePage(userInfo.getGroupid(),homeListener, errorListener, errorCallback);

	}

	private void setLiveColumns(int count) {
		Log.e("count", String.valueOf(count));
		gridView.setNumColumns(count);
		// Three items fill the screen width minus three 20 dp gaps. For a 1080 px screen where 20
		// dp is 60 px, itemwidth = (1080 - 180) / 3 = 300. For count 4 the grid is then 4*300 +
		// 3*60 = 1380 px wide and 300 / 3 * 4 = 400 px tall.
		int itemwidth = (CommonUtil.getScreenWidth(getActivity()) - CommonUtil.dpToPx(getActivity(), 20.0F) * 3) / 3;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		params.width = itemwidth * count + (count - 1) * CommonUtil.dpToPx(getActivity(), 20.0F);
		params.height = itemwidth / 3 * 4;
		gridView.setColumnWidth(itemwidth);
		gridView.setLayoutParams(params);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					refreshLayout.setRefreshing(false);
					break;
				default:
					break;
			}
		}
	};


	private String errorText = "";
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (getActivity() == null || !isAdded())
				return;
			// errorText stays empty in this class, so every network error while attached shows the
			// generic HTTP error toast and stops the spinner.
			if (errorText.equals("")) {
				ToastUtil.showToast(getActivity(), getActivity().getString(R.string.http_error));
				handler.sendEmptyMessage(2);
			}
		}
	};


	private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
		@Override
		public void onResult(ErrorResult result) {
			handler.sendEmptyMessage(1);
		}
	};
}
