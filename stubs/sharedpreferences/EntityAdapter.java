// Stands in for Room's generated entity adapter of WorkManager's work store.
package sharedpreferences;

public final class EntityAdapter {
  public EntityAdapter(int kind) {}
}
