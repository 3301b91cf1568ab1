// Stands in for Play Core's review requests: kind 1 runs the request it is given; kind 0 is the
// request, which a plain stand-in of the Play Store's review service answers at once.
package review;

import android.os.Bundle;
import gtasks.TaskSource;

public final class ReviewTask implements Runnable {
  private final Object owner;
  private final TaskSource source;
  private final Object request;
  private final int kind;

  public ReviewTask(Object owner, TaskSource source, Object request, int kind) {
    this.owner = owner;
    this.source = source;
    this.request = request;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (kind == 1) {
      ((Runnable) request).run();
      return;
    }
    Bundle reviewInfo = new Bundle();
    reviewInfo.putString("packageName", ((ReviewClient) owner).packageName);
    source.trySetResult(reviewInfo);
  }
}
