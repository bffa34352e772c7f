// Stands in for the framework SupportSQLiteDatabase and its open helper, over android.database.sqlite.
package catchup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class n90 implements jx1 {
  private final SQLiteDatabase db;

  n90(SQLiteDatabase db) {
    this.db = db;
  }

  public void s(String sql) {
    db.execSQL(sql);
  }

  @Override public void execSQL(String sql, Object[] bindArgs) {
    db.execSQL(sql, bindArgs);
  }

  @Override public Cursor query(String sql, String[] selectionArgs) {
    return db.rawQuery(sql, selectionArgs);
  }

  @Override public void beginTransaction() {
    db.beginTransaction();
  }

  @Override public void setTransactionSuccessful() {
    db.setTransactionSuccessful();
  }

  @Override public void endTransaction() {
    db.endTransaction();
  }

  /** A kx1 on SQLiteOpenHelper; a null name gives an in-memory database. */
  static final class Helper implements kx1 {
    private final SQLiteOpenHelper helper;

    Helper(kx1.b config) {
      helper = new SQLiteOpenHelper(config.context, config.name, null, config.callback.version) {
        @Override public void onCreate(SQLiteDatabase db) {
          config.callback.onCreate(new n90(db));
        }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

        @Override public void onOpen(SQLiteDatabase db) {
          config.callback.onOpen(new n90(db));
        }
      };
    }

    @Override public jx1 getWritableDatabase() {
      return new n90(helper.getWritableDatabase());
    }

    @Override public void close() {
      helper.close();
    }
  }
}
