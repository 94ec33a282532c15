package com.valrario.bike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;

/**
 * The screen WeChat starts with its answer to a sign-in or share (the WeChat SDK looks for it by
 * this name). It hands the answer to WeChatService and closes at once.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		ServiceManager.getInstance().getService(WeChatService.class).handleIntent(intent);
		finish();
	}
}
