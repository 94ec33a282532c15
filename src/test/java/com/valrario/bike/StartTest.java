package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.valrario.bike.start.Screen;
import com.valrario.bike.ui.launcher.SplashFragmentNew;
import com.valrario.bike.ui.launcher.login.activity.LoginActivity;
import com.valrario.bike.ui.launcher.login.activity.SpalashActivity;
import com.valrario.bike.ui.launcher.login.fragment.LoginFragment;
import com.valrario.bike.ui.launcher.register.RegisterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.valrario.bike.start.BackendRunner;
import org.robolectric.annotation.Config;

/** The app's start, as the README's start command runs it: splash, guide pages, login and register forms. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class StartTest {

	private static Object top(Screen screen) {
		FragmentManager manager = ((FragmentActivity) screen.current()).getSupportFragmentManager();
		return manager.findFragmentById(R.id.login_layout);
	}

	@Test
	public void startReachesTheLoginAndRegisterForms() throws Exception {
		Screen screen = new Screen();
		screen.launch();
		assertEquals(SpalashActivity.class, screen.current().getClass());

		screen.settle();
		assertEquals(LoginActivity.class, screen.current().getClass());
		assertTrue(top(screen) instanceof SplashFragmentNew);

		screen.run("click login_textview");
		assertTrue(top(screen) instanceof LoginFragment);
		assertTrue(screen.texts().stream().anyMatch(text -> text.startsWith("forget_pwd: ")));

		screen.run("back");
		assertTrue(top(screen) instanceof SplashFragmentNew);
		screen.run("click join_textview");
		assertTrue(top(screen) instanceof RegisterFragment);
	}
}
