/*
 * Holds one row of the result-detail table: a count of correct and of incorrect answers for one
 * MusicElement, tied through ExerciseResultId to a parent DBExerciseResult.
 * DBExerciseResultDetailDao fills it from a cursor through the full constructor or the setters,
 * and writes the new row id back after an insert.
 */
package com.calrilia.allevik.dao;

import de.greenrobot.dao.DaoException;

/**
 * greenDAO entity for the tally of one answer element within a session result.
 */
public class DBExerciseResultDetail {

    /**
     * Null until the row is inserted; the DAO then stores the row id that SQLite assigned here.
     */
    private Long id;
    private long ExerciseResultId;
    private String MusicElement;
    private int Correct;
    private int Incorrect;

    public DBExerciseResultDetail() {
    }

    public DBExerciseResultDetail(Long id) {
        this.id = id;
    }

    public DBExerciseResultDetail(Long id, long ExerciseResultId, String MusicElement, int Correct, int Incorrect) {
        this.id = id;
        this.ExerciseResultId = ExerciseResultId;
        this.MusicElement = MusicElement;
        this.Correct = Correct;
        this.Incorrect = Incorrect;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getExerciseResultId() {
        return ExerciseResultId;
    }

    public void setExerciseResultId(long ExerciseResultId) {
        this.ExerciseResultId = ExerciseResultId;
    }

    public String getMusicElement() {
        return MusicElement;
    }

    public void setMusicElement(String MusicElement) {
        this.MusicElement = MusicElement;
    }

    public int getCorrect() {
        return Correct;
    }

    public void setCorrect(int Correct) {
        this.Correct = Correct;
    }

    public int getIncorrect() {
        return Incorrect;
    }

    public void setIncorrect(int Incorrect) {
        this.Incorrect = Incorrect;
    }

    public void setExerciseResult(DBExerciseResult ExerciseResult) {
        // The foreign key column is NOT NULL, so a null parent is refused with DaoException and
        // the current id stays unchanged.
        if (ExerciseResult == null) {
            throw new DaoException("To-one property 'ExerciseResultId' has not-null constraint; cannot set to-one to null");
        }
        // Only the parent's key is copied; the entity keeps no reference to the parent object
        // itself.
        ExerciseResultId = ExerciseResult.getId();
    }

}
