/*
 * Turns a list of Map rows into list-item views for several screens, choosing one of four row
 * layouts by a viewType fixed at construction. The SimpleAdapter superclass receives null from/to
 * arrays, but getView is overridden, so its own binding never runs and it serves only the row data
 * and count. getView reads each row's values under string keys such as DATA_KEY_TITLE and casts
 * them to the types each layout needs. Because rows are recycled through convertView, each branch
 * resets the visibility, text or margins it may have changed for an earlier row.
 */
package app.learn;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;

import display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LessonListAdapter extends SimpleAdapter {

    /** The bound list of items used in this array adapter */
    public final List items;
    /** Caller context */
    public final Context context;
    /** View type */
    public final int viewType;

    /**
     * viewType 0 gives lesson rows, 1 exercise-group rows, 2 exercise rows, and any other value
     * session-statistics rows; every element of items must be a Map.
     */
    public LessonListAdapter(Context context, ArrayList items, int viewType) {
        super(context, items, android.R.layout.simple_list_item_2, null, null);
        this.viewType = viewType;
        this.context = context;
        this.items = items;
    }

    /**
     * Always uses viewType 0, the lesson-row layout.
     */
    public LessonListAdapter(FragmentActivity context, ArrayList items) {
        super(context, items, android.R.layout.simple_list_item_2, null, null);

        this.viewType = 0;
        this.context = context;
        this.items = items;

        boolean[] selected = new boolean[items.size()]; // by default, new items not selected
    }

    /**
     * viewType is final, so every row of one adapter uses the same layout and a recycled
     * convertView always contains the views looked up by id below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        CharSequence tmpTitle;

        switch(this.viewType) {
            case 0:
                String lessonNr;

                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.learn_lessons_list_item, null);
                }
                else {
                    view = convertView;
                }

                // set values to list item from this resulting data row:
                TextView textViewLessonNr = view.findViewById(R.id.textViewLessonNr);
                TextView textViewTitle = view.findViewById(R.id.textViewTitle);
                TextView textViewSubtitle = view.findViewById(R.id.textViewSubtitle);
                ImageView imgViewStatus36dp = view.findViewById(R.id.imgViewStatus36dp);
                ImageView imgViewStatus24dp = view.findViewById(R.id.imgViewStatus24dp);
                TextView txtViewSuccessRate = view.findViewById(R.id.txtViewSuccessRate);

                Map rowData = (Map)this.items.get(position);

                // The (int) cast unboxes the stored value, so a row without DATA_KEY_TYPE throws
                // NullPointerException; type 1 rows show only icons, while other types can show
                // the success rate as text.
                int lessonType = (int)rowData.get("DATA_KEY_TYPE");

                lessonNr = (String) rowData.get("DATA_KEY_LESSON_NR");
                textViewLessonNr.setText(lessonNr);

                String title = (String)rowData.get("DATA_KEY_TITLE");
                textViewTitle.setText(title);

                String subtitle = (String)rowData.get("DATA_KEY_SUBTITLE");

                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(subtitle);

                // Only the presence of DATA_KEY_SUCCESS_RATE is tested, not its value. Each of the
                // four branches that follow sets the visibility of all three status views, which a
                // recycled row needs because it keeps the previous row's state.
                if(lessonType == 1) {
                    txtViewSuccessRate.setVisibility(View.GONE);

                    if (rowData.containsKey("DATA_KEY_SUCCESS_RATE")) {  // completed test
                        imgViewStatus36dp.setVisibility(View.VISIBLE);
                        imgViewStatus36dp.setImageResource(R.drawable.ic_check_white_36dp);
                        imgViewStatus36dp.setColorFilter(ContextCompat.getColor(this.context, R.color.lesson_item_green), PorterDuff.Mode.MULTIPLY);

                        imgViewStatus24dp.setVisibility(View.GONE);
                    }
                    else {
                        imgViewStatus24dp.setImageResource(R.drawable.ic_import_contacts_white_24dp);
                        imgViewStatus24dp.setVisibility(View.VISIBLE);

                        imgViewStatus36dp.setVisibility(View.GONE);
                    }
                }
                else {
                    // The rate value must be a String or the cast fails; it is coloured green when
                    // the key DATA_KEY_SUCCESS_RATE_GREEN exists at all, whatever its value, and
                    // red otherwise.
                    if(rowData.containsKey("DATA_KEY_SUCCESS_RATE")) {
                        imgViewStatus24dp.setVisibility(View.GONE);
                        imgViewStatus36dp.setVisibility(View.GONE);

                        txtViewSuccessRate.setVisibility(View.VISIBLE);

                        txtViewSuccessRate.setText((String)rowData.get("DATA_KEY_SUCCESS_RATE"));
                        if( rowData.containsKey("DATA_KEY_SUCCESS_RATE_GREEN") ) {
                            txtViewSuccessRate.setTextColor(ContextCompat.getColor(context, R.color.lesson_item_green));
                        }
                        else {
                            txtViewSuccessRate.setTextColor(ContextCompat.getColor(context, R.color.lesson_item_red));
                        }
                    }
                    else {
                        imgViewStatus24dp.setVisibility(View.VISIBLE);
                        imgViewStatus36dp.setVisibility(View.GONE);
                        txtViewSuccessRate.setVisibility(View.GONE);

                        // DATA_KEY_EXERCISE_TYPE is read only on this path, and a missing key
                        // throws on unboxing; 1 selects the hearing icon and every other value the
                        // mic icon.
                        int pExerciseType = (int) rowData.get("DATA_KEY_EXERCISE_TYPE");

                        if (pExerciseType == 1) {    // harmonic
                            imgViewStatus24dp.setImageResource(R.drawable.ic_hearing_white_24dp);
                        } else {     // melodic
                            imgViewStatus24dp.setImageResource(R.drawable.ic_mic_white_24dp);
                        }
                    }
                }

                // A null title becomes an empty description, so each row replaces whatever
                // description the recycled view carried.
                tmpTitle = title;
                if(tmpTitle == null) {
                    tmpTitle = "";
                }
                view.setContentDescription(tmpTitle);

                break;

            // Group rows bind only title and description, both cast to String.
            case 1:
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.exercise_group_list_item, null);
                }
                else {
                    view = convertView;
                }

                TextView title2 = view.findViewById(R.id.title);
                TextView subtitle2 = view.findViewById(R.id.subtitle);

                Map rowData2 = (Map)this.items.get(position);
                title2.setText((String)rowData2.get("DATA_KEY_TITLE"));
                subtitle2.setText((String)rowData2.get("DATA_KEY_DESCR"));

                break;

            case 2: // Exercises list
                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.exercise_list_item, null);
                }
                else {
                    view = convertView;
                }

                // set values to list item from this resulting data row:
                TextView textViewTitle2 = view.findViewById(R.id.title);
                TextView textViewSubtitle2 = view.findViewById(R.id.subtitle);
                TextView textViewOptions = view.findViewById(R.id.options);

                // remember the title margins from the layout so a reused row can get them back
                LinearLayout.LayoutParams titleParams2 = (LinearLayout.LayoutParams)textViewTitle2.getLayoutParams();
                // The tag is empty only the first time this view is bound, before any margin is
                // changed, so it records the margins from the layout file.
                if(textViewTitle2.getTag() == null) {
                    textViewTitle2.setTag(new int[] { titleParams2.topMargin, titleParams2.bottomMargin });
                }

                Map rowData3 = (Map)this.items.get(position);

                // Title and subtitle in these rows must be Spanned values; a plain String would
                // fail the cast.
                textViewTitle2.setText((Spanned) rowData3.get("DATA_KEY_TITLE"));

                Spanned subtitle3 = (Spanned)rowData3.get("DATA_KEY_SUBTITLE");

                // Example: a row with a subtitle bound into a view last used for a row without one
                // gets its layout margins back from the tag instead of keeping the 5dp set for the
                // bare title.
                if(subtitle3 != null && subtitle3.length() > 0) {
                    textViewSubtitle2.setText(subtitle3);
                    textViewSubtitle2.setVisibility(View.VISIBLE);
                    int[] titleMargins2 = (int[]) textViewTitle2.getTag();
                    titleParams2.topMargin = titleMargins2[0];
                    titleParams2.bottomMargin = titleMargins2[1];
                }
                else {
                    // no subtitle: hide it and give the title some vertical margin
                    textViewSubtitle2.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams)textViewTitle2.getLayoutParams()).topMargin = DisplayUtils.dpToPx(5, this.context);
                    ((LinearLayout.LayoutParams)textViewTitle2.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(5, this.context);
                }

                // Options show only when the key exists; a key present with a null value still
                // makes the view visible.
                if(rowData3.containsKey("DATA_KEY_OPTIONS")) {
                    textViewOptions.setVisibility(View.VISIBLE);
                    String opt = (String) rowData3.get("DATA_KEY_OPTIONS");
                    textViewOptions.setText(opt);
                }
                else {
                    textViewOptions.setVisibility(View.GONE);
                }

                // SHOW LAST SCORE AND DATETIME
                TextView textViewLastScore = view.findViewById(R.id.textViewLastScore);
                TextView textViewLastDate = view.findViewById(R.id.textViewLastDate);

                // Score and date are set on every call, so a reused row never keeps the previous
                // row's values.
                String lastScore = (String) rowData3.get("DATA_KEY_LAST_SCORE");
                String lastDate =  (String) rowData3.get("DATA_KEY_LAST_DATE");

                textViewLastScore.setText(lastScore);
                textViewLastDate.setText(lastDate);

                break;

            // Any viewType other than 0, 1 and 2 lands here; DATA_KEY_DETAIL is parsed as HTML
            // before display, while the other two values are shown as plain text.
            default:
                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.statistics_session_list_item, null);
                }
                else {
                    view = convertView;
                }

                // set values to list item from this resulting data row:
                TextView textViewDateTime = view.findViewById(R.id.textViewDateTime);
                TextView textViewDetail = view.findViewById(R.id.textViewDetail);
                TextView textViewRightSessionDetail = view.findViewById(R.id.textViewRightSessionDetail);

                Map rowData4 = (Map)this.items.get(position);

                String dateTimeString = (String)rowData4.get("DATA_KEY_DATETIME");
                String sessionResults = (String)rowData4.get("DATA_KEY_SESSION_RESULTS");
                String detailHtmlString = (String)rowData4.get("DATA_KEY_DETAIL");

                textViewDateTime.setText(dateTimeString);
                textViewDetail.setText(Html.fromHtml(detailHtmlString));
                textViewRightSessionDetail.setText(sessionResults);
        }

        return view;
    }
}
