package app.course;

import android.content.Context;

import app.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The joined course as the server sends it (getcoursedetails, joincourse): "status" (0 = OK),
 * "courseid", "coursecode", "coursename", "teachername", "startdate" and "enddate" (ms, 0 when
 * unset), "introduction".
 */
public final class CourseDetails {
    public int status;
    public String courseId;
    public String courseCode;
    public String courseName;
    public String teacherName;
    public long startDate;
    public long endDate;
    public String introduction;

    public static CourseDetails fromJson(JSONObject json) throws JSONException {
        CourseDetails details = new CourseDetails();
        details.status = json.getInt("status");
        details.courseId = json.optString("courseid", null);
        details.courseCode = json.optString("coursecode", null);
        details.courseName = json.optString("coursename", null);
        details.teacherName = json.optString("teachername", null);
        details.startDate = json.optLong("startdate", 0);
        details.endDate = json.optLong("enddate", 0);
        details.introduction = json.optString("introduction", null);
        return details;
    }

    /** Stores this course as the joined one. */
    public void save(Context context) {
        AccountManager.saveCourse(context, courseId, courseCode, courseName, teacherName, startDate, endDate, introduction);
    }
}
