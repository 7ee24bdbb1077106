/*
 * A raw AsyncTask base: doInBackground converts the execute arguments to String[] and passes them
 * to load, which subclasses override. Subclasses report results through the public listener.
 */
package com.fennomex.ui2_0.task;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

public abstract class ListLoadTask<T> extends AsyncTask {

	public ResultListener listener = null;

	protected List<T> load(String... params) {
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return load(Arrays.copyOf(params, params.length, String[].class));
	}

	public interface ResultListener<E> {
		public void onResult(List<E> data);
	}
	
}
