package com.allavik.fhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allavik.server.StubServer;
import com.allavik.sidebar.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app in Robolectric against the stub server: starts screens as the app does and waits for the server's replies. */
public final class AppHost {
	public static StubServer server;
	private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	/** Starts the stub server once per sandbox and points the JVM's HTTP proxy at it; mounts external storage. */
	public static StubServer startServer() {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = StubServer.start(0);
			// The host is set once. Only the port changes between online and offline.
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
		System.setProperty("http.proxyPort", String.valueOf(server.port())); // back online after a test that went offline
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mains.clear(); // the screens of an earlier test belong to its own application
		return server;
	}

	/** Points the app's requests at a closed port, as with no network (true), or back at the stub server (false). */
	public static void offline(boolean off) throws IOException {
		int port = server.port();
		if (off) {
			// The socket is bound only to get a free port and is closed on leaving the block, so
			// nothing listens on it and the app's requests through the proxy are refused.
			try (ServerSocket closed = new ServerSocket(0)) {
				port = closed.getLocalPort();
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Makes the phone's contacts refuse the app's saves, as when it may not write them (Robolectric otherwise keeps each batch). */
	public static void contactsRefuse() {
		// The registered provider replaces the shadow resolver's keeping of batches.
		// ContentProvider's default applyBatch applies each insert through insert(), so the batch
		// fails with this SecurityException.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				throw new SecurityException("WRITE_CONTACTS not granted");
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** Taps the button's save entry while the phone's contacts refuse the save; returns the toast. */
	public static String saveRefused(View button) {
		contactsRefuse();
		button.performClick();
		choose(s(R.string.save_bendi));
		return ShadowToast.getTextOfLatestToast();
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** What a login leaves in "userinfo" for an account the server holds, with the profile fields its profile screen stores. */
	public static void login(int userid) {
		JSONObject a = server.accounts.get(userid);
		// Exhibitor accounts store loginname as "email" and type "zhanshang". Others store their
		// phone and type "phone".
		boolean exhibitor = StubServer.EXHIBITOR.equals(a.optString("role"));
		// clear() drops whatever an earlier login in the same test left.
		SharedPreferences.Editor e = prefs().edit().clear().putInt("userid", userid).putBoolean("isLogin", true)
				.putString("email", a.optString(exhibitor ? "loginname" : "phone")).putString("password", a.optString("passwd"))
				.putString("type", exhibitor ? "zhanshang" : "phone").putString("shenfen", a.optString("role"));
		for (String key : new String[] { "username", "cpname", "head_img", "userphone", "usermail", "userposition" }) {
			e.putString(key, a.optString(key));
		}
		// commit() writes synchronously, so a screen launched right after reads these values.
		e.commit();
	}

	public static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Launches a screen and waits for the replies it asked for. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T a = launch(screen, intent);
		replied();
		return a;
	}

	/** Opens MainActivity as a login does (type "jianjie") and waits for the intro's rows, as a user sees them before using the menu. */
	public static MainActivity main() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "jianjie"))
				.setup();
		// Kept so closeMains can destroy it.
		mains.add(c);
		ViewGroup rows = (ViewGroup) c.get().findViewById(R.id.jianjie_forlist);
		idleUntil(() -> rows.getChildCount() > 0, 10000);
		return c.get();
	}

	/** Destroys the main screens the test opened (MainActivity keeps its fragment manager in a static until then), once the replies they wait for have landed. */
	public static void closeMains() {
		idle(2000);
		for (ActivityController<MainActivity> c : mains) {
			c.pause().stop().destroy();
		}
		mains.clear();
	}

	/** Launches the splash and waits until it shows a dialog or has routed on. */
	public static LogoActivity splash() {
		LogoActivity logo = launch(LogoActivity.class, null);
		idleUntil(() -> dialog() != null || logo.isFinishing(), 30000);
		return logo;
	}

	/** Advances the main looper's clock by ms, in steps that leave the request threads real time to answer. */
	public static void idle(long ms) {
		// Each 50 ms of looper clock costs 5 ms of real sleep: idle(2000) is 40 steps, about 200
		// ms real. The clock moves in whole steps, so idle(120) advances 150 ms.
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Idles until the condition holds; fails after maxMs of the looper's clock. */
	public static void idleUntil(BooleanSupplier done, long maxMs) {
		// The condition is checked before each step, so one already true returns without moving
		// the clock. maxMs 10000 allows 100 checks.
		for (long t = 0; t < maxMs; t += 100) {
			if (done.getAsBoolean()) {
				return;
			}
			idle(100);
		}
		throw new AssertionError("the app did not get there in " + maxMs + " ms");
	}

	/** Waits until no request of the app is under way and no progress dialog shows, then runs what the replies posted. */
	public static void replied() {
		// Requests in flight are found by their threads' classes, so this holds only while the app
		// runs each request on a thread class named under com.allavik.util.DataUtil. Any showing
		// dialog, not only a progress one, also keeps it waiting, and it fails after 10000 ms of
		// looper clock.
		idleUntil(() -> dialog() == null && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.allavik.util.DataUtil")), 10000);
		// Lets the main looper run what the finished requests posted.
		idle(100);
	}

	/** Starts the screen that the given one asked for last, with its Intent, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		// The shadow hands out each started Intent once, so a second call returns the next one or
		// null. The screen is launched without waiting for its replies.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog stays recorded after it is dismissed, so only a showing one counts.
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps a button of the AlertDialog shown. */
	public static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its Handler
	}

	/** Taps the entry or button with this text in the dialog shown. */
	public static void choose(String text) {
		View v = find(dialog().getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	/** The view below root that shows exactly this text, or null. */
	public static View find(View root, String text) {
		// Depth first in child order: the first view whose text equals this one exactly wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View f = find(((ViewGroup) root).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The text a screen, or a view below root, shows in the view with this id. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A top bar's right item (skip, submit, save, collect). */
	public static View right(Activity a, int bar) {
		ViewGroup b = (ViewGroup) a.findViewById(bar);
		// The last child of the bar.
		return b.getChildAt(b.getChildCount() - 1);
	}

	/** The list inside a pull-to-refresh view. */
	public static ListView list(View pullToRefresh) {
		return ((PullToRefreshListView) pullToRefresh).getRefreshableView();
	}

	/** A fresh view of each row a list's adapter holds (a pull-to-refresh list's header and footer left out). */
	public static List<View> rows(ListView lv) {
		List<View> out = new ArrayList<>();
		// The count of a list with headers or footers includes them. With 1 header, 4 items and 1
		// footer the count is 6, and i runs 1 to 4.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			// Passing a null convertView makes the adapter build a new row that is not attached to
			// the list.
			out.add(lv.getAdapter().getView(i, null, lv));
		}
		return out;
	}

	/** The rows a list shows: ListView.getCount() follows its adapter only on a notification or a new measure. */
	public static int shownRows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The texts of each row a list's adapter holds. */
	public static List<String> rowTexts(ListView lv) {
		List<String> out = new ArrayList<>();
		for (View v : rows(lv)) {
			out.add(texts(v));
		}
		return out;
	}

	/** Scrolls a pull-to-refresh list to its top (down) or end, drags it on, lets go and waits for the reply. */
	public static void pull(PullToRefreshListView v, boolean down) {
		ListView lv = v.getRefreshableView();
		// The list is scrolled to its edge first, a page at a time for at most 20 pages, because
		// the drag is taken as a refresh only there.
		for (int i = 0; i < 20 && lv.canScrollVertically(down ? -1 : 1); i++) {
			lv.scrollListBy(down ? -lv.getHeight() : lv.getHeight());
			idle(50);
		}
		// For a pull down s is 1 and the finger goes 300, 340, 350, 1100. For a pull up it goes
		// 300, 260, 250, -500. The release stays at the last y.
		int s = down ? 1 : -1;
		float[] ys = { 300, 300 + s * 40, 300 + s * 50, 300 + s * 800 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 100, ys[3], 0));
		idleUntil(() -> !v.isRefreshing(), 10000);
		replied();
	}

	/** Touches a side bar at the letter it draws at index i of n. */
	public static void touch(SideBar bar, int i, int n) {
		// Cells are at least height/27 high, and the n letters are centred as a block. For height
		// 540, n 4 and i 2: cell 20, the block starts at (540 - 80) / 2 = 230, and y = 230 + 2.5 *
		// 20 = 280.
		float cell = bar.getHeight() / (float) Math.max(n, 27), y = (bar.getHeight() - cell * n) / 2 + cell * (i + 0.5f);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
	}

	/** Taps a screen's search button and an entry of the popup it shows; returns the screen the entry starts. */
	public static Activity search(Activity a, int button, int entry) {
		a.findViewById(button).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(entry).performClick();
		Activity next = next(a);
		// Lets the started screen run what it posted before the caller checks it.
		idle(500);
		return next;
	}

	/**
	 * In the picture sheet the screen shows, picks the gallery or the camera, answers the system's pick with a picture
	 * file and the crop the screen then asks for with the cropped bitmap.
	 */
	public static void pickPicture(Activity a, boolean camera) throws IOException {
		choose(s(camera ? R.string.takephotos : R.string.ftaget));
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The camera writes to the EXTRA_OUTPUT Uri the screen chose. The gallery path is a file
		// the test makes on the storage startServer mounted.
		Uri picture = camera ? pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png"));
		File f = new File(picture.getPath());
		f.getParentFile().mkdirs();
		// A real 16x16 PNG is written so the decode for the crop result gives a bitmap.
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera answers with no Intent, since its picture is already at EXTRA_OUTPUT.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(picture));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		assertEquals(320, crop.intent.getIntExtra("outputX", 0));
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(f.getPath())));
	}

	/**
	 * The contact the last save gave the phone's contacts, as "mimetype type value" lines (Robolectric has no contacts
	 * provider: it keeps the batch).
	 */
	public static List<String> savedContact() {
		List<ContentProviderOperation> ops = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY);
		// Operation 0 must insert the raw contact. Every later one is a Data row pointing back to
		// it.
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
		// A made-up result for operation 0 gives its back-reference raw contact id 7, which each
		// data row must then carry.
		ContentProviderResult[] raw = { new ContentProviderResult(Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, "7")) };
		List<String> out = new ArrayList<>();
		for (int i = 1; i < ops.size(); i++) {
			assertEquals(ContactsContract.Data.CONTENT_URI, ops.get(i).getUri());
			ContentValues v = ops.get(i).resolveValueBackReferences(raw, i);
			assertEquals(7L, (long) v.getAsLong("raw_contact_id"));
			String type = v.getAsString("mimetype").replace("vnd.android.cursor.item/", "");
			// For the name row data2 is the given name. For other rows data2 is the type and data1
			// the value, so a phone row reads e.g. "phone_v2 2 +86...".
			out.add(type.equals("name") ? "name " + v.getAsString("data2") : type + " " + v.getAsString("data2") + " " + v.getAsString("data1"));
		}
		return out;
	}

	/** The texts a user sees in a window (a screen's or a dialog's), one per line. */
	public static String texts(Window w) {
		return texts(w.getDecorView());
	}

	/** The texts a user sees in a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// An invisible or gone view is skipped with its whole subtree.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				out.append(t).append('\n');
			} else if (hint != null && hint.length() > 0) {
				out.append('[').append(hint).append("]\n");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private AppHost() {
	}
}
