// Stands in for RecyclerView's StaggeredGridLayoutManager full-span item: an adapter position.
package widget;

public final class FullSpanItem {
  public int position;

  public FullSpanItem(int position) {
    this.position = position;
  }
}
