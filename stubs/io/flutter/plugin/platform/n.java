// Stands in for the Flutter engine's obfuscated virtual-display platform views controller: its views by id.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public class n {
  public final SparseArray<View> views = new SparseArray<>();

  public View h(int id) {
    return views.get(id);
  }

  /** Whether the view with id is shown through a virtual display, as all views kept here are. */
  public boolean n(int id) {
    return views.get(id) != null;
  }
}
