package unnamed;

import javax.microedition.lcdui.Image;

/** Animated image widget. Plays its frames sequentially. */
public final class AnimatedWidget extends Widget {

    // Animation frames
    private Image[] frames;
    // Time of the last frame change
    private long lastFrameTime;
    // Current frame index
    private int frameIndex;
    // Minimum delay between frames in milliseconds
    private int frameDelay;
    // Remaining frames that force a full repaint; -1 when unused
    private int loopsLeft;
    // Whether the animation is playing
    private boolean playing;
    // Whether playback stops at the end of the current cycle
    private boolean stopRequested;

    public AnimatedWidget(Style style, Image[] frames, int delay) {
        // The first frame sets the size, so frames must not be empty. Starting frameIndex at -1
        // makes the first advanced frame 0.
        super(style, frames[0]);
        this.frameIndex = -1;
        this.frames = frames;
        this.frameDelay = delay;
        this.loopsLeft = -1;
    }

    /** Advances the animation frame based on timing. */
    public final void update() {
        if (!this.playing) {
            this.image = this.frames[0];
            return;
        }
        long now = System.currentTimeMillis();
        // lastFrameTime starts at 0, so the first playing update advances at once. A pending stop
        // takes effect when playback wraps back to frame 0.
        if (now >= this.lastFrameTime + this.frameDelay) {
            this.lastFrameTime = now;
            this.frameIndex++;
            if (this.frameIndex >= this.frames.length) {
                this.frameIndex = 0;
                if (this.stopRequested) {
                    this.stopRequested = false;
                    this.playing = false;
                    this.loopsLeft = -1;
                }
            }
            this.image = this.frames[this.frameIndex];
        }
        // Every update marks the screen dirty and resets the animation-only flag, so the last
        // animated widget updated decides it.
        TemplateNode.navigator.current.dirty = true;
        TemplateNode.navigator.current.animationsOnly = false;
        if (this.playing && this.loopsLeft >= 0) {
            TemplateNode.navigator.current.animationsOnly = true;
            if (this.loopsLeft > 0) {
                TemplateNode.navigator.current.forceRender = true;
                this.loopsLeft--;
            }
        }
    }

    /** Stops playback once the current cycle of frames has finished. */
    public final void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Sets the playing state. Starting playback clears a pending stop request.
     */
    public final void setPlaying(boolean playing) {
        this.playing = playing;
        // Stopping keeps frameIndex, so playback resumes where it left off.
        if (playing) {
            this.stopRequested = false;
            this.loopsLeft = -1;
        }
    }

}
