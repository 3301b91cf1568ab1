// Stands in for Room's generated insert adapter of WorkManager's Preference entity.
package sharedpreferences;

import android.database.sqlite.SQLiteStatement;
import androidx.work.impl.WorkDatabase;

public final class InsertAdapter {
  private final WorkDatabase database;

  public InsertAdapter(WorkDatabase database, int kind) {
    this.database = database;
  }

  /**
   * Compiles a new statement for each call, where Room's adapter reuses one shared statement.
   */
  public void insert(Preference preference) {
    SQLiteStatement statement =
        database.db.compileStatement("INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)");
    try {
      statement.bindString(1, preference.key);
      if (preference.value == null) {
        statement.bindNull(2);
      } else {
        statement.bindLong(2, preference.value);
      }
      statement.executeInsert();
    } finally {
      statement.close();
    }
  }
}
