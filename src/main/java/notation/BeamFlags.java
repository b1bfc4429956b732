/*
 * Serializable holder for one int code per note at one beam level.
 */
package notation;

import java.io.Serializable;

public final class BeamFlags implements Serializable
{
    public int[] flags;
}
