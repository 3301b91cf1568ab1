// Stands in for Play services' Tasks: tasks that are already complete.
package taskutil;

import gtasks.TaskImpl;
import gtasks.TaskSource;

public final class TaskUtils {
  private TaskUtils() {}

  public static TaskImpl forException(Exception exception) {
    TaskSource source = new TaskSource();
    source.trySetException(exception);
    return source.task;
  }
}
