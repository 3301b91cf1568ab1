// Stands in for WorkManager's StartStopToken: the token of one started work.
package tokens;

import sharedpreferences.WorkGenerationalId;

public final class StartStopToken {
  public final WorkGenerationalId id;

  public StartStopToken(WorkGenerationalId id) {
    this.id = id;
  }
}
