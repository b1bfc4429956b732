package app.permission;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;

import app.util2.PermissionType;

/**
 * Shows why the microphone is needed; OK asks for the permission with the request code of
 * PermissionType.RECORD_AUDIO. The shown dialog is stored in dialogHolder[0].
 */
public final class PermissionRunnable implements Runnable {
    public final int kind;
    public final FragmentActivity activity;
    public final AlertDialog[] dialogHolder;

    public PermissionRunnable(int kind, FragmentActivity activity, AlertDialog[] dialogHolder) {
        this.kind = kind;
        this.activity = activity;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void run() {
        PermissionType type = PermissionType.RECORD_AUDIO;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(type.message);
        builder.setPositiveButton(R.string.general_ok, (dialog, which) ->
                ActivityCompat.requestPermissions(activity, new String[]{type.permission}, type.ordinal()));
        dialogHolder[0] = builder.show();
    }
}
