/*
 * Shows one chat conversation with another user, loading stored messages from the chat DAO and
 * sending new text and image messages through MessageSender. A background LoadMessagesThread
 * resolves the thread id if needed, reads the messages and posts them to handleMessage, which
 * rebuilds mMsgList with time labels through refresh. A ContentObserver on the thread's URI starts
 * a new load after each database change, so sends, upload results and confirmations all reach the
 * screen by that path. Pull-to-refresh in onRefresh pages older messages onto the end of mMsgList.
 * MessageAdapter shares mMsgList and shows it in reverse, so the list's last element is the top
 * row.
 */
package com.valrario.bike.ui.mine.chat.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.application.user.UserInfo2;
import com.valrario.bike.component.scan.CameraActivity;
import com.valrario.bike.component.scan.imgscan.ImageItem;
import com.valrario.bike.component.upload.UploadTask;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.persistence.db.chat.ChatUri;
import com.valrario.bike.persistence.db.chat.MessageEntity;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.mine.info.UserService;
import com.valrario.bike.transport.http.model.request.mine.chat.TicketConfirmRequest;
import com.valrario.bike.transport.http.model.request.mine.info.UserPhotoReques;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.info.UserProfile;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;
import com.valrario.bike.ui.base.fragment.BaseSwipeFragment;
import com.valrario.bike.ui.mine.chat.transaction.MessageSender;
import com.valrario.bike.ui.mine.chat.transaction.bean.MessageWrapperBean;
import com.valrario.bike.ui.setting.ProblemActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mMsgList is shared by the loader, the adapter and the paging code: index 0 is the bottom row and
 * the last index is the top row, which is why positions go through revertPos.
 */
@SuppressLint("ClickableViewAccessibility")
public class ComposeMessageFragment extends BaseSwipeFragment implements
		OnClickListener, OnItemLongClickListener,
		XListView.RefreshListener {

	private EditText mEtMessage;
	private ChatDaoService mChatDao;
	private XListView mListView;
	private static final String TAG = ComposeMessageActivity.class
			.getSimpleName();
	private MessageAdapter mMessageAdapter;
	private TextView mBtnSend;
	private ImageView mIvMessageType;
	private UserLogInfoPref mLogPref;
	/**
	 * Paging cursor: id of the last element of the most recently loaded batch, passed to
	 * getNextPageMessage to fetch the next older page; it is static, so one value is shared by
	 * every instance.
	 */
	private static long mFirstMsgId = -1;
	private final String Thread_URI = "message_chg";
	private int mPopType;
	/**
	 * Volatile because LoadMessagesThread may write it while the main thread reads it; -1 means no
	 * thread has been resolved yet.
	 */
	private volatile long mThreadId;
	/**
	 * Set whenever mObserver is registered so onDestroyView unregisters it at most once.
	 */
	private boolean mIsReg = false;
	private NotificationManager mNotificationManager;
	/**
	 * Zero until the first refresh; afterwards the timestamp of the last message that was given a
	 * time label.
	 */
	private long mBasicTime;
	/**
	 * Gap in timestamp units that a newly arrived message must exceed after mBasicTime to get its
	 * own time label in refresh.
	 */
	private long interval = 30000;
	/**
	 * Lock that makes overlapping LoadMessagesThread runs execute one after another.
	 */
	private Object mObj = new Object();
	private String mOtherName;
	private String mOtherId;
	private MessageEntity mSelectMsg = null;
	private ArrayList<MessageWrapperBean> mMsgList= new ArrayList<MessageWrapperBean>();
	/**
	 * Message id to time label, so labels chosen once survive the full rebuilds that refresh does
	 * on every reload.
	 */
	private Map<Long, String> mIntervalMap = new HashMap<Long, String>();
	private String mOtherPhoto;
	private UserInfo2 mUserData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// isChatVisible is set true here and in onCreateView and cleared in onDestroyView and
		// onDestroy.
		AppState.isChatVisible = true;
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mOtherId = bundle.getString("uid");
			mOtherName = bundle.getString("name");
			mOtherPhoto = bundle.getString("photo");
			mThreadId = bundle.getLong("thread_id", -1);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must run before any load starts, since LoadMessagesThread posts its result to mHandler.
		initHandler();
		AppState.isChatVisible = true;
		mChatDao = PersistenceManager.getInstance().getChatDao();
		mRootView = inflater.inflate(R.layout.chat_msg_layout, null);
		// Clears a posted notification by id when the chat view is created.
		AppUtils.cancelNotification(mWeakActivity.get(), 715);
		return mRootView;
	}

	@Override
	protected void initView() {
		mBtnSend = (TextView) mRootView.findViewById(R.id.message_send);
		mIvMessageType = (ImageView) mRootView.findViewById(R.id.message_type);
		mEtMessage = (EditText) mRootView.findViewById(R.id.message_txt);
		mListView = (XListView) mRootView.findViewById(R.id.message_list);

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		// Touching the list hides the soft keyboard and pops a fragment; returning false lets the
		// list still handle the touch and scroll.
		mListView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					AppUtils.hideSoftInput(getActivity(), view);
				}
				popFragment();
				return false;
			}
		});

		mTopTitleView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
					AppUtils.hideSoftInput(getActivity(), view);
				}
				mWeakActivity.get().finish();
			}
		});

		mTopTitleView.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityFromFragment(new Intent(mWeakActivity.get(), ProblemActivity.class));
			}
		});
		mMessageAdapter = new MessageAdapter(getActivity());
		mListView.setAdapter(mMessageAdapter);
		mIvMessageType.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mListView.setFocusable(false);
		mListView.setFocusableInTouchMode(false);
		mTopTitleView.setRightLayoutPadding(R.dimen.title_right_padding);
	}

	@Override
	protected void initData() {
		mLogPref = new UserLogInfoPref(mWeakActivity.get());
		mNotificationManager = (NotificationManager) mWeakActivity.get()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(725);
		mUserData = AppState.getUserData();
		// The load runs off the main thread; its result comes back through handleMessage with what
		// 200.
		new LoadMessagesThread().start();
		// Only a positive id is registered here. A thread id of 0 is not registered; a negative
		// one is resolved later by LoadMessagesThread or ensureThreadId.
		if (mThreadId > 0) {
			mIsReg = true;
			mWeakActivity.get()
					.getContentResolver()
					.registerContentObserver(
							ChatUri.getUriByPath(Thread_URI, mThreadId), false,
							mObserver);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the request code used by openCarema.
		if (requestCode == 10001) {
			if (data != null) {
				// A "select" list of ImageItem sends each picked image; without it the result's
				// data URI path is sent as a single image.
				Serializable select = data.getSerializableExtra("select");
				data.getIntExtra("position", -1);
				if (select != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ImageItem> list = (ArrayList<ImageItem>) select;
					sendImage(list);
				} else {
					send(3, data.getData().getPath());
				}
			}
			// Cleared whether or not a result came back.
			AppState.isPickingImage = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		mOtherId = args.getString("uid");
		mOtherName = args.getString("name");
		mOtherPhoto = args.getString("photo");
		// As in onCreate, a missing thread_id defaults to -1 here, which marks the thread as
		// still to be resolved.
		mThreadId = args.getLong("thread_id", -1);
	}

	/**
	 * Rebuilds mMsgList from a freshly loaded batch and assigns time labels; a null batch leaves
	 * the list untouched.
	 */
	private void refresh(ArrayList<MessageEntity> msgList) {
		if (msgList != null) {
			int size = msgList.size();
			// Auto-scroll only when the batch grew and its index-0 entry has type 0, the type
			// drawn with the send layout.
			if (size > 0 && size > mMsgList.size()
					&& msgList.get(0).getType() == 0) {
				mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			mMsgList.clear();
			// A non-zero mBasicTime means an earlier load already labeled the older messages, so
			// only index 0 is checked for a new label.
			if (mBasicTime != 0) {
				long timeStamp = msgList.get(0).getTimeStamp();
				// Example: mBasicTime 1,000,000 and index 0 at 1,045,000 differ by 45,000, above
				// 30000, so index 0 gets a new label and becomes the base; at 1,020,000 no new
				// label is made.
				if ((timeStamp - mBasicTime) > interval) {
					mBasicTime = timeStamp;
					String timeRange = DateUtils.formatTimestamp(mWeakActivity.get(), mBasicTime);
					ArrayList<MessageWrapperBean> msgTimeList1 = new ArrayList<MessageWrapperBean>();
					for (int i = 0; i < size; i++) {
						MessageWrapperBean wrapperBean = null;
						if (i == 0) {
							wrapperBean = new MessageWrapperBean(msgList.get(i),timeRange);
							mIntervalMap.put(msgList.get(i).getId(), timeRange);
						} else {
							// Other rows take their labels from mIntervalMap; ids never labeled
							// get null and show no time.
							wrapperBean = new MessageWrapperBean(msgList.get(i),mIntervalMap.get(msgList.get(i).getId()));
						}
						msgTimeList1.add(wrapperBean);
					}
					mMsgList.addAll(msgTimeList1);
				} else {
					ArrayList<MessageWrapperBean> newMsgList = new ArrayList<MessageWrapperBean>();
					for (int i = 0; i < size; i++) {
						newMsgList.add(new MessageWrapperBean(msgList.get(i),mIntervalMap.get(msgList.get(i).getId())));
					}
					mMsgList.addAll(newMsgList);
				}
			} else {
				// First load: start from the last index, the top row, which always gets a label,
				// and walk down toward index 0.
				mBasicTime = msgList.get(size - 1).getTimeStamp();
				String timeRange = DateUtils.formatTimestamp(mWeakActivity.get(), mBasicTime);
				ArrayList<MessageWrapperBean> msgTimeList = new ArrayList<MessageWrapperBean>();
				for (int i = size - 1; i > -1; i--) {
					MessageWrapperBean wrapperBean = null;
					if (i == size - 1) {
						wrapperBean = new MessageWrapperBean(msgList.get(i),timeRange);
						mIntervalMap.put(msgList.get(i).getId(), timeRange);
					} else {
						// An empty range from formatTimeRange means the message is close enough to
						// the base to share its label; a non-empty one becomes the label and the
						// new base.
						String rangeTime = DateUtils.formatTimeRange(mWeakActivity.get(), mBasicTime,msgList.get(i).getTimeStamp());
						if (!TextUtils.isEmpty(rangeTime)) {
							mBasicTime = msgList.get(i).getTimeStamp();
							wrapperBean = new MessageWrapperBean(msgList.get(i),rangeTime);
							mIntervalMap.put(msgList.get(i).getId(), rangeTime);
						} else {
							wrapperBean = new MessageWrapperBean(msgList.get(i),null);
						}
					}
					msgTimeList.add(wrapperBean);
				}
				// The walk ran from last to first, so reversing puts the wrappers back in msgList
				// order.
				ArrayList<MessageWrapperBean> newList = (ArrayList<MessageWrapperBean>) reverse(msgTimeList);
				mMsgList.addAll(newList);
			}
			mMessageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns a new list in reverse order; the input is not changed.
	 */
	private List<MessageWrapperBean> reverse(List<MessageWrapperBean> list) {
		ArrayList<MessageWrapperBean> newList = new ArrayList<MessageWrapperBean>();
		for (int i = list.size() - 1; i > -1; i--) {
			newList.add(list.get(i));
		}
		return newList;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			// Built by LoadMessagesThread from getMessageAfterID.
			ArrayList<MessageEntity> list = (ArrayList<MessageEntity>) msg.obj;
			if (list != null && !list.isEmpty()) {
				// The last element is the top row, so its id is the cursor for paging older
				// messages.
				mFirstMsgId = list.get(list.size() - 1).getId();
				refresh(list);
			} else {
				mMsgList.clear();
				mMessageAdapter.notifyDataSetChanged();
				// With nothing loaded yet, tries to page in messages from mFirstMsgId.
				onRefresh();
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Row count before paging, used to keep the view on the row that was at the top.
		int befor = mMsgList.size();
		mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
		// A null or empty page only ends the refresh animation.
		ArrayList<MessageEntity> mTempList = mChatDao.getNextPageMessage(
				mThreadId, mFirstMsgId);
		if (mTempList != null && mTempList.size() > 0) {
			mFirstMsgId = mTempList.get(mTempList.size() - 1).getId();
			int size = mTempList.size();
			long refreshTime = (long) mTempList.get(size - 1).getTimeStamp();
			ArrayList<MessageWrapperBean> timeList = new ArrayList<MessageWrapperBean>();
			// Labels as in the first load of refresh: walking from the last index, a non-empty
			// range starts a new label and base.
			for (int i = size - 1; i > -1; i--) {
				MessageWrapperBean wrapperBean = null;
				String rangeTime = DateUtils.formatTimeRange(mWeakActivity.get(), refreshTime,
						mTempList.get(i).getTimeStamp());
				if (!TextUtils.isEmpty(rangeTime)) {
					refreshTime = mTempList.get(i).getTimeStamp();
					wrapperBean = new MessageWrapperBean(mTempList.get(i),rangeTime);
				} else {
					wrapperBean = new MessageWrapperBean(mTempList.get(i),null);
				}
				timeList.add(wrapperBean);
			}
			
			ArrayList<MessageWrapperBean> newList = (ArrayList<MessageWrapperBean>) reverse(timeList);
			// Appended at the end of mMsgList, so the older page appears above the rows already
			// shown.
			mMsgList.addAll(newList);
			mMessageAdapter.notifyDataSetChanged();
			// Example: 20 rows before and 10 added gives size 30 and selection 10, the row that
			// was on top before the refresh.
			mListView.setSelectionFromTop(mMsgList.size() - befor,
					-mListView.getHeaderHeight() / 2);
		}
		// Called on every path so the pull-to-refresh indicator always stops.
		mListView.stopRefresh();
	}

	/**
	 * Resolves the thread before sending by creating it when needed and registers the observer for
	 * it; does nothing once mThreadId is 0 or more.
	 */
	private void ensureThreadId() {
		if (mThreadId < 0) {
			mThreadId = mChatDao.getOrCreateThreadId(
					Long.valueOf(mUserData.getUid()),
					Long.valueOf(mOtherId));
			mIsReg = true;
			mWeakActivity.get()
					.getContentResolver()
					.registerContentObserver(
							ChatUri.getUriByPath(Thread_URI, mThreadId), false,
							mObserver);
		}
	}

	/**
	 * Pattern 1 sends text and 3 sends an image path; other values only resolve the thread and
	 * delete confirm messages.
	 */
	private void send(int pattern, String content) {
		if (content != null) {
			long self = Long.valueOf(AppState.getUserData().getUid());
			ensureThreadId();
			MessageSender sender = new MessageSender(mWeakActivity.get());
			if (pattern == 1) {
				sender.sendMessageType1(self, Long.valueOf(mOtherId),
						mOtherName, content, mThreadId);
			} else if (pattern == 3) {
				sender.sendMessageType3(self, Long.valueOf(mOtherId), mOtherName,
						content, mThreadId);
			}
			// After sending, pending confirm messages of this thread are deleted through
			// delConfirmMsg.
			mChatDao.delConfirmMsg(mThreadId);
		}
	}

	private void sendText() {
		// Whitespace-only input is not sent, but the field is cleared either way.
		String content = mEtMessage.getText().toString().trim();
		if (!content.isEmpty()) {
			send(1, content);
		}
		mEtMessage.setText("");
	}

	private void sendImage(ArrayList<ImageItem> content) {
		// Each image is sent as its own pattern 3 message.
		for (ImageItem imageItem : content) {
			send(3, imageItem.getPath());
		}
	}

	private void copy() {
		if (mSelectMsg != null) {
			ClipboardManager clipboard = (ClipboardManager) mWeakActivity
					.get().getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the selected message's content to the clipboard as plain text with an empty
			// label.
			clipboard.setPrimaryClip(ClipData.newPlainText("",
					mSelectMsg.getContent()));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Subtracts the list header count before mapping the row to an mMsgList index.
		mSelectMsg = mMsgList.get(revertPos(position - mListView.getHeaderViewsCount())).getMsgEntity();
		return true;
	}

	private int revertPos(int pos) {
		// Maps a row position to an mMsgList index and back: with 5 messages, row 0 is index 4 and
		// row 4 is index 0.
		return mMsgList.size() - 1 - pos;
	}

	private void openCarema() {
		Intent intent = new Intent(getActivity(), CameraActivity.class);
		// Asks the camera screen for at most 5 images and passes the last adapter position.
		intent.putExtra("count", 5);
		intent.putExtra("position",
				mMessageAdapter.getCount() - 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, 10001);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_send:
			sendText();
			break;
		case R.id.message_type:
			openCarema();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marking the thread read is database work, so it runs on a new thread and does not block
		// onStop.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mChatDao.setReadMessageByThreadId(mThreadId);
			}
		}).start();
	}

	@Override
	public void onDestroyView() {
		AppState.isChatVisible = false;
		super.onDestroyView();
		// Unregisters only if a register call ran, using mIsReg.
		if (mIsReg) {
			mWeakActivity.get().getContentResolver()
					.unregisterContentObserver(mObserver);
			mIsReg = false;
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onDestroy() {
		AppState.isChatVisible = false;
		super.onDestroy();
	}

	/**
	 * Loads the messages of mThreadId, resolving and observing the thread first if needed; started
	 * from initData and from every observer change.
	 */
	private class LoadMessagesThread extends Thread {
		@Override
		public void run() {
			super.run();
			synchronized (mObj) {
				Message msg = new Message();
				msg.what = 200;
				// Resolves through getSeesionId and registers the observer for the resolved
				// thread, as ensureThreadId does on the send path.
				if (mThreadId < 0) {
					mThreadId = mChatDao.getSeesionId(
							Long.valueOf(mUserData.getUid()),
							Long.valueOf(mOtherId));
					mIsReg = true;
					mWeakActivity
					.get()
					.getContentResolver()
					.registerContentObserver(
							ChatUri.getUriByPath(Thread_URI,
									mThreadId), false,
							mObserver);
				}
                // An empty list loads from -1; otherwise from the id of the top row, and refresh
                // replaces mMsgList with the result.
                if (mMsgList.isEmpty()) {
                    msg.obj = mChatDao.getMessageAfterID(mThreadId, -1);
                } else {
                    msg.obj = mChatDao.getMessageAfterID(mThreadId, mMsgList.get(mMsgList.size() - 1).getMsgEntity().getId());
                }
				// Always posts what 200, even when the DAO returns null.
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * The Handler binds to the creating thread's looper, so onChange runs there; each change
	 * starts a new load, serialized on mObj.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			Log.d(TAG, "ContentObserver is change! thread ＝ " + mThreadId
					+ " uri = " + uri);
			new LoadMessagesThread().start();
		}
	};

	/**
	 * Draws rows from mMsgList in reverse, with a send layout for type 0 and a receive layout for
	 * type 1, and starts image uploads for local images not yet sent.
	 */
	private class MessageAdapter extends BaseListPicAdapter<MessageWrapperBean> {

		private LayoutInflater mInflater;
		private UserService mUserService;

		public MessageAdapter(Context context) {
			super(context);
			mInflater = LayoutInflater.from(context);
			mUserService = ServiceManager.getInstance().getService(UserService.class);
			// mData is the fragment's mMsgList itself, so changes made by refresh and onRefresh
			// show after notifyDataSetChanged.
			mData = mMsgList;
		}

		@Override
		public Object getItem(int pos) {
			return mData.get(revertPos(pos));
		}

		@Override
		public long getItemId(int pos) {
			// The row id is the mMsgList index, not the message id.
			return revertPos(pos);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int pos) {
			// The entity type, 0 or 1, picks the layout, matching getViewTypeCount of 2.
			return mData.get(revertPos(pos)).getMsgEntity().getType();
		}

		/**
		 * Holds the uploaded message itself: a reply arriving during the upload reloads mMsgList,
		 * so a position there may name another row by then. Status 2 marks a successful upload
		 * (code 200) and 3 a failure; the entity is saved on either result.
		 */
		class UploadCallback implements UploadTask.UploadListener {
			private final MessageEntity msgEntity;

			UploadCallback(MessageEntity msgEntity) {
				this.msgEntity = msgEntity;
			}

			@Override
			public void onUploadResult(int code, int position) {
				synchronized (mMsgList) {
					if (code == 200) {
						msgEntity.setSendStatus(2);
					} else {
						msgEntity.setSendStatus(3);
					}
					mChatDao.saveMessage(msgEntity);
				}

			}
		}

		/**
		 * Saves status 1 before starting the upload so the row shows the sending icon and is not
		 * uploaded again.
		 */
		private void uploadImage(MessageEntity msgEntity, int position) {
			String imgPath = msgEntity.getContent();
			msgEntity.setSendStatus(1);
			mChatDao.saveMessage(msgEntity);
			// Uploads on its own thread with the stored login token; the result arrives in
			// UploadCallback.
			new Thread(new UploadTask(imgPath, new UploadCallback(msgEntity), position)
					.setBikeToken(mLogPref.getLoginBikeToken())).start();
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// position is the mMsgList index of this row, used for data lookup and passed to
			// uploadImage.
			final int position = revertPos(pos);
			final int type = getItemViewType(pos);
			MessageWrapperBean wrapperBean = mData.get(position);
			final MessageEntity message = wrapperBean.getMsgEntity();
			Log.d(TAG, "Compose position = [" + position + "] type = [" + type
					+ "]");
			final ChatViewHolder viewHolder;
			if (convertView == null) {
				// A recycled convertView already matches the type, since adapter views are reused
				// only within one view type.
				switch (type) {
				case 0:
					convertView = mInflater
							.inflate(
									R.layout.chat_compose_message_item_send_layout,
									parent, false);
					break;
				case 1:
					convertView = mInflater
							.inflate(
									R.layout.chat_compose_message_item_recv_layout,
									parent, false);
					break;
				}
				viewHolder = new ChatViewHolder(getActivity());
				viewHolder.bindViews(convertView);
				// Only receive rows have confirm views to bind.
				if (type == 1) {
					viewHolder.bindConfirmViews(convertView);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChatViewHolder) convertView.getTag();
			}
			if (message.getContentType() == 3) {// 图片
				viewHolder.showImage();
				viewHolder.imageContent
						.setOnLongClickListener(new MessageEventListener(
								getActivity(), message.getContentType(),
								message,mRootView));
				viewHolder.imageContent
						.setOnClickListener(new MessageEventListener(
								getActivity(), message.getContentType(),
								message,mRootView));
				if (message.getContent().startsWith("http")
						|| message.getContent().startsWith("https")) {
					setChatPhoto(message.getContent(), viewHolder.imageContent);
				} else {
					String url = "file://" + message.getContent();
					// Send status 0 starts the upload when the row is bound; the upload marks the
					// row 1 (sending), so rebinding it meanwhile does not start it again.
					if (message.getSendStatus() == 0)
						uploadImage(message, position);
					setChatPhoto(url, viewHolder.imageContent);
				}
			} else {
				if (type == 1) {// 对方发送的确认信息
					// Confirm 1 shows yes and no choices, confirm 2 the done state, anything else
					// plain text.
					if (wrapperBean.getMsgEntity().getConfirm() == 1) {
						viewHolder.showConfirm();
						viewHolder.yesText
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										final TicketConfirmRequest request = new TicketConfirmRequest();

										// Yes sends a TicketConfirmRequest; on success the message
										// becomes confirm 2 and the session's confirm messages are
										// deleted, and errors use the request's error text.
										mCommonService.excute(
												request,
												new com.google.gson.reflect.TypeToken<SimpleData>() {
												},
												new UICallbackListener(
														mWeakFragment.get()) {

													@Override
													public void handleSuccess(
															Object data) {
														onConfirmSuccess((SimpleData) data);
													}

													public void onConfirmSuccess(
															SimpleData data) {
														message.setConfirm(2);
														mChatDao.saveMessage(message);
														mChatDao.delConfirmMsg(message.getSessionId());
													}

													@Override
													public void handleError(
															ErrorCode errCode) {
														defaultHandleError(
																errCode,
																request.getErrorRes());
													}
												});
									}
								});
						viewHolder.noText.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// No deletes the message from the database.
								mChatDao.deleteMessage(message);
							}
						});
					} else if (wrapperBean.getMsgEntity().getConfirm() == 2) {
						viewHolder.showDone();
					} else {
						viewHolder.messageText.setOnLongClickListener(new MessageEventListener(
								getActivity(), message.getContentType(),
								message,mRootView));
						viewHolder.showText();
					}
				} else {// 自己发送的消息
					viewHolder.messageText.setOnLongClickListener(new MessageEventListener(
							getActivity(), message.getContentType(), message,mRootView));
					viewHolder.showText();
				}
			}
			viewHolder.bindTimeText(wrapperBean);
			viewHolder.messageText.setText(message.getContent());

			// Rows are recycled, so both indicators are hidden first and shown again only as this
			// message's status needs.
			viewHolder.resendIcon.setVisibility(View.GONE);
			viewHolder.blackLabel.setVisibility(View.GONE);

			if (type == 0) {
				// For own messages, status 3 or 4 shows the failure icon, 4 also the label; 0 or 1
				// shows the rotating icon.
				if (message.getSendStatus() == 3 || message.getSendStatus() == 4) {
					viewHolder.resendIcon.setVisibility(View.VISIBLE);
					viewHolder.resendIcon.setImageResource(R.drawable.failure);
					if (message.getSendStatus() == 4) {
						viewHolder.blackLabel.setVisibility(View.VISIBLE);
					}
				} else if (message.getSendStatus() == 0
						|| message.getSendStatus() == 1) {
					viewHolder.resendIcon.setVisibility(View.VISIBLE);
					viewHolder.resendIcon.setImageResource(R.anim.rotate_circle);
					// Places the rotating icon left of the text for content type 1 or left of the
					// image for type 3, centred vertically.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (message.getContentType() == 1) {
						params.addRule(RelativeLayout.LEFT_OF, R.id.chat_text);
					} else if (message.getContentType() == 3) {
						params.addRule(RelativeLayout.LEFT_OF, R.id.chat_img);
					}
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					viewHolder.resendIcon.setLayoutParams(params);
				}
				// Resend goes through MessageSender by message id.
				viewHolder.resendIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MessageSender sender = new MessageSender(mContext);
						sender.resendMessage(message.getId());
					}
				});

				// Own avatar is set only when the user data has a photo.
				if (mUserData.getPhoto() != null) {
					setHeader(mUserData.getPhoto(),
							viewHolder.userIcon, String
									.valueOf(mUserData.getUid()),
							mUserData.getNickname());
				}
			} else {
				// Other user id "700" uses a bundled avatar; otherwise the passed name and photo
				// are used when both are set, then the cached profile, then a fetch.
				if ("700".equals(mOtherId)) {
					viewHolder.userIcon
							.setImageResource(R.drawable.head_service_192_y);
				} else if (!TextUtils.isEmpty(mOtherName)
						&& !TextUtils.isEmpty(mOtherPhoto)) {
					setHeader(mOtherPhoto,
							viewHolder.userIcon, String.valueOf(mOtherId),
							mOtherName);
				} else {
					UserProfile userProfile = mUserService
							.getUserProfileInCache(String.valueOf(mOtherId));
					if (userProfile != null) {
						setHeader(userProfile.getPhoto(),
								viewHolder.userIcon, String.valueOf(mOtherId), userProfile.getNickname());
					} else {
						UserPhotoReques request = new UserPhotoReques();
						request.addUserId(String.valueOf(mOtherId));
						mUserService.fetchUserPhoto(request, new UICallbackListener(
								(Activity) mContext) {

							@Override
							public void handleSuccess(Object data) {
								onUserPhotoFetched((Data<ArrayData<UserProfile>>) data);
							}

							public void onUserPhotoFetched(
									Data<ArrayData<UserProfile>> data) {
								// Redraws all rows after the fetch so getView runs the avatar
								// lookup again.
								MessageAdapter.this.notifyDataSetChanged();
							}

							@Override
							public void handleError(ErrorCode errCode) {
							}
						});
					}
				}
			}
			return convertView;
		}
	}
}
