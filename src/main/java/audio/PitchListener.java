package audio;

/** Receives the pitch of each voiced frame that PitchDetector hears, on its worker thread. */
public interface PitchListener {
    void onPitchChanged(float frequencyHz);
}
