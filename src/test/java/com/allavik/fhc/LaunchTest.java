package com.allavik.fhc;

import static com.allavik.fhc.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;

import com.allavik.db.StaticDB;
import com.allavik.fragment.Jianjie;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash asks its versions, stores the categories, checks the maps and routes by who is logged in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		startServer();
	}

	/** Launches the app and answers "cancel" to the maps offer; returns the screen the splash routes to, once it has loaded. */
	static Activity launchApp() {
		LogoActivity logo = splash();
		// The maps offer is not always shown, so the press happens only when a dialog is up.
		if (dialog() != null) {
			press(DialogInterface.BUTTON_POSITIVE);
		}
		// The splash's target is read only after it is finishing, and the wait gives up after
		// 30000.
		idleUntil(logo::isFinishing, 30000);
		Activity next = next(logo);
		// Lets the routed screen load before it is returned, as the javadoc states.
		replied();
		return next;
	}

	@Test
	public void loggedOutEndsOnRoleChoiceWithCategoriesStored() throws Exception {
		assertTrue(launchApp() instanceof SelLoginActivity);
		Cursor c = StaticDB.db.QueryDateTable("CategotyList", null, null, null, null, null, null);
		assertEquals(server.categories.size(), c.getCount());
		c.moveToFirst();
		JSONObject first = server.categories.get(0);
		// JSON keys and table columns differ: index_NO is stored as indexno and index_name_en as
		// CountryEnglishName.
		assertEquals(first.getString("index_NO"), c.getString(c.getColumnIndex("indexno")));
		assertEquals(first.getString("index_name_en"), c.getString(c.getColumnIndex("CountryEnglishName")));
		c.close();
	}

	@Test
	public void visitorEndsOnMainWithIntro() {
		login(101);
		Activity main = launchApp();
		assertTrue(main instanceof MainActivity);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Jianjie);
	}

	@Test
	public void exhibitorEndsOnMainWithACompleteProfileAndOnItsProfileWithout() {
		login(201); // finefood
		assertTrue(launchApp() instanceof MainActivity);
		login(202); // berlinkitchen, no name, phone, mail or position yet
		assertTrue(launchApp() instanceof Zhanshang_profileActivity);
	}

	@Test
	public void aVersionReplyWithoutTheAppVersionStillRoutesOn() {
		String version = server.versions.remove("android_version");
		try {
			login(101);
			assertTrue(launchApp() instanceof MainActivity);
		} finally {
			// Put back in finally so the reply has the key again even when the assertion fails.
			server.versions.put("android_version", version);
		}
	}
}
