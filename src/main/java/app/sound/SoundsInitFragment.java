package app.sound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.customview.widget.g_2;
import androidx.fragment.app.b0_2;
import androidx.transition.i_2;

import app.util2.AnalyticsTracker;

import com.calrilia.allevik.R;

public class SoundsInitFragment extends b0_2 {
    public i_2 transition;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes every item other screens added, so no menu actions show while this screen is
        // visible.
        menu.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.sounds_init_fragment, viewGroup, false);
        // Runs the task off the main thread so the layout is returned at once. A new thread starts
        // each time the view is created.
        new Thread(new g_2(this, 13)).start();
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getContext()).logScreenView("SoundsInitFragment");
        getActivity().setTitle("MyAlleVik");
        ((AppCompatActivity) getActivity()).h().p("");
    }
}
