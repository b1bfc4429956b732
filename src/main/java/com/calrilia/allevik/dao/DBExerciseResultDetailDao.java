/*
 * Maps DBExerciseResultDetail to the DBEXERCISE_RESULT_DETAIL table for greenDAO. createTable and
 * dropTable issue the DDL. bindValues writes an entity into an insert or update statement, and
 * readKey and the two readEntity methods read it back. All of them use one column order, 0 to 4
 * (id, result id, element, correct, incorrect), as listed in Properties. After an insert,
 * updateKeyAfterInsert puts the new row id into the entity, and getKey later returns it.
 */
package com.calrilia.allevik.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "DBEXERCISE_RESULT_DETAIL". */
public class DBExerciseResultDetailDao extends AbstractDao<DBExerciseResultDetail, Long> {

    public static final String TABLENAME = "DBEXERCISE_RESULT_DETAIL";

    /** Properties of entity DBExerciseResultDetail. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Each ordinal must match the cursor offset used in readEntity and, plus one, the binding
         * index used in bindValues; the true flag marks "_id" as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExerciseResultId = new Property(1, long.class, "ExerciseResultId", false, "EXERCISE_RESULT_ID");
        public final static Property MusicElement = new Property(2, String.class, "MusicElement", false, "MUSIC_ELEMENT");
        public final static Property Correct = new Property(3, int.class, "Correct", false, "CORRECT");
        public final static Property Incorrect = new Property(4, int.class, "Incorrect", false, "INCORRECT");
    }

    public DBExerciseResultDetailDao(DaoConfig config) {
        super(config);
    }

    public DBExerciseResultDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating the table again does not fail when it already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE_RESULT_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXERCISE_RESULT_ID\" INTEGER NOT NULL ," + // 1: ExerciseResultId
                "\"MUSIC_ELEMENT\" TEXT ," + // 2: MusicElement
                "\"CORRECT\" INTEGER NOT NULL ," + // 3: Correct
                "\"INCORRECT\" INTEGER NOT NULL);"); // 4: Incorrect
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBEXERCISE_RESULT_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBExerciseResultDetail entity) {
        // Bindings left from an earlier use of the same statement are cleared first, so a null id
        // or MusicElement, which is skipped below, goes in as SQL NULL and not as an older value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite binding indexes start at 1, so index n holds the property with ordinal n-1. A
            // null id leaves "_id" NULL, and SQLite then assigns a new row id on insert.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getExerciseResultId());

        String musicElement = entity.getMusicElement();
        if (musicElement != null) {
            stmt.bindString(3, musicElement);
        }
        stmt.bindLong(4, entity.getCorrect());
        stmt.bindLong(5, entity.getIncorrect());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; column offset+0 is "_id",
        // and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBExerciseResultDetail readEntity(Cursor cursor, int offset) {
        // Only id and MusicElement are checked for NULL; ExerciseResultId, Correct and Incorrect
        // are NOT NULL columns and are read directly.
        DBExerciseResultDetail entity = new DBExerciseResultDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ExerciseResultId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MusicElement
            cursor.getInt(offset + 3), // Correct
            cursor.getInt(offset + 4) // Incorrect
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBExerciseResultDetail entity, int offset) {
        // Same column reads as the constructor variant, but this one overwrites an existing
        // instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseResultId(cursor.getLong(offset + 1));
        entity.setMusicElement(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCorrect(cursor.getInt(offset + 3));
        entity.setIncorrect(cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(DBExerciseResultDetail entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Storing it in the entity lets later
        // updates and deletes find that row through getKey.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBExerciseResultDetail entity) {
        // A null entity gives a null key, not an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that rows of this entity may be updated and refreshed.
        return true;
    }

}
