/*
 * Turns a root widget into a screen. layoutRoot sizes and places it either full screen or as a
 * popup with 5% margins, stacked against a popup already showing or anchored near the bottom. Keys
 * go first to the widget tree and, if unhandled, become exit, back or activation of the selected
 * widget found by findTarget. render paints the tree, clearing to white first for full-screen
 * frames that are not animation-only.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RootScreen extends Screen {
    public Widget rootPart;
    private boolean isPopup;
    /**
     * Shared by every RootScreen.
     */
    public static int modalDepth;
    
    /**
     * Leaves rootPart unset; layoutRoot must be called before the screen handles keys, updates or
     * renders.
     */
    public RootScreen() {
    }
    
    public RootScreen(final Widget widget) {
        this(widget, false);
    }
    
    public RootScreen(final Widget widget, final boolean isPopup) {
        super();
        layoutRoot(widget, isPopup, 0);
    }
    
    public RootScreen(final Widget widget, final boolean isPopup, final int bottomOffset) {
        super();
        this.layoutRoot(widget, isPopup, bottomOffset);
    }
    
    public final void layoutRoot(final Widget rootPart, final boolean isPopup, final int bottomOffset) {
        this.isPopup = isPopup;
        super.skip = this.isPopup;
        this.rootPart = rootPart;
        if (isPopup) {
            rootPart.style.setSpacing(4, 2);
            // Margins are 5% of each screen side: a 240 by 320 screen gives 12 and 16, leaving a
            // 216 by 288 area.
            final int marginX = TemplateNode.screenWidth * 5 / 100;
            final int marginY = TemplateNode.screenHeight * 5 / 100;
            final int areaWidth = TemplateNode.screenWidth - marginX * 2;
            final int areaHeight = TemplateNode.screenHeight - marginY * 2;
            int posX = marginX;
            int posY = marginY;
            int placeWidth = areaWidth;
            int placeHeight = areaHeight;
            // Resizing first gives rootPart its measured width and height, which the clamping
            // below depends on.
            rootPart.resize(areaWidth, areaHeight);
            final Screen below;
            // A popup over another popup is placed relative to it.
            if ((below = TemplateNode.navigator.current) != null && below instanceof RootScreen && ((RootScreen)below).isPopup) {
                final Widget belowRoot = ((RootScreen)below).rootPart;
                // Offset one margin right of and one margin above the popup beneath, then clamped
                // inside the area: with marginX 12, area width 216 and a popup 200 wide over one
                // at x 40, x becomes 52, then 28.
                posX = belowRoot.posX + marginX;
                posY = belowRoot.posY - marginY;
                if (posX + rootPart.width > placeWidth + marginX) {
                    posX = placeWidth + marginX - rootPart.width;
                }
                if (posX < marginX) {
                    posX = marginX;
                }
                if (posY < marginY) {
                    posY = marginY;
                }
                if (posY + rootPart.height > marginY + placeHeight) {
                    posY = placeHeight + marginY - rootPart.height;
                }
                // A stacked popup is placed in a box of exactly its measured size instead of the
                // whole area.
                placeWidth = rootPart.width;
                placeHeight = rootPart.height;
            }
            // A positive bottomOffset anchors the popup at x 10, with its bottom edge bottomOffset
            // pixels above the screen bottom. This overrides the stacked position.
            if (bottomOffset > 0) {
                // With a 320-pixel screen, a root 100 high and bottomOffset 20, posY is 200.
                posY = TemplateNode.screenHeight - rootPart.height - bottomOffset;
                posX = 10;
                placeHeight = rootPart.height;
                placeWidth = rootPart.width;
            }
            rootPart.place(posX, posY, placeWidth, placeHeight);
            return;
        }
        rootPart.style.setSpacing(32, 32);
        // A full-screen root is set to the screen's bounds rather than resized and placed here.
        this.layoutFullScreen();
    }
    
    public final void layoutFullScreen() {
        this.rootPart.setBounds(0, 0, TemplateNode.screenWidth, TemplateNode.screenHeight);
    }
    
    /**
     * Keys are ignored while modalDepth is above 0. Setting dirty and clearing animationsOnly
     * forces a full repaint.
     */
    public void onKey(final int keyCode) {
        if (RootScreen.modalDepth > 0) {
            return;
        }
        super.dirty = true;
        super.animationsOnly = false;
        // When the tree does not consume the key, TemplateNode.lastCode decides: 1 exits when no
        // next screen is linked and goes back otherwise, and 0 activates the selected widget.
        if (!this.rootPart.handleEvent(keyCode)) {
            if (TemplateNode.lastCode == 1) {
                if (super.next == null) {
                    TemplateNode.navigate("exit", -1);
                }
                else {
                    TemplateNode.navigate("back", -1);
                }
            }
            if (TemplateNode.lastCode == 0) {
                final Widget target;
                // Activation stops an AnimatedWidget that is the target's first child, then
                // navigates to the target's tag. lastCode is reset to -1 whether or not a target
                // was found; code 1 is left as it is.
                if ((target = this.findTarget(this.rootPart)) != null) {
                    if (target.getChildCount() > 0) {
                        final Widget child;
                        if ((child = target.getChild(0)) instanceof AnimatedWidget) {
                            ((AnimatedWidget)child).requestStop();
                        }
                    }
                    TemplateNode.navigateInThread(target.tag, -1, false);
                }
                TemplateNode.lastCode = -1;
            }
        }
    }
    
    public void update() {
        this.rootPart.update();
    }
    
    /**
     * Depth-first search for the first selected widget. A TabPane that is not itself selected is
     * searched only through its selected tab; null means nothing is selected.
     */
    public final Widget findTarget(final Widget widget) {
        if (widget.selected) {
            return widget;
        }
        Widget selected;
        if (widget instanceof TabPane) {
            selected = ((TabPane)widget).getSelected();
        }
        else {
            selected = widget;
        }
        for (int childCount = selected.getChildCount(), i = 0; i < childCount; ++i) {
            final Widget target;
            if ((target = this.findTarget(selected.getChild(i))) != null) {
                return target;
            }
        }
        return null;
    }
    
    public void render(final Graphics graphics) {
        // Any exception while painting ends the frame without being reported.
        try {
            // With caching enabled, the clip is reset to the whole screen before painting.
            if (TemplateNode.cacheEnabled) {
                graphics.setClip(0, 0, TemplateNode.screenWidth, TemplateNode.screenHeight);
            }
            boolean animationsOnly = super.animationsOnly;
            // forceRender turns an animation-only frame into a full one.
            if (super.forceRender) {
                animationsOnly = false;
            }
            // Only full-screen frames clear to white (16777215 is 0xFFFFFF); a popup paints over
            // what is already there.
            if (!this.isPopup && !animationsOnly) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, TemplateNode.screenWidth, TemplateNode.screenHeight);
            }
            this.rootPart.paint(graphics, 0, 0);
            // forceRender is cleared only when animationsOnly was set.
            if (super.animationsOnly) {
                super.forceRender = false;
            }
        }
        catch (Exception ex) {}
    }
}
