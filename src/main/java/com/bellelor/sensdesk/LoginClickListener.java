/*
 * Saves the trimmed name and push password from the login dialog into the activity's preferences
 * when the positive button is pressed, then starts the login post.
 */
package com.bellelor.sensdesk;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class LoginClickListener implements DialogInterface.OnClickListener {
	private final EditText pushPassEdit;
	private final EditText nameEdit;
	private final SharedPreferences preferences;
	final MainActivity activity;
	
	LoginClickListener(MainActivity activity, EditText nameEdit, EditText pushPassEdit, SharedPreferences sharedPreferences) {
		this.activity = activity;
		this.nameEdit = nameEdit;
		this.pushPassEdit = pushPassEdit;
		this.preferences = sharedPreferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = nameEdit.getText().toString().trim();
		String pushPass = pushPassEdit.getText().toString().trim();
		SharedPreferences.Editor editor = preferences.edit();
		if (name != null) editor.putString(activity.nameKey, name);
		if (pushPass != null) editor.putString(activity.pushPassKey, pushPass);
		// commit writes synchronously, so login, which reads these preferences straight back, sees
		// the new values.
		editor.commit();
		// Both keys were just written, so login posts the form rather than reopening the dialog.
		activity.login();
		activity.loginDialog = null;
	}

}
