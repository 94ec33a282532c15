package com.valrario.bike;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Accounts made on the stand-in backend the way a second phone would make them, over HTTPS, so
 * that a test starts with a rider who already exists.
 */
final class Accounts {

	/** The PassToken and BikeToken of the last registration, as a Cookie header value. */
	static String cookie;

	/** Registers the phone with the password; complete also fills the profile (process2 = 1). */
	static void register(String phone, String password, boolean complete) throws Exception {
		post(HttpConstant.Login.SMS_VALIDATE_SEND, "phone=" + phone);
		post(HttpConstant.Login.USER_REG, "phone=" + phone + "&password=" + password
				+ "&smsVerifyCode=" + backend.Backend.smsCode(phone));
		if (complete) {
			post(HttpConstant.User.USER_UPDATE, "nickname=" + URLEncoder.encode("Rider " + phone, "UTF-8") + "&gender=M");
			post(HttpConstant.User.USER_SAVE, "height=175&weight=70&birthday=1990&age=1990");
		}
	}

	/** Posts a form to the backend with the current cookie; answers the JSON text. */
	static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String passToken = connection.getHeaderField("Set-Cookie");
		if (passToken != null) {
			cookie = passToken.split(";")[0] + "; BikeToken=" + connection.getHeaderField("BikeToken");
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		return body.toString(StandardCharsets.UTF_8);
	}
}
