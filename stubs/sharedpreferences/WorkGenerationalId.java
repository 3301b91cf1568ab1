// Stands in for WorkManager's WorkGenerationalId: a work spec id and its generation.
package sharedpreferences;

import java.util.Objects;

public final class WorkGenerationalId {
  public final String workSpecId;
  public final int generation;

  public WorkGenerationalId(String workSpecId, int generation) {
    this.workSpecId = workSpecId;
    this.generation = generation;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof WorkGenerationalId
        && workSpecId.equals(((WorkGenerationalId) other).workSpecId)
        && generation == ((WorkGenerationalId) other).generation;
  }

  @Override
  public int hashCode() {
    return Objects.hash(workSpecId, generation);
  }
}
