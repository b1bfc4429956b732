/*
 * Handles clicks on topic cards and on note buttons, choosing the job by kind. Kind 0 treats
 * target as the TopicsListFragment and position as a LessonTopic ordinal. It opens that topic's
 * lesson list, or the upgrade screen if the topic is locked. Any other kind treats target as a
 * NotationAnswerView and appends a note built from position.
 */
package app.learn;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calrilia.allevik.R;
import com.calrilia.allevik.inappbilling.UpgradeActivity;

import app.answer.NotationAnswerView;
import purchase.PurchaseUtils;
import arrays.ArrayUtils;
import music.theory.Note;

public final class TopicClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final int position;
    
    public TopicClickListener(final int position, final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }
    
    @Override
    public final void onClick(final View view) {
    	LessonTopic topic;
        final Fragment fragment;
        switch (kind) {
        	default: {
	            // Any kind other than 0 needs target to be a NotationAnswerView, or the cast
	            // throws; the new note takes the view's current octave and position indexes the
	            // array from ArrayUtils.values(7).
	            NotationAnswerView notation = (NotationAnswerView)this.target;

	            // Add the note at this position to the list
	            Note note = new Note(ArrayUtils.values(7)[position], notation.octave, 0);
	            notation.buttonList.add(note);
	        	break;
        	}
            
            case 0:
            	fragment = (TopicsListFragment)this.target;
                // Position is the card index from TopicsListFragment, which matches the topic's
                // ordinal because the cards are built in LessonTopic.values() order.
                topic = LessonTopic.values()[this.position];
                
                // Only INTERVALS_ADVANCED can be locked, and only without premium;
                // TopicsListFragment uses the same test for its paid marker, so the two must
                // change together.
                boolean lockedTopic = topic == LessonTopic.INTERVALS_ADVANCED && !PurchaseUtils.isPremium(fragment.getContext());
                
                if (!lockedTopic) {
                    final FragmentActivity activity = fragment.getActivity();
                    final Fragment lessonsListFragment = new LessonsListFragment();
                    final Bundle arguments = new Bundle();
                    // The topic is stored under the key that LessonsListFragment reads in
                    // onCreate.
                    arguments.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
                    lessonsListFragment.setArguments(arguments);
                    final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    // Because the replacement is added to the back stack, Back returns to the
                    // topic list, whose onResume then rebuilds the cards with fresh progress.
                    supportFragmentManager.beginTransaction().replace(R.id.main_fragment, lessonsListFragment, null).addToBackStack(null).commit();
                    // Returning here means the upgrade screen below opens only for a locked topic.
                    return;
                }
                
                // Show upgrade activity
                UpgradeActivity.start(fragment.getActivity());
            	break;
        }
    }
}
