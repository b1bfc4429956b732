package audio;

/** What a PitchDetector reports to and how it records. */
public final class DetectorSettings {
    /** Called for every voiced frame. */
    public PitchListener listener;
    /**
     * Length in milliseconds of the recording buffer that the microphone fills between two reads.
     * Frames are analysed and reported every {@link PitchDetector#HOP_SIZE} samples regardless.
     */
    public int interval;
}
