// Stands in for Room's RoomDatabase: opens the database lazily, runs transactions, owns the tracker.
package catchup;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class gl1 {
  public volatile jx1 a;
  protected List<b> g;
  private mi0 tracker;
  private kx1 helper;

  public void init(xs config) {
    tracker = d();
    helper = e(config);
  }

  /** Opens the database on first call (creating or validating its tables) and returns it. */
  public jx1 getDatabase() {
    return helper.getWritableDatabase();
  }

  public mi0 getInvalidationTracker() {
    return tracker;
  }

  public void runInTransaction(Runnable body) {
    jx1 db = getDatabase();
    db.beginTransaction();
    try {
      body.run();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    tracker.refresh();
  }

  public void close() {
    helper.close();
  }

  protected void l(jx1 db) {
    tracker.init(db);
  }

  public abstract kx1 e(xs config); // creates the open helper

  public abstract mi0 d(); // creates the invalidation tracker

  public abstract Map<Class<?>, List<Class<?>>> h(); // type converters

  public abstract Set<Class<? extends i9>> g(); // auto-migration specs

  public abstract List<u11> f(); // migrations

  /** Callback. */
  public abstract static class b {
    public void a(jx1 db) {}
  }
}
