/*
 * Defines the concrete database behind two tables, favorites_ip and history_ip, each keyed by a
 * text id with a non-null integer timestamp. createOpenHelper builds a version-1 delegate that
 * creates, drops and validates those tables, passes it with two hash strings to RoomOpenHelper,
 * and wraps that in a FrameworkSQLiteOpenHelper. When the database opens, the delegate stores it
 * in mDatabase and starts the invalidation tracker, which createInvalidationTracker sets up to
 * watch both tables. userDao lazily builds one shared UserDataDaoImpl for callers.
 */
package catchup.catchup.user_data;

import android.content.Context;

import catchup.DatabaseConfiguration;
import catchup.DbUtil;
import catchup.FrameworkSQLiteOpenHelper;
import catchup.InvalidationTracker;
import catchup.RoomOpenHelper;
import catchup.SupportSQLiteDatabase;
import catchup.SupportSQLiteOpenHelper;
import catchup.TableInfo;
import catchup.TableInfoColumn;
import catchup.TableInfoForeignKey;
import catchup.TableInfoIndex;
import catchup.UserDataDaoImpl;
import catchup.ValidationResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class UserDataDatabase_Impl extends UserDataDatabase {
    /**
     * Volatile so that a thread taking the unlocked fast path in userDao sees a fully constructed
     * instance once another thread has published it.
     */
    public volatile UserDataDao _iPFavoritesDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: there are no shadow tables and no views, so the tracker watches
        // only the two table names passed below.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites_ip","history_ip");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version this delegate describes.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites_ip` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `history_ip` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The master table keeps a single row with id 42 holding the identity hash; INSERT
                // OR REPLACE rewrites that row rather than adding another if creation runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash string is the same as the first hash passed to RoomOpenHelper after
                // the delegate.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8e99fff92ded11481ece10dab747e37')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two data tables are dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `favorites_ip`");
                _db.execSQL("DROP TABLE IF EXISTS `history_ip`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        // The callbacks have nothing to do here beyond being present.
                        Objects.requireNonNull(mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        // The callbacks have nothing to do here beyond being present.
                        Objects.requireNonNull(mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker is initialised and before callbacks
                // run, so both already see the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Triggers are cleared before any migration step touches the tables.
                DbUtil.dropTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfoColumn> _columnsfavoritesIp = new HashMap<String, TableInfoColumn>(2);
                // id carries primary-key position 1, the only key column, while timestamp below
                // gets 0; both are marked not null with no default.
                _columnsfavoritesIp.put("id", new TableInfoColumn("id", "TEXT", true, 1, null, 1));
                _columnsfavoritesIp.put("timestamp", new TableInfoColumn("timestamp", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfoForeignKey> _foreignKeysfavoritesIp = new HashSet<TableInfoForeignKey>(0);
                final HashSet<TableInfoIndex> _indicesfavoritesIp = new HashSet<TableInfoIndex>(0);
                final TableInfo _infofavoritesIp = new TableInfo("favorites_ip", _columnsfavoritesIp, _foreignKeysfavoritesIp, _indicesfavoritesIp);
                // Reads the table's actual shape from the open database so it can be compared with
                // the expected one built above.
                final TableInfo _existingfavoritesIp = TableInfo.read(_db, "favorites_ip");
                // On a mismatch the method returns at once, so history_ip is not checked when
                // favorites_ip already fails; the message names the table, its entry class and
                // both shapes.
                if (! _infofavoritesIp.equals(_existingfavoritesIp)) {
                    return new ValidationResult(false, "favorites_ip(catchup.catchup.user_data.IpFavoriteRoomEntry).\n"
                            + " Expected:\n" + _infofavoritesIp + "\n"
                            + " Found:\n" + _existingfavoritesIp);
                }
                final HashMap<String, TableInfoColumn> _columnshistoryIp = new HashMap<String, TableInfoColumn>(2);
                _columnshistoryIp.put("id", new TableInfoColumn("id", "TEXT", true, 1, null, 1));
                _columnshistoryIp.put("timestamp", new TableInfoColumn("timestamp", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfoForeignKey> _foreignKeyshistoryIp = new HashSet<TableInfoForeignKey>(0);
                final HashSet<TableInfoIndex> _indiceshistoryIp = new HashSet<TableInfoIndex>(0);
                final TableInfo _infohistoryIp = new TableInfo("history_ip", _columnshistoryIp, _foreignKeyshistoryIp, _indiceshistoryIp);
                // Same comparison for history_ip, whose expected columns are identical to
                // favorites_ip's.
                final TableInfo _existinghistoryIp = TableInfo.read(_db, "history_ip");
                if (! _infohistoryIp.equals(_existinghistoryIp)) {
                    return new ValidationResult(false, "history_ip(catchup.catchup.user_data.IpHistoryRoomEntry).\n"
                            + " Expected:\n" + _infohistoryIp + "\n"
                            + " Found:\n" + _existinghistoryIp);
                }
                // Reached only when both tables match exactly.
                return new ValidationResult(true, null);
            }
        }, "a8e99fff92ded11481ece10dab747e37", "1539907ffa97f05757df6f099643c823");
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // The check runs after the callback is built, so a missing context fails here with this
        // message rather than later inside the helper.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return new FrameworkSQLiteOpenHelper(_context, _name, _openCallback);
    }

    @Override
    public UserDataDao userDao() {
        // Fast path without locking once the DAO exists.
        if (_iPFavoritesDao != null) {
            return _iPFavoritesDao;
        } else {
            synchronized(this) {
                // Re-checked under the lock so that two threads racing past the first check still
                // create only one UserDataDaoImpl.
                if(_iPFavoritesDao == null) {
                    _iPFavoritesDao = new UserDataDaoImpl(this);
                }
                return _iPFavoritesDao;
            }
        }
    }
}
