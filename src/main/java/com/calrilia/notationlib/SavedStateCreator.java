/*
 * Rebuilds NotationView.SavedState from a parcel, reading fields in the same order writeToParcel
 * writes them.
 */
package com.calrilia.notationlib;

import notation.Measure;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator<NotationView.SavedState> {

	@Override
	public final NotationView.SavedState createFromParcel(Parcel in) {
		NotationView.SavedState ss = new NotationView.SavedState(in);
		ss.startY = in.readFloat();
        ss.endY = in.readFloat();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        ss.fitWidth = in.readByte() != 0;
        ss.notation = (Measure)in.readSerializable();
        return ss;
	}

	@Override
	public final NotationView.SavedState[] newArray(int size) {
		return new NotationView.SavedState[size];
	}

}
