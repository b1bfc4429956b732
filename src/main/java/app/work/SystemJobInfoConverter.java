/*
 * Resolves, once at construction, the component name of WorkManager's SystemJobService from the
 * application context. It keeps that name and a tag made by n_2.e from "SystemJobInfoConverter".
 */
package app.work;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.n_2;

public final class SystemJobInfoConverter {

    public static final String TAG =
            n_2.e("SystemJobInfoConverter");

    public final ComponentName componentName;

    public SystemJobInfoConverter(Context context) {
        Context applicationContext = context.getApplicationContext();
        componentName = new ComponentName(applicationContext,
                SystemJobService.class);
    }
}
