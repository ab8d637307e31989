/*
 * Holds one bundled sound's fixed details and a mutable playing flag, the only state that changes
 * after construction; the tests count items whose flag is set to check that at most one sound
 * plays at once.
 */
package torvetec.mp3cutter;

/**
 * One bundled sound in the list: its name (with ".mp3"), raw resource id, length as mm:ss and
 * background, and whether it is playing now.
 */
public class RingItem {
    private final String name;
    private final int resId;
    private final String time;
    private final String background;
    /**
     * Starts false; only setPlaying changes it.
     */
    private boolean playing;

    public RingItem(String name, int resId, String time, String background) {
        this.name = name;
        this.resId = resId;
        this.time = time;
        this.background = background;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public String getTime() {
        return time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
