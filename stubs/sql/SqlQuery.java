// Stands in for Room's RoomSQLiteQuery: an SQL text and its bound arguments.
package sql;

public final class SqlQuery {
  public final String sql;
  public String[] args;

  private SqlQuery(String sql, int count) {
    this.sql = sql;
    this.args = new String[count];
  }

  /**
   * Always a new query here, unlike Room, which reuses pooled ones.
   */
  public static SqlQuery acquire(int count, String sql) {
    return new SqlQuery(sql, count);
  }

  /** Binds value to the 1-based index. */
  public void bindString(int index, String value) {
    args[index - 1] = value;
  }

  public void release() {
    args = null;
  }
}
