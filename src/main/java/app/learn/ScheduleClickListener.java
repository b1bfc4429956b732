/*
 * Plays a stored group of notes through the shared sample player when a view is clicked. The owner
 * fragment supplies the context for the SoundManager instance, item holds the notes, and kind
 * decides how item is shaped into the entry list given to prepareSequence. Kinds 0 to 3 pass it
 * unchanged, kind 4 wraps the whole list as one entry, and any other kind makes one entry per
 * note. Each branch prepares slot 0 with the values 120 and false and then plays that slot, so the
 * prepare call must come first.
 */
package app.learn;

import android.view.View;

import androidx.fragment.app.Fragment;
import app.sound.SamplePlayer;

import java.util.ArrayList;
import java.util.List;

import app.sound.SoundManager;
import music.theory.Note;

public final class ScheduleClickListener implements View.OnClickListener {
  public final LessonFragment owner;
  /**
   * Values 0 to 4 have their own branches; every other value, negatives included, goes to the
   * default branch.
   */
  public final int kind;
  /**
   * For kinds 0 to 4 the list is passed in the shape the caller built it; the default branch needs
   * every element to be a Note, or the cast throws.
   */
  public final List item;
  
  public ScheduleClickListener(final LessonFragment owner, final List item, final int kind) {
      this.kind = kind;
      this.owner = owner;
      this.item = item;
  }
  
  @Override
  public final void onClick(final View view) {
      final Fragment fragment;
      switch (this.kind) {
          // Kinds 0 to 3 pass item unchanged, so it must already be a list of entries in the form
          // prepareSequence expects.
          case 0: {
              fragment = this.owner;
              SamplePlayer dataStore = SoundManager.getInstance(fragment.getContext()).dataStore;
              // Slot 0 is the one prepared and then played, and every branch uses that same slot.
              Integer soundGenerator = 0;
              dataStore.prepareSequence(soundGenerator, this.item, 120, false);
              SoundManager.getInstance(fragment.getContext()).dataStore.play(soundGenerator);
              return;
          }
          case 2: {
              fragment = this.owner;
              SamplePlayer dataStore = SoundManager.getInstance(fragment.getContext()).dataStore;
              Integer soundGenerator = 0;
              dataStore.prepareSequence(soundGenerator, this.item, 120, false);
              SoundManager.getInstance(fragment.getContext()).dataStore.play(soundGenerator);
              return;
          }
          case 3: {
              fragment = this.owner;
              SamplePlayer dataStore = SoundManager.getInstance(fragment.getContext()).dataStore;
              Integer soundGenerator = 0;
              dataStore.prepareSequence(soundGenerator, this.item, 120, false);
              SoundManager.getInstance(fragment.getContext()).dataStore.play(soundGenerator);
              return;
          }
          case 1: {
              fragment = this.owner;
              SamplePlayer dataStore = SoundManager.getInstance(fragment.getContext()).dataStore;
              Integer soundGenerator = 0;
              dataStore.prepareSequence(soundGenerator, this.item, 120, false);
              SoundManager.getInstance(fragment.getContext()).dataStore.play(soundGenerator);
              return;
          }
          case 4: {
              // The whole list is played as one entry
              ArrayList chords = new ArrayList<>();
              // For example, notes C, E and G become the single entry [[C, E, G]].
              chords.add(this.item);
              fragment = this.owner;
              SamplePlayer dataStore = SoundManager.getInstance(fragment.getContext()).dataStore;
              Integer soundGenerator = 0;
              dataStore.prepareSequence(soundGenerator, chords, 120, false);
              SoundManager.getInstance(fragment.getContext()).dataStore.play(soundGenerator);
              return;
          }
          default: {
            Integer soundGenerator = 0;
            // Every note becomes an entry of its own
            ArrayList chords = new ArrayList<>();
            List notes = this.item;
            int size = notes.size();
            // For example, notes C, E and G become [[C], [E], [G]], three entries of one note
            // each; an empty list gives an empty sequence.
            for (int i = 0; i < size; i++) {
              Note note = (Note) notes.get(i);
              ArrayList chord = new ArrayList<>();
              chord.add(note);
              chords.add(chord);
            }
            fragment = this.owner;
            SoundManager.getInstance(fragment.getContext()).dataStore.prepareSequence(soundGenerator, chords, 120, false);
            SoundManager.getInstance(fragment.getContext()).dataStore.play(soundGenerator);
            return;
          }
      }
  }
}
