package com.telrodex.android.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telrodex.android.nsreminder.demo.R;

/**
 * The trial and licence state of this copy, kept in the app's default preferences.
 */
public class LicenseChecker {

	/** The trial runs for 30 days from the first time the app asks. */
	static final long TRIAL_MILLIS = 30L * 24 * 60 * 60 * 1000;
	static final String KEY_TRIAL_START = "licenseTrialStart";
	static final String KEY_REFUSED = "licenseRefused";

	/**
	 * Returns true once 30 days have passed since the trial began. The first call begins it and
	 * stores that moment.
	 */
	public static boolean isExpired(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long now = System.currentTimeMillis();
		long trialStart = prefs.getLong(KEY_TRIAL_START, 0);
		if (trialStart == 0) {
			trialStart = now;
			prefs.edit().putLong(KEY_TRIAL_START, trialStart).apply();
		}
		return now - trialStart >= TRIAL_MILLIS;
	}

	/**
	 * Returns true when this copy's licence has been refused, as recorded by showLicenseError.
	 */
	public static boolean isBlocked(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REFUSED, false);
	}

	/**
	 * Records the refusal and shows the licence error; closing the alert finishes the activity.
	 */
	public static void showLicenseError(final Activity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_REFUSED, true).apply();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.msgLicenseError);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.bClose, null);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.show();
	}
}
