// Stands in for Play services' OnCompleteListener.
package gtasks;

public interface CompletionListener {
  void onComplete(Task task);
}
