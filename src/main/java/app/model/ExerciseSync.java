/*
 * Converts an exercise between a remote key/value map and the local DBExercise record.
 * createFromMap builds an instance from a map plus a server id kept outside the map, and toMap
 * writes it back under the same keys. The two static update methods copy fields one way or the
 * other, with training data only on request. Numeric fields are boxed Long so that an absent key
 * stays null, while the local record takes int and Integer, so values are narrowed or widened at
 * each crossing. updateLocalFromRemote also maps the remote group id to a local group by scanning
 * every stored group.
 */
package app.model;

import android.content.Context;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseGroup;

import allevik.data.ExerciseDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExerciseSync {
    /**
     * Several of these keys also appear as identical string literals in createFromMap and toMap,
     * so renaming a key means changing both places.
     */
    private static final String ARCHIVED = "archived";
    private static final String COURSE = "course";
    private static final String CUSTOM = "custom";
    private static final String DIFFICULTY = "difficulty";
    private static final String EXERCISEOFTHEDAY = "exOfDay";
    private static final String EXERCISE_GROUP = "group";
    private static final String FAVORITE = "favorite";
    private static final String INPUT_METHOD = "im";
    private static final String LAST_UPDATE_DATE = "lastUpdateDate";
    private static final String LEARNID = "learnid";
    private static final String ORDINALNR = "ordinalnr";
    private static final String PARAMS = "params";
    private static final String QUESTION_COUNT = "qc";
    private static final String RANGE = "ra";
    private static final String TEMPO = "te";
    private static final String TITLE = "title";
    private static final String TRAINING_TYPE = "trainingType";
    private Long archived;
    private String courseId;
    private Long custom;
    private Long difficulty;
    private String exOfDay;
    private String exerciseGroupId;
    private Long favorite;
    private Long inputMethod;
    private Long lastUpdateDate;
    private Long learnId;
    private Long ordinalnr;
    private String params;
    private Long questionCount;
    private String range;
    /**
     * serverId is never read from or written to the map: createFromMap takes it as a separate
     * argument and toMap leaves it out.
     */
    private String serverId;
    private Long tempo;
    private String title;
    private Long trainingType;

    public void setInputMethod(Long value) {
        this.inputMethod = value;
    }

    public void setLearnId(Long value) {
        this.learnId = value;
    }

    public void setQuestionCount(Long value) {
        this.questionCount = value;
    }

    public void setTempo(Long value) {
        this.tempo = value;
    }

    /**
     * The Integer overloads widen to Long and keep null as null, so 7 becomes 7L. Because both
     * overloads take a reference type, a bare null literal argument does not compile without a
     * cast.
     */
    public void setInputMethod(Integer num) {
        if (num == null) {
            this.inputMethod = null;
        } else {
            this.inputMethod = Long.valueOf(num.longValue());
        }
    }

    public void setLearnId(Integer num) {
        if (num == null) {
            this.learnId = null;
        } else {
            this.learnId = Long.valueOf(num.longValue());
        }
    }

    public void setQuestionCount(Integer num) {
        if (num == null) {
            this.questionCount = null;
        } else {
            this.questionCount = Long.valueOf(num.longValue());
        }
    }

    public void setTempo(Integer num) {
        if (num == null) {
            this.tempo = null;
        } else {
            this.tempo = Long.valueOf(num.longValue());
        }
    }

    /**
     * Numeric entries must be stored as Long and text entries as String, since each value is cast
     * directly and a value of another type, such as Integer, throws ClassCastException. An absent
     * key leaves its field null.
     */
    public static ExerciseSync createFromMap(Map<String, Object> map, String str) {
        ExerciseSync remote = new ExerciseSync();
        remote.setServerId(str);
        remote.setParams((String) map.get("params"));
        remote.setArchived((Long) map.get("archived"));
        remote.setCustom((Long) map.get("custom"));
        remote.setDifficulty((Long) map.get("difficulty"));
        remote.setExOfDay((String) map.get(EXERCISEOFTHEDAY));
        remote.setFavorite((Long) map.get("favorite"));
        remote.setLastUpdateDate((Long) map.get("lastUpdateDate"));
        remote.setTitle((String) map.get("title"));
        remote.setTrainingType((Long) map.get("trainingType"));
        // These containsKey checks only skip the read; a fresh instance already holds null, so the
        // result matches an unguarded get.
        if (map.containsKey(EXERCISE_GROUP)) {
            remote.exerciseGroupId = (String) map.get(EXERCISE_GROUP);
        }
        if (map.containsKey(COURSE)) {
            remote.courseId = (String) map.get(COURSE);
        }
        if (map.containsKey(LEARNID)) {
            remote.learnId = (Long) map.get(LEARNID);
        }
        if (map.containsKey(ORDINALNR)) {
            remote.ordinalnr = (Long) map.get(ORDINALNR);
        }
        if (map.containsKey(QUESTION_COUNT)) {
            remote.questionCount = (Long) map.get(QUESTION_COUNT);
        }
        if (map.containsKey(INPUT_METHOD)) {
            remote.inputMethod = (Long) map.get(INPUT_METHOD);
        }
        if (map.containsKey(TEMPO)) {
            remote.tempo = (Long) map.get(TEMPO);
        }
        if (map.containsKey(RANGE)) {
            remote.range = (String) map.get(RANGE);
        }
        return remote;
    }

    /**
     * Archived, custom and difficulty are unboxed without a null check, and so is training type
     * when copyTrainingData is set, so a remote instance missing any of them throws
     * NullPointerException. Long values are narrowed with an int cast that keeps the low 32 bits,
     * so 4294967297 becomes 1. Returns OK unless a group id was given and no local group matched
     * it.
     */
    public static SyncResult updateLocalFromRemote(Context context, DBExercise exercise, ExerciseSync remote, boolean copyTrainingData) {
        SyncResult result = SyncResult.OK;
        exercise.setTitle(remote.getTitle());
        exercise.setArchived((int) remote.getArchived().longValue());
        exercise.setLastUpdateDate(remote.getLastUpdateDate());
        exercise.setCustom((int) remote.getCustom().longValue());
        // A null favorite leaves the local value as it was instead of clearing it.
        if (remote.getFavorite() != null) {
            exercise.setFavorite((int) remote.getFavorite().longValue());
        }
        exercise.setDifficulty((int) remote.getDifficulty().longValue());
        exercise.setExerciseOfTheDay(remote.getExOfDay());
        exercise.setCourseId(remote.getCourseId());
        exercise.setLearnModeId(remote.getLearnIdAsInteger());
        exercise.setQuestionCount(remote.getQuestionCountAsInteger());
        exercise.setInputMethod(remote.getInputMethodAsInteger());
        exercise.setTempo(remote.getTempoAsInteger());
        exercise.setRange(remote.getRange());
        // A null remote group id leaves the local group unchanged and the result OK.
        if (remote.getExerciseGroupId() != null) {
            // resolve the remote group id to the local group
            Iterator<DBExerciseGroup> it = ExerciseDatabase.getInstance(context).exerciseGroupDao.queryBuilder().list().iterator();
            // Scans every local group, and the first whose server id equals the remote id wins. If
            // none matches, the local group id keeps its old value and the result becomes
            // EXERCISE_GROUP_NOT_FOUND, but the fields after the scan are still copied.
            while (true) {
                if (it.hasNext()) {
                    DBExerciseGroup group = it.next();
                    if (group.getServerId().equals(remote.getExerciseGroupId())) {
                        exercise.setGroupId(group.getId());
                        break;
                    }
                } else {
                    result = SyncResult.EXERCISE_GROUP_NOT_FOUND;
                    break;
                }
            }
        }
        // A null ordinal number is copied as null, so unlike favorite it does clear the local
        // value.
        exercise.setOrdinalNr(remote.getOrdinalnr() == null ? null : Integer.valueOf((int) remote.getOrdinalnr().longValue()));
        // Without copyTrainingData, the local training type and params keep their current values.
        if (copyTrainingData) {
            exercise.setTrainingType((int) remote.getTrainingType().longValue());
            exercise.setParams(remote.getParams());
        }
        return result;
    }

    /**
     * Copies the listed fields in the reverse direction of updateLocalFromRemote. Archived is
     * unboxed, so it must be non-null on the local record. Group id, ordinal number and server id
     * are not written here and keep whatever the remote instance already held.
     */
    public static void updateRemoteFromLocal(DBExercise exercise, ExerciseSync remote, boolean copyTrainingData) {
        remote.setTitle(exercise.getTitle());
        remote.setArchived((long) exercise.getArchived().intValue());
        remote.setLastUpdateDate(exercise.getLastUpdateDate());
        remote.setCustom((long) exercise.getCustom());
        if (exercise.getFavorite() != null) {
            remote.setFavorite((long) exercise.getFavorite().intValue());
        }
        remote.setDifficulty((long) exercise.getDifficulty());
        remote.setExOfDay(exercise.getExerciseOfTheDay());
        remote.setCourseId(exercise.getCourseId());
        remote.setLearnId(exercise.getLearnModeId());
        remote.setQuestionCount(exercise.getQuestionCount());
        remote.setInputMethod(exercise.getInputMethod());
        remote.setTempo(exercise.getTempo());
        remote.setRange(exercise.getRange());
        if (copyTrainingData) {
            remote.setParams(exercise.getParams());
            remote.setTrainingType((long) exercise.getTrainingType());
        }
    }

    public Long getArchived() {
        return this.archived;
    }

    /**
     * Unlike the other converters, a null archived value reads as 0 rather than null.
     */
    public int getArchivedAsInt() {
        if (this.archived == null) {
            return 0;
        }
        return (int) this.archived.longValue();
    }

    public String getCourseId() {
        return this.courseId;
    }

    public Long getCustom() {
        return this.custom;
    }

    public Long getDifficulty() {
        return this.difficulty;
    }

    public String getExOfDay() {
        return this.exOfDay;
    }

    public String getExerciseGroupId() {
        return this.exerciseGroupId;
    }

    public Long getFavorite() {
        return this.favorite;
    }

    public Long getInputMethod() {
        return this.inputMethod;
    }

    /**
     * The AsInteger getters narrow with intValue, keeping the low 32 bits, and return null for a
     * null field.
     */
    public Integer getInputMethodAsInteger() {
        if (this.inputMethod == null) {
            return null;
        }
        return Integer.valueOf(this.inputMethod.intValue());
    }

    public Long getLastUpdateDate() {
        return this.lastUpdateDate;
    }

    public Long getLearnId() {
        return this.learnId;
    }

    public Integer getLearnIdAsInteger() {
        if (this.learnId == null) {
            return null;
        }
        return Integer.valueOf(this.learnId.intValue());
    }

    public Long getOrdinalnr() {
        return this.ordinalnr;
    }

    public String getParams() {
        return this.params;
    }

    public Long getQuestionCount() {
        return this.questionCount;
    }

    public Integer getQuestionCountAsInteger() {
        if (this.questionCount == null) {
            return null;
        }
        return Integer.valueOf(this.questionCount.intValue());
    }

    public String getRange() {
        return this.range;
    }

    public String getServerId() {
        return this.serverId;
    }

    public Long getTempo() {
        return this.tempo;
    }

    public Integer getTempoAsInteger() {
        if (this.tempo == null) {
            return null;
        }
        return Integer.valueOf(this.tempo.intValue());
    }

    public String getTitle() {
        return this.title;
    }

    public Long getTrainingType() {
        return this.trainingType;
    }

    public void setArchived(Long value) {
        this.archived = value;
    }

    public void setCourseId(String str) {
        this.courseId = str;
    }

    public void setCustom(Long value) {
        this.custom = value;
    }

    public void setDifficulty(Long value) {
        this.difficulty = value;
    }

    public void setExOfDay(String str) {
        this.exOfDay = str;
    }

    public void setExerciseGroupId(String str) {
        this.exerciseGroupId = str;
    }

    public void setFavorite(Long value) {
        this.favorite = value;
    }

    public void setLastUpdateDate(Long value) {
        this.lastUpdateDate = value;
    }

    public void setOrdinalnr(Long value) {
        this.ordinalnr = value;
    }

    public void setParams(String str) {
        this.params = str;
    }

    public void setRange(String str) {
        this.range = str;
    }

    public void setServerId(String str) {
        this.serverId = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setTrainingType(Long value) {
        this.trainingType = value;
    }

    /**
     * Every key is written, null values included, so the map always has the same key set. Passing
     * it back to createFromMap with the same server id restores every field.
     */
    public Map<String, Object> toMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("params", this.params);
        hashMap.put("archived", this.archived);
        hashMap.put("custom", this.custom);
        hashMap.put("difficulty", this.difficulty);
        hashMap.put(EXERCISEOFTHEDAY, this.exOfDay);
        hashMap.put("favorite", this.favorite);
        hashMap.put("lastUpdateDate", this.lastUpdateDate);
        hashMap.put("title", this.title);
        hashMap.put("trainingType", this.trainingType);
        hashMap.put(EXERCISE_GROUP, this.exerciseGroupId);
        hashMap.put(COURSE, this.courseId);
        hashMap.put(LEARNID, this.learnId);
        hashMap.put(ORDINALNR, this.ordinalnr);
        hashMap.put(QUESTION_COUNT, this.questionCount);
        hashMap.put(INPUT_METHOD, this.inputMethod);
        hashMap.put(TEMPO, this.tempo);
        hashMap.put(RANGE, this.range);
        return hashMap;
    }

    /**
     * Outcome of updateLocalFromRemote; EXERCISE_GROUP_NOT_FOUND comes only from the group lookup.
     */
    public enum SyncResult {
        OK,
        EXERCISE_GROUP_NOT_FOUND
    }
}
