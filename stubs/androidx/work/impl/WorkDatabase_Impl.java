// Stands in for Room's generated WorkDatabase_Impl: opens the database and creates its Preference table.
package androidx.work.impl;

import android.content.Context;

public final class WorkDatabase_Impl extends WorkDatabase {
  public WorkDatabase_Impl(Context context) {
    super(context.openOrCreateDatabase("androidx.work.workdb", Context.MODE_PRIVATE, null));
    // Only Preference is created here; WorkManager's generated database creates its whole schema.
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
  }
}
