/*
 * Robolectric tests that drive MainActivity through its login dialog, options menu, page-load
 * callbacks and teardown, using the PostRecordingWebView shadow to capture what the activity posts
 * instead of loading pages. Each test first calls start, which can seed saved credentials before
 * the activity is set up, then keeps the shadow and the WebViewClient the activity installed. The
 * tests then assert on preferences, the recorded post, the activity's dialog fields and which view
 * the switcher shows.
 */
package com.bellelor.sensdesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class MainActivityTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own unstarted activity and
	 * controller.
	 */
	ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	MainActivity activity = controller.get();
	/**
	 * Taken from the not-yet-set-up activity so that start can write credentials before setup
	 * runs.
	 */
	SharedPreferences preferences = activity.getPreferences(MainActivity.MODE_PRIVATE);
	PostRecordingWebView web;
	WebViewClient client;

	void start(String name, String pushPass) {
		// Credentials are stored only when a name is given, and commit writes them at once so
		// setup already sees them.
		if (name != null) preferences.edit().putString("name", name).putString("pushpass", pushPass).commit();
		controller.setup();
		web = Shadow.extract(activity.webView);
		client = web.getWebViewClient();
	}

	EditText edit(int id) {
		return activity.loginDialog.findViewById(id);
	}

	void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the click's queued work, such as dismissal and listeners,
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void logIn(String name, String pushPass) {
		edit(R.id.nameEdit).setText(name);
		edit(R.id.pushPassEdit).setText(pushPass);
		click(activity.loginDialog, DialogInterface.BUTTON_POSITIVE);
	}

	void menu(int id) {
		// performIdentifierAction returns false if no item is found or handled, so a missing or
		// unhandled menu item fails the test here.
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0));
	}

	@Test
	public void firstStartOpensLoginDialog() {
		start(null, null);
		assertTrue(activity.loginDialog.isShowing());
		assertEquals("Log in", shadowOf(activity.loginDialog).getTitle().toString());
		assertNull(web.postedUrl);
	}

	@Test
	public void logInKeepsTrimmedValuesAndPostsThem() {
		start(null, null);
		logIn(" alice ", " p&ss word ");
		assertEquals("alice", preferences.getString("name", null));
		assertEquals("p&ss word", preferences.getString("pushpass", null));
		assertEquals(activity.productionUrl, web.postedUrl);
		assertTrue(web.postedUrl.startsWith("https://"));
		// Traced: " p&ss word " is trimmed to "p&ss word", then '&' becomes %26 and the space
		// becomes %20, not '+'.
		assertArrayEquals("name=alice&pushpass=p%26ss%20word".getBytes(), web.postedData);
		assertNull(activity.loginDialog);

		// Logging in again as "debug" through settings makes the activity post to its debug URL
		// instead.
		menu(R.id.action_settings);
		logIn("debug", "x");
		assertEquals(activity.debugUrl, web.postedUrl);
		assertTrue(web.postedUrl.startsWith("https://"));
	}

	@Test
	public void savedLoginPostsAtOnce() {
		start("bob", "secret");
		assertNull(activity.loginDialog);
		assertArrayEquals("name=bob&pushpass=secret".getBytes(), web.postedData);
	}

	@Test
	public void pageLoadShowsProgressThenSwitchesToPage() {
		start("bob", "secret");
		client.onPageStarted(activity.webView, "u", null);
		ProgressDialog progress = activity.progressDialog;
		assertTrue(progress.isShowing());
		assertEquals("Loading…", shadowOf(progress).getMessage().toString());

		client.onPageFinished(activity.webView, "u");
		assertFalse(progress.isShowing());
		assertNull(activity.progressDialog);
		assertSame(activity.webLayout, activity.viewSwitcher.getCurrentView());
		// A second finish callback must not switch back to the first view.
		client.onPageFinished(activity.webView, "u");
		assertSame(activity.webLayout, activity.viewSwitcher.getCurrentView());
	}

	@Test
	public void cancelledLoadKeepsFirstViewUntilNextLoad() {
		start("bob", "secret");
		client.onPageStarted(activity.webView, "u", null);
		// Cancelling the progress dialog must stop loading, and the finish that follows must leave
		// the first view in place.
		activity.progressDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.stopped);
		client.onPageFinished(activity.webView, "u");
		assertNotSame(activity.webLayout, activity.viewSwitcher.getCurrentView());

		client.onPageStarted(activity.webView, "u", null);
		client.onPageFinished(activity.webView, "u");
		assertSame(activity.webLayout, activity.viewSwitcher.getCurrentView());
	}

	@Test
	public void menuSettingsCancelsAndReloadPostsAgain() {
		start("bob", "secret");
		// Cleared so that a null afterwards proves cancelling the dialog posted nothing.
		web.postedUrl = null;
		menu(R.id.action_settings);
		AlertDialog dialog = activity.loginDialog;
		assertEquals("secret", edit(R.id.pushPassEdit).getText().toString());
		edit(R.id.nameEdit).setText("eve");
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(activity.loginDialog);
		assertEquals("bob", preferences.getString("name", null));
		assertNull(web.postedUrl);

		menu(R.id.action_reload);
		assertEquals(activity.productionUrl, web.postedUrl);

		web.postedUrl = null;
		// With the saved pushpass removed, reload must open the login dialog instead of posting.
		preferences.edit().remove("pushpass").commit();
		menu(R.id.action_reload);
		assertTrue(activity.loginDialog.isShowing());
		assertNull(web.postedUrl);
	}

	@Test
	public void destroyDismissesOpenDialogs() {
		start(null, null);
		AlertDialog login = activity.loginDialog;
		client.onPageStarted(activity.webView, "u", null);
		ProgressDialog progress = activity.progressDialog;
		// Destroying the activity while both dialogs are open must dismiss each of them.
		controller.pause().stop().destroy();
		assertFalse(login.isShowing());
		assertFalse(progress.isShowing());
	}
}
