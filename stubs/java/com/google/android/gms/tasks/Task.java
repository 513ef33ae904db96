// Stand-in for Play services' com.google.android.gms.tasks.Task: a task that is already complete;
// listeners are called on the main thread, as the real one does.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	/**
	 * A null result counts as failure here, unlike Play services.
	 */
	public boolean isSuccessful() {
		return result != null;
	}

	public T getResult() {
		return result;
	}

	public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
