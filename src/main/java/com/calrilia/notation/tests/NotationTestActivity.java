/*
 * Shows a screen of NotationView rows to check notation drawing by eye. Each row is a 200 dp
 * NotationView followed by a centered text label, added to a vertical container. Each build method
 * creates a NotationBuilder and its layout, and declares the first staff and the staves. Next it
 * adds chords or notes to the layout, and at the end it puts the layout on the view. The rows
 * appear in the order of the build calls in onCreate.
 */
package com.calrilia.notation.tests;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilia.music.Accidental;
import com.calrilia.music.NoteLetter;
import com.calrilia.allevik.R;
import com.calrilia.allevik.theory.ChordSpec;
import com.calrilia.allevik.theory.Clef;
import com.calrilia.allevik.theory.KeySignature;
import com.calrilia.allevik.theory.Pitch;
import com.calrilia.allevik.utils.DisplayUtil;
import com.calrilia.notation.NotationBuilder;
import com.calrilia.notation.NotationLayout;
import com.calrilia.notation.NotationView;
import com.calrilia.notation.elements.NotationSegment;

import java.util.ArrayList;
import java.util.List;

public class NotationTestActivity extends Activity {

    LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uitests_notation_view_activity);
        // The container must be found before the build methods run, since addNotationRow adds
        // every view to it.
        container = (LinearLayout)findViewById(R.id.uitestsNotationViewContainter);

        buildChordProgression();
        buildNaturalNotes();
    }

    private NotationView addNotationRow(String label) {
        NotationView notView = new NotationView(this);
        // The font sizes come from the same dimension resources as the training screen, so the
        // test rows use the same preferred and minimum sizes.
        notView.preferredFontSize = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_preferred);
        notView.minimumFontSize = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_minimum);
        LinearLayout.LayoutParams viewParams;
        viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(200, this));
        container.addView(notView, viewParams);
        TextView lab = new TextView(this);
        lab.setText(label);
        lab.setGravity(Gravity.CENTER_HORIZONTAL);
        viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(lab, viewParams);
        return notView;
    }

    private void buildChordProgression() {
        NotationView notation = addNotationRow("chord prog");
        NotationBuilder builder = new NotationBuilder();
        // The layout is created with 2 staves. Staves 0 and 1 are then given a treble and a bass
        // clef, using a shared ChordSpec in the default key.
        NotationLayout notLayout = builder.createLayout(this, 2);
        builder.setFirstStaff(0);
        builder.setLastStaff(1);

        ChordSpec chSpec = new ChordSpec(KeySignature.DEFAULT, Pitch.PROGRESSION_TONIC);
        builder.addStaff(chSpec, 0, Clef.TREBLE);
        builder.addStaff(chSpec, 1, Clef.BASS);

        // Three four-note chords. The first has two flats, and the second and third have no
        // accidentals. They are passed as one list of chords, in order, to addChordProgression.
        List<Pitch> c1pitches = new ArrayList<>();
        c1pitches.add(new Pitch(NoteLetter.D, 3, null));
        c1pitches.add(new Pitch(NoteLetter.F, 4, null));
        c1pitches.add(new Pitch(NoteLetter.A, 4, Accidental.FLAT));
        c1pitches.add(new Pitch(NoteLetter.C, 5, Accidental.FLAT));
        List<Pitch> c2pitches = new ArrayList<>();
        c2pitches.add(new Pitch(NoteLetter.C, 3, null));
        c2pitches.add(new Pitch(NoteLetter.E, 4, null));
        c2pitches.add(new Pitch(NoteLetter.G, 4, null));
        c2pitches.add(new Pitch(NoteLetter.D, 5, null));
        List<Pitch> c3pitches = new ArrayList<>();
        c3pitches.add(new Pitch(NoteLetter.E, 4, null));
        c3pitches.add(new Pitch(NoteLetter.C, 5, null));
        c3pitches.add(new Pitch(NoteLetter.F, 5, null));
        c3pitches.add(new Pitch(NoteLetter.A, 5, null));
        List<List<Pitch>> chordList = new ArrayList<>();
        chordList.add(c1pitches);
        chordList.add(c2pitches);
        chordList.add(c3pitches);
        builder.addChordProgression(chordList, DisplayUtil.getDefaultColor(), 0f);
        // The view keeps a reference to the filled layout, and it is drawn and sized on its next
        // onDraw.
        notation.notation = notLayout;

    }

    private void buildNaturalNotes() {
        NotationView notationView = addNotationRow("e-g(natural)");
        NotationBuilder builder = new NotationBuilder();
        // A single treble staff drawn at scale 1.
        NotationLayout notLayout = builder.createLayout(this, 1);

        builder.setFirstStaff(0);
        builder.layout.settings.setScale(1f);

        builder.addStaff(new ChordSpec(KeySignature.DEFAULT, Pitch.TONIC), 0, Clef.TREBLE);

        Pitch c = Pitch.SAMPLE_NOTE;
        Pitch g = new Pitch(NoteLetter.G, 4, Accidental.NATURAL);

        //segment 1: different notes c, g
        builder.addNote(c, Color.BLACK, false, true);
        builder.addNote(g, Color.BLACK, false, true);
        NotationSegment segment = new NotationSegment();
        builder.layout.addSegment(segment);
        builder.nextSegment();

        //segment 2: same notes, g, c
        builder.addNote(g, Color.BLACK, false, true);
        builder.addNote(c, Color.BLACK, false, true);
        segment = new NotationSegment();
        builder.layout.addSegment(segment);
        builder.nextSegment();

        //chord
        List<Pitch> chord = new ArrayList<>();
        chord.add(c);
        chord.add(g);
        // The same two pitches are then added as one chord. The last argument is 15 dp converted
        // to pixels.
        builder.addChord(chord, Color.BLACK, DisplayUtil.dpToPx(15, this));

        segment = new NotationSegment();
        builder.layout.addSegment(segment);

        List<Pitch> row1 = new ArrayList<>();
        row1.add(c);
        List<Pitch> row2 = new ArrayList<>();
        row2.add(g);
        List<List<Pitch>> chordProg1 = new ArrayList<>();
        chordProg1.add(row1);
        chordProg1.add(row2);

        List<List<Pitch>> chordProg2 = new ArrayList<>();
        chordProg2.add(row2);
        chordProg2.add(row1);

        List<Pitch> r5 = new ArrayList<>();
        r5.add(c);
        r5.add(g);
        List<List<Pitch>> chordProg3 = new ArrayList<>();
        chordProg3.add(r5);

        // Only notLayout is drawn, together with the notes, chord and segments that were added to
        // the builder before this line.
        notationView.notation = notLayout;
    }
}
