package embedding;

import android.app.Activity;

/** What the plugins share of the engine: the activity it is attached to. */
public final class SharedState {
  /**
   * Each registerWith builds a new instance, so handlers see the latest activity.
   */
  public final Activity activity;

  public SharedState(Activity activity) {
    this.activity = activity;
  }
}
