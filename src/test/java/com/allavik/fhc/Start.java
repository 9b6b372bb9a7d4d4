package com.allavik.fhc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host, Robolectric, against the stub server, as a phone would, printing each screen it moves to. */
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exit status 0 only when the run passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() {
			System.out.println("stub server on port " + AppHost.startServer().port());
			Activity screen = AppHost.launch(LogoActivity.class, null);
			show(screen);
			Dialog shown = null;
			// The splash fades in and out, asks its versions and maps; follow it until it rests.
			for (int step = 0; step < 600 && screen instanceof LogoActivity; step++) {
				AppHost.idle(100);
				Dialog d = AppHost.dialog();
				// The latest dialog stays the same over many steps; comparing with the one last
				// seen prints and answers each dialog only once.
				if (d != null && d != shown) {
					shown = d;
					System.out.println("== dialog\n" + AppHost.texts(d.getWindow()));
					// Only the alert dialogs have the update button; any other dialog is just
					// printed.
					if (d instanceof AlertDialog) {
						// answers "update", as a user who wants the newest maps would
						((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					}
				}
				Activity next = AppHost.next(screen);
				if (next != null) {
					screen = next;
				}
			}
			AppHost.idle(1000);
			show(screen);
		}

		private static void show(Activity screen) {
			System.out.println("== screen " + screen.getClass().getSimpleName() + "\n"
					+ AppHost.texts(screen.getWindow()));
		}
	}
}
