package piano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import music.theory.ChordType;
import music.theory.Interval2;
import music.theory.MusicElement;

/**
 * Text form of a chord within a scale: the root interval, "/", then the interval symbols of
 * the chord type, e.g. "P5/M3P5m7".
 */
public abstract class BlackKeyBitmapCache
{
    private static Bitmap blackKeyBitmap;

    /**
     * The black piano key image, drawn once with a shaded gradient and shared by all pianos.
     */
    public static synchronized Bitmap getBlackKeyBitmap(Context context)
    {
        if (blackKeyBitmap == null) {
            Bitmap bitmap = Bitmap.createBitmap(32, 128, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 32, 0, 0xFF45453F, 0xFF161613, Shader.TileMode.CLAMP));
            new Canvas(bitmap).drawRect(0, 0, 32, 128, paint);
            blackKeyBitmap = bitmap;
        }
        return blackKeyBitmap;
    }

    private static final Pattern SYMBOL = Pattern.compile("[+-]?[A-Za-z][0-9]+");

    public static MusicElement parseChord(String code)
    {
        String[] parts = code.split("/");
        ArrayList<Interval2> intervals = new ArrayList<>();
        Matcher m = SYMBOL.matcher(parts[1]);
        while (m.find())
            intervals.add(Interval2.parse(0, m.group()));
        return new MusicElement(Interval2.parse(0, parts[0]), new ChordType(intervals.toArray(new Interval2[0])));
    }

    public static String encodeChord(MusicElement element)
    {
        StringBuilder sb = new StringBuilder(element.root.toSymbol(true)).append("/");
        for (Interval2 interval : element.chordType.intervals)
            sb.append(interval.toSymbol(true));
        return sb.toString();
    }
}
