package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrario.bike.component.zxing.activity.CaptureActivity;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.start.Screen;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.ui.launcher.login.activity.LoginActivity;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.main.RemoteLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The account jobs, each run from the app's start against the stand-in backend. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class AccountTest {

	private final Screen screen = new Screen();

	private void start() throws Exception {
		screen.launch();
		screen.settle();
	}


	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		Accounts.register("13800000101", "secret1", true);
		start();
		screen.run("click login_textview");
		screen.run("click register_next");
		assertTrue(screen.saw(screen.current().getString(R.string.phonenum_check)));

		screen.run("type register_username 13800000101");
		screen.run("type register_pwd wrong-one");
		screen.run("click register_next");
		assertTrue(screen.saw("Wrong password"));

		screen.run("type register_pwd secret1");
		screen.run("click register_next");
		assertEquals(MainActivity.class, screen.current().getClass());
	}

	@Test
	public void registerWithSmsCodeFillTheProfileAndStartAgain() throws Exception {
		start();
		screen.run("click join_textview");
		screen.run("type register_username 13800000102");
		screen.run("click register_get_verifycode");
		screen.run("type register_verifycode " + backend.Backend.smsCode("13800000102"));
		screen.run("type register_pwd secret2");
		screen.run("click register_next");
		screen.run("click launcher_profile_head");
		screen.run("click publish_album");
		screen.run("type launcher_profile_nick Rider102");
		screen.run("click confirm");
		screen.run("click male_button");
		screen.run("click next_button");
		screen.run("click confirm");
		assertEquals(CaptureActivity.class, screen.current().getClass());
		screen.run("click jump_button");
		assertEquals(MainActivity.class, screen.current().getClass());

		String login = Accounts.post(HttpConstant.Login.LOGIN, "phone=13800000102&password=secret2");
		assertTrue(login, login.contains("\"photo\":\"https://appapi.cycleshop.example/bike/file/"));
		assertTrue(login, login.contains("\"nickName\":\"Rider102\""));

		Screen again = new Screen();
		again.launch();
		again.settle();
		assertEquals(MainActivity.class, again.current().getClass());
	}

	@Test
	public void pickACountryCodeFromTheSearchableList() throws Exception {
		start();
		screen.run("click login_textview");
		screen.run("click country_no_textview");
		screen.run("type search_edittext Jap");
		screen.run("click country_name Japan");
		assertTrue(screen.texts().contains("country_no_textview: +81"));
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() throws Exception {
		Accounts.register("13800000103", "oldpass1", true);
		start();
		screen.run("click login_textview");
		screen.run("click forget_pwd");
		screen.run("type register_username 13800000103");
		screen.run("click register_get_verifycode");
		screen.run("type register_verifycode " + backend.Backend.smsCode("13800000103"));
		screen.run("click register_next");
		screen.run("type pwd newpass1");
		screen.run("type register_pwd newpass1");
		screen.run("click register_next");

		screen.run("type register_username 13800000103");
		screen.run("type register_pwd newpass1");
		screen.run("click register_next");
		assertEquals(MainActivity.class, screen.current().getClass());
	}

	@Test
	public void anExpiredSessionLeadsToRemoteLoginWhoseButtonLogsOut() throws Exception {
		Accounts.register("13800000104", "secret4", false);
		start();
		screen.run("click login_textview");
		screen.run("type register_username 13800000104");
		screen.run("type register_pwd secret4");
		screen.run("click register_next");
		UserLogInfoPref pref = new UserLogInfoPref(screen.current());
		Accounts.cookie = "PassToken=" + pref.getLoginPassToken() + "; BikeToken=" + pref.getLoginBikeToken();
		Accounts.post(HttpConstant.Login.LOGOUT, "");

		screen.run("type launcher_profile_nick Rider104");
		screen.run("click confirm");
		screen.run("click male_button");
		screen.run("click next_button");
		screen.run("click confirm");
		assertEquals(RemoteLoginActivity.class, screen.current().getClass());

		screen.run("click sure_textview");
		assertEquals(LoginActivity.class, screen.current().getClass());
		assertEquals("", pref.getLoginBikeToken());
		assertEquals("", pref.getLoginPassToken());
	}
}
