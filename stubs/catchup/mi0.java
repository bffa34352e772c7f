// Stands in for Room's InvalidationTracker: triggers log changes to the tracked tables, refresh() notifies.
package catchup;

import android.database.Cursor;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class mi0 {
  private final String[] tracked;
  private final Subject<Set<String>> changes = PublishSubject.<Set<String>>create().toSerialized();
  private jx1 db;

  public mi0(gl1 database, Map<String, String> shadowTables, Map<String, Set<String>> viewTables, String... tableNames) {
    tracked = tableNames;
  }

  /** Installs the change log and its triggers on the open database. */
  public void init(jx1 db) {
    this.db = db;
    db.execSQL("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_name TEXT PRIMARY KEY)", new Object[0]);
    for (String table : tracked) {
      for (String op : new String[] {"INSERT", "UPDATE", "DELETE"}) {
        db.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS `room_table_modification_trigger_" + table + "_" + op
            + "` AFTER " + op + " ON `" + table + "` BEGIN INSERT OR IGNORE INTO room_table_modification_log VALUES('"
            + table + "'); END", new Object[0]);
      }
    }
  }

  /** Reads and clears the change log, then notifies the observers of the changed tables. */
  public void refresh() {
    Set<String> changed = new HashSet<>();
    db.beginTransaction();
    try {
      try (Cursor c = db.query("SELECT table_name FROM room_table_modification_log", null)) {
        while (c.moveToNext()) changed.add(c.getString(0));
      }
      db.execSQL("DELETE FROM room_table_modification_log", new Object[0]);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    if (!changed.isEmpty()) changes.onNext(changed);
  }

  /** Emits on subscription and after each refresh that touched one of the tables. */
  public Observable<Object> observe(String... tables) {
    Set<String> watched = new HashSet<>(Arrays.asList(tables));
    return changes.filter(changed -> !Collections.disjoint(changed, watched))
        .cast(Object.class)
        .startWithItem(watched);
  }
}
