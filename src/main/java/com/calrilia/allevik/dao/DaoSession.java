/*
 * Gives each session its own set of the four DAOs. The constructor clones each DAO's config from
 * the master's map, gives the clone an identity scope of the chosen type, builds the DAO on it
 * with this session, and registers the DAO for its entity class. clear empties all four identity
 * scopes, so cached entities are dropped and later loads read the database again.
 */
package com.calrilia.allevik.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/** Holds the DAOs of one session. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBExerciseDaoConfig;
    private final DaoConfig dBExerciseGroupDaoConfig;
    private final DaoConfig dBExerciseResultDaoConfig;
    private final DaoConfig dBExerciseResultDetailDaoConfig;

    private final DBExerciseDao dBExerciseDao;
    private final DBExerciseGroupDao dBExerciseGroupDao;
    private final DBExerciseResultDao dBExerciseResultDao;
    private final DBExerciseResultDetailDao dBExerciseResultDetailDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that the identity scope set next belongs to this session only;
        // otherwise sessions would share one entity cache.
        dBExerciseDaoConfig = daoConfigMap.get(DBExerciseDao.class).clone();
        dBExerciseDaoConfig.initIdentityScope(type);

        dBExerciseGroupDaoConfig = daoConfigMap.get(DBExerciseGroupDao.class).clone();
        dBExerciseGroupDaoConfig.initIdentityScope(type);

        dBExerciseResultDaoConfig = daoConfigMap.get(DBExerciseResultDao.class).clone();
        dBExerciseResultDaoConfig.initIdentityScope(type);

        dBExerciseResultDetailDaoConfig = daoConfigMap.get(DBExerciseResultDetailDao.class).clone();
        dBExerciseResultDetailDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, since each DAO takes the
        // identity scope from its config.
        dBExerciseDao = new DBExerciseDao(dBExerciseDaoConfig, this);
        dBExerciseGroupDao = new DBExerciseGroupDao(dBExerciseGroupDaoConfig, this);
        dBExerciseResultDao = new DBExerciseResultDao(dBExerciseResultDaoConfig, this);
        dBExerciseResultDetailDao = new DBExerciseResultDetailDao(dBExerciseResultDetailDaoConfig, this);

        // Registering by entity class lets the session's generic insert, load and delete calls
        // find the matching DAO.
        registerDao(DBExercise.class, dBExerciseDao);
        registerDao(DBExerciseGroup.class, dBExerciseGroupDao);
        registerDao(DBExerciseResult.class, dBExerciseResultDao);
        registerDao(DBExerciseResultDetail.class, dBExerciseResultDetailDao);
    }

    public void clear() {
        // Only cached objects are removed; the rows in the database stay.
        dBExerciseDaoConfig.getIdentityScope().clear();
        dBExerciseGroupDaoConfig.getIdentityScope().clear();
        dBExerciseResultDaoConfig.getIdentityScope().clear();
        dBExerciseResultDetailDaoConfig.getIdentityScope().clear();
    }

    public DBExerciseDao getDBExerciseDao() {
        return dBExerciseDao;
    }

    public DBExerciseGroupDao getDBExerciseGroupDao() {
        return dBExerciseGroupDao;
    }

    public DBExerciseResultDao getDBExerciseResultDao() {
        return dBExerciseResultDao;
    }

    public DBExerciseResultDetailDao getDBExerciseResultDetailDao() {
        return dBExerciseResultDetailDao;
    }
}
