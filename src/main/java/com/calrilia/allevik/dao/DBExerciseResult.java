/*
 * Holds one row of DBEXERCISE_RESULT and can save its own changes. When DBExerciseResultDao
 * attaches an instance, __setDaoSession stores the session and looks up the result DAO from it.
 * update() then writes the entity back through that DAO and throws if no DAO was set. ExerciseId
 * is the only value field that can never be null.
 */
package com.calrilia.allevik.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

/**
 * greenDAO entity for one finished session of an exercise.
 */
public class DBExerciseResult {

    private Long id;
    /**
     * Primitive long to match the NOT NULL EXERCISE_ID column; it can never be null.
     */
    private long ExerciseId;
    /**
     * Persisted as epoch milliseconds in an INTEGER column and rebuilt as a new Date when read.
     */
    private java.util.Date Date;
    private Integer Duration;
    private Integer SyncStatus;
    private String ServerId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DBExerciseResultDao myDao;

    public DBExerciseResult() {
    }

    public DBExerciseResult(Long id) {
        this.id = id;
    }

    public DBExerciseResult(Long id, long ExerciseId, java.util.Date Date, Integer Duration, Integer SyncStatus, String ServerId) {
        this.id = id;
        this.ExerciseId = ExerciseId;
        this.Date = Date;
        this.Duration = Duration;
        this.SyncStatus = SyncStatus;
        this.ServerId = ServerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes a later update() throw instead of writing.
        myDao = daoSession != null ? daoSession.getDBExerciseResultDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getExerciseId() {
        return ExerciseId;
    }

    public void setExerciseId(long ExerciseId) {
        this.ExerciseId = ExerciseId;
    }

    public java.util.Date getDate() {
        return Date;
    }

    public void setDate(java.util.Date Date) {
        this.Date = Date;
    }

    public Integer getDuration() {
        return Duration;
    }

    public void setDuration(Integer Duration) {
        this.Duration = Duration;
    }

    public Integer getSyncStatus() {
        return SyncStatus;
    }

    public void setSyncStatus(Integer SyncStatus) {
        this.SyncStatus = SyncStatus;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String ServerId) {
        this.ServerId = ServerId;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Entities built with a constructor and never attached have no DAO, so update() fails fast
        // with DaoException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
