package async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import results.MethodResult;

/** Commits an edit off the main thread, then reports whether it was committed. */
public final class CommitTask extends AsyncTask<Void, Void, Boolean> {
  private final SharedPreferences.Editor editor;
  private final MethodResult result;

  public CommitTask(SharedPreferences.Editor editor, MethodResult result) {
    this.editor = editor;
    this.result = result;
  }

  @Override
  protected Boolean doInBackground(Void... unused) {
    // Runs on the background thread and blocks until written; false means the write failed.
    return editor.commit();
  }

  @Override
  protected void onPostExecute(Boolean committed) {
    // Runs on the main thread, so Dart is answered from there.
    result.success(committed);
  }
}
