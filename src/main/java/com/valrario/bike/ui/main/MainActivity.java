/*
 * Main screen host. It builds five tab fragments, adds them all once to the body container, and
 * switches between them by showing one and hiding the rest through the indicator listener,
 * starting on the ride tab. On creation it also starts the push client, sets a push alias from the
 * stored user id and subscribes to a topic, retrying each up to three times. It then starts bike
 * data upload, app-info upload, the province fetch and the MQTT daemon service. A screen listener
 * records screen-off in AppState, and a GPS-record notification intent brings the ride tab
 * forward.
 */
package com.valrario.bike.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.Indicator.FragmentIndicator;
import com.valrario.bike.component.Indicator.FragmentIndicator.OnIndicateListener;
import com.valrario.bike.component.Indicator.TabInfo;
import com.valrario.bike.component.ScreenListener;
import com.valrario.bike.component.ScreenListener.ScreenStateListener;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.service.setting.AreaService;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.model.request.setting.AppinfoUploadRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BaseFragment;
import com.valrario.bike.ui.home.ActivityListFragment;
import com.valrario.bike.ui.home.NewHomeFragment;
import com.valrario.bike.ui.mine.UserInfoFragment;
import com.valrario.bike.ui.mine.UserProfileFragment;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageFragment;
import com.valrario.bike.ui.mine.friends.fragment.RankFragmentParent;
import com.valrario.bike.ui.stopwatch.base.StopWatchFragment;

import io.selrerix.android.connection.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MainActivity extends BaseActivity {

	private FragmentIndicator mIndicator;
	/**
	 * The list order matters: onClick casts element 4, so the mine tab must stay fifth.
	 */
	private List<TabInfo> mIndicators = new ArrayList<TabInfo>();
	private FragmentManager mFragmentManager;
	private BikeDataService mBikeDataService;
	private ScreenListener mScreenListener;

	/**
	 * Page id of the visible tab, set by onIndicate; onNewIntent compares it with the ride id.
	 */
	private int mCurId;

	private UserLogInfoPref mInfoPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push client setup runs before the layout and before registerSelrerix, which relies on it.
		PushManager.init(getApplicationContext());
		setContentView(R.layout.main_layout_activity);
		setSwipeEnable(false);
		initView();
	    initData();
	}
	
	private void initView() {
		mIndicator = (FragmentIndicator) findViewById(R.id.indicator_main);
		mIndicator.setOnIndicateListener(mOnIndicateListener);
	}

	private void initData() {
		// The screen listener created here is unregistered in onDestroy, which expects it to
		// exist.
		observeScreen();

		checkVersion(false);

		// Must be assigned before registerSelrerix, because setAlias builds the alias from this
		// preference's user id.
		mInfoPref = new UserLogInfoPref(this);
		registerSelrerix();

		// Assigned before the listener is first called below, since onIndicate builds its
		// transaction from this manager.
		mFragmentManager = getSupportFragmentManager();
		// Tab fragments restored after recreation are popped before the new ones are added.
		mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		TabInfo homeTab = new TabInfo(R.id.home, R.string.tab_home,
				R.drawable.tab_bar_home_g, R.drawable.tab_bar_home_y,
				new NewHomeFragment());
		TabInfo activityTab = new TabInfo(R.id.rider_circle,
				R.string.tab_activity, R.drawable.tab_bar_quaner_g,
				R.drawable.tab_bar_quaner_y, new ActivityListFragment()
						.hideBack());
		// The ride tab uses the constructor without a title string, taking only its two images.
		TabInfo rideTab = new TabInfo(R.id.ride, R.drawable.tab_bar_ride1,
				R.drawable.tab_bar_ride5, new StopWatchFragment());
		TabInfo rankTab = new TabInfo(R.id.rank, R.string.tab_rank,
				R.drawable.tab_bar_ranking_g, R.drawable.tab_bar_ranking_y,
				new RankFragmentParent());
		TabInfo mineTab = new TabInfo(R.id.mine, R.string.tab_mine,
				R.drawable.tab_bar_me_g, R.drawable.tab_bar_me_y,
				new UserProfileFragment());

		mIndicators.add(homeTab);
		mIndicators.add(activityTab);
		mIndicators.add(rideTab);
		mIndicators.add(rankTab);
		mIndicators.add(mineTab);
		// All five tab fragments are added in one transaction and then only shown or hidden, so
		// each keeps its state when the user switches tabs. The transaction is the back stack's
		// first entry, so a page the tabs stack on top (BaseMainFragment) pops on its title's back.
		mFragmentManager
				.beginTransaction()
				.add(R.id.layout_body, homeTab.getFragment(),
						getResources().getString(R.string.tab_home))
				.add(R.id.layout_body, activityTab.getFragment(),
						getResources().getString(R.string.tab_rider_circle))
				.add(R.id.layout_body, rideTab.getFragment(),
						getResources().getString(R.string.tab_ride))
				.add(R.id.layout_body, rankTab.getFragment(),
						getResources().getString(R.string.tab_rank))
				.add(R.id.layout_body, mineTab.getFragment(),
						getResources().getString(R.string.tab_mine)).addToBackStack(null).commit();
		for (TabInfo indicator : mIndicators) {
			mIndicator.addChild(indicator);
		}
		// The ride tab becomes default and visible: its position count is preset to 2, the
		// onIndicate call below raises it to 3, and every other tab's count is reset to 0.
		mIndicator.setDefaultView(R.id.ride);
		rideTab.setPosition(2);
		mIndicator.setIndicator(R.id.ride);
		mOnIndicateListener.onIndicate(R.id.ride);
		mCurId = R.id.ride;
		// Background work starts only after the tabs are in place.
		mBikeDataService = ServiceManager.getInstance().getService(BikeDataService.class);
		mBikeDataService.upLoadData();
		uploadAppinfo();
		ServiceManager.getInstance().getService(AreaService.class).fetchProvinces();
		startService(new Intent(this, com.valrario.bike.transport.mqtt.engine.MqttDaemonService.class));
	}
	
	private void observeScreen() {
		mScreenListener = new ScreenListener(this);
		mScreenListener
				.setListener(new ScreenStateListener() {

					@Override
					public void onUserPresent() {
					}
					
					@Override
					public void onScreenOn() {
					}
					
					@Override
					public void onScreenOff() {
						// Only screen-off is recorded; nothing here clears the flag when the
						// screen turns back on.
						AppState.screenOff = true;
					}
				});
	}	
	
	private void uploadAppinfo() {
		AppinfoUploadRequest request = new AppinfoUploadRequest();
		// Both the response and any error are ignored.
		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>() {
		}, new UICallbackListener(this) {
			@Override
			public void handleSuccess(Object object) {
				SimpleData resultData = (SimpleData) object;
				handleResponse(resultData);
			}

			public void handleResponse(SimpleData data) {
			}

			@Override
			public void handleError(ErrorCode ex) {
			}
		});
	}

	/**
	 * The push client is started only if it is not already running; the alias and topic requests
	 * follow at once, each with its own retry counter.
	 */
	private void registerSelrerix() {
		if (!PushManager.isRunning(getApplicationContext()))
			PushManager.start2(getApplicationContext());
		setAlias();
		setTopic();
	}

	/**
	 * Both counters start at 0. Each failure while a counter is in 0..-2 retries once and then
	 * decrements it, so at most three retries follow (0, -1, -2, then -3 stops). A success sets it
	 * to 1, after which failures no longer retry.
	 */
	private int mTopicRetry;
	private int mAliasRetry;

	private final String TAG = "Selrerix";

	private void setTopic() {
		final String topicStr = "android_topic";
		TransportManager.getInstance().getSelreRixEngine()
				.subscribe(topicStr, new IMqttActionListener() {
					@Override
					public void onSuccess(final IMqttToken asyncActionToken) {
						Log.i(TAG, "subscribe Success");
						mTopicRetry = 1;
					}

					@Override
					public void onFailure(IMqttToken token, Throwable error) {
						Log.i(TAG, "subscribe Failure");
						if (mTopicRetry <= 0 && mTopicRetry > -3) {
							setTopic();
							mTopicRetry--;
						}
					}
				});
	}

	private void setAlias() {
		final String aliasStr = "my_alias_" + mInfoPref.getUserId();
		TransportManager.getInstance().getSelreRixEngine()
				.setAlias(aliasStr, new IMqttActionListener() {
					@Override
					public void onSuccess(final IMqttToken token) {
						Log.i(TAG, "setAlias Success");
						mAliasRetry = 1;
					}

					@Override
					public void onFailure(IMqttToken token, Throwable error) {
						Log.i(TAG, "setAlias Failure");
						if (mAliasRetry <= 0 && mAliasRetry > -3) {
							setAlias();
							mAliasRetry--;
						}
					}
				});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Acts only on a notification of type gps_record_notify and only when another tab is
		// showing; the listener and the indicator are both updated so the page and the bar agree.
		if (intent != null && "gps_record_notify".equals(intent.getStringExtra("notify_type"))) {
			if (mCurId != R.id.ride && mOnIndicateListener != null) {
				mOnIndicateListener.onIndicate(R.id.ride);
				mIndicator.setIndicator(R.id.ride);
			}
		}
	}
	
	private void moveAction(Intent intent){
		boolean isWhatIWant = false;
		int action = -1;
		if(intent != null){
			action = intent.getFlags();
			if(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT == action) {
				isWhatIWant = true;
			}
		}
		if(!isWhatIWant) {
			if(getSupportFragmentManager().getFragments() == null) {

				getSupportFragmentManager() .beginTransaction().add(R.id.layout_body, new MainFragment())
					.addToBackStack(null)
					.commit();
			}
		}
		else {
			long seesionId = PersistenceManager.getInstance().getChatDao().
					getSeesionId(Long.valueOf(AppState.getInstance().getUserId()), Long.valueOf("700"));
			getSupportFragmentManager().popBackStackImmediate("MainFragment",0);
			getSupportFragmentManager().popBackStackImmediate("UserInfoFragment",0);
			getSupportFragmentManager().popBackStackImmediate("ComposeMessageFragment",0);
			if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 1) {
				ComposeMessageFragment fragment = new ComposeMessageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", "700");
				bundle.putString("name", "name");
				bundle.putString("photo", "photo");
				bundle.putLong("thread_id", seesionId);
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment)
				.addToBackStack(null)
				.commit();
			}
			else {
				ComposeMessageFragment fragment = new ComposeMessageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", "700");
				bundle.putString("name", "name");
				bundle.putString("photo", "photo");
				bundle.putLong("thread_id", seesionId);
				fragment.setArguments(bundle);
				
				moveActionWithoutCommit(new BaseFragment[]{new MainFragment(),
						new UserInfoFragment(),
						fragment
						});
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void check() {
		if(getSupportFragmentManager().findFragmentByTag(ComposeMessageFragment.class.getName()) == null) {
			
		}
	}
	
	/**
	 * Each fragment gets its own committed transaction and back stack entry, so back removes them
	 * one at a time in reverse order.
	 */
	private void moveActionWithoutCommit(BaseFragment[] fragments) {
		for(BaseFragment fragment : fragments) {
			 FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
			 transaction.add(R.id.layout_body, fragment);
			 transaction.addToBackStack(null);
			 transaction.commit();  
		}
	}
	
	/**
	 * Shows the tab whose page id matches newId and hides every other tab in one transaction; the
	 * matching tab's position count rises by one and the others drop to 0. An id that matches no
	 * tab hides them all.
	 */
	private OnIndicateListener mOnIndicateListener = new OnIndicateListener() {

		@Override
		public void onIndicate(int newId) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			for (TabInfo indicator : mIndicators) {
				if (newId == indicator.getPageId()) {
					mCurId = indicator.getPageId();
					transaction.show(indicator.getFragment());
					indicator.setPosition(indicator.getPosition() + 1);
				} else {
					transaction.hide(indicator.getFragment());
					indicator.setPosition(0);
				}
			}
			transaction.commit();
		}
		
	};
	
	@Override
	public void onBackPressed() {
		// super is not called, so the default back handling never runs here; that handling would
		// pop the back stack, whose first entry is the tab transaction.
		AppUtils.goToHome(this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Sets the global leaving flag when the system reports the user is navigating away, for
		// example by pressing home.
		AppConfig.isLeaving = true;
	}
	
	
	/**
	 * Forwards clicks to the mine tab's UserProfileFragment at index 4 of mIndicators.
	 */
	public void onClick(View v) {
		((UserProfileFragment) mIndicators.get(4).getFragment()).onClick(v);
	}

	public FragmentIndicator getIndicator() {
		return mIndicator;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener that observeScreen created during onCreate.
		mScreenListener.unregister();
	}
}
