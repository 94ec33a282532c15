package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;

import android.content.Intent;
import android.os.Environment;

import com.valrario.bike.ui.launcher.login.activity.LoginActivity;
import com.valrario.bike.ui.launcher.register.ProtocolActivity;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.setting.ProblemActivity;
import com.valrario.bike.ui.setting.SettingFragment;
import com.valrario.bike.ui.setting.fragment.AboutFragment;
import com.valrario.bike.ui.setting.fragment.SynopsisFragment;
import com.valrario.bike.ui.setting.version.UpdateVersionActivity;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings jobs, each from the mine tab's settings entry. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class SettingTest {

	private final Screen screen = new Screen();

	/** Registers the rider, logs in through the app and opens settings from the mine tab. */
	private void openSettings(String phone) throws Exception {
		Accounts.register(phone, "secret8", true);
		screen.logIn(phone, "secret8");
		screen.run("click mine");
		screen.run("click mine_setting");
	}



	@Test
	public void editTheProfileAndReopenIt() throws Exception {
		openSettings("13800015001");
		screen.run("click setting_profile");
		screen.run("click header_layout");
		screen.run("click publish_album");
		screen.run("type setting_person_edit_name Rider15001");
		screen.run("type setting_person_edit_signature Rides at dawn");
		screen.run("click setting_person_edit_gender");
		screen.run("wheel gender_wheel Female");
		screen.run("click setting_person_edit_height_layout");
		screen.run("wheel height_wheel 181");
		screen.run("click setting_person_edit_weight_layout");
		screen.run("wheel weight_wheel 78");
		screen.run("click setting_person_edit_birth_layout");
		screen.run("wheel birth_wheel 1985");
		screen.run("click setting_person_edit_area");
		screen.run("back");// the province list closes
		assertEquals(MainActivity.class, screen.current().getClass());
		screen.run("click setting_person_edit_area");
		screen.run("click area_name_textview Beijing");// a direct-controlled city: its districts
		screen.run("click area_name_textview Haidian");
		screen.run("click top_title_right_layout");
		assertTrue(screen.saw("message: Saved"));
		assertEquals(SettingFragment.class, screen.stackedPage());
		screen.run("click setting_profile");
		assertTrue(screen.saw("setting_person_edit_name: Rider15001"));
		assertTrue(screen.saw("setting_person_edit_signature: Rides at dawn"));
		assertTrue(screen.saw("setting_person_edit_area: Beijing Haidian"));
		assertTrue(screen.saw("setting_person_edit_gender: Female"));
		assertTrue(screen.saw("setting_person_edit_height: 181"));
		assertTrue(screen.saw("setting_person_edit_weight: 78"));
		assertTrue(screen.saw("setting_person_edit_birth: 1985"));
		String profile = Accounts.post(HttpConstant.User.USER_PROFILE, "");
		assertTrue(profile, profile.contains("\"photo\":\"https://"));
		assertTrue(profile, profile.contains("\"gender\":\"F\",\"birthday\":\"1985\",\"height\":181,\"weight\":78"));
		assertTrue(profile, profile.contains("\"province\":\"Beijing\",\"city\":\"Haidian\""));
	}

	@Test
	public void changeThePasswordBindAnotherPhoneAndLinkAccounts() throws Exception {
		openSettings("13800015002");
		screen.run("click setting_account");
		screen.run("click modify_pwd_button");
		screen.run("type setting_pwd_old 123");
		screen.run("click top_title_right_layout");
		assertTrue(screen.saw("message: Current password must be 6–20 characters"));
		screen.run("type setting_pwd_old secret8");
		screen.run("type setting_pwd_new secret9");
		screen.run("type setting_pwd_new_comfirm secret9");
		screen.run("click top_title_right_layout");
		assertTrue(screen.saw("message: Password changed"));

		screen.run("click replace_phone_button");
		screen.run("type register_username 13800015003");
		screen.run("click register_get_verifycode");
		screen.run("type register_verifycode " + backend.Backend.smsCode("13800015003"));
		screen.run("type register_pwd secret9");
		screen.run("click top_title_right_layout");
		assertTrue(screen.saw("message: Phone number bound"));
		String login = Accounts.post(HttpConstant.Login.LOGIN, "phone=13800015003&password=secret9");
		assertTrue(login, login.contains("\"code\":1"));
		screen.run("click top_title_left_layout");

		screen.run("click setting_social");
		screen.run("click qq_bind_imageview");
		screen.run("click button1");
		screen.run("click wechat_bind_imageview");
		screen.run("click weibo_bind_imageview");
		screen.run("click button1");
		String profile = Accounts.post(HttpConstant.User.USER_PROFILE, "");
		assertTrue(profile, profile.contains("\"qq\":1") && profile.contains("\"weibo\":1") && profile.contains("\"weixin\":1"));
		screen.run("click qq_bind_imageview");
		screen.run("click wechat_bind_imageview");
		screen.run("click weibo_bind_imageview");
		profile = Accounts.post(HttpConstant.User.USER_PROFILE, "");
		assertTrue(profile, profile.contains("\"qq\":0") && profile.contains("\"weibo\":0") && profile.contains("\"weixin\":0"));
	}

	@Test
	public void sendFeedbackAndOpenTheInformationPages() throws Exception {
		openSettings("13800015004");
		screen.run("click setting_opinion");
		screen.run("click top_title_right_layout");
		assertTrue(screen.saw("message: Please write your feedback"));
		screen.run("type setting_opinion_suggest Brighter lights please");
		screen.run("click top_title_right_layout");
		assertTrue(screen.saw("message: Thanks for your feedback"));
		screen.run("click setting_problem");
		assertEquals(ProblemActivity.class, screen.current().getClass());
		screen.run("back");
		screen.run("click setting_about");
		assertEquals(AboutFragment.class, screen.stackedPage());
		screen.run("click protocol_layout");
		assertEquals(ProtocolActivity.class, screen.current().getClass());
		screen.run("back");
		screen.run("click top_title_left_layout");
		screen.run("click setting_synopsis");
		assertEquals(SynopsisFragment.class, screen.stackedPage());
	}

	@Test
	public void checkForANewVersionDownloadAndInstall() throws Exception {
		openSettings("13800015005");
		screen.run("click setting_version");
		assertTrue(screen.saw("version_title: You have the latest version"));
		screen.run("click version_update_cancel");
		backend.Backend.release("1.1");
		try {
			screen.run("click setting_version");
			assertEquals(UpdateVersionActivity.class, screen.current().getClass());
			assertTrue(screen.saw("version_title: Version 1.1"));
			screen.run("click version_update_ok");
		} finally {
			backend.Backend.release("1.0");
		}
		Intent install = screen.handedOut.get(screen.handedOut.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The package is kept in the app's own folder, where no other app can swap it.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "700bike.apk").exists());
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "700bike.apk");
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(zip.getEntry("META-INF/MANIFEST.MF") != null);
		}
		assertEquals(null, screen.current());
	}

	@Test
	public void logOutFromSettings() throws Exception {
		openSettings("13800015006");
		screen.run("click setting_logout");
		assertEquals(LoginActivity.class, screen.current().getClass());
		screen.run("click login_textview");
		assertTrue(screen.saw("register_username"));
	}
}
