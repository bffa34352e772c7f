/*
 * Sets up and opens a SQLite database holding two tables, favorites_ip and history_ip, each keyed
 * by a text id with an integer timestamp. createOpenHelper builds a delegate whose hooks create,
 * drop and validate those tables and start change tracking on open. It then hands that delegate to
 * the configured SQLite helper factory. The invalidation tracker watches the same two tables,
 * clearAllTables empties both in one transaction, and getDao lazily builds a single shared data
 * access object over this instance.
 */
package catchup.catchup.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class UserDataDatabase_Impl extends UserDataDatabase {
  /**
   * Volatile so that the unlocked first read in getDao sees a fully built instance published by
   * another thread.
   */
  public volatile UserDataDaoImpl _dao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 passed to the delegate is the schema version these hooks describe.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored before the tracker starts and the callbacks run, so they can reach it
        // through this instance.
        UserDataDatabase_Impl.this.mDatabase = db;
        // Tracker setup runs before any user onOpen callback.
        UserDataDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = UserDataDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          // The size is read once and the callbacks are invoked in list order.
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            UserDataDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = UserDataDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // The callbacks have no work to do here; each entry is only null-checked.
            Objects.requireNonNull(UserDataDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase db) {
        // Only the two data tables are dropped here; room_master_table is not touched by this
        // method.
        db.execSQL("DROP TABLE IF EXISTS `favorites_ip`");
        db.execSQL("DROP TABLE IF EXISTS `history_ip`");
        final List<? extends RoomDatabase.Callback> _callbacks = UserDataDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // The callbacks have no work to do here; each entry is only null-checked.
            Objects.requireNonNull(UserDataDatabase_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public final void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Full-text-search sync triggers are cleared before any migration, and onPostMigrate adds
        // nothing back.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public final void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes these statements harmless when a table is already present. With id
        // as the primary key, each id can appear in at most one row per table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorites_ip` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `history_ip` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, the same string passed as the first hash argument to
        // RoomOpenHelper below, which checks it against the stored value when the database opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8e99fff92ded11481ece10dab747e37')");
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected shape of favorites_ip: id is TEXT, not null and at primary-key position 1;
        // timestamp is INTEGER, not null and at position 0, meaning it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsFavoritesDb = new HashMap<String, TableInfo.Column>(2);
        _columnsFavoritesDb.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsFavoritesDb.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoritesDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoritesDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoritesDb = new TableInfo("favorites_ip", _columnsFavoritesDb, _foreignKeysFavoritesDb, _indicesFavoritesDb);
        // TableInfo.read loads the actual table description. Any difference in columns, foreign
        // keys or indices fails validation with an expected-versus-found message.
        final TableInfo _existingFavoritesDb = TableInfo.read(db, "favorites_ip");
        if (!_infoFavoritesDb.equals(_existingFavoritesDb)) {
          return new RoomOpenHelper.ValidationResult(false, "favorites_ip(catchup.catchup.database.FavoriteDb).\n"
                  + " Expected:\n" + _infoFavoritesDb + "\n"
                  + " Found:\n" + _existingFavoritesDb);
        }
        // history_ip is checked the same way, but only after favorites_ip has matched; the first
        // mismatch returns at once.
        final HashMap<String, TableInfo.Column> _columnsHistoryDb = new HashMap<String, TableInfo.Column>(2);
        _columnsHistoryDb.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsHistoryDb.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryDb = new TableInfo("history_ip", _columnsHistoryDb, _foreignKeysHistoryDb, _indicesHistoryDb);
        final TableInfo _existingHistoryDb = TableInfo.read(db, "history_ip");
        if (!_infoHistoryDb.equals(_existingHistoryDb)) {
          return new RoomOpenHelper.ValidationResult(false, "history_ip(catchup.catchup.database.HistoryDb).\n"
                  + " Expected:\n" + _infoHistoryDb + "\n"
                  + " Found:\n" + _existingHistoryDb);
        }
        // Reached only when both tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a8e99fff92ded11481ece10dab747e37", "1539907ffa97f05757df6f099643c823");
    final Context _context = config.context;
    final String _name = config.name;
    // A null context stops the method here, before the factory is called.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The open callback is passed in so that the helper drives creation, migration and validation
    // through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false, false);
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker needs only the two table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites_ip","history_ip");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The data access object needs no type converters, so its list is empty.
    _typeConvertersMap.put(UserDataDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are defined, so the list is always empty.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final void clearAllTables() {
    // Both deletes run in one transaction, so the two tables are emptied together or not at all.
    // Rows are removed but the tables remain.
    runInTransaction(() -> {
      getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `favorites_ip`");
      getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `history_ip`");
    });
  }

  @Override
  public final UserDataDao getDao() {
    // Once the instance exists, callers return here without taking the lock.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check still
        // create only one instance.
        if(_dao == null) {
          _dao = new UserDataDaoImpl(this);
        }
        return _dao;
      }
    }
  }
}
