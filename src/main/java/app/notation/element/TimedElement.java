/*
 * Base class for elements that take up a duration, which getValue reports.
 */
package app.notation.element;

import java.io.Serializable;

import music.theory.NoteDuration;

public abstract class TimedElement extends Element implements Serializable {
    public abstract NoteDuration getValue();
}
