/*
 * Handles taps on both interval grids: mode 0 sets the number and any other mode sets the quality,
 * in the owner's selectedInterval and selectedQuality. Each tap highlights the chosen button and
 * sets its siblings to the inactive drawable. While the other part is still open, the tap also
 * uses the owner's static state helpers to tag the other grid's buttons that can't combine with
 * the choice. Tapping a tagged button drops the earlier choice. Once both parts are set and
 * compatible, the owner's submitAnswer runs, and further taps are ignored until resetAnswer clears
 * the selections.
 */
package app.answer;

import static app.answer.IntervalAnswerView.setNumberButtonState;
import static app.answer.IntervalAnswerView.setQualityButtonState;

import android.view.View;
import android.widget.Button;

import music.theory.Interval;
import music.theory.IntervalQuality;

/** A listener for one button of the interval number and quality button grids. */

public final class IntervalButtonListener implements Button.OnClickListener {

    /** The target interval button. */
    public final int index;

    /** So that the pressed button can update the state. */
    public final IntervalAnswerView owner;

    /** {@code 0 => interval number button, otherwise interval quality button}. */
    public final int mode;

    public IntervalButtonListener(IntervalAnswerView owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        IntervalQuality quality;
        switch (mode) {
            case 0:
                IntervalAnswerView view = owner;
                // ignore the click once both parts are selected.

                if (view.selectedInterval != null && view.selectedQuality != null)
                    return;
                // A number that the chosen quality tagged as incompatible discards that quality.
                // For example, minor then fourth leaves only the fourth selected.
                if ((view.selectedQuality != null) && (view.numberButtons[index].getTag() != null))
                    view.selectedQuality = null;
                view.selectedInterval = (Interval) IntervalAnswerView.INTERVALS.get(index);

                // compute the restrictions
                for (Button button : view.numberButtons) setNumberButtonState(button, false, false);
                setNumberButtonState(view.numberButtons[index], true, false);

                // Diminished and augmented are never restricted by a number tap. Reaching the else
                // branch means the quality survived the check above, so the pair is submitted.
                if (view.selectedQuality == null) {
                    // the user still has to elect the quality
                    for (Button button : view.qualityButtons) setQualityButtonState(button, true, false);
                    // By the qualityButtons order, intervalButton11 and 13 are minor and major and
                    // intervalButton12 is perfect; perfect numbers restrict the first two, others
                    // restrict perfect.
                    if (view.selectedInterval.isPerfect()) {
                        setQualityButtonState(view.intervalButton11, false, true);
                        setQualityButtonState(view.intervalButton13, false, true);
                    } else {
                        setQualityButtonState(view.intervalButton12, false, true);
                    }
                } else view.submitAnswer();
                break;
            default:
                view = owner;
                if ((view.selectedInterval != null && view.selectedQuality != null))
                    return;
                // Mirrors the number case: for example, a third followed by perfect, which the
                // third tagged, leaves only perfect selected.
                if (view.selectedInterval != null && view.qualityButtons[index].getTag() != null)
                    view.selectedInterval = null;

                quality = (IntervalQuality) IntervalAnswerView.QUALITIES.get(index);
                view.selectedQuality = quality;

                for (Button button : view.qualityButtons) setQualityButtonState(button, false, false);
                setQualityButtonState(view.qualityButtons[index], true, false);
                // With an interval still set, reaching the else branch means this quality wasn't
                // tagged against it, so the answer is submitted.
                if (view.selectedInterval == null) {

                // Perfect leaves only the fourth, fifth and octave (33, 41, 52) open. The break
                // exits the whole switch, so the branches below are skipped.
                if(view.selectedQuality == IntervalQuality.PERFECT) {
                    for (Button button : view.numberButtons) setNumberButtonState(button, false, true);
                    setNumberButtonState(view.intervalButton33, true, false);
                    setNumberButtonState(view.intervalButton41, true, false);
                    setNumberButtonState(view.intervalButton52, true, false);
                        break;
                }
                // Major and minor get the opposite set: every number except those three.
                if(quality == IntervalQuality.MAJOR || quality == IntervalQuality.MINOR) {
                        for (Button button : view.numberButtons) setNumberButtonState(button, true, false);
                        setNumberButtonState(view.intervalButton33, false, true);
                        setNumberButtonState(view.intervalButton41, false, true);
                        setNumberButtonState(view.intervalButton52, false, true);
                        break;
                    }
                    // Diminished and augmented restrict no number.
                    for (Button button : view.numberButtons) setNumberButtonState(button, true, false);
                }
                else if (view.qualityButtons[index].getTag() == null) view.submitAnswer();
                break;
        }
    }

}
