package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.ui.launcher.login.activity.LoginActivity;
import com.valrario.bike.ui.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sign-in and sharing through QQ, WeChat and Weibo, each run from the app's start with the SDK
 * stand-ins: a new account goes to the profile page, a known one (profile finished) to the main
 * screen; shares end in the app's own result message.
 */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class ThirdPartyTest {

	private Screen screen;

	private void start() throws Exception {
		screen = new Screen();
		screen.launch();
		screen.settle();
	}


	/** Gives the server's answers more time (the first TLS handshake of a run may be slow). */
	private void settleUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
			screen.settle();
		}
	}

	private void settleUntilOn(Class<?> activity) throws Exception {
		settleUntil(() -> activity.equals(screen.current().getClass()));
	}

	/** Finishes the signed-in account's profile on the server, as the profile pages would. */
	private static void finishProfileOnServer(String nickname) throws Exception {
		UserLogInfoPref pref = new UserLogInfoPref(RuntimeEnvironment.getApplication());
		Accounts.cookie = "PassToken=" + pref.getLoginPassToken() + "; BikeToken=" + pref.getLoginBikeToken();
		Accounts.post(HttpConstant.User.USER_UPDATE, "nickname=" + nickname + "&gender=M");
		Accounts.post(HttpConstant.User.USER_SAVE, "height=175&weight=70&birthday=1990&age=1990");
	}

	/** After a login the next start goes where the stored account says: userId and process2 1. */
	private static void assertStoredAsFinished(String userId) {
		UserLogInfoPref pref = new UserLogInfoPref(RuntimeEnvironment.getApplication());
		assertEquals(userId, pref.getUserId());
		assertEquals(1, pref.getProcess2());
	}

	@Test
	public void logInWithQq() throws Exception {
		start();
		screen.run("click login_textview");
		screen.run("click qq_imageview");
		screen.run("click button1");
		settleUntil(() -> screen.saw("launcher_profile_nick: QQ"));
		assertTrue(screen.texts().toString(), screen.saw("launcher_profile_nick: QQ"));
		String userId = new UserLogInfoPref(RuntimeEnvironment.getApplication()).getUserId();
		finishProfileOnServer("QqRider");

		start();
		assertEquals(LoginActivity.class, screen.current().getClass());
		screen.run("click login_textview");
		screen.run("click qq_imageview");
		screen.run("click button1");
		settleUntilOn(MainActivity.class);
		assertEquals(MainActivity.class, screen.current().getClass());
		assertStoredAsFinished(userId);
	}

	@Test
	public void logInWithWeChat() throws Exception {
		start();
		screen.run("click login_textview");
		screen.run("click wechat_imageview");
		settleUntil(() -> screen.saw("launcher_profile_nick: wx_"));
		assertTrue(screen.texts().toString(), screen.saw("launcher_profile_nick: wx_"));
		String userId = new UserLogInfoPref(RuntimeEnvironment.getApplication()).getUserId();
		finishProfileOnServer("WxRider");

		start();
		screen.run("click login_textview");
		screen.run("click wechat_imageview");
		settleUntilOn(MainActivity.class);
		assertEquals(MainActivity.class, screen.current().getClass());
		assertStoredAsFinished(userId);
		assertEquals("wechat", new UserLogInfoPref(RuntimeEnvironment.getApplication()).getLoginKind());
	}

	@Test
	public void logInWithWeibo() throws Exception {
		start();
		screen.run("click login_textview");
		screen.run("click weibo_imageview");
		screen.run("click button1");
		settleUntil(() -> screen.saw("Your profile"));
		assertEquals(LoginActivity.class, screen.current().getClass());
		assertTrue(screen.texts().toString(), screen.saw("Your profile"));
		String userId = new UserLogInfoPref(RuntimeEnvironment.getApplication()).getUserId();
		assertFalse(userId.isEmpty());
		finishProfileOnServer("WbRider");

		start();
		screen.run("click login_textview");
		screen.run("click weibo_imageview");
		screen.run("click button1");
		settleUntilOn(MainActivity.class);
		assertEquals(MainActivity.class, screen.current().getClass());
		assertStoredAsFinished(userId);
	}

	@Test
	public void aCancelledAuthorizationShowsTheCancelMessageAndStaysOnLogin() throws Exception {
		start();
		screen.run("click login_textview");
		screen.run("click qq_imageview");
		screen.run("back");
		assertTrue(screen.texts().toString(), screen.saw("Authorization cancelled"));

		screen.run("click weibo_imageview");
		screen.run("click button2");
		assertEquals(LoginActivity.class, screen.current().getClass());
		assertTrue(screen.texts().toString(), screen.saw("Authorization cancelled"));
		assertTrue(screen.texts().contains("forget_pwd: Forgot password?"));
	}

	@Test
	public void shareARideToWeChatAndWeibo() throws Exception {
		// The ride screen's data needs a session.
		Accounts.register("13800004090", "secret9", true);
		start();
		screen.run("click login_textview");
		screen.run("type register_username 13800004090");
		screen.run("type register_pwd secret9");
		screen.run("click register_next");
		screen.run("start com.valrario.bike.ui.stopwatch.StopWatchActivity");
		screen.run("click top_title_right_layout");
		screen.run("click share_friend_imageview");
		assertTrue(screen.texts().toString(), screen.saw("message: Shared"));

		screen.run("click top_title_right_layout");
		screen.run("click share_weibo_imageview");
		screen.run("click button1");
		assertTrue(screen.texts().toString(), screen.saw("message: Shared"));
	}

	@Test
	public void shareTheAppToQq() throws Exception {
		// The invite screen's riders need a session.
		Accounts.register("13800004091", "secret9", true);
		start();
		screen.run("click login_textview");
		screen.run("type register_username 13800004091");
		screen.run("type register_pwd secret9");
		screen.run("click register_next");
		screen.run("start com.valrario.bike.ui.ridetimeline.InviteFriendActivity");
		screen.run("click qq_layout");
		assertTrue(screen.texts().toString(), screen.saw("onComplete: {\"ret\":0}"));
	}
}
