/*
 * Gives loading feedback for the activity's WebView. onPageStarted opens a single cancelable
 * progress dialog. onPageFinished switches to the web layout when the load was not cancelled,
 * dismisses the dialog and resets the cancel flag.
 */
package com.bellelor.sensdesk;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageLoadClient extends WebViewClient {
	final MainActivity activity;

	PageLoadClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The current-view check stops repeat loads from flipping the two-child switcher back. A
		// load the user cancelled is not shown.
		if (view == activity.webView && ! activity.loadCancelled && activity.webLayout != activity.viewSwitcher.getCurrentView()) {
			activity.viewSwitcher.showNext();
		}
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		// Reset so the next load can switch views again.
		activity.loadCancelled = false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The null check keeps repeated page starts from stacking dialogs; cancelling stops the
		// WebView through LoadingCancelListener.
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage(activity.getString(R.string.progress_loading));
			activity.progressDialog.setIndeterminate(true);
			activity.progressDialog.setCancelable(true);
			activity.progressDialog.setOnCancelListener(new LoadingCancelListener(this));
			activity.progressDialog.show();
		}
		super.onPageStarted(view, url, favicon);
	}
	
}
