// Stands in for Room's DBUtil: runs a query on the database.
package dbutil;

import android.database.Cursor;
import androidx.work.impl.WorkDatabase;
import sql.SqlQuery;

public final class DbQueries {
  private DbQueries() {}

  /**
   * maybeCopy is ignored here; Room's DBUtil may copy the cursor into memory when it is set.
   */
  public static Cursor query(WorkDatabase database, SqlQuery query, boolean maybeCopy) {
    return database.db.rawQuery(query.sql, query.args);
  }
}
