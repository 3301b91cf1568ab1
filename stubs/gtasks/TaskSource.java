// Stands in for Play services' TaskCompletionSource: the side that completes a task.
package gtasks;

public final class TaskSource {
  public final TaskImpl task = new TaskImpl();

  public boolean trySetResult(Object result) {
    return task.complete(result, null);
  }

  public boolean trySetException(Exception exception) {
    return task.complete(null, exception);
  }
}
