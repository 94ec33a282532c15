package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.ui.ridetimeline.InviteFriendActivity;
import com.valrario.bike.ui.ridetimeline.PublishRecordActivity;
import com.valrario.bike.ui.ridetimeline.RecordDetailActivity;
import com.valrario.bike.ui.ridetimeline.RideTimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The ride timeline's jobs: the feed and a record's detail, publishing a record, inviting and finding riders. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class RideTimelineTest {

	private final Screen screen = new Screen();

	/** Registers the phone on the backend (the cookie is then its own) and answers its user id. */
	private static String rider(String phone) throws Exception {
		Accounts.register(phone, "secret9", true);
		Matcher m = Pattern.compile("\"userId\":\"(\\d+)\"").matcher(
				Accounts.post(HttpConstant.Login.LOGIN, "phone=" + phone + "&password=secret9"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Logs in through the app and opens the ride timeline from the mine tab. */
	private void openTimeline(String phone) throws Exception {
		screen.logIn(phone, "secret9");
		screen.run("click mine");
		screen.run("click mine_timeline");
		assertEquals(RideTimelineFragment.class, screen.stackedPage());
	}


	/** The photos shown in the timeline's top row. */
	private int photosOfTopRecord() {
		return photos(screen.current().findViewById(R.id.img_layout));
	}

	private static int photos(View view) {
		int count = view instanceof ImageView ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += photos(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}


	@Test
	public void pageTheTimelineOpenARecordPraiseFavouriteCommentAndReply() throws Exception {
		String writer = rider("13800009001");
		Accounts.post(HttpConstant.RideTimeLine.RECORD_ADD, "content=First+ride");
		for (int i = 2; i <= 11; i++) {
			Accounts.post(HttpConstant.RideTimeLine.RECORD_ADD, "content=Ride+number+" + i);
		}
		rider("13800009002");
		Accounts.post(HttpConstant.RideTimeLine.FRIEND_FOLLOW_ADD, "friendId=" + writer);
		openTimeline("13800009002");
		assertTrue(screen.saw("content_textview: Ride number 11"));
		screen.run("scroll listview");// the second page holds the oldest record
		screen.run("scroll listview First ride");
		screen.run("scroll listview Ride number 11");
		screen.run("click content_textview Ride number 11");
		assertEquals(RecordDetailActivity.class, screen.current().getClass());

		screen.run("click praise_textview 0");
		assertTrue(screen.saw("praise_textview: 1"));
		screen.run("click collect_layout");
		screen.run("type comment_edittext Nice ride");
		screen.run("ime comment_edittext");
		assertTrue(screen.saw("content_textview: Nice ride"));
		screen.run("click content_textview Nice ride");
		screen.run("type comment_edittext Thanks");
		screen.run("ime comment_edittext");
		assertTrue(screen.saw("Reply to Rider 13800009002:Thanks"));
		screen.run("click praise_layout");
		assertTrue(screen.saw("nickname_textview: Rider 13800009002"));
		screen.run("click praise_textview 1");
		assertTrue(screen.saw("praise_textview: 0"));
		screen.run("click share_layout");
		screen.run("click share_weibo_imageview");
		screen.run("click button1");// signs in to Weibo first
		assertTrue(screen.saw("message: Shared"));

		Accounts.post(HttpConstant.Login.LOGIN, "phone=13800009001&password=secret9");
		String messages = Accounts.post(HttpConstant.MessageCenter.MESSAGE_V2_LIST, "category=5");
		assertTrue(messages, messages.contains("Rider 13800009002"));
		Accounts.post(HttpConstant.Login.LOGIN, "phone=13800009002&password=secret9");
		String favourites = Accounts.post(HttpConstant.User.FAVORITE_LIST, "start=0");
		assertTrue(favourites, favourites.contains("\"item\":\"record\""));
	}

	@Test
	public void publishRecordsWithTextOneAndSeveralPhotosAndATag() throws Exception {
		rider("13800009011");
		openTimeline("13800009011");
		screen.run("click top_title_right_layout");
		assertEquals(PublishRecordActivity.class, screen.current().getClass());
		screen.run("click openCamera");
		screen.run("click text1 IMG_1.jpg");
		screen.run("click button1");
		screen.run("type et_text A morning by the lake");
		screen.run("click top_title_right_layout");
		assertEquals(RideTimelineFragment.class, screen.stackedPage());
		assertTrue(screen.saw("content_textview: A morning by the lake"));
		assertEquals(1, photosOfTopRecord());

		screen.run("click top_title_right_layout");
		screen.run("click openCamera");
		screen.run("click text1 IMG_3.jpg");
		screen.run("click text1 IMG_1.jpg");
		screen.run("click text1 IMG_2.jpg");
		assertTrue(screen.saw("button1: Done (3/9)"));
		screen.run("click button1");
		assertTrue(screen.saw("publish_pic_count: 3/9"));
		screen.run("click fabu_jianhao");// a photo's remove mark
		assertTrue(screen.saw("publish_pic_count: 2/9"));
		screen.run("type et_text Home through the park");
		screen.run("click publish_tag");
		assertTrue(screen.saw("publish_tag_text: #Commute#"));
		screen.run("click top_title_right_layout");
		assertEquals(RideTimelineFragment.class, screen.stackedPage());
		assertTrue(screen.saw("content_textview: Home through the park"));
		assertEquals(2, photosOfTopRecord());
	}

	@Test
	public void inviteAndFindRidersFollowAndShareTheApp() throws Exception {
		String other = rider("13800009021");
		String me = rider("13800009022");
		openTimeline("13800009022");
		screen.run("click top_title_left_layout");
		assertEquals(InviteFriendActivity.class, screen.current().getClass());
		assertTrue(screen.saw("focus_textview: Follow"));// riders to follow, not the rider itself
		assertFalse(screen.saw("nickname_textview: Rider 13800009022"));
		screen.run("type search_edittext 9021");
		screen.run("ime search_edittext");
		screen.run("click focus_textview");
		assertTrue(screen.saw("focus_textview: Following"));
		Accounts.post(HttpConstant.Login.LOGIN, "phone=13800009021&password=secret9");
		String fans = Accounts.post(HttpConstant.User.FRIEND_FANS_LIST, "userId=" + other + "&start=0");
		assertTrue(fans, fans.contains("\"userId\":" + me));
		screen.run("click qq_layout");
		assertTrue(screen.saw("onComplete: {\"ret\":0}"));
	}
}
