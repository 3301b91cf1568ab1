// Stands in for Play services' task implementation.
package gtasks;

import java.util.ArrayList;
import java.util.List;

public final class TaskImpl implements Task {
  private final Object lock = new Object();
  private final List<CompletionListener> listeners = new ArrayList<>();
  private boolean complete;
  private Object result;
  private Exception exception;

  /** Completes the task unless it already is; the listeners are called after. */
  public boolean complete(Object result, Exception exception) {
    List<CompletionListener> toCall;
    synchronized (lock) {
      if (complete) {
        return false;
      }
      complete = true;
      this.result = result;
      this.exception = exception;
      toCall = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (CompletionListener listener : toCall) {
      listener.onComplete(this);
    }
    return true;
  }

  /**
   * Listeners run on the calling or completing thread, not on the main thread as in Play services.
   */
  @Override
  public Task addOnCompleteListener(CompletionListener listener) {
    synchronized (lock) {
      if (!complete) {
        listeners.add(listener);
        return this;
      }
    }
    listener.onComplete(this);
    return this;
  }

  @Override
  public boolean isComplete() {
    synchronized (lock) {
      return complete;
    }
  }

  @Override
  public boolean isSuccessful() {
    synchronized (lock) {
      return complete && exception == null;
    }
  }

  /**
   * Never throws, unlike Play services, which throws when the task is incomplete or failed.
   */
  @Override
  public Object getResult() {
    synchronized (lock) {
      return result;
    }
  }

  @Override
  public Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }
}
