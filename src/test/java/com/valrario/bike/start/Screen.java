package com.valrario.bike.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of a start: Robolectric runs the real Application (from the manifest) and the
 * LAUNCHER activity; this class follows the activities the app starts and finishes, and carries
 * out the typed commands (click, press, type, wheel, ime, scroll, back, show, start, gps) on the current screen.
 */
public class Screen {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		final Entry caller;

		Entry(ActivityController<? extends Activity> controller, int requestCode, Entry caller) {
			this.controller = controller;
			this.requestCode = requestCode;
			this.caller = caller;
		}
	}

	/**
	 * What the system does when back reaches Activity.onBackPressed: finish the activity, or move
	 * the task back when it is the root. Robolectric leaves that call to a system service that
	 * does not answer, so runs and tests name this shadow in their @Config.
	 */
	@Implements(Activity.class)
	public static class BackShadow extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected void onBackPressed() {
			if (isTaskRoot()) {
				activity.moveTaskToBack(true);
			} else {
				activity.finish();
			}
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	/** What the app handed to apps this host does not have (the package installer), in order. */
	public final List<Intent> handedOut = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The bound connections handed their service's binder. */
	private final Set<ServiceConnection> handed = new HashSet<>();

	/**
	 * What the system does with a bind: the connection hears from its service once that runs (the
	 * host hands it the binder as it follows the services), where Robolectric answers every bind
	 * at once with no binder. Runs and tests that bind name this shadow in their @Config.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class BindShadow extends ShadowContextImpl {
		static final Map<ServiceConnection, Intent> BOUND = new LinkedHashMap<>();
		static final Set<ServiceConnection> AUTO_CREATE = new HashSet<>();

		@Implementation
		@Override
		protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
			BOUND.put(connection, new Intent(service));
			if ((flags & Context.BIND_AUTO_CREATE) != 0) {
				AUTO_CREATE.add(connection);
			}
			return true;
		}

		@Implementation
		@Override
		protected void unbindService(ServiceConnection connection) {
			BOUND.remove(connection);
			AUTO_CREATE.remove(connection);
			super.unbindService(connection);
		}
	}
	private final Set<String> passing = new LinkedHashSet<>();
	private int shots;

	/** Starts the activity that the manifest names as MAIN/LAUNCHER. */
	public void launch() throws Exception {
		// The host plays any sound the app hands it (one second long).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The phone's shared storage is mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// A start is a new process, with the app's static toast queue empty: the toasts of a run
		// before, whose timers went with that run's main looper, would otherwise hold its head.
		ReflectionHelpers.setStaticField(Class.forName("com.valrario.bike.component.view.dialog.view.toast.MsgManager"),
				"instance", null);
		// The phone's gallery: three photos of distinct sizes, which MediaStore lists.
		File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		writePicture(new File(camera, "IMG_1.jpg"), 0xFFCC3333, 160, 120);
		writePicture(new File(camera, "IMG_2.jpg"), 0xFF33AA55, 120, 160);
		writePicture(new File(camera, "IMG_3.jpg"), 0xFFEE9922, 200, 100);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// The phone has Bluetooth LE (the bike's detail screen closes on a phone without it).
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		// and Bluetooth is on
		android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
		BindShadow.BOUND.clear();
		BindShadow.AUTO_CREATE.clear();
		// and its storage card is in (the app keeps pictures there)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(intent, -1, null);
	}

	/** Starts the app and logs the registered rider in through the login form, onto the main screen. */
	public void logIn(String phone, String password) throws Exception {
		launch();
		settle();
		run("click login_textview");
		run("type register_username " + phone);
		run("type register_pwd " + password);
		run("click register_next");
		if (!(current() instanceof com.valrario.bike.ui.main.MainActivity)) {
			throw new AssertionError("not logged in: " + texts());
		}
	}

	/** MediaStore as the host answers it: the photos in the camera folder, the last taken first. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media.DATA};
			MatrixCursor cursor = new MatrixCursor(columns);
			File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
			Arrays.sort(files, Comparator.comparing(File::getName).reversed());
			for (int i = 0; i < files.length; i++) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = columns[c].equals(MediaStore.Images.Media.DATA) ? files[i].getAbsolutePath()
							: columns[c].equals(MediaStore.Images.Media._ID) ? (Object) (files.length - i) : null;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/** A new photo (one the app saves): it joins the camera folder under its name. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String name = new File(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getName();
			return Uri.withAppendedPath(uri, name);
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), uri.getLastPathSegment());
			return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Runs one typed command; returns false for an unknown one. */
	public boolean run(String line) throws Exception {
		String[] parts = line.trim().split("\\s+", 3);
		switch (parts[0]) {
			case "click":
				click(find(parts[1], parts.length > 2 ? parts[2] : null));
				break;
			case "press":// a long press
				find(parts[1], parts.length > 2 ? parts[2] : null).performLongClick();
				break;
			case "type":
				((EditText) find(parts[1], null)).setText(parts.length > 2 ? parts[2] : "");
				break;
			case "wheel":
				wheel((com.pelvenor.wheel.GpsWheelView) find(parts[1], null), parts[2]);
				break;
			case "ime":
				// the keyboard's action key (send, done, ...) as the EditText's imeOptions name it
				EditText field = (EditText) find(parts[1], null);
				field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
				break;
			case "scroll":
				scroll((AbsListView) find(parts[1], null), parts.length > 2 ? parts[2] : null);
				break;
			case "back":
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				} else if (dialog != null && dialog.isShowing()) {
					dialog.onBackPressed();
				} else {
					current().onBackPressed();
				}
				break;
			case "start":
				Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[1]);
				if (parts.length > 2) {// --ei key value: an int extra
					String[] extra = parts[2].split("\\s+");
					start.putExtra(extra[1], Integer.parseInt(extra[2]));
				}
				open(start, -1, null);
				break;
			case "gps":
				gps(parts[1] + " " + parts[2]);
				break;
			case "scan":
				scan(parts.length > 1 ? line.trim().substring(4).trim() : "");
				break;
			case "show":
				break;
			default:
				return false;
		}
		settle();
		return true;
	}

	/** The wall-clock time at which the looper's clock read 0: fixes are stamped on the looper's clock. */
	private static final long CLOCK_ORIGIN = System.currentTimeMillis() - SystemClock.elapsedRealtime();

	/** A fix from the GPS receiver, now: "lat lng [speed in m/s]", 5 m accurate. */
	public static void gps(String fix) {
		String[] values = fix.trim().split("\\s+");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(values[0]));
		location.setLongitude(Double.parseDouble(values[1]));
		if (values.length > 2) {
			location.setSpeed(Float.parseFloat(values[2]));
		}
		location.setAccuracy(5);
		location.setTime(CLOCK_ORIGIN + SystemClock.elapsedRealtime());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	/** Lets the main looper and the app's own threads (network answers) run for a while. */
	public void settle() throws Exception {
		passing.clear();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			follow();
			if (stack.isEmpty()) {// the app has closed all its screens
				return;
			}
			draw();
			passing.addAll(visible());
			Thread.sleep(20);
		}
		// By now every view animation is over; a page whose exit animation the fragment manager
		// cleared before any frame was drawn would otherwise stay drawn over the one below.
		settleViews(current().getWindow().getDecorView());
	}

	private void settleViews(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				settleViews(group.getChildAt(i));
			}
		}
	}

	private void open(Intent intent, int requestCode, Entry caller) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		// Only the first activity is the task's root; back finishes the others, as on a device.
		shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
		stack.add(new Entry(controller.setup(), requestCode, caller));
	}

	/** Opens what the app started, and closes what it finished, handing results back. */
	private void follow() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		followServices(app);
		for (boolean changed = true; changed && !stack.isEmpty(); ) {
			changed = false;
			Entry top = stack.get(stack.size() - 1);
			ShadowActivity shadow = shadowOf(top.controller.get());
			ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
			// Robolectric records each start twice (with and without its request code): take both.
			Intent plain = shadowOf(app).getNextStartedActivity();
			Intent started = forResult != null ? forResult.intent : plain;
			if (started != null && started.getComponent() == null) {
				ComponentName component = started.resolveActivity(app.getPackageManager());
				if (component == null) {
					handedOut.add(started);
					if (forResult != null) {
						answerForSystem(top, forResult);
					}
					started = null;
				} else {
					started.setComponent(component);
				}
			}
			if (started != null) {
				open(started, forResult != null ? forResult.requestCode : -1, top);
				changed = true;
				continue;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				if (entry.controller.get().isFinishing()) {
					stack.remove(i);
					entry.controller.pause().stop().destroy();
					if (entry.requestCode >= 0 && stack.contains(entry.caller)) {
						ShadowActivity finished = shadowOf(entry.controller.get());
						shadowOf(entry.caller.controller.get()).receiveResult(entry.controller.getIntent(),
								finished.getResultCode(), finished.getResultIntent());
					}
					if (!stack.isEmpty() && i == stack.size()) {
						stack.get(stack.size() - 1).controller.restart().resume();
					}
					changed = true;
					break;// what the result or the resume started opens before anything else closes
				}
			}
		}
	}

	/** Creates and starts the services the app started, and destroys those stopped. */
	private void followServices(Application app) throws ClassNotFoundException {
		handed.retainAll(BindShadow.BOUND.keySet());
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			service(started).withIntent(started).startCommand(0, 1);
		}
		// Binds (where BindShadow is on): a bind with BIND_AUTO_CREATE creates its service; each
		// bound connection gets its running service's binder.
		for (Map.Entry<ServiceConnection, Intent> bind : new ArrayList<>(BindShadow.BOUND.entrySet())) {
			String name = bind.getValue().getComponent().getClassName();
			ServiceController<? extends Service> service = BindShadow.AUTO_CREATE.contains(bind.getKey())
					? service(bind.getValue()) : services.get(name);
			if (service != null && handed.add(bind.getKey())) {
				bind.getKey().onServiceConnected(bind.getValue().getComponent(), service.get().onBind(bind.getValue()));
			}
		}
		for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		// and those that stopped themselves for good: with stopSelf(), and bound by none. A stop by
		// start id is left, as Android stops only at the latest id and the ids are not kept here.
		for (String name : new ArrayList<>(services.keySet())) {
			ShadowService self = shadowOf(services.get(name).get());
			if (self.isStoppedBySelf() && self.getStopSelfId() == 0 && self.getStopSelfResultId() == 0
					&& BindShadow.BOUND.values().stream().noneMatch(bound -> name.equals(bound.getComponent().getClassName()))) {
				services.remove(name).destroy();
			}
		}
	}

	/** The running service the intent names, created now if it does not run. */
	private ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			service = Robolectric.buildService(type, intent).create();
			services.put(name, service);
			handed.removeIf(connection -> name.equals(BindShadow.BOUND.get(connection).getComponent().getClassName()));
		}
		return service;
	}

	/**
	 * The phone's camera held over a QR code of text (drawn by the app's own QrCodeEncoder): the
	 * system makes the scan screen's preview surface, then the camera hands one preview frame
	 * (NV21, the code in the middle on white) to whatever preview callback the app has set.
	 * Without text only the surface is made (the camera sees no code; typing the code is left).
	 */
	private void scan(String text) throws Exception {
		Activity activity = current();
		android.view.SurfaceView surface = activity.findViewById(
				activity.getResources().getIdentifier("preview_view", "id", activity.getPackageName()));
		if (android.hardware.Camera.getNumberOfCameras() == 0) {// the phone's back camera, mounted turned as usual
			android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
			back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
			back.orientation = 90;
			org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		}
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		settle();
		if (text.isEmpty()) {// "scan" alone: the camera is on, pointed at no code
			return;
		}
		Object cameraManager = activity.getClass().getMethod("getCameraManager").invoke(activity);
		android.hardware.Camera camera = ReflectionHelpers.getField(cameraManager, "mCamera");
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height) / 2;
		Bitmap code = com.valrario.bike.component.zxing.encoding.QrCodeEncoder.encode(text, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		int left = (size.width - code.getWidth()) / 2;
		int top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				int pixel = code.getPixel(x, y);
				int luminance = ((pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff)) / 3;
				frame[(top + y) * size.width + left + x] = (byte) luminance;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * Plays the system's camera, gallery and crop apps for an intent that no activity of the app
	 * takes: a camera or crop writes a picture where EXTRA_OUTPUT says, a gallery pick answers a
	 * picture file; anything else is answered as cancelled.
	 */
	private void answerForSystem(Entry top, ShadowActivity.IntentForResult request) {
		Intent intent = request.intent;
		String action = String.valueOf(intent.getAction());
		Intent data = null;
		int result = Activity.RESULT_CANCELED;
		try {
			if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("com.android.camera.action.CROP")) {
				Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				if (output != null) {
					writePicture(new File(output.getPath()));
					data = new Intent().setData(output);
					result = Activity.RESULT_OK;
				}
			} else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
				File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + shots + ".jpg");
				writePicture(picked);
				data = new Intent().setData(Uri.fromFile(picked));
				result = Activity.RESULT_OK;
			}
		} catch (Exception e) {
			System.out.println("! host could not answer " + action + ": " + e);
		}
		shadowOf(top.controller.get()).callOnActivityResult(request.requestCode, result, data);
	}

	private static void writePicture(File file) throws Exception {
		writePicture(file, 0xFF3366CC, 120, 120);
	}

	private static void writePicture(File file, int colour, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The window on top: an open popup, else an open dialog, else the current activity's. */
	private View root() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			return popup.getContentView();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	/**
	 * A finger that scrolls the list down from its top until a row holding the text shows; without
	 * a text, to its last row and then up once more there (which is how a person asks a list for
	 * its next page).
	 */
	private void scroll(AbsListView list, String text) {
		for (int row = 0; row < list.getCount(); row++) {
			list.setSelection(row);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));// the list lays out its rows
			List<String> shown = new ArrayList<>();
			collect(list, shown);
			if (text != null && shown.stream().anyMatch(t -> t.contains(text))) {
				return;
			}
		}
		if (text != null) {
			throw new IllegalArgumentException("no row holds " + text);
		}
		float x = list.getWidth() / 2f;
		float y = list.getHeight() * 3 / 4f;
		long time = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], x, y - i * list.getHeight() / 4f, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * A finger that turns the wheel slowly until the item with that text is in its middle, and
	 * lets go there (the wheel settles on it by itself).
	 */
	private static void wheel(com.pelvenor.wheel.GpsWheelView wheel, String text) {
		int target = -1;
		for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
			if (wheel.getAdapter().getItem(i).equals(text)) {
				target = i;
			}
		}
		if (target < 0) {
			throw new IllegalArgumentException("no item " + text + " on the wheel");
		}
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		float step = target > wheel.getCurrentItemIndex() ? -2 : 2;// up turns to the later items
		long down = SystemClock.uptimeMillis();
		long time = down;
		for (int action = MotionEvent.ACTION_DOWN; ; action = MotionEvent.ACTION_MOVE) {
			MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
			wheel.dispatchTouchEvent(event);
			event.recycle();
			if (wheel.getCurrentItemIndex() == target) {
				break;
			}
			if (Math.abs(y - wheel.getHeight() / 2f) > 100000) {
				throw new IllegalStateException("the wheel does not turn to " + text);
			}
			y += step;
			time += 50;
		}
		MotionEvent up = MotionEvent.obtain(down, time + 1000, MotionEvent.ACTION_UP, x, y, 0);
		wheel.dispatchTouchEvent(up);
		up.recycle();
	}

	/** The view with that id on top, or with a text the topmost such view whose text holds it. */
	private View find(String idName, String text) {
		Activity activity = current();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		if (id == 0) {// a dialog button takes its text's string id as its view id, and is printed by it
			id = activity.getResources().getIdentifier(idName, "string", activity.getPackageName());
		}
		if (id == 0) {// a platform view, such as an alert dialog's button1 (positive) or button2
			id = activity.getResources().getIdentifier(idName, "id", "android");
		}
		View view = topmost(root(), id, text);
		if (view == null) {
			view = topmost(activity.getWindow().getDecorView(), id, text);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	/**
	 * A touch on the view: a list row that takes no click of its own clicks its list item; a view
	 * that listens to touches only gets the finger's down and up.
	 */
	private static void click(View view) {
		if (shadowOf(view).getOnTouchListener() != null && !view.hasOnClickListeners()) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			long time = SystemClock.uptimeMillis();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + view.getWidth() / 2f,
						at[1] + view.getHeight() / 2f, 0);
				view.getRootView().dispatchTouchEvent(event);
				event.recycle();
			}
			return;
		}
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.isClickable()) {// the touch goes to the clickable view it falls in
				row.performClick();
				return;
			}
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** The shown view with that id that is drawn last, i.e. on top (pages are stacked in one frame). */
	private View topmost(View view, int id, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = topmost(group.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		boolean matches = text == null
				|| view instanceof TextView && ((TextView) view).getText().toString().contains(text);
		return view.getId() == id && matches ? view : null;
	}

	/**
	 * The texts a person sees now: the current activity's, an open dialog's and the last toast;
	 * then, marked "[passed]", those shown for a while since the last command (the app's own
	 * toasts live in the window for a few seconds).
	 */
	public List<String> texts() {
		List<String> texts = visible();
		for (String text : passing) {
			if (!texts.contains(text)) {
				texts.add("[passed] " + text);
			}
		}
		return texts;
	}

	/** Whether any text on screen now, or shown since the last command, holds text. */
	public boolean saw(String text) {
		return texts().stream().anyMatch(shown -> shown.contains(text));
	}

	/** The page stacked on top of the current activity (its last visible fragment), or null. */
	public Class<?> stackedPage() {
		Class<?> top = null;
		for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				top = fragment.getClass();
			}
		}
		return top;
	}

	private List<String> visible() {
		List<String> texts = new ArrayList<>();
		if (stack.isEmpty()) {
			return texts;
		}
		collect(current().getWindow().getDecorView(), texts);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			texts.add("[popup]");
			collect(popup.getContentView(), texts);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.add("[dialog]");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		return texts;
	}

	private void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// an id the app gave in code (not a resource: no package byte) has no name
			String name = view.getId() > 0 && view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			texts.add(name + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Draws a frame of the current window, as the host does: view animations advance by the frame
	 * time, which the window's attach info holds and only a real traversal would set.
	 */
	private Bitmap draw() {
		View view = root();
		Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		}
		if (view.isLayoutRequested() && view.getWidth() > 0) {// the host lays a window out before it draws it
			view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
			view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves a PNG of the current window (and of an open dialog over it). */
	public File snapshot(File dir) throws Exception {
		Bitmap bitmap = draw();
		dir.mkdirs();
		File file = new File(dir, String.format("screen-%02d.png", shots++));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
