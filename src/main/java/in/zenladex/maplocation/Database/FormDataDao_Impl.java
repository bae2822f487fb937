/*
 * Room data access for four tables: formdata, distancedata, locationformdata and
 * locationdistancedata. Each public method hands its SQL to one of three private helpers. insert
 * runs an entity adapter inside a transaction. execute runs one delete with text arguments. query
 * binds text arguments, walks the cursor and turns each row into an object through a RowReader.
 * All of them share the one RoomDatabase given to the constructor, and each asserts it is not
 * inside a suspending transaction before using it.
 */
package in.zenladex.maplocation.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.zenladex.maplocation.model.Label;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormDataDao_Impl implements FormDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FormData> __insertionAdapterOfFormData;

  private final EntityInsertionAdapter<DistanceData> __insertionAdapterOfDistanceData;

  private final EntityInsertionAdapter<MarkerGroup> __insertionAdapterOfMarkerGroup;

  private final EntityInsertionAdapter<LocationDistanceData> __insertionAdapterOfLocationDistanceData;

  private final EntityDeletionOrUpdateAdapter<FormData> __updateAdapterOfFormData;

  // Turns the cursor's current row into one object. query calls it once per row after moveToNext
  // and is the one that closes the cursor.
  private interface RowReader<T> {
    T read(Cursor cursor);
  }

  // Builds one adapter per entity. Each adapter's createQuery and bind must agree on parameter
  // order, with uid always at index 1.
  public FormDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormData = new EntityInsertionAdapter<FormData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so an entity whose uid was never set is stored
        // without that 0 and the key column can supply its own value. Any other uid is written as
        // given, and OR REPLACE lets a conflicting row be replaced.
        return "INSERT OR REPLACE INTO `formdata` (`uid`,`uploadid`,`userid`,`mlno`,`mlname`,`year`,`frpname`,`address`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormData value) {
        bindFormData(stmt, value);
      }
    };
    this.__insertionAdapterOfDistanceData = new EntityInsertionAdapter<DistanceData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `distancedata` (`uid`,`uploadid`,`datafrom`,`datato`,`datadistance`,`databearing`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DistanceData value) {
        stmt.bindLong(1, value.getUid());
        bindText(stmt, 2, value.getUploadId());
        bindText(stmt, 3, value.getFrom());
        bindText(stmt, 4, value.getTo());
        bindText(stmt, 5, value.getDistance());
        bindText(stmt, 6, value.getBearing());
      }
    };
    this.__insertionAdapterOfMarkerGroup = new EntityInsertionAdapter<MarkerGroup>(__db) {
      @Override
      public String createQuery() {
        // The entity's district and land type go into the columns distict and type, which is where
        // MARKER_GROUP reads them back.
        return "INSERT OR REPLACE INTO `locationformdata` (`uid`,`uploadid`,`userid`,`plotno`,`office`,`distict`,`area`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarkerGroup value) {
        stmt.bindLong(1, value.getUid());
        bindText(stmt, 2, value.getUploadId());
        bindText(stmt, 3, value.getUserId());
        bindText(stmt, 4, value.getPlotNo());
        bindText(stmt, 5, value.getOffice());
        bindText(stmt, 6, value.getDistrict());
        bindText(stmt, 7, value.getArea());
        bindText(stmt, 8, value.getLandType());
      }
    };
    this.__insertionAdapterOfLocationDistanceData = new EntityInsertionAdapter<LocationDistanceData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `locationdistancedata` (`uid`,`uploadid`,`point`,`datalatitude`,`datalongitude`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationDistanceData value) {
        stmt.bindLong(1, value.getUid());
        bindText(stmt, 2, value.getUploadId());
        bindText(stmt, 3, value.getPoint());
        bindText(stmt, 4, value.getDataLatitude());
        bindText(stmt, 5, value.getDataLongitude());
      }
    };
    this.__updateAdapterOfFormData = new EntityDeletionOrUpdateAdapter<FormData>(__db) {
      @Override
      public String createQuery() {
        // Changes only rows whose uid equals the entity's uid; if none matches, nothing changes
        // and no error is raised.
        return "UPDATE OR ABORT `formdata` SET `uid` = ?,`uploadid` = ?,`userid` = ?,`mlno` = ?,`mlname` = ?,`year` = ?,`frpname` = ?,`address` = ?,`latitude` = ?,`longitude` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormData value) {
        bindFormData(stmt, value);
        // Parameter 11 is the WHERE key. bindFormData fills 1 to 10, so SET uid rewrites the key
        // with the same value.
        stmt.bindLong(11, value.getUid());
      }
    };
  }

  // Takes SupportSQLiteProgram so the same helper binds both compiled statements and
  // RoomSQLiteQuery arguments. A null value binds SQL NULL instead of being passed to bindString.
  private static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Shared by the insert and update adapters, whose SQL lists the same ten columns in this order.
  private static void bindFormData(SupportSQLiteStatement stmt, FormData value) {
    stmt.bindLong(1, value.getUid());
    bindText(stmt, 2, value.getUploadId());
    bindText(stmt, 3, value.getUserId());
    bindText(stmt, 4, value.getMlNo());
    bindText(stmt, 5, value.getMlName());
    bindText(stmt, 6, value.getYear());
    bindText(stmt, 7, value.getFrpName());
    bindText(stmt, 8, value.getAddress());
    bindText(stmt, 9, value.getLatitude());
    bindText(stmt, 10, value.getLongitude());
  }

  // Finds the column by name, so the column order of SELECT * does not matter. A missing column
  // throws, and a NULL cell gives null.
  private static String text(Cursor cursor, String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  private static int integer(Cursor cursor, String column) {
    return cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, column));
  }

  // Stateless, so one static reader serves every query. Each setter gets its column by name; for
  // example, MARKER_GROUP copies distict into setDistrict.
  private static final RowReader<FormData> FORM_DATA = new RowReader<FormData>() {
    @Override
    public FormData read(Cursor cursor) {
      final FormData item = new FormData();
      item.setUid(integer(cursor, "uid"));
      item.setUploadId(text(cursor, "uploadid"));
      item.setUserId(text(cursor, "userid"));
      item.setMlNo(text(cursor, "mlno"));
      item.setMlName(text(cursor, "mlname"));
      item.setYear(text(cursor, "year"));
      item.setFrpName(text(cursor, "frpname"));
      item.setAddress(text(cursor, "address"));
      item.setLatitude(text(cursor, "latitude"));
      item.setLongitude(text(cursor, "longitude"));
      return item;
    }
  };

  private static final RowReader<DistanceData> DISTANCE_DATA = new RowReader<DistanceData>() {
    @Override
    public DistanceData read(Cursor cursor) {
      final DistanceData item = new DistanceData();
      item.setUid(integer(cursor, "uid"));
      item.setUploadId(text(cursor, "uploadid"));
      item.setFrom(text(cursor, "datafrom"));
      item.setTo(text(cursor, "datato"));
      item.setDistance(text(cursor, "datadistance"));
      item.setBearing(text(cursor, "databearing"));
      return item;
    }
  };

  private static final RowReader<MarkerGroup> MARKER_GROUP = new RowReader<MarkerGroup>() {
    @Override
    public MarkerGroup read(Cursor cursor) {
      final MarkerGroup item = new MarkerGroup();
      item.setUid(integer(cursor, "uid"));
      item.setUploadId(text(cursor, "uploadid"));
      item.setUserId(text(cursor, "userid"));
      item.setPlotNo(text(cursor, "plotno"));
      item.setOffice(text(cursor, "office"));
      item.setDistrict(text(cursor, "distict"));
      item.setArea(text(cursor, "area"));
      item.setLandType(text(cursor, "type"));
      return item;
    }
  };

  private static final RowReader<LocationDistanceData> LOCATION_DISTANCE_DATA = new RowReader<LocationDistanceData>() {
    @Override
    public LocationDistanceData read(Cursor cursor) {
      final LocationDistanceData item = new LocationDistanceData();
      item.setUid(integer(cursor, "uid"));
      item.setUploadId(text(cursor, "uploadid"));
      item.setPoint(text(cursor, "point"));
      item.setDataLatitude(text(cursor, "datalatitude"));
      item.setDataLongitude(text(cursor, "datalongitude"));
      return item;
    }
  };

  // Reads column 0 rather than a name, because its queries select only uploadid.
  private static final RowReader<Label> LABEL = new RowReader<Label>() {
    @Override
    public Label read(Cursor cursor) {
      final Label item = new Label();
      item.text = cursor.isNull(0) ? null : cursor.getString(0);
      return item;
    }
  };

  // Runs the adapter in its own transaction. If insert throws, setTransactionSuccessful is skipped
  // and endTransaction in finally rolls the write back; the exception still reaches the caller.
  private <T> void insert(EntityInsertionAdapter<T> adapter, T entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs one write statement with its arguments bound as text in order, so execute(sql, "41")
  // binds "41" to the first ?. A new statement wrapper is made for each call, acquired to compile
  // the SQL and released in finally after the transaction ends, even when the delete throws.
  private void execute(String sql, String... args) {
    __db.assertNotSuspendingTransaction();
    final SharedSQLiteStatement statement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return sql;
      }
    };
    final SupportSQLiteStatement _stmt = statement.acquire();
    for (int i = 0; i < args.length; i++) {
      bindText(_stmt, i + 1, args[i]);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  // Returns every matching row as a list, which is empty when nothing matches. Arguments are bound
  // as text from index 1, and the cursor is read to the end with reader. Both the cursor and the
  // pooled query are released in finally, even if a reader throws on a missing column.
  private <T> List<T> query(String sql, RowReader<T> reader, String... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      bindText(_statement, i + 1, args[i]);
    }
    __db.assertNotSuspendingTransaction();
    // false and null mean the cursor is not copied into memory first and no cancellation signal is
    // used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(reader.read(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Gives the first row's value, or null when the query returns no row, for example on an empty
  // table.
  private Label first(String sql) {
    final List<Label> rows = query(sql, LABEL);
    return rows.isEmpty() ? null : rows.get(0);
  }

  @Override
  public void insertForm(FormData form) {
    insert(__insertionAdapterOfFormData, form);
  }

  @Override
  public void insertDistance(DistanceData distance) {
    insert(__insertionAdapterOfDistanceData, distance);
  }

  @Override
  public void insertLocationForm(MarkerGroup form) {
    insert(__insertionAdapterOfMarkerGroup, form);
  }

  @Override
  public void insertLocationDistance(LocationDistanceData distance) {
    insert(__insertionAdapterOfLocationDistanceData, distance);
  }

  // Uses the same transaction pattern as insert; handle binds the form and runs the UPDATE.
  @Override
  public void updateForm(FormData form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFormData.handle(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FormData> getForms(String key) {
    // key is a LIKE pattern, so % and _ in it act as wildcards, and plain text must match the
    // whole name, ignoring case for ASCII letters in SQLite. A null key binds NULL and matches no
    // row.
    return query("SELECT * FROM formdata WHERE mlname LIKE ?", FORM_DATA, key);
  }

  @Override
  public List<DistanceData> getDistances(String key) {
    // Same LIKE rule as getForms, applied to uploadid, so getDistances("41") returns the legs
    // stored under upload 41.
    return query("SELECT * FROM distancedata WHERE uploadid LIKE ?", DISTANCE_DATA, key);
  }

  @Override
  public List<LocationDistanceData> getLocationDistances(String key) {
    return query("SELECT * FROM locationdistancedata WHERE uploadid LIKE ?", LOCATION_DISTANCE_DATA, key);
  }

  @Override
  public List<MarkerGroup> getAllLocationForms() {
    return query("SELECT * FROM locationformdata", MARKER_GROUP);
  }

  @Override
  public List<FormData> getAllForms() {
    return query("SELECT * FROM formdata", FORM_DATA);
  }

  @Override
  public List<MarkerGroup> getLocationForms(String key) {
    return query("SELECT * FROM locationformdata WHERE plotno LIKE ?", MARKER_GROUP, key);
  }

  @Override
  public Label getLastUpload() {
    // Picks the row with the highest uid. Returns a Label holding only its uploadid, or null when
    // formdata is empty.
    return first("SELECT uploadid   FROM formdata ORDER BY uid DESC LIMIT 1");
  }

  @Override
  public Label getLastLocationUpload() {
    return first("SELECT uploadid   FROM locationformdata ORDER BY uid DESC LIMIT 1");
  }

  @Override
  public void clearForms() {
    // Removes every row but keeps the table; no argument is bound.
    execute("delete  FROM formdata");
  }

  @Override
  public void clearDistances() {
    execute("delete  FROM distancedata");
  }

  @Override
  public void clearLocationForms() {
    execute("delete  FROM locationformdata");
  }

  @Override
  public void clearLocationDistances() {
    execute("delete  FROM locationdistancedata");
  }

  @Override
  public void deleteFormsByUpload(String uploadid) {
    // uploadid is a LIKE pattern, as in the queries above; null binds NULL and deletes nothing.
    execute("delete FROM formdata where uploadid like?", uploadid);
  }

  @Override
  public void deleteDistancesByUpload(String uploadid) {
    execute("delete FROM distancedata where uploadid like?", uploadid);
  }

  @Override
  public void deleteLocationFormsByUpload(String uploadid) {
    execute("delete FROM locationformdata where uploadid like?", uploadid);
  }
}
