// Stands in for the Flutter engine's obfuscated platform views controller: its views by id.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public class m {
  public final SparseArray<View> views = new SparseArray<>();

  public View b(int id) {
    return views.get(id);
  }
}
