/*
 * Defines schema version 1 of four tables and registers the four DAOs. createAllTables and
 * dropAllTables run each DAO's DDL in the same fixed order. OpenHelper calls createAllTables when
 * the database is first created. A DaoMaster is built on an open database and hands out DaoSession
 * objects, which take their DAO configurations from it.
 */
package com.calrilia.allevik.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** Master of DAO (schema version 1): knows all DAOs. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade, which this abstract
     * helper leaves to its subclasses.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBExerciseDao.createTable(db, ifNotExists);
        DBExerciseGroupDao.createTable(db, ifNotExists);
        DBExerciseResultDao.createTable(db, ifNotExists);
        DBExerciseResultDetailDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBExerciseDao.dropTable(db, ifExists);
        DBExerciseGroupDao.dropTable(db, ifExists);
        DBExerciseResultDao.dropTable(db, ifExists);
        DBExerciseResultDetailDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passes false because onCreate runs only on a new database, where no table exists
            // yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig to daoConfigMap, which newSession then hands to every
        // session.
        registerDaoClass(DBExerciseDao.class);
        registerDaoClass(DBExerciseGroupDao.class);
        registerDaoClass(DBExerciseResultDao.class);
        registerDaoClass(DBExerciseResultDetailDao.class);
    }

    public DaoSession newSession() {
        // The default Session scope means that, within one session, loading the same key returns
        // the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
