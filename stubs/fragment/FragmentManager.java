// Stands in for AndroidX's FragmentManager: its parent fragment, host and lifecycle dispatcher.
package fragment;

import sharedpreferences.SharedPreferencesPlugin;

public final class FragmentManager {
  public final Fragment parent;
  public final FragmentHost host;
  public final SharedPreferencesPlugin lifecycleDispatcher = new SharedPreferencesPlugin(this);

  public FragmentManager(Fragment parent, FragmentHost host) {
    this.parent = parent;
    this.host = host;
  }
}
