/*
 * Pairs each runtime permission with the message shown to the user about it; AudioPermissionHelper
 * uses these values as keys for pending callbacks.
 */
package app.util2;

import android.Manifest;

public enum PermissionType {

	STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Tha app needs permission to store image for sharing."),
	RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, "Access to microphone is needed for singing exercises.");

	/**
	 * The Android manifest permission string that is checked and requested.
	 */
	public final String permission;
	public final String message;

	PermissionType(String permission, String message) {
		this.permission = permission;
		this.message = message;
	}

}
