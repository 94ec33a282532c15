/*
 * A singleton Handler that shows queued ToastStyle messages one at a time. enqueue adds a message
 * and tries to show the head of the queue. Showing attaches the view to the activity's content,
 * fades it in and posts a removal delayed by its duration. Removal fades the view out, polls the
 * head, detaches or hides the view, then posts a dismiss message that shows the next entry. The
 * no-argument Handler constructor ties the instance to the Looper of the thread that first calls
 * getInstance, so every step is handled there.
 */
package com.valrario.bike.component.view.dialog.view.toast;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.LinkedList;
import java.util.Queue;

class MsgManager extends Handler {
	private static MsgManager instance;
	private Queue<ToastStyle> queue = new LinkedList<ToastStyle>();

	private MsgManager() {

	}

	static synchronized MsgManager getInstance() {
		if (instance == null)
			instance = new MsgManager();
		return instance;
	}

	/**
	 * Loaded once from the first queued message's activity and shared by all later messages.
	 */
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	void enqueue(ToastStyle appMsg) {
		queue.add(appMsg);
		if (fadeInAnimation == null) {
			fadeInAnimation = AnimationUtils.loadAnimation(appMsg.getActivity(), android.R.anim.fade_in);
			fadeInAnimation.setDuration(600);
		}
		if (fadeOutAnimation == null) {
			fadeOutAnimation = AnimationUtils.loadAnimation(appMsg.getActivity(), android.R.anim.fade_out);
			fadeOutAnimation.setDuration(400);
		}

		showNextMessage();
	}

	/**
	 * Cancels every pending timed removal before removing this message, and only acts if it is
	 * still queued.
	 */
	void remove(ToastStyle appMsg) {
		if (queue.contains(appMsg)) {
			removeMessages(MSG_REMOVE_MESSAGE);
			queue.remove(appMsg);
			removeMessage(appMsg);
		}
	}

	/**
	 * A head that is not yet showing gets an add message; one already showing is removed and
	 * followed by a dismiss message.
	 */
	private void showNextMessage() {
		if (!queue.isEmpty()) {
			ToastStyle appMsg = queue.peek();
			if (appMsg.getActivity() == null) {
				queue.poll();
			}
			if (!appMsg.isShowing()) {
				Message message = obtainMessage(MSG_ADD_MESSAGE);
				message.obj = appMsg;
				sendMessage(message);

			} else {
				getInstance().removeMessage(appMsg);
				sendMessage(obtainMessage(MSG_DISMISS_MESSAGE));
			}

		}
	}

	/**
	 * Acts only when the view is attached. poll() drops the queue head, so this expects appMsg to
	 * be that head.
	 */
	private void removeMessage(ToastStyle appMsg) {
		ViewGroup parent = (ViewGroup) appMsg.getView().getParent();
		if (parent != null) {
			fadeOutAnimation.setAnimationListener(new OutAnimationListener(appMsg));

			appMsg.getView().startAnimation(fadeOutAnimation);

			queue.poll();

			if (appMsg.isRemoveOnHide()) {
				parent.removeView(appMsg.getView());
			} else {
				appMsg.getView().setVisibility(View.INVISIBLE);
			}

			sendMessage(obtainMessage(MSG_DISMISS_MESSAGE));

		}
	}

	/**
	 * The view is attached only once; a view that was merely hidden is reused and made visible
	 * again.
	 */
	private void showMessage(ToastStyle toastStyle) {
		View view = toastStyle.getView();
		if (view.getParent() == null) {
			toastStyle.getActivity().addContentView(view, toastStyle.getLayoutParams());

		}

		view.startAnimation(fadeInAnimation);

		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}

		Message message = obtainMessage(MSG_REMOVE_MESSAGE);
		message.obj = toastStyle;
		sendMessageDelayed(message, toastStyle.getDuration());
	}

	/**
	 * Message codes for the three steps: show, timed removal and advancing the queue.
	 */
	private static final int MSG_ADD_MESSAGE = -1040157475;
	private static final int MSG_REMOVE_MESSAGE = -1040155167;
	private static final int MSG_DISMISS_MESSAGE = 794631;

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case MSG_ADD_MESSAGE:
			showMessage((ToastStyle) message.obj);
			break;

		case MSG_REMOVE_MESSAGE:
			removeMessage((ToastStyle) message.obj);
			break;

		case MSG_DISMISS_MESSAGE:
			showNextMessage();
			break;
		default:
			super.handleMessage(message);
		}
	}

	/**
	 * After the fade-out, views that were only hidden become GONE rather than staying INVISIBLE.
	 */
	private static class OutAnimationListener implements Animation.AnimationListener {
		private ToastStyle appMsg;

		private OutAnimationListener(ToastStyle appMsg) {
			this.appMsg = appMsg;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!appMsg.isRemoveOnHide()) {
				appMsg.getView().setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
