package com.allavik.fhc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allavik.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the app in Robolectric against the stub server: starts screens as the app does and waits for the server's replies. */
public final class AppHost {
	public static StubServer server;

	/** Starts the stub server once per sandbox and points the JVM's HTTP proxy at it; mounts external storage. */
	public static StubServer startServer() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens MainActivity as a login does (type "jianjie") and waits for the intro's rows, as a user sees them before using the menu. */
	public static MainActivity main() {
		final MainActivity main = launch(MainActivity.class, new Intent().putExtra("type", "jianjie"));
		idleUntil(() -> ((ViewGroup) main.findViewById(R.id.jianjie_forlist)).getChildCount() > 0, 10000);
		return main;
	}

	/** Advances the main looper's clock by ms, in steps that leave the request threads real time to answer. */
	public static void idle(long ms) {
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
		for (long t = 0; t < maxMs; t += 100) {
			if (done.getAsBoolean()) {
				return;
			}
			idle(100);
		}
		throw new AssertionError("the app did not get there in " + maxMs + " ms");
	}

	/** Starts the screen that the given one asked for last, with its Intent, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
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
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts a user sees in a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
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
