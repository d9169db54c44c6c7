/*
 * Hosts a WebView that logs into a mobile portal by posting a stored name and push password as a
 * form. login reads the credentials from private preferences and opens a login dialog when either
 * is missing; the dialog's OK button saves the entries and calls login again. PageLoadClient,
 * installed on the WebView, shows a progress dialog while pages load and switches the ViewSwitcher
 * to the web layout after a load that was not cancelled. The fields below are shared state that
 * these helper classes read and write directly.
 */
package com.bellelor.sensdesk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity {
	// set when the user cancels the progress dialog, so the finished page is not shown
	boolean loadCancelled = false;
	WebView webView;
	View webLayout;
	ViewSwitcher viewSwitcher;
	/**
	 * Set while the login dialog is showing; the dialog's buttons and onDestroy clear it.
	 */
	AlertDialog loginDialog;
	/**
	 * Created in PageLoadClient.onPageStarted and cleared in onPageFinished or onDestroy, so at
	 * most one is open.
	 */
	ProgressDialog progressDialog;
	final String productionUrl = "https://m.portal.example/portal-mobile";
	final String debugUrl = "https://dev.portal.example:8888/portal-mobile";
	/**
	 * Preference keys, also used by LoginClickListener when saving the dialog entries.
	 */
	final String nameKey = "name";
	final String pushPassKey = "pushpass";

	/**
	 * Both keys must be present before anything is posted; otherwise the dialog collects them and
	 * its OK button calls back here.
	 */
	final void login() {
		SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
		if (! (sharedPreferences.contains(nameKey) && sharedPreferences.contains(pushPassKey))) {
			showLoginDialog();
			return;
		}
		String name = sharedPreferences.getString(nameKey, "");
		String pushPass = sharedPreferences.getString(pushPassKey, "");
		
		String url = productionUrl;
		// Only the exact name "debug" selects debugUrl; any other name posts to productionUrl.
		if (name.equals("debug")) url = debugUrl;
		// Uri.encode escapes both values so separators cannot split the form body, e.g. "a b&c"
		// becomes "a%20b%26c".
		String post = String.format("name=%s&pushpass=%s", Uri.encode(name), Uri.encode(pushPass));
		byte [] postData = EncodingUtils.getBytes(post, "UTF-8");
		webView.postUrl(url, postData);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Cookies are accepted but wiped on each create, so every session starts from this fresh
		// login post.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();

		viewSwitcher = findViewById(R.id.viewSwitcher);
		webLayout = findViewById(R.id.webLayout);
		webView = findViewById(R.id.webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// PageLoadClient shows and dismisses the loading dialog and reveals the web layout after
		// the first completed load.
		webView.setWebViewClient(new PageLoadClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		
		login();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still open when the activity is destroyed are dismissed so they do not outlive
		// its window.
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Settings reopens the dialog with the stored values; reload repeats the login post.
		case R.id.action_settings:
			showLoginDialog();
			return true;
		case R.id.action_reload:
			login();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A null default leaves a field empty when nothing is stored yet. The OK listener receives the
	 * same preferences instance, so it saves to the store login later reads.
	 */
	private void showLoginDialog() {
		SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
		String name = sharedPreferences.getString(nameKey, null);
		String pushPass = sharedPreferences.getString(pushPassKey, null);

		View loginDialogView = this.getLayoutInflater().inflate(R.layout.login, null);
		EditText nameEdit = loginDialogView.findViewById(R.id.nameEdit);
		EditText pushPassEdit = loginDialogView.findViewById(R.id.pushPassEdit);
		if (name != null) nameEdit.setText(name);
		if (pushPass != null) pushPassEdit.setText(pushPass);
		
		loginDialog = new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.logindialog_title))
	        .setView(loginDialogView)
	        .setCancelable(true)
	        .setPositiveButton(getString(android.R.string.ok), new LoginClickListener(this, nameEdit, pushPassEdit, sharedPreferences))
	        .setNegativeButton(getString(android.R.string.cancel), new CancelClickListener(this))
	        .show();
	}
}
