package com.bellelor.sensdesk;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// Test-only shadow: Robolectric's WebView loads nothing, so this one records what the activity posts and stops.
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
	String postedUrl;
	byte [] postedData;
	boolean stopped;

	@Implementation
	protected void postUrl(String url, byte [] postData) {
		// Keeps only the latest post.
		postedUrl = url;
		postedData = postData;
	}

	@Implementation
	protected void stopLoading() {
		// Never reset, so it stays true once set.
		stopped = true;
	}
}
