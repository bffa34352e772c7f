// Stands in for SupportSQLiteDatabase.
package catchup;

import android.database.Cursor;

public interface jx1 {
  void execSQL(String sql, Object[] bindArgs);

  Cursor query(String sql, String[] selectionArgs);

  void beginTransaction();

  void setTransactionSuccessful();

  void endTransaction();
}
