// Stands in for Play services' Task: an outcome that arrives later.
package gtasks;

public interface Task {
  /** listener is called once the task completes, at once when it already has. */
  Task addOnCompleteListener(CompletionListener listener);

  boolean isComplete();

  boolean isSuccessful();

  Object getResult();

  Exception getException();
}
