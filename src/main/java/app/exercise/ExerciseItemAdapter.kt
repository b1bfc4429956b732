/*
 * Binds list rows in one of two layouts, chosen once per adapter by which constructor built it.
 * The first constructor sets mode 0 and keeps a Context for ExerciseTypeListItem rows. The second
 * sets mode 1 and keeps an ExerciseDisplayMode for ExerciseListItem rows. getView branches on mode
 * and casts payload to match. Each branch uses the view-holder pattern: child views are looked up
 * once when a row is inflated, stored in the row's tag, and reused on later calls.
 */
package app.exercise

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.exercise4.ExerciseDisplayMode
import app.exercise4.ExerciseListItem
import app.exercise4.ExerciseViewHolder
import display.DisplayUtils
import com.calrilia.allevik.R

class ExerciseItemAdapter : ArrayAdapter<Any> {
    /**
     * Mode 0 constructor: the list becomes the adapter's backing store and the context is kept in
     * payload for inflating rows and resolving colours. Resource id 0 is passed because getView
     * inflates its own layouts.
     */
    @Suppress("USELESS_CAST")
    constructor(context: Context, list: ArrayList<*>) : super(
        context,
        0,
        list as ArrayList<Any>
    ) {
        this.mode = 0
        this.payload = context
    }

    /**
     * Holds a Context when mode is 0 and an ExerciseDisplayMode when mode is 1. getView casts it
     * according to mode, so the two fields must stay paired as the constructors set them.
     */
    val payload: Any?
    val mode: Int

    /**
     * Mode 1 constructor. It always sets WITH_LASTSCORE_TEXT, so in mode 1 every last-score check
     * in getView passes.
     */
    @Suppress("USELESS_CAST")
    constructor(context: Context, list: MutableList<ExerciseListItem>) : super(
        context,
        0,
        list as MutableList<Any?>
    ) {
        this.mode = 1
        this.payload = ExerciseDisplayMode.WITH_LASTSCORE_TEXT
    }

    /**
     * A row is inflated only when convertView is null; otherwise the recycled row and its tagged
     * holder are rebound to the item at position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // Any mode other than 0 takes the ExerciseListItem branch.
        when (mode) {
            0 -> {
                // ExerciseTypeListItem mode

                val mainContext: Context = payload as Context
                val viewHolder: ExerciseTypeViewHolder

                if (convertView == null) {
                    convertView = LayoutInflater.from(mainContext)
                        .inflate(R.layout.exercise_type_list_item, parent, false)

                    viewHolder = ExerciseTypeViewHolder()
                    viewHolder.titleView = convertView.findViewById<TextView?>(R.id.title)
                    viewHolder.subtitleView = convertView.findViewById<TextView?>(R.id.subtitle)

                    // Recycled rows return with this holder in their tag, so the findViewById
                    // lookups run once per inflated row.
                    convertView.tag = viewHolder
                } else {
                    viewHolder = convertView.tag as ExerciseTypeViewHolder
                }

                // A null item leaves the row unchanged: no text, colour or typeface is set.
                val listItem = getItem(position) as ExerciseTypeListItem?

                if (listItem != null) {
                    val title = listItem.title

                    viewHolder.titleView?.text = title
                    viewHolder.subtitleView?.text = listItem.subtitle

                    // Rows with a training type get orange, upright text; rows without one get
                    // blue, italic text.
                    if (listItem.trainingType != null) {
                        viewHolder.titleView?.setTextColor(
                            ContextCompat.getColor(
                                mainContext,
                                R.color.main_orange_color
                            )
                        )
                        // Typeface.create with NORMAL strips an italic style that a recycled row
                        // may still carry from an earlier item without a training type. The
                        // subtitle then takes the title's typeface.
                        viewHolder.titleView?.setTypeface(
                            Typeface.create(viewHolder.titleView?.getTypeface(), Typeface.NORMAL),
                            Typeface.NORMAL
                        )
                        viewHolder.subtitleView?.setTypeface(
                            viewHolder.titleView?.getTypeface(),
                            Typeface.NORMAL
                        )
                    } else {
                        viewHolder.titleView?.setTextColor(
                            ContextCompat.getColor(
                                mainContext,
                                R.color.musictheoryapp_main_blue_color
                            )
                        )
                        viewHolder.titleView?.setTypeface(
                            viewHolder.titleView?.getTypeface(),
                            Typeface.ITALIC
                        )
                        viewHolder.subtitleView?.setTypeface(
                            viewHolder.titleView?.getTypeface(),
                            Typeface.ITALIC
                        )
                    }

                    // The title doubles as the row's accessibility description.
                    convertView.setContentDescription(title)
                }
            }

            else -> {
                // ExerciseListItem mode

                val inflater = LayoutInflater.from(context)

                val exerciseMode: ExerciseDisplayMode = payload as ExerciseDisplayMode
                val viewHolder: ExerciseViewHolder

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.exercise_list_item, parent, false)

                    viewHolder = ExerciseViewHolder()
                    // Holder names do not follow the ids: nameView shows the title, titleView the
                    // subtitle, dateView the last score, and scoreView the last-score date.
                    viewHolder.nameView = convertView.findViewById<TextView?>(R.id.title)
                    viewHolder.titleView = convertView.findViewById<TextView?>(R.id.subtitle)
                    viewHolder.dateView = convertView.findViewById<TextView?>(R.id.textViewLastScore)
                    viewHolder.scoreView =
                        convertView.findViewById<TextView?>(R.id.textViewLastDate)
                    viewHolder.iconView = convertView.findViewById<ImageView?>(R.id.lockIcon)

                    convertView.tag = viewHolder
                } else {
                    viewHolder = convertView.tag as ExerciseViewHolder
                }

                // Unlike mode 0, a null item here throws instead of being skipped.
                val item = getItem(position)!! as ExerciseListItem
                val subtitle: CharSequence? = item.subtitle
                val title = item.title

                viewHolder.nameView?.text = title

                run {
                    // A null or empty subtitle hides the subtitle view and gives the title 5 dp
                    // top and bottom margins. The cast needs the title's parent to be a
                    // LinearLayout.
                    if (subtitle != null && subtitle.length > 0) {
                        viewHolder.titleView?.text = subtitle
                        viewHolder.titleView?.visibility = View.VISIBLE
                    } else {
                        val lp: LinearLayout.LayoutParams =
                            viewHolder.nameView?.layoutParams as LinearLayout.LayoutParams
                        lp.topMargin = DisplayUtils.dpToPx(5, context)
                        lp.bottomMargin = DisplayUtils.dpToPx(5, context)

                        viewHolder.titleView?.visibility = View.GONE
                    }
                }

                if (exerciseMode === ExerciseDisplayMode.WITH_LASTSCORE_TEXT) {
                    viewHolder.dateView?.text = item.lastScoreStr
                    viewHolder.scoreView?.text = item.lastScoreDateStr
                }

                // Locked items show the lock icon in place of the score and date texts. Visibility
                // is set in both directions because a recycled row may hold the opposite state.
                if (item.isLocked) {
                    viewHolder.iconView?.visibility = View.VISIBLE
                    if (exerciseMode === ExerciseDisplayMode.WITH_LASTSCORE_TEXT) {
                        viewHolder.dateView?.visibility = View.GONE
                        viewHolder.scoreView?.visibility = View.GONE
                    }
                } else {
                    viewHolder.iconView?.visibility = View.GONE
                    if (exerciseMode === ExerciseDisplayMode.WITH_LASTSCORE_TEXT) {
                        viewHolder.dateView?.visibility = View.VISIBLE
                        viewHolder.scoreView?.visibility = View.VISIBLE
                    }
                }

                convertView!!.contentDescription = title.toString()
            }
        }

        return convertView!!
    }
}
