package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.db.bike.BikeDayEntity;
import com.valrario.bike.persistence.db.bike.BikeMonthEntity;
import com.valrario.bike.persistence.db.bike.BikeWeekEntity;
import com.valrario.bike.persistence.db.bike.cache.BikeDataEntityAdapter;
import com.valrario.bike.persistence.db.bike.cache.BikeMonthDataEntityAdapter;
import com.valrario.bike.persistence.db.bike.cache.BikeWeekDataEntityAdapter;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.bike.ui.data.BikeDataActivity;
import com.valrario.bike.ui.data.BikeShareActivity;
import com.valrario.bike.ui.stopwatch.gps.RecordDoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The bike data screens: days, weeks and months from the rides the backend holds. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class BikeDataTest {

	static final LocalDate TODAY = LocalDate.now();

	private final Screen screen = new Screen();

	/** A ride of the last registered rider, uploaded as the phone does, starting at hour on day. */
	static void ride(LocalDate day, int hour, double km) throws Exception {
		long start = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		long end = start + 1_800_000;
		Accounts.post(HttpConstant.BikeData.GPS_SPOT_UPLOAD, "distance=" + km + "&timeLen=1800&maxSpeed=25.0"
				+ "&avgSpeed=18.0&calorie=100.0&maxAltitude=0&date=" + day + "&startTime=" + start + "&endTime=" + end
				+ "&data=[[116.4,39.9,0,0," + start + ",20,0,0,5,5,0],[116.41,39.91,0,0," + end + ",20,0,0,5,5,0]]");
	}

	/** The kilometres of the rides of days in [from, to], as the screens print them. */
	static String km(LocalDate from, LocalDate to, double[] perDay) {
		double sum = 0;
		for (int i = 0; i < perDay.length; i++) {
			LocalDate day = TODAY.minusDays(i);
			if (!day.isBefore(from) && !day.isAfter(to)) {
				sum += perDay[i];
			}
		}
		return String.format(Locale.US, "%.1f", sum);
	}

	/** Of the colour of the pictures the host's camera and gallery answer with (JPEG shifts it a little). */
	static boolean photo(int pixel) {
		int photo = 0xFF3366CC;
		for (int shift = 0; shift < 32; shift += 8) {
			if (Math.abs((pixel >> shift & 0xFF) - (photo >> shift & 0xFF)) > 4) {
				return false;
			}
		}
		return true;
	}

	static LocalDate monday() {
		return TODAY.with(DayOfWeek.MONDAY);
	}

	void logIn(String phone) throws Exception {
		screen.logIn(phone, "secret7");
	}

	boolean saw(String text) {
		return screen.texts().stream().anyMatch(shown -> shown.contains(text));
	}

	/** The first text shown by the view with that id name. */
	String text(String idName) {
		return screen.texts().stream().filter(t -> t.startsWith(idName + ": ")).findFirst()
				.map(t -> t.substring(idName.length() + 2)).orElse(null);
	}

	Fragment tab(String tag) {
		return ((FragmentActivity) screen.current()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The weeks or months in the list of that tab. */
	int rows(String tag) {
		return rows(screen, tag);
	}

	static int rows(Screen screen, String tag) {
		ListView list = list(screen, tag);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	BikeTotalInfo row(String tag, int index) {
		return row(screen, tag, index);
	}

	static BikeTotalInfo row(Screen screen, String tag, int index) {
		ListView list = list(screen, tag);
		return (BikeTotalInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
	}

	static ListView list(Screen screen, String tag) {
		Fragment tab = ((FragmentActivity) screen.current()).getSupportFragmentManager().findFragmentByTag(tag);
		return tab.getView().findViewById(R.id.listview);
	}

	/** Today 5 km, each of the ten days before 1 km, and 80 days ago 7 km. */
	static final double[] RIDES = {5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

	static void rideDays() throws Exception {
		for (int i = 0; i < RIDES.length; i++) {
			ride(TODAY.minusDays(i), i == 0 ? 1 : 8, RIDES[i]);
		}
		ride(TODAY.minusDays(80), 9, 7);
	}

	@Test
	public void seeDaysWithTheirRidesWeeksAndMonthsAndLoadOlderOnes() throws Exception {
		Accounts.register("13800007001", "secret7", true);
		rideDays();
		logIn("13800007001");
		screen.run("start com.valrario.bike.ui.data.BikeDataActivity");
		assertEquals("Today", text("top_title_textview"));
		assertEquals("5.0", text("data_info_km"));
		assertTrue(saw("bike_data_day_segment_time: 01:00-01:30"));
		ViewPager days = screen.current().findViewById(R.id.bike_data_pager);
		assertEquals(11, days.getAdapter().getCount());// today and the ten days before

		days.setCurrentItem(0);// a swipe to the oldest day shown asks for older ones
		screen.settle();
		assertEquals(12, days.getAdapter().getCount());
		days.setCurrentItem(0);
		screen.settle();
		LocalDate old = TODAY.minusDays(80);
		String title = (old.getYear() == TODAY.getYear() ? "" : old.getYear() + "年") + old.getMonthValue() + "月"
				+ old.getDayOfMonth() + "日";
		assertEquals(title, text("top_title_textview"));
		screen.run("click bike_data_day_segment_km 7.0");
		assertEquals(RecordDoneActivity.class, screen.current().getClass());
		assertEquals("7.0", text("distance_textview"));
		screen.run("back");

		screen.run("click bike_data_tab_by_week");
		assertEquals(km(monday(), TODAY, RIDES), text("data_info_km"));
		assertEquals(10, rows("WEEK"));
		assertEquals(7, row("WEEK", 0).getDayList().size());
		screen.run("scroll listview");// the end of the list asks for older weeks
		int weeks = (int) (monday().toEpochDay() - old.with(DayOfWeek.MONDAY).toEpochDay()) / 7 + 1;
		assertEquals(weeks, rows("WEEK"));
		assertEquals("7.0", row("WEEK", weeks - 1).getDistance());

		screen.run("click bike_data_tab_by_month");
		assertEquals(km(TODAY.withDayOfMonth(1), TODAY, RIDES), text("data_info_km"));
		assertEquals(TODAY.lengthOfMonth(), row("MONTH", 0).getDayList().size());
	}

	@Test
	public void seeAnotherRidersDataReadOnly() throws Exception {
		Accounts.register("13800007002", "secret7", true);
		ride(TODAY, 8, 30);
		ride(TODAY.minusDays(40), 8, 2);
		Matcher id = Pattern.compile("\"userId\":\"(\\d+)\"")
				.matcher(Accounts.post(HttpConstant.Login.LOGIN, "phone=13800007002&password=secret7"));
		assertTrue(id.find());
		Accounts.register("13800007003", "secret7", true);
		ride(TODAY, 18, 5);
		logIn("13800007003");

		screen.run("start com.valrario.bike.ui.data.BikeDataActivity --ei userId " + id.group(1));
		assertTrue(saw("data_info_km: 30.0"));
		assertFalse(saw("data_info_km: 5.0"));
		assertEquals("Forenoon", text("bike_data_day_segment_time"));// no times of another rider's rides
		assertFalse(saw("Share"));
		screen.run("click bike_data_day_segment_km");
		assertEquals(BikeDataActivity.class, screen.current().getClass());

		// a pull on the week and the month lists asks again for the newest ones: still the other rider's
		screen.run("click bike_data_tab_by_week");
		assertEquals("30.0", text("data_info_km"));
		assertFalse(saw("Share"));
		((XListView.RefreshListener) tab("WEEK")).onRefresh();
		screen.settle();
		assertEquals("30.0", text("data_info_km"));
		assertEquals("30.0", row("WEEK", 0).getDistance());
		screen.run("click bike_data_tab_by_month");
		assertEquals("30.0", text("data_info_km"));
		((XListView.RefreshListener) tab("MONTH")).onRefresh();
		screen.settle();
		assertEquals("30.0", row("MONTH", 0).getDistance());
	}

	@Test
	public void offlineTheScreensShowWhatTheyLastReceived() throws Exception {
		Accounts.register("13800007004", "secret7", true);
		ride(TODAY, 8, 5);
		ride(TODAY.minusDays(3), 8, 2.5);
		ride(TODAY.minusDays(40), 8, 7);
		logIn("13800007004");
		screen.run("start com.valrario.bike.ui.data.BikeDataActivity");
		screen.run("click bike_data_tab_by_week");
		int weeks = rows("WEEK");
		String week = text("data_info_km");
		screen.run("click bike_data_tab_by_month");
		int months = rows("MONTH");

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		Screen again = new Screen();
		again.launch();
		again.settle();
		again.run("start com.valrario.bike.ui.data.BikeDataActivity");
		ViewPager days = again.current().findViewById(R.id.bike_data_pager);
		assertEquals(3, days.getAdapter().getCount());
		assertEquals(2, days.getCurrentItem());
		assertTrue(again.texts().contains("data_info_km: 5.0"));
		assertTrue(again.texts().contains("data_info_km: 2.5"));// the day before, beside it
		again.run("click bike_data_tab_by_week");
		assertEquals(weeks, rows(again, "WEEK"));
		assertTrue(again.texts().contains("data_info_km: " + week));
		again.run("click bike_data_tab_by_month");
		assertEquals(months, rows(again, "MONTH"));
		assertEquals(TODAY.lengthOfMonth(), row(again, "MONTH", 0).getDayList().size());
	}

	/** Opened offline with nothing cached, the lists say so; a pull once online fills the summaries. */
	@Test
	public void aPullAfterAnOfflineStartFillsTheWeekAndMonthSummaries() throws Exception {
		Accounts.register("13800007007", "secret7", true);
		ride(TODAY, 8, 6);
		logIn("13800007007");
		// Nothing cached: earlier tests' apps left rows in the shared database, and cache DAOs
		// that hold their preferences.
		ConnectionSource db = PersistenceManager.getInstance().getDBHelper().getConnectionSource();
		for (Class<?> cached : new Class<?>[] {BikeDayEntity.class, BikeWeekEntity.class, BikeMonthEntity.class}) {
			TableUtils.clearTable(db, cached);
		}
		((Map<?, ?>) ReflectionHelpers.getField(PersistenceManager.getInstance(), "mCacheDaoMap")).clear();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		screen.run("start com.valrario.bike.ui.data.BikeDataActivity");
		assertTrue(screen.texts().toString(), saw("Network unavailable"));// not a silent wait
		screen.run("click bike_data_tab_by_week");
		screen.run("click bike_data_tab_by_month");
		assertEquals(0, rows("MONTH"));

		shadowOf(network).setActiveNetworkInfo(online);
		((XListView.RefreshListener) tab("MONTH")).onRefresh();
		screen.settle();
		assertEquals("6.0", text("data_info_km"));
		screen.run("click bike_data_tab_by_week");
		((XListView.RefreshListener) tab("WEEK")).onRefresh();
		screen.settle();
		assertEquals("6.0", row("WEEK", 0).getDistance());
		assertEquals("6.0", text("data_info_km"));
	}

	/** A ride's track kept on disk that can no longer be read is reported, not waited for. */
	@Test
	public void anUnreadableStoredTrackIsReported() throws Exception {
		Accounts.register("13800007008", "secret7", true);
		ride(TODAY, 8, 4);
		logIn("13800007008");
		screen.run("start com.valrario.bike.ui.data.BikeDataActivity");
		screen.run("click bike_data_day_segment_km 4.0");
		assertEquals(RecordDoneActivity.class, screen.current().getClass());
		screen.run("back");
		List<Path> stored;
		try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getExternalFilesDir("bike_data").toPath())) {
			stored = files.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		assertEquals(1, stored.size());
		Files.write(stored.get(0), new byte[] {1, 2, 3});
		// the copy in memory is gone after a restart of the app
		((Map<?, ?>) ReflectionHelpers.getField(ServiceManager.getInstance().getService(BikeDataService.class),
				"mLatLngCache")).clear();
		screen.run("click bike_data_day_segment_km 4.0");
		assertTrue(screen.texts().toString(), saw("message: Server error"));
	}

	/** The week's card with a photo from the camera as its background, to Weibo and to WeChat. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareAWeeksCardWithAPhotoBehindIt() throws Exception {
		Accounts.register("13800007005", "secret7", true);
		ride(TODAY, 8, 12);
		logIn("13800007005");
		screen.run("start com.valrario.bike.ui.data.BikeDataActivity");
		screen.run("click bike_data_tab_by_week");
		screen.run("click top_title_right_layout");
		assertEquals(BikeShareActivity.class, screen.current().getClass());
		assertEquals(km(monday(), TODAY, new double[] {12}), text("data_info_km"));

		screen.run("click camera_control");
		screen.run("click publish_capture");// the camera, then the crop
		ImageView background = screen.current().findViewById(R.id.bg_picture);
		assertTrue(photo(((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(10, 10)));

		ShadowLog.clear();
		screen.run("click weibo");
		Fragment share = ((FragmentActivity) screen.current()).getSupportFragmentManager().getFragments().get(0);
		Bitmap card = ReflectionHelpers.getField(share, "mShareBitmap");
		assertTrue(photo(card.getPixel(10, 10)));
		assertTrue(photo(card.getPixel(10, card.getHeight() - 10)));// without the buttons
		assertTrue(ShadowLog.getLogsForTag("BikeShareActivity").stream().anyMatch(l -> l.msg.equals("onResponse")));

		screen.run("click wechat_friend");
		Bitmap moments = ReflectionHelpers.getField(share, "mShareBitmap");
		assertTrue(moments != card && moments.isRecycled());// handed to WeChat, which takes its bytes
	}

	/** The offline cache as the data screens fill and read it: what a page stored again keeps. */
	@Test
	public void theCacheKeepsEachDayWeekAndMonthOnceWithItsLatestRows() throws Exception {
		Accounts.register("13800007006", "secret7", true);
		logIn("13800007006");
		PersistenceManager db = PersistenceManager.getInstance();

		ICacheDao<List<BikeDayEntity>> days = db.getCacheDao(BikeDayEntity.class);
		BikeDataEntityAdapter dayForm = new BikeDataEntityAdapter();
		days.saveCahceData(dayForm.transformToEntity(list(day(5, 1))));
		days.saveCahceData(dayForm.transformToEntity(list(day(5, 2))));// a ride more: both read back
		days.saveCahceData(dayForm.transformToEntity(list(day(1, 1))));
		days.saveCahceData(dayForm.transformToEntity(list(day(3, 1))));
		List<BikeData<BikeDayInfo>> read = dayForm.transformFromEntity(days.loadCacheData(page(TODAY, 2))).getList();
		assertEquals(List.of(TODAY.minusDays(1).toString(), TODAY.minusDays(3).toString()),
				read.stream().map(BikeData::getDate).collect(Collectors.toList()));// the latest, newest first
		read = dayForm.transformFromEntity(days.loadCacheData(page(TODAY.minusDays(3), 10))).getList();
		assertEquals(1, read.size());
		assertEquals(2, read.get(0).getList().size());
		BikeData<BikeDayInfo> longer = day(5, 2);
		longer.getInfo().setDistance("7");// the same rides, longer now
		days.saveCahceData(dayForm.transformToEntity(list(longer)));
		read = dayForm.transformFromEntity(days.loadCacheData(page(TODAY.minusDays(3), 10))).getList();
		assertEquals("7", read.get(0).getInfo().getDistance());

		ICacheDao<List<BikeWeekEntity>> weeks = db.getCacheDao(BikeWeekEntity.class);
		BikeWeekDataEntityAdapter weekForm = new BikeWeekDataEntityAdapter();
		LocalDate monday = monday();
		weeks.saveCahceData(weekForm.transformToEntity(list(period(monday.minusWeeks(1), monday.minusDays(1), 7),
				period(monday, monday.plusDays(6), 7))));
		BikeTotalInfo thisWeek = period(monday, monday.plusDays(6), 7);
		thisWeek.setDistance("12.5");
		weeks.saveCahceData(weekForm.transformToEntity(list(thisWeek)));// again: its days stay, its km change
		List<BikeTotalInfo> weekRows = weekForm.transformFromEntity(weeks.loadCacheData(page(TODAY, 10))).getList();
		assertEquals(List.of(monday.toString(), monday.minusWeeks(1).toString()),
				weekRows.stream().map(BikeTotalInfo::getStart).collect(Collectors.toList()));// this week first
		assertEquals(7, weekRows.get(0).getDayList().size());
		assertEquals("12.5", weekRows.get(0).getDistance());
		// the next page starts from the last week shown, which it holds again
		assertEquals(1, weeks.loadCacheData(page(monday.minusDays(1), 10)).size());

		ICacheDao<List<BikeMonthEntity>> months = db.getCacheDao(BikeMonthEntity.class);
		BikeMonthDataEntityAdapter monthForm = new BikeMonthDataEntityAdapter();
		LocalDate first = TODAY.withDayOfMonth(1);
		LocalDate last = TODAY.withDayOfMonth(TODAY.lengthOfMonth());
		months.saveCahceData(monthForm.transformToEntity(list(period(first, last, 10))));
		months.saveCahceData(monthForm.transformToEntity(list(period(first, last, 20))));// more days: they replace them
		List<BikeTotalInfo> monthRows = monthForm.transformFromEntity(months.loadCacheData(page(TODAY, 10))).getList();
		assertEquals(1, monthRows.size());
		assertEquals(20, monthRows.get(0).getDayList().size());
	}

	@SafeVarargs
	static <T> ArrayData<T> list(T... items) {
		ArrayData<T> list = new ArrayData<>();
		list.setList(List.of(items));
		return list;
	}

	static HashMap<String, String> page(LocalDate date, int num) {
		HashMap<String, String> page = new HashMap<>();
		page.put("date", date.toString());
		page.put("num", String.valueOf(num));
		return page;
	}

	/** The day that many days ago with that many rides, as the day pages answer it. */
	static BikeData<BikeDayInfo> day(int daysAgo, int rides) {
		BikeData<BikeDayInfo> day = new BikeData<>();
		day.setDate(TODAY.minusDays(daysAgo).toString());
		BikeDayInfo info = new BikeDayInfo();
		info.setDistance(String.valueOf(rides));
		info.setTimeLen(600L * rides);
		day.setInfo(info);
		List<BikeSegment> segments = new ArrayList<>();
		for (int i = 0; i < rides; i++) {
			BikeSegment segment = new BikeSegment();
			segment.setStartTime(String.format("%02d:00:00", 8 + i));
			segment.setEndTime(String.format("%02d:10:00", 8 + i));
			segment.setDistance("1.0");
			segment.setTimeLen(600);
			segments.add(segment);
		}
		day.setList(segments);
		return day;
	}

	/** A week or month from start to end with its first days, as the week and month pages answer it. */
	static BikeTotalInfo period(LocalDate start, LocalDate end, int days) {
		BikeTotalInfo period = new BikeTotalInfo();
		period.setStart(start.toString());
		period.setEnd(end.toString());
		period.setDistance("0.0");
		period.setCalori("0.0");
		ArrayList<BikeDayDistance> dayList = new ArrayList<>();
		for (int i = 0; i < days; i++) {
			BikeDayDistance day = new BikeDayDistance();
			day.setDate(start.plusDays(i).toString());
			day.setDistance("0.0");
			dayList.add(day);
		}
		period.setDayList(dayList);
		return period;
	}
}
