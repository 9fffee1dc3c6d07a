package com.valmetro.bussumberjayatelolet.telolet;

import android.os.AsyncTask;

import java.io.File;

// Deletes a file off the main thread, then calls its callback
final class FileDeleteTask extends AsyncTask {

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] paths) {
        return new File((String) paths[0]).delete();
    }

    @Override
    protected final void onPostExecute(Object deleted) {
        callback.onDeleted();
    }
}
