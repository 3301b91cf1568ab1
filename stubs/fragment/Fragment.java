// Stands in for AndroidX's Fragment: the manager it belongs to.
package fragment;

public class Fragment {
  private final FragmentManager manager;

  public Fragment(FragmentManager manager) {
    this.manager = manager;
  }

  public FragmentManager parentManager() {
    return manager;
  }
}
