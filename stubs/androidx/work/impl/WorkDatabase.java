// Stands in for WorkManager's Room database: its transaction calls over a real SQLite database.
package androidx.work.impl;

import android.database.sqlite.SQLiteDatabase;

public abstract class WorkDatabase {
  public final SQLiteDatabase db;

  protected WorkDatabase(SQLiteDatabase db) {
    this.db = db;
  }

  /** Asserts that the database can be used. */
  public void b() {
    if (!db.isOpen()) {
      throw new IllegalStateException("The database is closed.");
    }
  }

  public void c() {
    db.beginTransaction();
  }

  public void o() {
    db.setTransactionSuccessful();
  }

  public void k() {
    db.endTransaction();
  }
}
