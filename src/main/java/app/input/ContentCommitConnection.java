/*
 * Intercepts content that an input method commits and hands it to the DispatchAdapter's target as
 * clip data. commitContent can ask for read permission, copies the extras and adds the content
 * info to them, then builds a ClipData from the content URI. It picks a builder by platform level
 * and falls back to the wrapped connection when the permission request fails or the target's
 * result is non-null.
 */
package app.input;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.e0_2;
import androidx.core.view.c_2;
import androidx.core.view.d1;
import androidx.core.view.d_2;

import app.exercise.DispatchAdapter;

import compat.CourseRefs;

import ads.AdHolder;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final DispatchAdapter listener;

    public ContentCommitConnection(InputConnection inputConnection, DispatchAdapter dispatchAdapter) {
        // Passing false makes the wrapper immutable, so its target connection cannot be swapped
        // later through setTarget.
        super(inputConnection, false);
        this.listener = dispatchAdapter;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        AdHolder wrapper = inputContentInfo == null ? null : new AdHolder(new CourseRefs(inputContentInfo, 20), 22);
        e0_2 listener = (e0_2) this.listener.target;

        Bundle bundle2;
        // flag 1: the IME grants read permission on the content URI
        if ((i & 1) != 0) {
            try {
                ((InputContentInfo) ((CourseRefs) wrapper.refs).info).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo inputContentInfo2 = (InputContentInfo) ((CourseRefs) wrapper.refs).info;
            // The extras are copied so that adding the content-info entry leaves the caller's
            // bundle unchanged; a missing bundle starts empty.
            if (bundle == null) {
                bundle2 = new Bundle();
            } else {
                bundle2 = new Bundle(bundle);
            }
            bundle2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
        } else {
            bundle2 = bundle;
        }

        InputContentInfo inputContentInfo3 = (InputContentInfo) ((CourseRefs) wrapper.refs).info;
        ClipDescription description = inputContentInfo3.getDescription();
        Uri contentUri = inputContentInfo3.getContentUri();

        ClipData.Item item = new ClipData.Item(contentUri);
        ClipData clipData = new ClipData(description, item);

        c_2 builder;
        // API 31 and later use one builder type and older levels the other; both get the clip and
        // the value 2, then the same link URI and extras.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new CourseRefs(clipData, 2);
        } else {
            d_2 legacyBuilder = new d_2();
            legacyBuilder.b = clipData;
            legacyBuilder.c = 2;
            builder = legacyBuilder;
        }
        builder.f(inputContentInfo3.getLinkUri());
        builder.setExtras(bundle2);

        // Returns true when d1.k yields null; otherwise the wrapped connection decides, with the
        // original flags and bundle.
        return d1.k(listener, builder.build()) == null || super.commitContent(inputContentInfo, i, bundle);
    }
}
