package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable {
    private boolean stopped;
    /** Current visible screen. */
    public Screen current;
    /** Number of upcoming frames that force a repaint and re-read the screen size. */
    private int refreshFrames = 5;

    public GameLoop() {
        // The thread starts at once and polls every 10 ms until a screen is set.
        new Thread(this).start();
    }

    /** Switches to the next screen in the stack. */
    public final Screen advance() {
        this.current = this.current.next;
        this.current.dirty = true;
        this.current.animationsOnly = false;
        return this.current;
    }

    /** Makes the given screen current, stacking it on the first screen that is not skipped and whose priority does not exceed its limit. */
    public final void setScreen(Screen screen) {
        Screen top = this.current;
        if (this.current != null) {
            Screen below;
            if (screen.priority > 0) {
                // This walks down past skipped screens and past those whose priority exceeds the
                // new screen's limit. Those screens drop out of the chain. For example, with a top
                // at priority 200 above one at 50, a limit of 100 links the new screen to the one
                // at 50.
                for (below = top; below != null && below.priority > screen.limit || below != null && below.skip; below = below.next) {
                    ;
                }

                screen.next = below;
            } else // ignores stack, replace completely
            {
                screen.next = null;
            }
        }

        this.current = screen;
        System.gc();
        this.current.dirty = true;
        this.current.animationsOnly = false;
        // Five frames of forced repaint and size re-reading follow every screen switch.
        this.refreshFrames = 5;
    }

    public final void requestRefresh(boolean refresh) {
        if (refresh) {
            this.refreshFrames = 3;
        }
    }

    public final void keyEvent(int keyCode) {
        this.current.onKey(keyCode);
    }

    public final void stop() {
        this.stopped = true;
    }

    /** Updates and repaints the current screen at a fixed frame time until stopped. */
    public void run() {
        while (this.current == null) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }

        long delay = 0L;
        long lastTick = 0L;
        long frameTime = 40L;
        String configured;
        if ((configured = TemplateNode.translate("msg20")) != null) {
            frameTime = Long.parseLong(configured);
        }

        while (!this.stopped) {
            boolean disabled = TemplateNode.isDisabled();
            // Logic pauses while busyCount is positive, but the canvas is still refreshed below.
            if (TemplateNode.busyCount == 0) {
                this.current.update();
            }

            // The screen size is re-read only during refresh frames; a forcedHeight of -1 means
            // the canvas height is used.
            if (this.refreshFrames != 0) {
                --this.refreshFrames;
                this.current.dirty = true;
                TemplateNode.screenWidth = TemplateNode.canvas.getWidth();
                if (TemplateNode.forcedHeight != -1) {
                    TemplateNode.screenHeight = TemplateNode.forcedHeight;
                } else {
                    TemplateNode.screenHeight = TemplateNode.canvas.getHeight();
                }
            }

            if (this.current.dirty || TemplateNode.busyCount > 0 || disabled) {
                TemplateNode.canvas.refresh();
            }

            // lastTick starts at 0, so the first pass is far below -6000 and always requests a
            // refresh.
            delay = frameTime - (System.currentTimeMillis() - lastTick);
            if (delay < -6000L) {
                // far behind schedule: repaint fully for a few frames
                this.requestRefresh(true);
            }

            if (delay > 0L) {
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                }
            }

            // This is taken after the sleep, so the next frame's delay covers only its update and
            // paint time.
            lastTick = System.currentTimeMillis();
        }

    }

    /** Paints the current screen when it is dirty; during refresh frames a skipped screen's underlying screen is painted first. */
    public final void paintScreen(Graphics g) {
        if (this.current != null && this.current.dirty) {
            // A skipped screen is drawn over the screen below it, which gets repainted first
            // during refresh frames.
            if (this.refreshFrames != 0 && this.current.skip && this.current.next != null) {
                this.current.next.render(g);
            }

            // dirty is cleared before rendering, so render can set it again to ask for another
            // frame.
            this.current.dirty = false;
            this.current.render(g);
            if (TemplateNode.busy) {
                // While busy, the screen is rendered a second time with forceRender set and
                // animationsOnly cleared, and animationsOnly is then restored. Clearing busy limits
                // this to one paint.
                boolean animationsOnly = this.current.animationsOnly;
                this.current.forceRender = true;
                this.current.animationsOnly = false;
                this.current.render(g);
                this.current.animationsOnly = animationsOnly;
                TemplateNode.busy = false;
            }

            this.current.forceRender = false;
        }
    }
}
