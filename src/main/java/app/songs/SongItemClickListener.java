/*
 * Item click handler for three lists, chosen by kind. Kind 0 shows the song-list hint dialog from
 * a SongsFragment, and kind 1 ignores the click. Any other kind opens the exercises of the clicked
 * group from an ExerciseGroupListFragment.
 */
package app.songs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrilia.allevik.R;

import display.DisplayUtils;
import exercise.ui.ExerciseGroupListFragment;
import exercise.ui.ExerciseListFragment;

import java.util.Map;

public final class SongItemClickListener implements AdapterView.OnItemClickListener  {

        public final int kind;
        public final Fragment target;

        /**
         * target must be the fragment type that matches kind, or the casts in onItemClick fail.
         */
        public SongItemClickListener(Fragment target, int i) {
            this.kind = i;
            this.target = target;
        }

        @Override
        public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
            switch (this.kind) {
                case 0:
                    DisplayUtils.showMessageDialog(((SongsFragment) this.target).getActivity(), null, "Click on the song title to edit it", "OK", null);
                    return;
                case 1:
                    // clicks on this list need no handling
                    return;
                default:
                    ExerciseGroupListFragment exerciseGroupListFragment = (ExerciseGroupListFragment) this.target;
                    // The row index i is used directly on groupItems, so that list must be in the
                    // same order as the list view's rows.
                    Long l = (Long) ((Map) exerciseGroupListFragment.groupItems.get(i)).get("DATA_KEY_GROUP_ID");
                    ExerciseListFragment exerciseListFragment = new ExerciseListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PARAM_EXERCISE_GROUP_ID", l);
                    exerciseListFragment.setArguments(bundle);
                    FragmentManager supportFragmentManager = exerciseGroupListFragment.getActivity().getSupportFragmentManager();
                    // Replacing the main fragment and adding the transaction to the back stack
                    // lets Back return to the group list.
                    supportFragmentManager.beginTransaction().replace(R.id.main_fragment, exerciseListFragment, null).addToBackStack(null).commit();
                    return;
            }
        }
    }
