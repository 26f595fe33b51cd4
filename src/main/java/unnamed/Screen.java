package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public Screen next;
    public boolean skip;
    /**
     * In setScreen, a priority of 0 drops the whole stack. limit is compared against the priority
     * of each screen below.
     */
    public int priority = 255;
    public int limit = 255;

    public boolean dirty = true;
    /** Set while only the animated images need repainting; cleared for a full repaint. */
    public boolean animationsOnly = false;
    public boolean forceRender = false;

    /** Advances the screen's logic; called by the loop on every tick while nothing is busy. */
    public abstract void update();

    /** Paints the screen in its current state. */
    public void render(Graphics g) {
    }

    /** Handles key events. Meant to be implemented by the subclasses. */
    public void onKey(int keyCode) {
    }

}
