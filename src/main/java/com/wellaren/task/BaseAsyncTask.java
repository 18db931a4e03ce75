/*
 * Wraps a new android.os.AsyncTask on each execute call and forwards its four callbacks to the
 * subclass. Progress is tracked in status, which callers can poll before starting another run.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * The app's background task: onPreExecute() and then onPostExecute(Object) or onCancelled() run on the
 * main thread, doInBackground() off it, through an AsyncTask. status is FINISHED once the last has run.
 */
public abstract class BaseAsyncTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public volatile Status	status	= Status.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(final Object value) {
	}

	protected void onCancelled() {
	}

	public final void execute(final Void... params) {
		// Set before the AsyncTask starts, so status already reads RUNNING during onPreExecute.
		// execute never checks status itself, so two calls start two runs.
		status = Status.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected final void onPreExecute() {
				BaseAsyncTask.this.onPreExecute();
			}

			@Override
			protected final Object doInBackground(final Void... ignored) {
				return BaseAsyncTask.this.doInBackground();
			}

			@Override
			protected final void onPostExecute(final Object value) {
				BaseAsyncTask.this.onPostExecute(value);
				// Set after the subclass callback, so status still reads RUNNING inside
				// onPostExecute.
				status = BaseAsyncTask.Status.FINISHED;
			}

			@Override
			protected final void onCancelled() {
				BaseAsyncTask.this.onCancelled();
				status = BaseAsyncTask.Status.FINISHED;
			}
		}.execute(params);
	}
}
