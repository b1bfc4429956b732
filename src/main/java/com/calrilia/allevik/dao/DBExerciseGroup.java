/*
 * Holds one row of the DBEXERCISE_GROUP table as plain fields, which DBExerciseGroupDao fills from
 * a cursor and reads back when binding statements. Unlike DBExerciseResult it keeps no DAO session
 * and has no update method, so changes are saved through the DAO.
 */
package com.calrilia.allevik.dao;

/**
 * greenDAO entity for one exercise group of a course.
 */
public class DBExerciseGroup {

    /**
     * Stays null unless a constructor sets it or the DAO writes in the SQLite row id after an
     * insert.
     */
    private Long id;
    private String ServerId;
    private String Title;
    private String Description;
    private String CourseId;
    /**
     * Archived and OrdinalNr are boxed, so a NULL column maps to null rather than 0.
     */
    private Integer Archived;
    private Integer OrdinalNr;

    public DBExerciseGroup() {
    }

    public DBExerciseGroup(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches column ordinals 0 to 6 as DBExerciseGroupDao.readEntity passes them.
     * Reordering the parameters would silently swap same-typed values such as Title and
     * Description.
     */
    public DBExerciseGroup(Long id, String ServerId, String Title, String Description, String CourseId, Integer Archived, Integer OrdinalNr) {
        this.id = id;
        this.ServerId = ServerId;
        this.Title = Title;
        this.Description = Description;
        this.CourseId = CourseId;
        this.Archived = Archived;
        this.OrdinalNr = OrdinalNr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String ServerId) {
        this.ServerId = ServerId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String CourseId) {
        this.CourseId = CourseId;
    }

    public Integer getArchived() {
        return Archived;
    }

    public void setArchived(Integer Archived) {
        this.Archived = Archived;
    }

    public Integer getOrdinalNr() {
        return OrdinalNr;
    }

    public void setOrdinalNr(Integer OrdinalNr) {
        this.OrdinalNr = OrdinalNr;
    }

}
