// Stands in for AndroidX's FragmentHostCallback: the activity that hosts the fragments.
package fragment;

public final class FragmentHost {
  public final HostActivity activity;

  public FragmentHost(HostActivity activity) {
    this.activity = activity;
  }
}
