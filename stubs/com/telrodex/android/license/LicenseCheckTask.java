/*
 * Stand-in for the maker's licence server check, which can't be had here. It asks no server and
 * always refuses: the result is false.
 */
package com.telrodex.android.license;

import android.os.AsyncTask;

public class LicenseCheckTask extends AsyncTask<Void, Void, Boolean> {

	public interface LicenseCheckListener {
		void onResult(Boolean result);

		void onError(Exception e);
	}

	private final LicenseCheckListener listener;

	public LicenseCheckTask(LicenseCheckListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		listener.onResult(result);
	}
}
