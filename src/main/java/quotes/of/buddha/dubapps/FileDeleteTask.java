package quotes.of.buddha.dubapps;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread and tells the callback, on the main thread, whether it went. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onComplete(success);
    }

    public interface DeleteCallback {
        void onComplete(boolean success);
    }
}
