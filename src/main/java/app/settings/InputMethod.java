/*
 * Enumerates the input methods, each pairing a label string resource with a short key string.
 */
package app.settings;

import com.calrilia.allevik.R;

public enum InputMethod {
    BUTTONS(R.string.input_method_buttons, "buttons"),
    PIANO(R.string.input_method_piano, "piano"),
    SOLFEGE_MELODY_BUTTONS(R.string.input_method_melody_buttons, "smbuttons"),
    NOTATION(R.string.input_method_notation, "notation"),
    CHORD_PROG_BUTTONS(R.string.input_method_chord_prog_buttons, "chbuttons"),
    HANDSFREE(R.string.input_method_handsfree, "handsfree");

    public final int labelRes;
    /**
     * Keys such as "smbuttons" differ from the constant names, so code that matches on key cannot
     * use name() instead.
     */
    public final String key;

    InputMethod(int labelRes, String key) {
        this.labelRes = labelRes;
        this.key = key;
    }

}
