// Stands in for Room's DBUtil.
package catchup;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;

public final class ns {
  /** Drops Room's FTS content sync triggers. */
  public static void a(jx1 db) {
    List<String> triggers = new ArrayList<>();
    try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"trigger"})) {
      while (c.moveToNext()) {
        if (c.getString(0).startsWith("room_fts_content_sync_")) triggers.add(c.getString(0));
      }
    }
    for (String trigger : triggers) db.execSQL("DROP TRIGGER IF EXISTS `" + trigger + "`", new Object[0]);
  }
}
