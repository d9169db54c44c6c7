/*
 * Handles cancelling the loading progress dialog by flagging the load as cancelled and stopping
 * the WebView.
 */
package com.bellelor.sensdesk;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final PageLoadClient pageClient;

	LoadingCancelListener(PageLoadClient pageClient) {
		this.pageClient = pageClient;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// PageLoadClient.onPageFinished reads this flag to skip the view switch, then resets it.
		pageClient.activity.loadCancelled = true;
		pageClient.activity.webView.stopLoading();
	}
}
