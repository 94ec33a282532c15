package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.util.ErrorFilter;
import com.valrario.bike.ui.launcher.login.activity.LoginActivity;
import com.valrario.bike.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the account jobs rest on: server codes, the session tokens, and where the splash leads. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class RulesTest {

	@Test
	public void errorFilterMapsTheServerCodes() {
		assertNull(ErrorFilter.filterErrorCode(1));
		assertEquals(ErrorCode.COOKIE_INVALID, ErrorFilter.filterErrorCode(703));
		assertEquals(ErrorCode.COOKIE_INVALID, ErrorFilter.filterErrorCode(706));
		assertEquals(ErrorCode.COOKIE_INVALID_NOBIKE, ErrorFilter.filterErrorCode(704));
		assertEquals(ErrorCode.COOKIE_INVALID_NOPASS, ErrorFilter.filterErrorCode(705));
		assertEquals(ErrorCode.EXPERIENCE_INVALIDATE, ErrorFilter.filterErrorCode(708));
		assertEquals(ErrorCode.SERVER_ERROR, ErrorFilter.filterErrorCode(-1));
		ErrorCode other = ErrorFilter.filterErrorCode(4);
		assertEquals(ErrorCode.DATA_ERROR, other);
		assertEquals(4, other.getCode());
	}

	@Test
	public void theEngineStoresTheSessionTokensAsTheServerIssuedThem() throws Exception {
		Accounts.register("13800000201", "secret5", true);
		Screen screen = new Screen();
		screen.launch();
		screen.settle();
		screen.run("click login_textview");
		screen.run("type register_username 13800000201");
		screen.run("type register_pwd secret5");
		screen.run("click register_next");

		UserLogInfoPref pref = new UserLogInfoPref(RuntimeEnvironment.getApplication());
		assertFalse(pref.getLoginPassToken().isEmpty());
		assertFalse(pref.getLoginPassToken().contains(";"));
		assertFalse(pref.getLoginBikeToken().isEmpty());
		// The tokens sent back with the session are accepted: a logout answers success.
		Accounts.cookie = "PassToken=" + pref.getLoginPassToken() + "; BikeToken=" + pref.getLoginBikeToken();
		assertEquals("{\"code\":1}", Accounts.post(com.valrario.bike.transport.http.constant.HttpConstant.Login.LOGOUT, ""));
	}

	@Test
	public void theSplashLeadsToTheMainScreenOnlyWithATokenAndAFinishedProfile() throws Exception {
		// A session the server knows: the main screen's requests are answered, not sent to the login again.
		Accounts.register("13800006010", "secret6", true);
		UserLogInfoPref pref = new UserLogInfoPref(RuntimeEnvironment.getApplication());
		pref.setLoginPassToken(Accounts.cookie.replaceAll("^PassToken=([^;]*);.*$", "$1"));
		pref.setLoginBikeToken(Accounts.cookie.replaceAll("^.*BikeToken=", ""));
		pref.setProcess2(0);
		Screen unfinished = new Screen();
		unfinished.launch();
		unfinished.settle();
		assertEquals(LoginActivity.class, unfinished.current().getClass());

		pref.setProcess2(1);
		Screen finished = new Screen();
		finished.launch();
		finished.settle();
		assertEquals(MainActivity.class, finished.current().getClass());
	}
}
