package info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calrilia.allevik.R;

import app.util2.AnalyticsTracker;

/**
 * Information page of the tonal exercises settings: tone names, minor solfege and the tonal centre
 * sound.
 */
public class ListenersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tonal_exercises_info_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getContext()).logScreenView("ListenersFragment");
        requireActivity().setTitle(R.string.settings_tonal_exercises_info_title);
    }
}
