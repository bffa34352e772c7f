package catchup.catchup.database;

import android.content.Context;

import catchup.gl1;
import catchup.hl1;
import catchup.i9;
import catchup.jx1;
import catchup.kx1;
import catchup.ly1;
import catchup.mi0;
import catchup.n90;
import catchup.ns;
import catchup.u11;
import catchup.xs;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class UserDataDatabase_Impl extends UserDataDatabase {
  public volatile UserDataDaoImpl _dao;

  @Override
  public final kx1 e(xs config) {
    final hl1 _openCallback = new hl1(config, new hl1.a(1) {
      @Override
      public final void d(jx1 db) {
        // The database handle is stored before l() and the callbacks run, so they can reach it
        // through this instance.
        UserDataDatabase_Impl.this.a = db;
        UserDataDatabase_Impl.this.l(db);
        final List<gl1.b> _callbacks = UserDataDatabase_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            UserDataDatabase_Impl.this.g.get(_i).a(db);
          }
        }
      }

      @Override
      public final void c() {
        final List<gl1.b> _callbacks = UserDataDatabase_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // The callbacks have no work to do here; each entry is only null-checked.
            Objects.requireNonNull(UserDataDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public final void b(jx1 _db) {
        final n90 db = (n90) _db;
        // Both tables are dropped along with all their rows. Nothing is copied out first.
        db.s("DROP TABLE IF EXISTS `favorites_ip`");
        db.s("DROP TABLE IF EXISTS `history_ip`");
        final List<gl1.b> _callbacks = UserDataDatabase_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // The callbacks have no work to do here; each entry is only null-checked.
            Objects.requireNonNull(UserDataDatabase_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public final void e() {
      }

      @Override
      public final void f(jx1 db) {
        ns.a(db);
      }

      @Override
      public final void a(jx1 _db) {
        final n90 db = (n90) _db;
        db.s("CREATE TABLE IF NOT EXISTS `favorites_ip` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.s("CREATE TABLE IF NOT EXISTS `history_ip` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the first string passed to the constructor below.
        // Changing the schema means changing both, or the stored and expected hashes disagree.
        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8e99fff92ded11481ece10dab747e37')");
      }

      @Override
      public final hl1.b g(jx1 db) {
        final HashMap<String, ly1.a> _columnsFavoritesDb = new HashMap<String, ly1.a>(2);
        // These column definitions must stay in step with the CREATE TABLE statements in a(). Any
        // difference in name, type, nullability or key makes the comparison below fail.
        _columnsFavoritesDb.put("id", new ly1.a("id", "TEXT", true, 1, null, 1));
        _columnsFavoritesDb.put("timestamp", new ly1.a("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<ly1.b> _foreignKeysFavoritesDb = new HashSet<ly1.b>(0);
        final HashSet<ly1.d> _indicesFavoritesDb = new HashSet<ly1.d>(0);
        final ly1 _infoFavoritesDb = new ly1("favorites_ip", _columnsFavoritesDb, _foreignKeysFavoritesDb, _indicesFavoritesDb);
        final ly1 _existingFavoritesDb = ly1.a(db, "favorites_ip");
        // Any mismatch returns false with both table descriptions in the message, and the history
        // table is then not checked.
        if (!_infoFavoritesDb.equals(_existingFavoritesDb)) {
          return new hl1.b(false, "favorites_ip(catchup.catchup.database.FavoriteDb).\n"
                  + " Expected:\n" + _infoFavoritesDb + "\n"
                  + " Found:\n" + _existingFavoritesDb);
        }
        final HashMap<String, ly1.a> _columnsHistoryDb = new HashMap<String, ly1.a>(2);
        _columnsHistoryDb.put("id", new ly1.a("id", "TEXT", true, 1, null, 1));
        _columnsHistoryDb.put("timestamp", new ly1.a("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<ly1.b> _foreignKeysHistoryDb = new HashSet<ly1.b>(0);
        final HashSet<ly1.d> _indicesHistoryDb = new HashSet<ly1.d>(0);
        final ly1 _infoHistoryDb = new ly1("history_ip", _columnsHistoryDb, _foreignKeysHistoryDb, _indicesHistoryDb);
        final ly1 _existingHistoryDb = ly1.a(db, "history_ip");
        if (!_infoHistoryDb.equals(_existingHistoryDb)) {
          return new hl1.b(false, "history_ip(catchup.catchup.database.HistoryDb).\n"
                  + " Expected:\n" + _infoHistoryDb + "\n"
                  + " Found:\n" + _existingHistoryDb);
        }
        // Reached only when both tables match exactly.
        return new hl1.b(true, null);
      }
    }, "a8e99fff92ded11481ece10dab747e37", "1539907ffa97f05757df6f099643c823");
    final Context _context = config.b;
    final String _name = config.c;
    // A null context fails here, before any open helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final kx1.b _sqliteConfig = new kx1.b(_context, _name, _openCallback, false);
    return config.a.a(_sqliteConfig);
  }

  @Override
  public final mi0 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked. There are no shadow tables or views.
    return new mi0(this, _shadowTablesMap, _viewTables, "favorites_ip","history_ip");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares no type converters, so its list is empty.
    _typeConvertersMap.put(UserDataDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends i9>> g() {
    final HashSet<Class<? extends i9>> _autoMigrationSpecsSet = new HashSet<Class<? extends i9>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<u11> f() {
    return Arrays.asList(new u11[0]);
  }

  @Override
  public final UserDataDao getDao() {
    // This uses double-checked locking. The volatile field lets the unlocked read see a fully
    // built instance, and the second check under the lock keeps concurrent callers from creating
    // two.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        if(_dao == null) {
          _dao = new UserDataDaoImpl(this);
        }
        return _dao;
      }
    }
  }
}
