package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.rank.TodayRankDataDao;
import com.valrario.bike.persistence.db.rank.TodayRankEntity;
import com.valrario.bike.persistence.db.rank.TodayRankEntityAdapter;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.mine.RankService;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendRankRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.mine.RankResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.main.WeiboShareActivity;
import com.valrario.bike.ui.mine.UserInfoActivity;
import com.valrario.bike.ui.mine.friends.fragment.FriendNearbyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rank tab's jobs: the friends' ranking by day, month and total, its cache and share; nearby riders. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class RankTest {

	private static final String OLD_DAY = "2020-01-15";

	private final Screen screen = new Screen();

	/**
	 * A rider made over HTTP, with rides of these km today; answers its id. Its session stays the
	 * one Accounts posts with.
	 */
	private static String rider(String phone, double... todayKm) throws Exception {
		Accounts.register(phone, "secret10", true);
		for (int i = 0; i < todayKm.length; i++) {
			ride(LocalDate.now().toString(), todayKm[i], i);
		}
		Matcher id = Pattern.compile("\"userId\":\"(\\d+)\"")
				.matcher(Accounts.post(HttpConstant.Login.LOGIN, "phone=" + phone + "&password=secret10"));
		assertTrue(id.find());
		return id.group(1);
	}

	/** Uploads a phone ride of km on the date, the n-th of that day (an hour at 20 km/h). */
	private static void ride(String date, double km, int n) throws Exception {
		long start = LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + n * 3_600_000L;
		Accounts.post(HttpConstant.BikeData.GPS_SPOT_UPLOAD, "distance=" + km + "&timeLen=3600&maxSpeed=25&avgSpeed=20"
				+ "&calorie=" + (int) (km * 30) + "&date=" + date + "&startTime=" + start + "&endTime=" + (start + 3_600_000));
	}

	/** The account of the last rider made follows these riders. */
	private static void follow(String... ids) throws Exception {
		for (String id : ids) {
			Accounts.post(HttpConstant.RideTimeLine.FRIEND_FOLLOW_ADD, "friendId=" + id);
		}
	}

	private void logIn(Screen on, String phone) throws Exception {
		on.launch();
		on.settle();
		on.run("click login_textview");
		on.run("type register_username " + phone);
		on.run("type register_pwd secret10");
		on.run("click register_next");
		assertEquals(MainActivity.class, on.current().getClass());
	}


	@Test
	public void rankTabShowsDayMonthAndTotalWithOwnRankPagesOnAndOpensARider() throws Exception {
		String[] friends = new String[10];
		for (int i = 0; i < 10; i++) {
			friends[i] = rider(String.format("13800010%03d", 101 + i), i + 1);// 1 to 10 km today
		}
		rider("13800010100", 2.5, 3);// 5.5 km today
		ride(OLD_DAY, 100, 0);
		follow(friends);
		logIn(screen, "13800010100");

		screen.run("click rank");
		assertTrue(screen.texts().contains("rank_textview: 6"));
		assertTrue(screen.texts().contains("distance_textview: 5.5"));
		assertTrue(screen.texts().contains("tips_textview: Ahead of 5 of the 10 riders you follow today"));
		screen.run("click rank_textview");// the own-rank header row opens no rider
		assertEquals(MainActivity.class, screen.current().getClass());
		assertEquals(screen.texts().indexOf("tvNickName: Rider 13800010110") + 1, screen.texts().indexOf("tvDistance: 10.0 km"));
		screen.run("scroll listview");// the second page
		screen.run("scroll listview Rider 13800010101");
		assertTrue(screen.texts().contains("tvDistance: 1.0 km"));

		screen.run("scroll listview Month");// back to the top
		screen.run("click month_rank");
		assertTrue(screen.texts().contains("tips_textview: Ahead of 5 of the 10 riders you follow this month"));
		screen.run("click total_rank");
		assertTrue(screen.texts().contains("rank_textview: 1"));
		assertTrue(screen.texts().contains("distance_textview: 105.5"));

		screen.run("click tvNickName Rider 13800010110");
		assertEquals(UserInfoActivity.class, screen.current().getClass());
		assertEquals(Integer.parseInt(friends[9]), screen.current().getIntent().getIntExtra("userId", -1));
	}

	/** Started again without a network, the lists and the own rank show what they last received. */
	@Test
	public void offlineTheRankListsComeFromTheCache() throws Exception {
		String friend = rider("13800010201", 7);
		rider("13800010200", 4);
		ride(OLD_DAY, 20, 0);
		follow(friend);
		logIn(screen, "13800010200");
		screen.run("click rank");
		screen.run("click total_rank");

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		Screen again = new Screen();
		again.launch();
		again.settle();
		again.run("click rank");
		assertTrue(again.texts().contains("rank_textview: 2"));
		assertTrue(again.texts().contains("tvDistance: 7.0 km"));
		assertTrue(again.texts().contains("tvDistance: 4.0 km"));
		again.run("click total_rank");
		assertTrue(again.texts().contains("rank_textview: 1"));
		assertTrue(again.texts().contains("distance_textview: 24"));// the cache keeps whole km
		assertTrue(again.texts().contains("tvDistance: 24.0 km"));
	}

	@Test
	public void shareTheRankingAsAnImage() throws Exception {
		rider("13800010300", 6);
		logIn(screen, "13800010300");
		screen.run("click rank");

		screen.run("click top_title_right_layout");
		assertTrue(screen.texts().contains("mileage_textview: 6.0"));// the share card
		screen.run("click share_friend_imageview");
		assertTrue(screen.texts().toString(), screen.saw("message: Shared"));
		assertTrue(new File(screen.current().getExternalFilesDir("share"), "share.png").length() > 0);

		screen.run("click top_title_right_layout");
		screen.run("click save_layout");
		assertTrue(screen.saw("message: Saved"));
		assertTrue(shadowOf(screen.current().getContentResolver()).getInsertStatements().stream()
				.anyMatch(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));

		screen.run("click top_title_right_layout");
		screen.run("click share_weibo_imageview");
		assertEquals(WeiboShareActivity.class, screen.current().getClass());
		screen.run("click button1");
		assertTrue(screen.texts().toString(), screen.saw("message: Shared"));
		assertTrue(screen.texts().contains("top_title_textview: Ranking"));
	}

	@Test
	public void seeNearbyRidersAndFollowOne() throws Exception {
		String near = rider("13800010401");
		Accounts.post(HttpConstant.Friend.FRIEND_NEARBY, "lng=116.401&lat=39.901");
		rider("13800010402");
		Accounts.post(HttpConstant.Friend.FRIEND_NEARBY, "lng=116.45&lat=39.95");
		rider("13800010400");
		logIn(screen, "13800010400");

		// Nothing in the app opens the nearby page: it goes over the main screen the way
		// BaseMainFragment.moveAction opens a page.
		((FragmentActivity) screen.current()).getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_body, new FriendNearbyFragment()).addToBackStack(null).commit();
		screen.run("show");
		screen.run("gps 39.9 116.4");
		assertTrue(screen.texts().indexOf("tvNickName: Rider 13800010401") < screen.texts().indexOf("tvNickName: Rider 13800010402"));
		assertTrue(screen.texts().contains("tvDistance: 0.14 km"));
		assertFalse(screen.saw("Rider 13800010400"));

		screen.run("click tvNickName Rider 13800010401");
		assertEquals(UserInfoActivity.class, screen.current().getClass());
		assertEquals(Integer.parseInt(near), screen.current().getIntent().getIntExtra("userId", -1));
		screen.run("click user_info_focus");
		assertTrue(screen.texts().contains("user_info_focus: Following"));

		screen.run("back");
		screen.run("back");
		screen.run("click rank");// the rider followed now ranks with the user
		assertTrue(screen.texts().contains("tvNickName: Rider 13800010401"));
	}

	/** What the ranking's cache-or-network fetch of the day list from start answers: a Data or an ErrorCode. */
	private static Object fetchDay(RankService service, int start) throws Exception {
		AtomicReference<Object> answer = new AtomicReference<>();
		FriendRankRequest request = new FriendRankRequest(R.id.day_rank);
		request.setStart(start);
		service.fetchRankListDataOrCahce(request, new TodayRankEntityAdapter(), new TypeToken<Data<RankResp<FriendBean>>>() {
		}, service.new BaseCacheListener<Data<RankResp<FriendBean>>>(), new UICallbackListener<Data<RankResp<FriendBean>>>((Activity) null) {
			@Override
			public void runOnUIThread(Runnable runnable) {
				runnable.run();
			}

			@Override
			public void handleSuccess(Data<RankResp<FriendBean>> data) {
				answer.set(data);
			}

			@Override
			public void handleError(ErrorCode code) {
				answer.set(code);
			}
		}, 0);
		for (int i = 0; i < 100 && answer.get() == null; i++) {
			Thread.sleep(20);// the cache is read on a thread of its own
		}
		return answer.get();
	}

	/**
	 * The cache holds each rider's own rows; offline it serves a page that starts inside them and
	 * refuses one past them, and keeps them; online they are dropped before the list is fetched again.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void theRankCacheRules() throws Exception {
		RankService service = ServiceManager.getInstance().getService(RankService.class);
		TodayRankDataDao cache = PersistenceManager.getInstance().getCacheDao(TodayRankEntity.class);
		List<FriendBean> rows = new ArrayList<>();
		for (float km : new float[] {7, 4}) {
			FriendBean bean = new FriendBean();
			bean.setDistance(km);
			rows.add(bean);
		}
		RankResp<FriendBean> page = new RankResp<>();
		page.setList(rows);
		String signedIn = AppState.getInstance().getUserId();
		AppState.getInstance().setUserId("90001");
		cache.saveCahceData(new TodayRankEntityAdapter().transformToEntity(page));
		assertEquals(2, service.queryTableRecords(0));
		assertEquals(0, service.queryTableRecords(2));// the total list has a table of its own

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		Object served = fetchDay(service, 1);
		assertTrue(String.valueOf(served), served instanceof Data);
		ArrayList<FriendBean> list = ((Data<RankResp<FriendBean>>) served).getData().getList();
		assertEquals(2, list.size());
		assertEquals(7, list.get(0).getDistance(), 0);
		assertEquals(ErrorCode.NETWORK_ERROR, fetchDay(service, 2));
		service.deleteCacheTable(0);
		assertEquals(2, service.queryTableRecords(0));

		AppState.getInstance().setUserId("90002");// another rider on this phone
		assertEquals(ErrorCode.NETWORK_ERROR, fetchDay(service, 0));

		shadowOf(network).setActiveNetworkInfo(online);
		AppState.getInstance().setUserId("90001");
		service.deleteCacheTable(0);
		assertEquals(0, service.queryTableRecords(0));
		AppState.getInstance().setUserId(signedIn);
	}
}
