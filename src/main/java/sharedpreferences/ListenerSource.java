package sharedpreferences;

import listeners.ListenerAdapter;

/** A source and the listener installed on it. */
public final class ListenerSource {
  /**
   * Null until a listener is installed on this source.
   */
  public ListenerAdapter listener;
}
