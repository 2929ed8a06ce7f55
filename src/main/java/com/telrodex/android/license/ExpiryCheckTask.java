/*
 * Runs LicenseChecker.isExpired on the AsyncTask background thread and passes its answer to the
 * listener on the UI thread. If the check throws, the exception is kept and reported through
 * onError instead, and onResult is not called.
 */
package com.telrodex.android.license;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Checks off the UI thread whether the trial has run out, and reports on the UI thread.
 */
public class ExpiryCheckTask extends AsyncTask<Void, Void, Boolean> {

	public interface ExpiryCheckListener {
		void onResult(Boolean result);

		void onError(Exception e);
	}

	private final Context context;
	private final ExpiryCheckListener listener;
	/**
	 * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	private Exception exception;

	public ExpiryCheckTask(Context context, ExpiryCheckListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return LicenseChecker.isExpired(context);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (exception != null) {
			listener.onError(exception);
		} else {
			listener.onResult(result);
		}
	}
}
