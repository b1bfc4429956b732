package notation;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The notation font and the boxes of its glyphs. The boxes are measured from the loaded typeface
 * the first time one is asked for, in staff spaces (a quarter of the text size) with y pointing up.
 */
public final class Glyphs {
    public static Typeface typeface;
    public static final HashMap<Flag, PointF> upperRight = new BoxMap();
    public static final HashMap<Flag, PointF> lowerLeft = new BoxMap();

    public String symbol(Flag flag) {
        return String.valueOf(flag.codePoint);
    }

    private static synchronized void measure() {
        if (!upperRight.isEmpty() || typeface == null) return;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        float textSize = 100;
        paint.setTextSize(textSize);
        float unit = textSize / 4;
        Rect rect = new Rect();
        for (Flag flag : Flag.values()) {
            String text = String.valueOf(flag.codePoint);
            paint.getTextBounds(text, 0, text.length(), rect);
            ((BoxMap) upperRight).putBox(flag, new PointF(rect.right / unit, -rect.top / unit));
            ((BoxMap) lowerLeft).putBox(flag, new PointF(rect.left / unit, -rect.bottom / unit));
        }
    }

    private static final class BoxMap extends HashMap<Flag, PointF> {
        @Override
        public PointF get(Object key) {
            if (isEmpty()) measure();
            return super.get(key);
        }

        void putBox(Flag flag, PointF point) {
            super.put(flag, point);
        }
    }
}
