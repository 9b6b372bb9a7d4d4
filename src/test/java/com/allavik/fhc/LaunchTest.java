package com.allavik.fhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.allavik.db.StaticDB;
import com.allavik.fragment.Jianjie;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1: the splash asks its versions, stores the categories, checks the maps and routes by who is logged in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		AppHost.startServer();
	}

	/** Launches the app and answers "cancel" to the maps offer; returns the screen the splash routes to. */
	static Activity launchApp() {
		final Activity logo = AppHost.launch(LogoActivity.class, null);
		AppHost.idleUntil(() -> {
			Dialog d = AppHost.dialog();
			if (d instanceof AlertDialog) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			return logo.isFinishing();
		}, 30000);
		return AppHost.next(logo);
	}

	@Test
	public void loggedOutEndsOnRoleChoiceWithCategoriesStored() throws Exception {
		assertTrue(launchApp() instanceof SelLoginActivity);
		Cursor c = StaticDB.db.QueryDateTable("CategotyList", null, null, null, null, null, null);
		assertEquals(AppHost.server.categories.size(), c.getCount());
		c.moveToFirst();
		JSONObject first = AppHost.server.categories.get(0);
		assertEquals(first.getString("index_NO"), c.getString(c.getColumnIndex("indexno")));
		assertEquals(first.getString("index_name_en"), c.getString(c.getColumnIndex("CountryEnglishName")));
		c.close();
	}

	@Test
	public void visitorEndsOnMainWithIntro() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putInt("userid", 101).putString("password", "123456").putBoolean("isLogin", true)
				.putString("shenfen", "guanzhong").putString("username", "Li Lei").commit();
		Activity main = launchApp();
		assertTrue(main instanceof MainActivity);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_replace) instanceof Jianjie);
	}
}
