/*
 * Shows a full piano view and a small scroll piano view, links each to the other when the layout
 * is inflated, and on every resume sets the activity title, clears the subtitle and fixes the
 * piano height at 200 dp.
 */
package piano

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.calrilia.allevik.R
import com.calrilia.allevik.exerciseactivity.pianoview.PianoView
import com.calrilia.allevik.exerciseactivity.pianoview.SmallScrollPianoView

import display.DisplayUtils

class PracticePianoFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets onCreateOptionsMenu run, where clearing the menu removes whatever items it holds at
        // that point.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.practice_piano_fragment, container, false)
        val pianoView = root.findViewById<PianoView>(R.id.pianoVIew)!!
        val smallScrollPianoView = root.findViewById<SmallScrollPianoView>(R.id.smallScrollPianoView)!!
        // link the full piano and the small scroll piano to each other
        pianoView.setSmallScrollPiano(smallScrollPianoView)
        smallScrollPianoView.setPianoView(pianoView)
        return root
    }

    override fun onResume() {
        super.onResume()
        requireActivity().title = "Practice piano"
        (activity as AppCompatActivity).supportActionBar!!.subtitle = null
        val pianoView = requireView().findViewById<PianoView>(R.id.pianoVIew)!!
        // The cast needs the piano view's parent to be a LinearLayout; assigning layoutParams back
        // applies the new height.
        val params = (pianoView.layoutParams) as LinearLayout.LayoutParams
        params.height = DisplayUtils.dpToPx(200, requireActivity())
        pianoView.layoutParams = params
    }
}
