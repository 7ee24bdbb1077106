/*
 * Base for AsyncTasks that produce a list of drawables: doInBackground runs loadDrawables off the
 * UI thread, whose default returns null, while subclasses deliver the result to the public
 * listener and implement cancel.
 */
package com.fennomex.adapter.loader;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.List;

public abstract class DrawableTask extends AsyncTask<String, Void, List<Drawable>> {
    public Listener listener = null;

    protected List<Drawable> loadDrawables(String... args) {
        return null;
    }

    public interface Listener {
        void onDrawablesLoaded(List<Drawable> drawables);
        void onResult(Object result);
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    public abstract void cancel();

    @Override
    protected List<Drawable> doInBackground(String... strings) {
        return loadDrawables(strings);
    }
}
