/*
 * Stand-in for the maker's reminder sync server, which can't be had here. It sends nothing and
 * always refuses: the result is false.
 */
package com.telrodex.android.license;

import android.content.Context;
import android.os.AsyncTask;

public class ReminderSyncTask extends AsyncTask<Void, Void, Boolean> {

	public interface ReminderSyncListener {
		void onResult(Boolean result);

		void onError(Exception e);
	}

	private final ReminderSyncListener listener;

	public ReminderSyncTask(Context context, ReminderSyncListener listener) {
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
