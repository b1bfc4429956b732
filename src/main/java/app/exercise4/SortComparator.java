/*
 * Orders Exercise records for the exercise list using per-record values from a map. The values are
 * dates for type 2 and integers for types 3 and 4, while type 1 compares exercise ids directly.
 * When the value comparison gives 0, the custom flag decides, with custom exercises (custom == 1)
 * placed first. This also covers type 1 when only one record is custom, and any unknown type. The
 * ascending flag flips only a non-zero value result, so custom-first order holds in both
 * directions.
 */
package app.exercise4;

import android.content.Context;

import app.exercise2.Exercise;
import app.util2.AnalyticsTracker;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public final class SortComparator implements Comparator {

    public final int sortType;
    public final HashMap valuesByRecord;
    public final Context context;
    public final boolean ascending;

    public SortComparator(int sortType, HashMap valuesByRecord, Context context, boolean ascending) {
        this.sortType = sortType;
        this.valuesByRecord = valuesByRecord;
        this.context = context;
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int customFirst;

        Exercise re1 = (Exercise) o1;
        Exercise re2 = (Exercise) o2;
        int result = 0;

        // custom exercises come before the others; used when the values compare equal
        customFirst = -1;
        // Example: re1 custom and re2 not gives -1; re2 custom and re1 not gives 1; equal flags
        // give 0.
        if (re1.custom != 1 || re2.custom == 1)
            if (re1.custom == 1 || re2.custom != 1)
                customFirst = 0;
            else
                customFirst = 1;

        if (sortType == 2) {
            Date d1 = (Date) valuesByRecord.get(re1);
            Date d2 = (Date) valuesByRecord.get(re2);

            // A record with no date counts as the epoch, so it sorts as the oldest.
            if (d1 == null) {
                d1 = new Date();
                d1.setTime(0L);
            }
            if (d2 == null) {
                d2 = new Date();
                d2.setTime(0L);
            }
            result = d1.compareTo(d2);
        } else if (sortType == 4) {
            // Both records must have an entry here; the Integers are compared with no null
            // fallback.
            result = ((Integer) valuesByRecord.get(re1)).compareTo((Integer) valuesByRecord.get(re2));
        } else if (sortType == 3) {
            Integer c1 = (Integer) valuesByRecord.get(re1);
            Integer c2 = (Integer) valuesByRecord.get(re2);

            // A missing count becomes -1, which sorts below a real count of 0.
            if (c1 == null) {
                c1 = -1;
            }
            if (c2 == null) {
                c2 = -1;
            }
            result = c1.compareTo(c2);
        } else if (sortType == 1) {
            // Ids are compared only when both records share the same custom flag; otherwise result
            // stays 0 and customFirst decides.
            if (customFirst == 0) {
                result = re1.exerciseId.compareTo(re2.exerciseId);
            }
        } else {
            // The unknown type is reported, and the pair then falls through to the custom-first
            // tie-break.
            AnalyticsTracker.getInstance(context)
                    .reportException(new Exception("Unknown sort type"));
        }
        if (result == 0)
            return customFirst;
        if (ascending)
            return result;
        else
            return -result;
    }
}
