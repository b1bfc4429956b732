/*
 * Maps DBExerciseResult entities to the DBEXERCISE_RESULT table for greenDAO's AbstractDao.
 * bindValues writes six parameters, storing the Date as its millisecond value. readKey and both
 * readEntity methods read the same six columns back from position offset onward, turning a NULL
 * into null and a stored long into a new Date. updateKeyAfterInsert copies the SQLite row id into
 * the entity, and attachEntity passes this DAO's session to each entity so that it can call
 * update() itself.
 */
package com.calrilia.allevik.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "DBEXERCISE_RESULT". */
public class DBExerciseResultDao extends AbstractDao<DBExerciseResult, Long> {

    public static final String TABLENAME = "DBEXERCISE_RESULT";

    /** Properties of entity DBExerciseResult. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExerciseId = new Property(1, long.class, "ExerciseId", false, "EXERCISE_ID");
        public final static Property Date = new Property(2, java.util.Date.class, "Date", false, "DATE");
        public final static Property Duration = new Property(3, Integer.class, "Duration", false, "DURATION");
        public final static Property SyncStatus = new Property(4, Integer.class, "SyncStatus", false, "SYNC_STATUS");
        public final static Property ServerId = new Property(5, String.class, "ServerId", false, "SERVER_ID");
    }

    /**
     * Null when the one-argument constructor is used; attached entities then get no DAO, and their
     * update() throws.
     */
    private DaoSession daoSession;

    public DBExerciseResultDao(DaoConfig config) {
        super(config);
    }

    public DBExerciseResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // EXERCISE_ID is the only NOT NULL column besides the key. DATE is declared INTEGER
        // because the value stored there is Date.getTime().
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXERCISE_ID\" INTEGER NOT NULL ," + // 1: ExerciseId
                "\"DATE\" INTEGER ," + // 2: Date
                "\"DURATION\" INTEGER ," + // 3: Duration
                "\"SYNC_STATUS\" INTEGER ," + // 4: SyncStatus
                "\"SERVER_ID\" TEXT);"); // 5: ServerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBEXERCISE_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBExerciseResult entity) {
        // Bindings persist until cleared, so null fields, which are left unbound below, would
        // otherwise keep a previous entity's values instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // ExerciseId is a primitive long and is therefore always bound, at index 2.
        stmt.bindLong(2, entity.getExerciseId());

        Date date = entity.getDate();
        if (date != null) {
            // The Date is stored as its millisecond value; for example, new Date(1500) is bound as
            // 1500 and read back by readEntity as new Date(1500).
            stmt.bindLong(3, date.getTime());
        }

        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(4, duration);
        }

        Integer syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            stmt.bindLong(5, syncStatus);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(6, serverId);
        }
    }

    @Override
    protected void attachEntity(DBExerciseResult entity) {
        super.attachEntity(entity);
        // This step lets an entity loaded or inserted through this DAO call update() on itself; it
        // runs after the base class has attached the entity.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBExerciseResult readEntity(Cursor cursor, int offset) {
        // Column positions are offset plus ordinal. ExerciseId is read without an isNull check
        // because its column is NOT NULL, while a NULL DATE becomes a null Date rather than new
        // Date(0).
        DBExerciseResult entity = new DBExerciseResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ExerciseId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // Date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Duration
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // SyncStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // ServerId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBExerciseResult entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseId(cursor.getLong(offset + 1));
        // Refreshes an existing instance in place, using the same NULL and Date handling as the
        // constructing readEntity above.
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSyncStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setServerId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(DBExerciseResult entity, long rowId) {
        // rowId equals the _id value because _id aliases SQLite's rowid, so the entity holds its
        // real key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBExerciseResult entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
