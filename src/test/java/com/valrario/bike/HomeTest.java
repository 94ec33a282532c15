package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.home.CommentActivity;
import com.valrario.bike.ui.base.previewpic.PreviewPicActivity;
import com.valrario.bike.ui.home.ActivityDetailActivity;
import com.valrario.bike.ui.home.ActivityListFragment;
import com.valrario.bike.ui.home.JoinActivity;
import com.valrario.bike.ui.home.NewHomeFragment;
import com.valrario.bike.ui.home.NewsDetailActivity;
import com.valrario.bike.ui.home.NewsDetailFragment;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.mine.AppWebviewActivity;
import com.valrario.bike.ui.mine.UserProfileFragment;
import com.valrario.bike.ui.mine.friends.fragment.RankFragmentParent;
import com.valrario.bike.ui.stopwatch.base.StopWatchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The main screen's jobs: its five tabs, the home feed and news, the activities. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class HomeTest {

	private final Screen screen = new Screen();

	private void logIn(String phone) throws Exception {
		Accounts.register(phone, "secret5", true);
		screen.logIn(phone, "secret5");
	}


	/** The tab fragments shown now. */
	private List<Class<?>> shownTabs() {
		List<Class<?>> shown = new ArrayList<>();
		for (Fragment fragment : ((FragmentActivity) screen.current()).getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				shown.add(fragment.getClass());
			}
		}
		return shown;
	}

	/** What the WebView's engine would fetch for the page it was last told to load. */
	private static String page(WebView web) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		if (shadowOf(web).getLastAdditionalHttpHeaders() != null) {
			shadowOf(web).getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String first(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	@Test
	public void seeTheFeedLoadMoreThenFavouriteAndCommentANewsItem() throws Exception {
		logIn("13800005001");
		screen.run("click home");
		assertTrue(screen.saw("recommend_title_textview: Spring check: tyres, brakes and chain"));
		screen.run("scroll listview");
		screen.run("scroll listview Spring race");// on the day before those of the first page

		screen.run("scroll listview Spring check");
		screen.run("click recommend_title_textview Spring check");
		assertEquals(NewsDetailActivity.class, screen.current().getClass());
		screen.run("click collect_layout");
		assertTrue(screen.saw("Added to favourites"));
		screen.run("type comment_edittext Checked my brakes, thanks!");
		screen.run("ime comment_edittext");
		assertTrue(screen.saw("Comment posted"));

		screen.run("click comment_layout");
		assertEquals(CommentActivity.class, screen.current().getClass());
		assertTrue(screen.saw("content_textview: Checked my brakes, thanks!"));
		screen.run("back");
		assertTrue(screen.saw("comment_num: 1"));
	}

	@Test
	public void browseActivitiesJoinOneThenFavouriteAndCommentIt() throws Exception {
		logIn("13800005002");
		screen.run("click rider_circle");
		screen.run("scroll listview Mountain challenge");
		screen.run("click name_textview Mountain challenge");
		assertEquals(ActivityDetailActivity.class, screen.current().getClass());
		assertTrue(screen.saw("join_button: Full"));
		screen.run("back");

		screen.run("scroll listview Lakeside");
		screen.run("click name_textview Lakeside");
		screen.run("click join_button");
		assertTrue(screen.saw("join_button: Joined"));
		screen.run("click collect_layout");
		assertTrue(screen.saw("Added to favourites"));
		screen.run("click comment_layout");
		screen.run("type comment_edittext See you at the lake");
		screen.run("ime comment_edittext");
		assertTrue(screen.saw("content_textview: See you at the lake"));
	}

	@Test
	public void switchTheFiveTabsAndTapTheCurrentOneToRefreshIt() throws Exception {
		logIn("13800005003");
		String[] tabs = {"home", "rider_circle", "ride", "rank", "mine"};
		Class<?>[] fragments = {NewHomeFragment.class, ActivityListFragment.class, StopWatchFragment.class,
				RankFragmentParent.class, UserProfileFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			screen.run("click " + tabs[i]);
			assertEquals(List.of(fragments[i]), shownTabs());
		}

		screen.run("click home");
		screen.run("scroll listview");
		screen.run("scroll listview Spring race");
		screen.run("click home");// the feed starts again from today, at its top
		assertTrue(screen.saw("recommend_title_textview: Spring check"));
		assertFalse(screen.texts().contains("recommend_title_textview: Spring race"));
	}

	/** A paid activity is joined on its payment page; a place taken by someone else meanwhile shows Full. */
	@Test
	public void aPaidActivityIsJoinedOnItsPageAndAPlaceTakenMeanwhileShowsFull() throws Exception {
		logIn("13800005004");
		screen.run("click rider_circle");
		screen.run("click name_textview City night ride");
		screen.run("click join_button");
		assertEquals(JoinActivity.class, screen.current().getClass());
		WebView web = screen.current().findViewById(R.id.pay_webview);
		String payLink = first("href=\"([^\"]+)\"", page(web));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, payLink);// the rider taps "Pay"
		assertTrue(page(web).contains("title=\"成功\""));
		// what the activity's script does on that page
		((JoinActivity.JsInteractionBridge) shadowOf(web).getJavascriptInterface("interactionListener")).find();
		screen.settle();
		assertEquals(ActivityDetailActivity.class, screen.current().getClass());
		assertTrue(screen.saw("join_button: Joined"));

		screen.run("back");
		screen.run("scroll listview Coffee ride for two");
		screen.run("click name_textview Coffee ride for two");
		assertTrue(screen.saw("join_button: Join"));
		Accounts.register("13800005005", "secret5", true);
		String other = first("\"userId\":\"(\\d+)\"", Accounts.post(HttpConstant.Login.LOGIN, "phone=13800005005&password=secret5"));
		Accounts.post(HttpConstant.Home.ACTIVITY_APPLY, "activityId=4&userId=" + other);// its only place
		screen.run("click join_button");
		assertTrue(screen.saw("join_button: Full"));
	}

	/** The news page's script hands its pictures to the preview and its links to the app's web view. */
	@Test
	public void aNewsPageOpensItsPicturesAndLinks() throws Exception {
		logIn("13800005006");
		screen.run("click home");
		screen.run("click recommend_title_textview She rides");
		WebView web = screen.current().findViewById(R.id.news_detail_webview);
		String html = page(web);
		String picture = first("<img src=\"([^\"]+)\"", html);
		String link = first("<a href=\"([^\"]+)\"", html);
		NewsDetailFragment.JsBridge bridge = (NewsDetailFragment.JsBridge) shadowOf(web).getJavascriptInterface("imagelistner");
		bridge.getImageSrcUrl(picture);
		bridge.openImage(picture);
		screen.settle();
		assertEquals(PreviewPicActivity.class, screen.current().getClass());
		assertTrue(screen.saw("1/1"));
		screen.run("back");
		bridge.openHref(link);
		screen.settle();
		assertEquals(AppWebviewActivity.class, screen.current().getClass());
	}

	/** Started again without a network, the feed and the activities show what they last received. */
	@Test
	public void offlineTheTabsShowTheirCache() throws Exception {
		logIn("13800005007");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		Screen again = new Screen();
		again.launch();
		again.settle();
		assertEquals(MainActivity.class, again.current().getClass());
		again.run("click home");
		assertTrue(again.texts().contains("recommend_title_textview: Spring check: tyres, brakes and chain"));
		again.run("click rider_circle");
		assertTrue(again.texts().contains("name_textview: Lakeside 30 km Sunday ride"));
	}
}
