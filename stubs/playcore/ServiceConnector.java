// Stands in for Play Core's service connection: its pending requests, run on a background thread.
package playcore;

import android.os.Handler;
import android.os.HandlerThread;
import gtasks.TaskSource;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ServiceConnector {
  public final Object lock = new Object();
  public final Set<TaskSource> pendingSources = new HashSet<>();
  public final AtomicInteger connectionCount = new AtomicInteger();
  public final PlayLogger logger;
  private Handler handler;

  public ServiceConnector(PlayLogger logger) {
    this.logger = logger;
  }

  public synchronized Handler handler() {
    if (handler == null) {
      HandlerThread thread = new HandlerThread("PlayCore-" + logger.tag);
      thread.start();
      handler = new Handler(thread.getLooper());
    }
    return handler;
  }
}
