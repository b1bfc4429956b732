/*
 * Dialog click listener whose onClick branches on a type code given at construction; neither the
 * dialog nor the clicked index is read.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.Locale;

public final class LocaleClickListener implements DialogInterface.OnClickListener {
    /**
     * Only 0 has its own case; any other value falls to default.
     */
    public final int type;

    public LocaleClickListener(int i) {
        this.type = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.type) {
            case 0:
                Locale locale = Languages.ENGLISH;
                return;
            default:
                return;
        }
    }

    private final void ignoreClick(DialogInterface dialog, int i) {
    }
}
