/*
 * Maps DBExerciseGroup entities to the DBEXERCISE_GROUP table. bindValues writes the seven fields
 * as statement parameters 1 to 7, and readKey and both readEntity methods read the same columns
 * back from position offset onward. Every column is nullable apart from the _id key: a null field
 * is left unbound, and a NULL column becomes null. Unlike the other two DAOs, it keeps no session
 * and overrides no attach step, because the entity has no session setter.
 */
package com.calrilia.allevik.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "DBEXERCISE_GROUP". */
public class DBExerciseGroupDao extends AbstractDao<DBExerciseGroup, Long> {

    /**
     * Must match the quoted name in createTable and dropTable, which do not reference this
     * constant.
     */
    public static final String TABLENAME = "DBEXERCISE_GROUP";

    /** Properties of entity DBExerciseGroup. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinals 0 to 6 fix the column order used by createTable, the bind indexes (ordinal plus
         * one) and the cursor positions (offset plus ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, String.class, "ServerId", false, "SERVER_ID");
        public final static Property Title = new Property(2, String.class, "Title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "Description", false, "DESCRIPTION");
        public final static Property CourseId = new Property(4, String.class, "CourseId", false, "COURSE_ID");
        public final static Property Archived = new Property(5, Integer.class, "Archived", false, "ARCHIVED");
        public final static Property OrdinalNr = new Property(6, Integer.class, "OrdinalNr", false, "ORDINAL_NR");
    }

    public DBExerciseGroupDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; no copy is kept because nothing here hands it to
     * entities.
     */
    public DBExerciseGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true yields CREATE TABLE IF NOT EXISTS, which leaves an existing table untouched instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without an id gets one
        // assigned. No other column has a NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" TEXT ," + // 1: ServerId
                "\"TITLE\" TEXT ," + // 2: Title
                "\"DESCRIPTION\" TEXT ," + // 3: Description
                "\"COURSE_ID\" TEXT ," + // 4: CourseId
                "\"ARCHIVED\" INTEGER ," + // 5: Archived
                "\"ORDINAL_NR\" INTEGER);"); // 6: OrdinalNr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBEXERCISE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBExerciseGroup entity) {
        // Bindings persist on a statement until cleared, so without this a null field would keep
        // an earlier entity's value instead of becoming NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite picks the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(5, courseId);
        }

        // Integers are bound with bindLong; for example, Archived (ordinal 5) goes to index 6.
        Integer archived = entity.getArchived();
        if (archived != null) {
            stmt.bindLong(6, archived);
        }

        Integer ordinalNr = entity.getOrdinalNr();
        if (ordinalNr != null) {
            stmt.bindLong(7, ordinalNr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the id column. A NULL there returns null, which is not the same as id
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBExerciseGroup readEntity(Cursor cursor, int offset) {
        // Columns are read in ordinal order from offset; with offset 0, OrdinalNr comes from index
        // 6, and each isNull check turns a NULL column into a null field.
        DBExerciseGroup entity = new DBExerciseGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ServerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // CourseId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // Archived
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // OrdinalNr
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBExerciseGroup entity, int offset) {
        // Refreshes an existing instance in place from the same column positions as the
        // constructing readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourseId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArchived(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setOrdinalNr(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(DBExerciseGroup entity, long rowId) {
        // Copies SQLite's row id into the entity, so an entity inserted with a null id afterwards
        // carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBExerciseGroup entity) {
        // Returns null both for a null entity and for one whose id was never set.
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
