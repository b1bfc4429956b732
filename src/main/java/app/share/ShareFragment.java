/*
 * Builds a shareable result image. onCreate loads one exercise result and its per-item tallies and
 * prepares three caption strings, onCreateView wires ten thumbnails and a details switch, and
 * renderShareImage draws the captions, the logo and, optionally, the tallies over the chosen
 * background. selectedIndex links the thumbnail list, SHARE_IMAGES and IMAGE_ALPHAS, which share
 * one index order. baseBitmap caches the decoded background until selectImage changes it, while
 * canvasBitmap is redrawn on every render. onResume renders through selectImage, so the views and
 * strings must exist by then.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;

import app.util2.AnalyticsTracker;
import allevik.data.ExerciseDatabase;
import app.listeners.ClickDispatcher;
import app.exercise2.ExerciseType;
import app.score.ExerciseScore;
import app.statistics.AnswerTally;
import display.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ShareFragment extends Fragment {
    /**
     * Background drawables in thumbnail order; index i matches smallImageBuiltin(i+1) and
     * IMAGE_ALPHAS[i].
     */
    public static final int[] SHARE_IMAGES = new int[]{R.drawable.share_img_sheet1, R.drawable.share_img_piano1, R.drawable.share_img_guitar1, R.drawable.share_img_bass1, R.drawable.share_img_sheet2, R.drawable.share_img_piano2, R.drawable.share_img_piano3, R.drawable.share_img_guitar4, R.drawable.share_img_guitar3, R.drawable.share_img_guitar2};
    /**
     * Alpha, 0 to 255, of the black overlay drawn over each background; must keep the same length
     * as SHARE_IMAGES.
     */
    public static final int[] IMAGE_ALPHAS = new int[]{180, 150, 180, 180, 150, 150, 180, 150, 150, 150};
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#ff8800");
    public ArrayList<AnswerTally> tallies;
    public Bitmap baseBitmap;
    public ExerciseScore exerciseScore;
    public Bitmap bmpLogo;
    public Bitmap canvasBitmap;
    public long resultId;
    /**
     * Stays -1 until an image is chosen; onResume maps it to 0, and it survives recreation through
     * the saved state.
     */
    public int selectedIndex = -1;
    public Switch switchDetails;
    public String tBig;
    public String tExercise;
    public String tSmall;
    /**
     * Filled in onCreateView in the same order as SHARE_IMAGES, so a list index is also an image
     * index.
     */
    public final ArrayList<ImageView> thumbnailViews = new ArrayList();
    public ImageView viewPreview;

    public ShareFragment() {
    }

    /**
     * Shows a new instance for the given result id in the main_fragment container and adds it to
     * the back stack, so Back returns to the previous screen.
     */
    public static void newInstance(FragmentActivity activity, long j) {
        Fragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("PARAM_RESULT_ID", j);
        shareFragment.setArguments(bundle);
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        supportFragmentManager.beginTransaction().replace(R.id.main_fragment, shareFragment, null).addToBackStack(null).commit();
    }

    /**
     * Highlights only the tapped thumbnail, then drops the cached background so renderShareImage
     * decodes the newly selected drawable. i must be a valid index into both thumbnailViews and
     * SHARE_IMAGES.
     */
    public final void selectImage(int i) {
        ImageView newSelectedView = (ImageView) this.thumbnailViews.get(i);
        for (ImageView thumbnail : this.thumbnailViews) {
            thumbnail.setBackgroundColor(0);
        }
        newSelectedView.setBackgroundColor(HIGHLIGHT_COLOR);
        this.selectedIndex = i;
        if (this.baseBitmap != null) {
            this.baseBitmap.recycle();
            this.baseBitmap = null;
        }
        renderShareImage();
    }

    /**
     * Redraws the preview from scratch: a mutable copy of the background, a dark overlay, the
     * logo, three centred captions and, when the switch is on, a grid of tallies. Needs
     * selectedIndex in range, bmpLogo from onCreate and the views from onCreateView.
     */
    public final void renderShareImage() {
        if (this.canvasBitmap != null) {
            this.canvasBitmap.recycle();
        }
        // A cached background is reused when only the switch changed; selectImage clears it to
        // force a fresh decode.
        if (this.baseBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the drawable at its pixel size, so the fixed coordinates below
            // refer to those pixels.
            options.inScaled = false;
            this.baseBitmap = BitmapFactory.decodeResource(getResources(), SHARE_IMAGES[this.selectedIndex], options);
        }
        // decodeResource returns an immutable bitmap, so a Canvas needs this mutable ARGB_8888
        // copy.
        this.canvasBitmap = this.baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(this.canvasBitmap);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(IMAGE_ALPHAS[this.selectedIndex]);
        canvas.drawRect(new Rect(0, 0, this.canvasBitmap.getWidth(), this.canvasBitmap.getHeight()), p);
        canvas.drawBitmap(this.bmpLogo, 890.0f, 10.0f, new Paint());
        boolean detailed = this.switchDetails.isChecked();
        Paint pExercise = new Paint();
        Paint pBig = new Paint();
        Paint pSmall = new Paint();
        Paint pTally = new Paint();
        pExercise.setColor(Color.WHITE);
        pBig.setColor(Color.WHITE);
        pSmall.setColor(Color.WHITE);
        pTally.setColor(Color.WHITE);
        Paint.Align align = Paint.Align.CENTER;
        pExercise.setTextAlign(align);
        pBig.setTextAlign(align);
        pSmall.setTextAlign(align);
        pExercise.setTextSize(detailed ? 65.0f : 70.0f);
        pBig.setTextSize(detailed ? 50.0f : 55.0f);
        pSmall.setTextSize(detailed ? 50.0f : 55.0f);
        // In detailed mode the captions move up to leave room for the tally rows, which start at y
        // 350.
        int yExercise = detailed ? 120 : 250;
        int yBig = detailed ? 180 : 330;
        int ySmall = detailed ? 240 : 390;
        canvas.drawText(this.tExercise, (float) (this.canvasBitmap.getWidth() / 2), (float) yExercise, pExercise);
        canvas.drawText(this.tBig, (float) (this.canvasBitmap.getWidth() / 2), (float) yBig, pBig);
        canvas.drawText(this.tSmall, (float) (this.canvasBitmap.getWidth() / 2), (float) ySmall, pSmall);
        if (detailed) {
            int rowVerticalOffset;
            int columnWidth;
            int columnsPerRow = 1;
            // Two tallies or fewer use one wide column with large text; three or four use two
            // columns; more than four use two columns with smaller text and tighter rows.
            if (this.tallies.size() <= 2) {
                pTally.setTextSize(50.0f);
                rowVerticalOffset = 80;
                columnWidth = 700;
            } else {
                columnWidth = 500;
                if (this.tallies.size() <= 4) {
                    pTally.setTextSize(40.0f);
                    rowVerticalOffset = 70;
                } else {
                    pTally.setTextSize(30.0f);
                    rowVerticalOffset = 40;
                }
                columnsPerRow = 2;
            }
            int index = 0;
            while (index < this.tallies.size()) {
                // Items fill the rows left to right. Example: with four tallies on a
                // 1200-pixel-wide bitmap, index 3 is row 1, column 1. Its centerX is 300 + 600 =
                // 900, the name starts at 650, the percentage ends at 1150, and y is 350 + 70 =
                // 420.
                int rowIndex = index / columnsPerRow;
                int columnSpace = this.canvasBitmap.getWidth() / columnsPerRow;
                int centerX = columnSpace / 2 + (index - rowIndex * columnsPerRow) * columnSpace;
                AnswerTally answerTally = (AnswerTally) this.tallies.get(index);
                pTally.setTextAlign(Paint.Align.LEFT);
                int halfColumn = columnWidth / 2;
                float yOffset = rowIndex * rowVerticalOffset + 350;
                canvas.drawText(answerTally.name, (float) (centerX - halfColumn), yOffset, pTally);
                int correct = answerTally.correct;
                // The first argument is the total of correct and incorrect answers; the second is
                // the correct count.
                String percent = DisplayUtils.percentage(answerTally.incorrect + correct, correct) + "%";
                pTally.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(percent, (float) (centerX + halfColumn), yOffset, pTally);
                index++;
            }
        }
        this.viewPreview.setImageBitmap(this.canvasBitmap);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // A fresh instance reads the id from its arguments; a recreated one reads the id and the
        // chosen image from its saved state.
        if (bundle == null) {
            this.resultId = getArguments().getLong("PARAM_RESULT_ID");
        } else {
            this.resultId = bundle.getLong("PARAM_RESULT_ID");
            this.selectedIndex = bundle.getInt("STORED_STATE_SELECTED_IMAGE");
        }
        DBExerciseResult result = ExerciseDatabase.getInstance(getContext()).getResultById(this.resultId);
        long exerciseId = result.getExerciseId();
        DBExercise dbExercise = ExerciseDatabase.getInstance(getContext()).getExerciseById(exerciseId);
        // tallies refers to the score's own list, so the sort below reorders it in place.
        this.exerciseScore = ExerciseScore.create(getContext(), 3, Long.valueOf(exerciseId), Long.valueOf(this.resultId));
        ArrayList arrayList = this.exerciseScore.tallies;
        this.tallies = (ArrayList) arrayList;
        // Sorted by ascending accuracy(), so the lowest accuracy is drawn first.
        Collections.sort(arrayList, (a, b) -> Float.compare(((AnswerTally) a).accuracy(), ((AnswerTally) b).accuracy()));
        int trainingType = dbExercise.getTrainingType();
        int durationSec = result.getDuration();
        // trainingType is used as an enum ordinal, so it must lie within ExerciseType.values().
        ExerciseType exerciseType = (ExerciseType) ExerciseType.values()[trainingType];
        Context context2 = getContext();
        this.tExercise = context2.getResources().getString(exerciseType.shareRes);
        // Success-rate caption: the score's percent, count(true) and total fill the three format
        // arguments.
        this.tBig = getString(R.string.socialshare_img_success_rate, new Object[]{this.exerciseScore.percent() + "%", String.valueOf(this.exerciseScore.count(true)), String.valueOf(this.exerciseScore.total())});
        this.tSmall = getString(R.string.socialshare_img_duration, new Object[]{DisplayUtils.formatDuration(durationSec)});
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        this.bmpLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_white_300, options);
    }

    /**
     * Clears every menu item so none shows while this screen is open.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.social_share_fragment, viewGroup, false);
        this.viewPreview = (ImageView) view.findViewById(R.id.shareImage);
        // onCreateView can run again on the same instance, such as on return from the back stack,
        // so the old views are dropped before the ten new ones are added.
        this.thumbnailViews.clear();
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin1));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin2));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin3));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin4));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin5));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin6));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin7));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin8));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin9));
        this.thumbnailViews.add((ImageView) view.findViewById(R.id.smallImageBuiltin10));
        int i = 0;
        // Each thumbnail gets a listener with action 0 and its own index, which calls
        // selectImage(i).
        while (i < this.thumbnailViews.size()) {
            ((ImageView) this.thumbnailViews.get(i)).setOnClickListener(new ShareClickListener(i, 0, this));
            i++;
        }
        view.findViewById(R.id.btnShare).setOnClickListener(new ClickDispatcher(this, 11));
        this.switchDetails = (Switch) view.findViewById(R.id.shareSwitchDetails);
        // Toggling details re-renders with the cached background, since only the text layout
        // changes.
        this.switchDetails.setOnCheckedChangeListener((buttonView, isChecked) -> renderShareImage());
        return view;
    }

    /**
     * Recycles all three bitmaps and nulls the fields, so later code finds no bitmap rather than a
     * recycled one.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.canvasBitmap != null) {
            this.canvasBitmap.recycle();
        }
        if (this.baseBitmap != null) {
            this.baseBitmap.recycle();
        }
        if (this.bmpLogo != null) {
            this.bmpLogo.recycle();
        }
        this.canvasBitmap = null;
        this.baseBitmap = null;
        this.bmpLogo = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getContext()).logScreenView("ShareFragment");
        getActivity().setTitle(getResources().getString(R.string.socialshare_title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        // Renders the preview. Keeps the current selection, or the first image if none is set.
        selectImage(Math.max(this.selectedIndex, 0));
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Stores the two keys that onCreate reads back when the fragment is recreated.
        super.onSaveInstanceState(bundle);
        bundle.putLong("PARAM_RESULT_ID", this.resultId);
        bundle.putInt("STORED_STATE_SELECTED_IMAGE", this.selectedIndex);
    }
}
