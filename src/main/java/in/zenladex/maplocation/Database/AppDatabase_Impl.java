/*
 * Builds Room's open helper for schema version 5 of four tables. It supplies the create, drop,
 * open and validation callbacks Room invokes while opening the file. On open it records the
 * database and starts the invalidation tracker over the same four tables. clearAllTables empties
 * every table in one transaction off the main thread. dao() hands out one lazily built
 * FormDataDao_Impl.
 */
package in.zenladex.maplocation.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile MineDao _mineDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The identity hash passed below is also written into room_master_table by createAllTables. On
    // open, Room compares the stored value to detect a schema change without a version bump. The
    // second string is the legacy hash Room also accepts.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every column except uid is nullable TEXT, coordinates included, so latitude and
        // longitude are stored and read as strings. SQLite assigns uid through AUTOINCREMENT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `formdata` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadid` TEXT, `userid` TEXT, `mlno` TEXT, `mlname` TEXT, `year` TEXT, `frpname` TEXT, `address` TEXT, `latitude` TEXT, `longitude` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `distancedata` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadid` TEXT, `datafrom` TEXT, `datato` TEXT, `datadistance` TEXT, `databearing` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `locationdistancedata` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadid` TEXT, `point` TEXT, `datalatitude` TEXT, `datalongitude` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `locationformdata` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadid` TEXT, `userid` TEXT, `plotno` TEXT, `office` TEXT, `distict` TEXT, `area` TEXT, `type` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single row with id 42 holds the hash Room checks. INSERT OR REPLACE keeps it at one
        // row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2d7e2d8fe3d7580b1036fd2a55ab51a9\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the four data tables. room_master_table stays and is rewritten by
        // createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `formdata`");
        db.execSQL("DROP TABLE IF EXISTS `distancedata`");
        db.execSQL("DROP TABLE IF EXISTS `locationdistancedata`");
        db.execSQL("DROP TABLE IF EXISTS `locationformdata`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Forwards creation to callbacks registered on the builder, in registration order.
        if (mCallbacks != null) {
          for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database reference and invalidation tracker are set before user callbacks run, so
        // those callbacks can already query.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0, _size = mCallbacks.size(); i < _size; i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Runs after a migration. It builds the expected shape of each table and compares it with
        // TableInfo.read, throwing IllegalStateException on the first mismatch. Only column name,
        // type, NOT NULL and key position count, not declaration order.
        final HashMap<String, TableInfo.Column> _columnsFormdata = new HashMap<String, TableInfo.Column>(10);
        // The arguments are name, type, NOT NULL and primary-key position. Only uid is NOT NULL
        // and in the key (position 1).
        _columnsFormdata.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsFormdata.put("uploadid", new TableInfo.Column("uploadid", "TEXT", false, 0));
        _columnsFormdata.put("userid", new TableInfo.Column("userid", "TEXT", false, 0));
        _columnsFormdata.put("mlno", new TableInfo.Column("mlno", "TEXT", false, 0));
        _columnsFormdata.put("mlname", new TableInfo.Column("mlname", "TEXT", false, 0));
        _columnsFormdata.put("year", new TableInfo.Column("year", "TEXT", false, 0));
        _columnsFormdata.put("frpname", new TableInfo.Column("frpname", "TEXT", false, 0));
        _columnsFormdata.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsFormdata.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsFormdata.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        // No foreign keys or indices are expected, so an index added by a migration also fails the
        // check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormdata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormdata = new TableInfo("formdata", _columnsFormdata, _foreignKeysFormdata, _indicesFormdata);
        final TableInfo _existingFormdata = TableInfo.read(db, "formdata");
        if (! _infoFormdata.equals(_existingFormdata)) {
          throw new IllegalStateException("Migration didn't properly handle formdata(in.zenladex.maplocation.Database.formdata).\n"
                  + " Expected:\n" + _infoFormdata + "\n"
                  + " Found:\n" + _existingFormdata);
        }
        // Same check for distancedata: six columns, keyed on uid.
        final HashMap<String, TableInfo.Column> _columnsDistancedata = new HashMap<String, TableInfo.Column>(6);
        _columnsDistancedata.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsDistancedata.put("uploadid", new TableInfo.Column("uploadid", "TEXT", false, 0));
        _columnsDistancedata.put("datafrom", new TableInfo.Column("datafrom", "TEXT", false, 0));
        _columnsDistancedata.put("datato", new TableInfo.Column("datato", "TEXT", false, 0));
        _columnsDistancedata.put("datadistance", new TableInfo.Column("datadistance", "TEXT", false, 0));
        _columnsDistancedata.put("databearing", new TableInfo.Column("databearing", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDistancedata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDistancedata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDistancedata = new TableInfo("distancedata", _columnsDistancedata, _foreignKeysDistancedata, _indicesDistancedata);
        final TableInfo _existingDistancedata = TableInfo.read(db, "distancedata");
        if (! _infoDistancedata.equals(_existingDistancedata)) {
          throw new IllegalStateException("Migration didn't properly handle distancedata(in.zenladex.maplocation.Database.distancedata).\n"
                  + " Expected:\n" + _infoDistancedata + "\n"
                  + " Found:\n" + _existingDistancedata);
        }
        // Same check for locationdistancedata: five columns.
        final HashMap<String, TableInfo.Column> _columnsLocationdistancedata = new HashMap<String, TableInfo.Column>(5);
        _columnsLocationdistancedata.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsLocationdistancedata.put("uploadid", new TableInfo.Column("uploadid", "TEXT", false, 0));
        _columnsLocationdistancedata.put("point", new TableInfo.Column("point", "TEXT", false, 0));
        _columnsLocationdistancedata.put("datalatitude", new TableInfo.Column("datalatitude", "TEXT", false, 0));
        _columnsLocationdistancedata.put("datalongitude", new TableInfo.Column("datalongitude", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationdistancedata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationdistancedata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationdistancedata = new TableInfo("locationdistancedata", _columnsLocationdistancedata, _foreignKeysLocationdistancedata, _indicesLocationdistancedata);
        final TableInfo _existingLocationdistancedata = TableInfo.read(db, "locationdistancedata");
        if (! _infoLocationdistancedata.equals(_existingLocationdistancedata)) {
          throw new IllegalStateException("Migration didn't properly handle locationdistancedata(in.zenladex.maplocation.Database.locationdistancedata).\n"
                  + " Expected:\n" + _infoLocationdistancedata + "\n"
                  + " Found:\n" + _existingLocationdistancedata);
        }
        // Same check for locationformdata: eight columns. The column is spelled distict here and
        // in createAllTables, and the two must stay identical.
        final HashMap<String, TableInfo.Column> _columnsLocationformdata = new HashMap<String, TableInfo.Column>(8);
        _columnsLocationformdata.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsLocationformdata.put("uploadid", new TableInfo.Column("uploadid", "TEXT", false, 0));
        _columnsLocationformdata.put("userid", new TableInfo.Column("userid", "TEXT", false, 0));
        _columnsLocationformdata.put("plotno", new TableInfo.Column("plotno", "TEXT", false, 0));
        _columnsLocationformdata.put("office", new TableInfo.Column("office", "TEXT", false, 0));
        _columnsLocationformdata.put("distict", new TableInfo.Column("distict", "TEXT", false, 0));
        _columnsLocationformdata.put("area", new TableInfo.Column("area", "TEXT", false, 0));
        _columnsLocationformdata.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationformdata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationformdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationformdata = new TableInfo("locationformdata", _columnsLocationformdata, _foreignKeysLocationformdata, _indicesLocationformdata);
        final TableInfo _existingLocationformdata = TableInfo.read(db, "locationformdata");
        if (! _infoLocationformdata.equals(_existingLocationformdata)) {
          throw new IllegalStateException("Migration didn't properly handle locationformdata(in.zenladex.maplocation.Database.locationformdata).\n"
                  + " Expected:\n" + _infoLocationformdata + "\n"
                  + " Found:\n" + _existingLocationformdata);
        }
      }
    }, "2d7e2d8fe3d7580b1036fd2a55ab51a9", "053cfa304107f3cff1f4eee7cc1a9cef");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory creates the helper under configuration.name. The callback above
    // drives create, open and validation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers hear only about changes to these four tables. A new table must be listed here as
    // well as in the schema.
    return new InvalidationTracker(this, "formdata","distancedata","locationdistancedata","locationformdata");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back all of them.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `formdata`");
      _db.execSQL("DELETE FROM `distancedata`");
      _db.execSQL("DELETE FROM `locationdistancedata`");
      _db.execSQL("DELETE FROM `locationformdata`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure. A full WAL checkpoint, then VACUUM, shrink the file. SQLite
      // refuses VACUUM inside a transaction, hence the check. room_master_table is not emptied, so
      // the hash survives.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MineDao dao() {
    // Double-checked locking. The volatile field lets later calls skip the lock, and the second
    // check inside synchronized stops two threads from each building an instance.
    if (_mineDao != null) {
      return _mineDao;
    } else {
      synchronized(this) {
        if(_mineDao == null) {
          _mineDao = new FormDataDao_Impl(this);
        }
        return _mineDao;
      }
    }
  }
}
