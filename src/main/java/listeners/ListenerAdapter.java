package listeners;

import sharedpreferences.SharedPreferencesPlugin;

/** The listener that a kind-16 plugin installs on its source. */
public final class ListenerAdapter {
  /**
   * Both fields are final, so an adapter stays bound to one owner and kind.
   */
  public final SharedPreferencesPlugin owner;
  public final int kind;

  public ListenerAdapter(SharedPreferencesPlugin owner, int kind) {
    this.owner = owner;
    this.kind = kind;
  }
}
