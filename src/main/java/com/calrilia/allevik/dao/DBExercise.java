/*
 * Holds one stored exercise row as a greenDAO entity: plain fields mirror its columns, and a
 * to-one link to DBExerciseGroup is resolved through GroupId. After the DAO session attaches
 * itself with __setDaoSession, the entity can lazily load its group and delete, update or refresh
 * itself; while detached, these throw DaoException whenever they need the DAO. The session and DAO
 * references are transient, so a deserialized copy stays detached until a session is set again.
 */
package com.calrilia.allevik.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class DBExercise implements Serializable {

    /**
     * Fixes the serialized form's version so it does not change with recompiles; changing it makes
     * previously serialized objects unreadable.
     */
    private static final long serialVersionUID = 6417393998159324836L;

    /**
     * A boxed Long, so the key can be null before one is assigned.
     */
    private Long id;
    private String Title;
    /**
     * TrainingType, Custom, Difficulty and GroupId are primitives and always hold a value, 0 by
     * default; the boxed and String fields can be null, so callers unboxing their getters must
     * check first.
     */
    private int TrainingType;
    private int Custom;
    private String Params;
    private int Difficulty;
    private Integer PlayMode;
    private String PlayModeParams;
    private Integer Favorite;
    private String ExerciseOfTheDay;
    private String ServerId;
    private Long LastUpdateDate;
    private Integer Archived;
    private String CourseId;
    private Integer LearnModeId;
    private Integer OrdinalNr;
    /**
     * Foreign key behind getExerciseGroup; being a primitive matches the not-null rule that
     * setExerciseGroup enforces.
     */
    private long GroupId;
    private Integer QuestionCount;
    private Integer InputMethod;
    private Integer Tempo;
    private String Range;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DBExerciseDao myDao;

    private DBExerciseGroup ExerciseGroup;
    /**
     * Records which GroupId the cached ExerciseGroup was loaded for; null means nothing has been
     * loaded yet.
     */
    private Long ExerciseGroup__resolvedKey;

    /**
     * Leaves every field at its default, with id null and GroupId 0, and no session attached.
     */
    public DBExercise() {
    }

    public DBExercise(Long id) {
        this.id = id;
    }

    /**
     * Sets every column value but neither the session nor the cached group, so the new entity
     * starts detached.
     */
    public DBExercise(Long id, String Title, int TrainingType, int Custom, String Params, int Difficulty, Integer PlayMode, String PlayModeParams, Integer Favorite, String ExerciseOfTheDay, String ServerId, Long LastUpdateDate, Integer Archived, String CourseId, Integer LearnModeId, Integer OrdinalNr, long GroupId, Integer QuestionCount, Integer InputMethod, Integer Tempo, String Range) {
        this.id = id;
        this.Title = Title;
        this.TrainingType = TrainingType;
        this.Custom = Custom;
        this.Params = Params;
        this.Difficulty = Difficulty;
        this.PlayMode = PlayMode;
        this.PlayModeParams = PlayModeParams;
        this.Favorite = Favorite;
        this.ExerciseOfTheDay = ExerciseOfTheDay;
        this.ServerId = ServerId;
        this.LastUpdateDate = LastUpdateDate;
        this.Archived = Archived;
        this.CourseId = CourseId;
        this.LearnModeId = LearnModeId;
        this.OrdinalNr = OrdinalNr;
        this.GroupId = GroupId;
        this.QuestionCount = QuestionCount;
        this.InputMethod = InputMethod;
        this.Tempo = Tempo;
        this.Range = Range;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao too, which makes delete, update and refresh throw until a
        // session is set again.
        myDao = daoSession != null ? daoSession.getDBExerciseDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getTrainingType() {
        return TrainingType;
    }

    public void setTrainingType(int TrainingType) {
        this.TrainingType = TrainingType;
    }

    public int getCustom() {
        return Custom;
    }

    public void setCustom(int Custom) {
        this.Custom = Custom;
    }

    public String getParams() {
        return Params;
    }

    public void setParams(String Params) {
        this.Params = Params;
    }

    public int getDifficulty() {
        return Difficulty;
    }

    public void setDifficulty(int Difficulty) {
        this.Difficulty = Difficulty;
    }

    public Integer getPlayMode() {
        return PlayMode;
    }

    public void setPlayMode(Integer PlayMode) {
        this.PlayMode = PlayMode;
    }

    public String getPlayModeParams() {
        return PlayModeParams;
    }

    public void setPlayModeParams(String PlayModeParams) {
        this.PlayModeParams = PlayModeParams;
    }

    public Integer getFavorite() {
        return Favorite;
    }

    public void setFavorite(Integer Favorite) {
        this.Favorite = Favorite;
    }

    public String getExerciseOfTheDay() {
        return ExerciseOfTheDay;
    }

    public void setExerciseOfTheDay(String ExerciseOfTheDay) {
        this.ExerciseOfTheDay = ExerciseOfTheDay;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String ServerId) {
        this.ServerId = ServerId;
    }

    public Long getLastUpdateDate() {
        return LastUpdateDate;
    }

    public void setLastUpdateDate(Long LastUpdateDate) {
        this.LastUpdateDate = LastUpdateDate;
    }

    public Integer getArchived() {
        return Archived;
    }

    public void setArchived(Integer Archived) {
        this.Archived = Archived;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String CourseId) {
        this.CourseId = CourseId;
    }

    public Integer getLearnModeId() {
        return LearnModeId;
    }

    public void setLearnModeId(Integer LearnModeId) {
        this.LearnModeId = LearnModeId;
    }

    public Integer getOrdinalNr() {
        return OrdinalNr;
    }

    public void setOrdinalNr(Integer OrdinalNr) {
        this.OrdinalNr = OrdinalNr;
    }

    public long getGroupId() {
        return GroupId;
    }

    /**
     * Changing GroupId leaves the cached group in place; getExerciseGroup notices the mismatch
     * with the resolved key and reloads.
     */
    public void setGroupId(long GroupId) {
        this.GroupId = GroupId;
    }

    public Integer getQuestionCount() {
        return QuestionCount;
    }

    public void setQuestionCount(Integer QuestionCount) {
        this.QuestionCount = QuestionCount;
    }

    public Integer getInputMethod() {
        return InputMethod;
    }

    public void setInputMethod(Integer InputMethod) {
        this.InputMethod = InputMethod;
    }

    public Integer getTempo() {
        return Tempo;
    }

    public void setTempo(Integer Tempo) {
        this.Tempo = Tempo;
    }

    public String getRange() {
        return Range;
    }

    public void setRange(String range) {
        this.Range = range;
    }

    /** To-one relationship, resolved on first access. */
    public DBExerciseGroup getExerciseGroup() {
        // The cached group is reused only while the resolved key equals the current GroupId. For
        // example, GroupId 5 with nothing cached loads group 5 and records key 5; after
        // setGroupId(7), 5 no longer equals 7, so the next call loads group 7.
        long __key = this.GroupId;
        if (ExerciseGroup__resolvedKey == null || !ExerciseGroup__resolvedKey.equals(__key)) {
            // The session is checked only when a load is needed, so an already cached group is
            // still returned after detaching.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DBExerciseGroupDao targetDao = daoSession.getDBExerciseGroupDao();
            DBExerciseGroup ExerciseGroupNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the group and its key change
            // together, so another synchronized reader never sees one updated without the other.
            synchronized (this) {
                ExerciseGroup = ExerciseGroupNew;
            	ExerciseGroup__resolvedKey = __key;
            }
        }
        return ExerciseGroup;
    }

    public void setExerciseGroup(DBExerciseGroup ExerciseGroup) {
        // Null is refused because GroupId is a primitive and cannot represent a missing group.
        if (ExerciseGroup == null) {
            throw new DaoException("To-one property 'GroupId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ExerciseGroup = ExerciseGroup;
            // GroupId and the resolved key both take the group's id, so the next getExerciseGroup
            // returns this object without a load.
            GroupId = ExerciseGroup.getId();
            ExerciseGroup__resolvedKey = GroupId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields with the values currently stored for its row.
        myDao.refresh(this);
    }

}
