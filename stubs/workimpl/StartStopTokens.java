// Stands in for WorkManager's StartStopTokens: the tokens of the work that was started.
package workimpl;

import java.util.List;
import sharedpreferences.WorkGenerationalId;
import tokens.StartStopToken;

public interface StartStopTokens {
  StartStopToken tokenFor(WorkGenerationalId id);

  StartStopToken removeToken(WorkGenerationalId id);

  List removeTokensFor(String workSpecId);

  boolean containsToken(WorkGenerationalId id);
}
