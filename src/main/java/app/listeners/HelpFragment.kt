package app.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calrilia.allevik.R

/**
 * Help page of the solfege exercises. Its button opens the solfege article (ClickDispatcher 0).
 */
class HelpFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.help_fragment, container, false)
        view.findViewById<View>(R.id.btnHelpArticle)!!.setOnClickListener(ClickDispatcher(this, 0))
        return view
    }
}
