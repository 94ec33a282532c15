package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.ui.device.DeviceManageFragment;
import com.valrario.bike.ui.home.ActivityDetailActivity;
import com.valrario.bike.ui.home.NewsDetailActivity;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.mine.FollowFansActivity;
import com.valrario.bike.ui.mine.MessageListActivity;
import com.valrario.bike.ui.mine.UserInfoActivity;
import com.valrario.bike.ui.mine.UserInfoFragment;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageActivity;
import com.valrario.bike.ui.mine.message.MessageCenterActivity;
import com.valrario.bike.ui.mine.storage.CollectActivity;
import com.valrario.bike.ui.ridetimeline.RideTimelineFragment;
import com.valrario.bike.ui.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The mine tab's jobs: own and other riders' pages, follows, favourites, messages, blocking. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class MineTest {

	private final Screen screen = new Screen();

	/** Registers the phone on the backend (the cookie is then its own) and answers its user id. */
	private static String rider(String phone) throws Exception {
		Accounts.register(phone, "secret8", true);
		return first("\"userId\":\"(\\d+)\"", Accounts.post(HttpConstant.Login.LOGIN, "phone=" + phone + "&password=secret8"));
	}

	private void logIn(String phone) throws Exception {
		screen.logIn(phone, "secret8");
	}


	private static String first(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/** Whether the view with that id on the current screen is shown. */
	private boolean shown(int id) {
		return screen.current().findViewById(id).isShown();
	}


	/** Opens the page of the rider who wrote the only comment on that news item. */
	private void openCommenterPage(String newsTitle) throws Exception {
		screen.run("click home");
		screen.run("scroll listview " + newsTitle);
		screen.run("click recommend_title_textview " + newsTitle);
		screen.run("click comment_layout");
		screen.run("click head_imageview");
		assertEquals(UserInfoActivity.class, screen.current().getClass());
	}

	@Test
	public void openTheMineTabItsEntriesAndTheOwnPage() throws Exception {
		rider("13800008001");
		logIn("13800008001");
		screen.run("click mine");
		assertTrue(screen.saw("mine_nickname: Rider 13800008001"));

		screen.run("click mine_header");
		assertEquals(UserInfoFragment.class, screen.stackedPage());
		assertTrue(screen.saw("user_info_nickname: Rider 13800008001"));
		assertTrue(screen.saw("user_info_follow: Following (0)"));
		assertFalse(screen.saw("user_info_black"));
		screen.run("click top_title_left_layout");
		assertEquals(MainActivity.class, screen.current().getClass());
		assertFalse(screen.saw("user_info_nickname"));

		screen.run("click mine_msg_praise");// the other message entries have their own test below
		assertEquals(MessageListActivity.class, screen.current().getClass());
		screen.run("back");
		screen.run("click mine_customer");
		assertEquals(ComposeMessageActivity.class, screen.current().getClass());
		screen.run("back");
		screen.run("click mine_setting");
		assertEquals(SettingFragment.class, screen.stackedPage());
		screen.run("click top_title_left_layout");
		screen.run("click mine_device");
		assertEquals(DeviceManageFragment.class, screen.stackedPage());
		screen.run("click top_title_left_layout");
		screen.run("click mine_timeline");
		assertEquals(RideTimelineFragment.class, screen.stackedPage());
	}

	@Test
	public void anotherRidersPageFromACommentRowFollowUnfollowAndPageTheirFollowsAndFans() throws Exception {
		String other = rider("13800008011");
		List<String> riders = new ArrayList<>();
		for (int i = 20; i <= 30; i++) {
			riders.add(rider("138000080" + i));
			Accounts.post(HttpConstant.RideTimeLine.FRIEND_FOLLOW_ADD, "friendId=" + other);
		}
		Accounts.post(HttpConstant.Login.LOGIN, "phone=13800008011&password=secret8");
		for (String id : riders) {
			Accounts.post(HttpConstant.RideTimeLine.FRIEND_FOLLOW_ADD, "friendId=" + id);
		}
		Accounts.post(HttpConstant.RideTimeLine.COMMENT_ADD, "item=news&itemId=3&content=Finally!&parentId=0&toUserId=0");
		rider("13800008010");
		logIn("13800008010");

		openCommenterPage("New bike lanes");
		assertTrue(screen.saw("user_info_nickname: Rider 13800008011"));
		assertTrue(screen.saw("user_info_fans: Followers (11)"));
		screen.run("click user_info_focus");
		assertTrue(screen.saw("user_info_focus: Following"));
		assertTrue(screen.saw("user_info_fans: Followers (12)"));

		screen.run("click user_info_fans");
		assertEquals(FollowFansActivity.class, screen.current().getClass());
		assertTrue(screen.saw("Followers (12)"));
		assertTrue(screen.saw("nickname_textview: Rider 13800008010"));// the newest fan first
		assertFalse(screen.saw("nickname_textview: Rider 13800008020"));
		screen.run("scroll listview");
		screen.run("scroll listview Rider 13800008020");
		screen.run("back");
		screen.run("click user_info_follow");
		assertTrue(screen.saw("Following (11)"));
		assertFalse(screen.saw("nickname_textview: Rider 13800008020"));
		screen.run("scroll listview");
		screen.run("scroll listview Rider 13800008020");
		screen.run("back");

		screen.run("click user_info_focus");
		assertTrue(screen.saw("user_info_focus: Follow"));
		assertTrue(screen.saw("user_info_fans: Followers (11)"));
	}

	@Test
	public void seeFavouritesAndTheWishListAndOpenAnItemFromEach() throws Exception {
		rider("13800008040");
		Accounts.post(HttpConstant.RideTimeLine.FAVORITE_SAVE, "item=news&itemId=5&favorite=1");
		Accounts.post(HttpConstant.User.WISH_ADD, "item=activity&itemId=1");
		logIn("13800008040");
		screen.run("click mine");

		screen.run("click mine_collect");
		assertEquals(CollectActivity.class, screen.current().getClass());
		assertTrue(screen.saw("recommend_title_textview: The mechanic of Harbour Street"));
		assertFalse(screen.saw("Lakeside"));
		screen.run("click recommend_title_textview The mechanic");
		assertEquals(NewsDetailActivity.class, screen.current().getClass());
		assertEquals(5, screen.current().getIntent().getIntExtra("news_id", -1));
		screen.run("back");
		screen.run("back");

		screen.run("click mine_wish");
		assertTrue(screen.saw("recommend_title_textview: Lakeside 30 km Sunday ride"));
		assertFalse(screen.saw("The mechanic"));
		screen.run("click recommend_title_textview Lakeside");
		assertEquals(ActivityDetailActivity.class, screen.current().getClass());
		assertEquals(1, screen.current().getIntent().getIntExtra("activity_id", -1));
	}

	@Test
	public void messageCentreWithUnreadMarksAndMessageListsByCategory() throws Exception {
		String self = rider("13800008050");
		Accounts.post(HttpConstant.RideTimeLine.COMMENT_ADD, "item=news&itemId=2&content=Inspiring&parentId=0&toUserId=0");
		String comment = first("\"commentId\":(\\d+)",
				Accounts.post(HttpConstant.RideTimeLine.COMMENT_LIST, "item=news&itemId=2&start=0"));
		rider("13800008051");
		Accounts.post(HttpConstant.RideTimeLine.COMMENT_ADD, "item=news&itemId=2&content=Same+here&parentId=" + comment + "&toUserId=0");
		Accounts.post(HttpConstant.RideTimeLine.FRIEND_FOLLOW_ADD, "friendId=" + self);
		backend.Backend.deviceWarning(self, "Your bike moved while locked");
		logIn("13800008050");
		screen.run("click mine");

		screen.run("click mine_message");
		assertEquals(MessageCenterActivity.class, screen.current().getClass());
		assertTrue(screen.saw("des_textview: Your bike moved while locked"));
		assertTrue(shown(R.id.unread_warn_image));
		screen.run("click notify_lyt");
		assertTrue(screen.saw("des_textview: Rider 13800008051 replied to your comment: Same here"));
		assertTrue(screen.saw("des_textview: Rider 13800008051 followed you"));
		assertTrue(shown(R.id.unread_notify_image));
		screen.run("back");
		screen.run("click mine_message");// seen now: no marks
		assertFalse(shown(R.id.unread_warn_image));
		screen.run("back");

		screen.run("click mine_msg_comment");
		assertTrue(screen.saw("Comments"));
		assertTrue(screen.saw("content_textview: Same here"));
		assertFalse(screen.saw("followed"));
		screen.run("click content_textview Same here");
		assertEquals(NewsDetailActivity.class, screen.current().getClass());
		assertEquals(2, screen.current().getIntent().getIntExtra("news_id", -1));
		screen.run("back");
		screen.run("back");
		assertFalse(AppState.messageListShown);

		screen.run("click mine_msg_follow");
		assertTrue(screen.saw("nickname_textview: Rider 13800008051"));
		screen.run("click focus_textview");// follow back
		assertTrue(screen.saw("focus_textview: Following"));
	}

	@Test
	public void blockAndUnblockARider() throws Exception {
		String other = rider("13800008061");
		Accounts.post(HttpConstant.RideTimeLine.COMMENT_ADD, "item=news&itemId=4&content=Get+a+dynamo&parentId=0&toUserId=0");
		rider("13800008060");
		logIn("13800008060");
		ChatDaoService chat = PersistenceManager.getInstance().getChatDao();

		openCommenterPage("Choosing lights");
		assertTrue(screen.saw("user_info_black: Block"));
		screen.run("click user_info_black");
		assertTrue(screen.saw("user_info_black: Unblock"));
		assertTrue(Accounts.post(HttpConstant.Chat.BLACK_LIST, "").contains("\"userId\":\"" + other + "\""));
		assertTrue(chat.isBlack(Long.parseLong(other)));

		screen.run("back");
		screen.run("click head_imageview");// the page again, from the server's list
		assertTrue(screen.saw("user_info_black: Unblock"));
		screen.run("click user_info_black");
		assertTrue(screen.saw("user_info_black: Block"));
		assertFalse(Accounts.post(HttpConstant.Chat.BLACK_LIST, "").contains(other));
		assertFalse(chat.isBlack(Long.parseLong(other)));
	}
}
