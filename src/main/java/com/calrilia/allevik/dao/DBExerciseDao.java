/*
 * Maps DBExercise entities to rows of the DBEXERCISE table and back, through the hooks greenDAO's
 * AbstractDao calls. createTable and dropTable manage the schema. bindValues copies an entity's
 * fields into a compiled insert or update statement. readKey and both readEntity methods rebuild
 * keys and entities from a cursor. Four places share one column order and must agree: the
 * Properties ordinals, the CREATE TABLE column list, the 1-based bind indexes (ordinal plus one)
 * and the cursor positions (offset plus ordinal). After an insert, updateKeyAfterInsert writes the
 * new row id into the entity, and attachEntity gives the entity the session this DAO was built
 * with.
 */
package com.calrilia.allevik.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table "DBEXERCISE". */
public class DBExerciseDao extends AbstractDao<DBExercise, Long> {

    /**
     * Must match the table name that createTable and dropTable spell out literally, because they
     * do not use this constant.
     */
    public static final String TABLENAME = "DBEXERCISE";

    /** Properties of entity DBExercise. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a property name, a primary-key flag and a
         * column name. The ordinal is the column's position in createTable and the value
         * readEntity adds to the offset, so adding or reordering a column means changing all of
         * these together. Only Id is flagged as the key, and it is mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "Title", false, "TITLE");
        /**
         * Primitive types here (TrainingType, Custom, Difficulty and GroupId) pair with NOT NULL
         * columns and are always bound. Boxed types may be null and then stay SQL NULL.
         */
        public final static Property TrainingType = new Property(2, int.class, "TrainingType", false, "TRAINING_TYPE");
        public final static Property Custom = new Property(3, int.class, "Custom", false, "CUSTOM");
        public final static Property Params = new Property(4, String.class, "Params", false, "PARAMS");
        public final static Property Difficulty = new Property(5, int.class, "Difficulty", false, "DIFFICULTY");
        public final static Property PlayMode = new Property(6, Integer.class, "PlayMode", false, "PLAY_MODE");
        public final static Property PlayModeParams = new Property(7, String.class, "PlayModeParams", false, "PLAY_MODE_PARAMS");
        public final static Property Favorite = new Property(8, Integer.class, "Favorite", false, "FAVORITE");
        public final static Property ExerciseOfTheDay = new Property(9, String.class, "ExerciseOfTheDay", false, "EXERCISE_OF_THE_DAY");
        public final static Property ServerId = new Property(10, String.class, "ServerId", false, "SERVER_ID");
        public final static Property LastUpdateDate = new Property(11, Long.class, "LastUpdateDate", false, "LAST_UPDATE_DATE");
        public final static Property Archived = new Property(12, Integer.class, "Archived", false, "ARCHIVED");
        public final static Property CourseId = new Property(13, String.class, "CourseId", false, "COURSE_ID");
        public final static Property LearnModeId = new Property(14, Integer.class, "LearnModeId", false, "LEARN_MODE_ID");
        public final static Property OrdinalNr = new Property(15, Integer.class, "OrdinalNr", false, "ORDINAL_NR");
        public final static Property GroupId = new Property(16, long.class, "GroupId", false, "GROUP_ID");
        public final static Property QuestionCount = new Property(17, Integer.class, "QuestionCount", false, "QUESTION_COUNT");
        public final static Property InputMethod = new Property(18, Integer.class, "InputMethod", false, "INPUT_METHOD");
        public final static Property Tempo = new Property(19, Integer.class, "Tempo", false, "TEMPO");
        public final static Property Range = new Property(20, String.class, "Range", false, "RANGE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to every entity it attaches.
     */
    private DaoSession daoSession;

    public DBExerciseDao(DaoConfig config) {
        super(config);
    }

    public DBExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "DBEXERCISE" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is declared INTEGER PRIMARY KEY, it aliases SQLite's rowid. An insert that
        // leaves it unbound therefore gets a fresh id, which updateKeyAfterInsert copies back into
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: Title
                "\"TRAINING_TYPE\" INTEGER NOT NULL ," + // 2: TrainingType
                "\"CUSTOM\" INTEGER NOT NULL ," + // 3: Custom
                "\"PARAMS\" TEXT ," + // 4: Params
                "\"DIFFICULTY\" INTEGER NOT NULL ," + // 5: Difficulty
                "\"PLAY_MODE\" INTEGER ," + // 6: PlayMode
                "\"PLAY_MODE_PARAMS\" TEXT ," + // 7: PlayModeParams
                "\"FAVORITE\" INTEGER ," + // 8: Favorite
                "\"EXERCISE_OF_THE_DAY\" TEXT ," + // 9: ExerciseOfTheDay
                "\"SERVER_ID\" TEXT ," + // 10: ServerId
                "\"LAST_UPDATE_DATE\" INTEGER ," + // 11: LastUpdateDate
                "\"ARCHIVED\" INTEGER ," + // 12: Archived
                "\"COURSE_ID\" TEXT ," + // 13: CourseId
                "\"LEARN_MODE_ID\" INTEGER ," + // 14: LearnModeId
                "\"ORDINAL_NR\" INTEGER ," + // 15: OrdinalNr
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 16: GroupId
                "\"QUESTION_COUNT\" INTEGER ," + // 17: QuestionCount
                "\"INPUT_METHOD\" INTEGER ," + // 18: InputMethod
                "\"TEMPO\" INTEGER ," + // 19: Tempo
                "\"RANGE\" TEXT);"); // 20: Range
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBEXERCISE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBExercise entity) {
        // Bindings on a statement persist until cleared, and null fields are simply not bound
        // below. Clearing first makes those fields become NULL instead of keeping a value bound
        // for an earlier entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // Primitive getters cannot return null, so these NOT NULL columns are bound without a
        // check.
        stmt.bindLong(3, entity.getTrainingType());
        stmt.bindLong(4, entity.getCustom());

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(5, params);
        }
        stmt.bindLong(6, entity.getDifficulty());

        Integer playMode = entity.getPlayMode();
        if (playMode != null) {
            stmt.bindLong(7, playMode);
        }

        String playModeParams = entity.getPlayModeParams();
        if (playModeParams != null) {
            stmt.bindString(8, playModeParams);
        }

        Integer favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(9, favorite);
        }

        String exerciseOfTheDay = entity.getExerciseOfTheDay();
        if (exerciseOfTheDay != null) {
            stmt.bindString(10, exerciseOfTheDay);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(11, serverId);
        }

        Long lastUpdateDate = entity.getLastUpdateDate();
        if (lastUpdateDate != null) {
            stmt.bindLong(12, lastUpdateDate);
        }

        Integer archived = entity.getArchived();
        if (archived != null) {
            stmt.bindLong(13, archived);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(14, courseId);
        }

        Integer learnModeId = entity.getLearnModeId();
        if (learnModeId != null) {
            stmt.bindLong(15, learnModeId);
        }

        Integer ordinalNr = entity.getOrdinalNr();
        if (ordinalNr != null) {
            stmt.bindLong(16, ordinalNr);
        }
        // GroupId has ordinal 16, so it binds at index 17, and it is bound unconditionally because
        // the getter returns a primitive long.
        stmt.bindLong(17, entity.getGroupId());

        Integer questionCount = entity.getQuestionCount();
        if (questionCount != null) {
            stmt.bindLong(18, questionCount);
        }

        Integer inputMethod = entity.getInputMethod();
        if (inputMethod != null) {
            stmt.bindLong(19, inputMethod);
        }

        Integer tempo = entity.getTempo();
        if (tempo != null) {
            stmt.bindLong(20, tempo);
        }

        // Range has ordinal 20 and is the last of the 21 parameters, at index 21.
        String range = entity.getRange();
        if (range != null) {
            stmt.bindString(21, range);
        }
    }

    @Override
    protected void attachEntity(DBExercise entity) {
        // The base class attaches the entity first; then the entity receives this DAO's session,
        // which is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the id column, and it is non-zero when this table's
        // columns follow other columns in the row. A NULL id comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBExercise readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first because getInt, getLong and getString
        // cannot yield a boxed null. Columns 2, 3, 5 and 16, the NOT NULL ones, are read directly.
        // Arguments follow the constructor's parameter order; for example, with offset 3 the Range
        // value is read from cursor index 23.
        DBExercise entity = new DBExercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Title
            cursor.getInt(offset + 2), // TrainingType
            cursor.getInt(offset + 3), // Custom
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Params
            cursor.getInt(offset + 5), // Difficulty
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // PlayMode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // PlayModeParams
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // Favorite
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ExerciseOfTheDay
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ServerId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // LastUpdateDate
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // Archived
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // CourseId
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // LearnModeId
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // OrdinalNr
            cursor.getLong(offset + 16), // GroupId
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // QuestionCount
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // InputMethod
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // Tempo
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // Range
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBExercise entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column positions
        // and null handling as the other readEntity. Changing one of the two methods without the
        // other would make fresh and reloaded entities disagree.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTrainingType(cursor.getInt(offset + 2));
        entity.setCustom(cursor.getInt(offset + 3));
        entity.setParams(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDifficulty(cursor.getInt(offset + 5));
        entity.setPlayMode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlayModeParams(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFavorite(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setExerciseOfTheDay(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setServerId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastUpdateDate(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setArchived(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCourseId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLearnModeId(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setOrdinalNr(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setGroupId(cursor.getLong(offset + 16));
        entity.setQuestionCount(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setInputMethod(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setTempo(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setRange(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    @Override
    protected Long updateKeyAfterInsert(DBExercise entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row, and since _id aliases the rowid it
        // equals the primary key. For example, an insert with a null id that lands as row 42
        // leaves the entity holding id 42, and 42 is returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBExercise entity) {
        // A null entity yields null instead of throwing, and an entity whose id was never set
        // yields null as well.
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
