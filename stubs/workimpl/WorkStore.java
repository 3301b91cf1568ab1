// Stands in for WorkManager's work store that a kind-5 plugin wraps.
package workimpl;

public final class WorkStore {}
