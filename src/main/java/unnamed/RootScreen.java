package unnamed;

import javax.microedition.lcdui.Graphics;

public class RootScreen extends Screen {
    public Widget rootPart;
    private boolean isPopup;
    public static int modalDepth;
    
    public RootScreen() {
    }
    
    public RootScreen(final Widget widget) {
        this(widget, false);
    }
    
    public RootScreen(final Widget widget, final boolean b) {
        super();
        layoutRoot(widget, b, 0);
    }
    
    public RootScreen(final Widget widget, final boolean b, final int n) {
        super();
        this.layoutRoot(widget, b, n);
    }
    
    /**
     * A popup gets a 5% margin on every side; a 240x320 screen gives margins of 12 and 16 and an
     * area of 216x288.
     */
    public final void layoutRoot(final Widget rootPart, final boolean isPopup, final int n) {
        this.isPopup = isPopup;
        // skip mirrors isPopup.
        super.skip = this.isPopup;
        this.rootPart = rootPart;
        if (isPopup) {
            rootPart.style.setSpacing(4, 2);
            final int n2 = TemplateNode.screenWidth * 5 / 100;
            final int n3 = TemplateNode.screenHeight * 5 / 100;
            final int n4 = TemplateNode.screenWidth - n2 * 2;
            final int n5 = TemplateNode.screenHeight - n3 * 2;
            int posX = n2;
            int posY = n3;
            int n6 = n4;
            int n7 = n5;
            rootPart.resize(n4, n5);
            final Screen next;
            // A popup over another popup is placed relative to it.
            if ((next = TemplateNode.navigator.current) != null && next instanceof RootScreen && ((RootScreen)next).isPopup) {
                final Widget rootPart2 = ((RootScreen)next).rootPart;
                // The popup is shifted one margin right and one margin up from the popup beneath
                // it, then clamped inside the margin area.
                posX = rootPart2.posX + n2;
                posY = rootPart2.posY - n3;
                if (posX + rootPart.width > n6 + n2) {
                    posX = n6 + n2 - rootPart.width;
                }
                if (posX < n2) {
                    posX = n2;
                }
                if (posY < n3) {
                    posY = n3;
                }
                if (posY + rootPart.height > n3 + n7) {
                    posY = n7 + n3 - rootPart.height;
                }
                n6 = rootPart.width;
                n7 = rootPart.height;
            }
            // A positive n anchors the popup at x 10, with its bottom edge n pixels above the
            // screen bottom. This overrides the stacked position.
            if (n > 0) {
                posY = TemplateNode.screenHeight - rootPart.height - n;
                posX = 10;
                n7 = rootPart.height;
                n6 = rootPart.width;
            }
            // A plainly placed popup is offered the whole margin area; a stacked or
            // bottom-anchored one gets exactly its own size.
            rootPart.place(posX, posY, n6, n7);
            return;
        }
        rootPart.style.setSpacing(32, 32);
        this.layoutFullScreen();
    }
    
    public final void layoutFullScreen() {
        this.rootPart.setBounds(0, 0, TemplateNode.screenWidth, TemplateNode.screenHeight);
    }
    
    /**
     * Keys are ignored while modalDepth is above 0. Setting dirty and clearing painting forces a
     * full repaint.
     */
    public void onKey(final int n) {
        if (RootScreen.modalDepth > 0) {
            return;
        }
        super.dirty = true;
        super.painting = false;
        if (!this.rootPart.handleEvent(n)) {
            // An unhandled code 1 goes back, or exits when there is no next screen.
            if (TemplateNode.lastCode == 1) {
                if (super.next == null) {
                    TemplateNode.navigate("exit", -1);
                }
                else {
                    TemplateNode.navigate("back", -1);
                }
            }
            // An unhandled code 0 activates the selected target, stopping an animation in its
            // first child first. The code is then reset to -1.
            if (TemplateNode.lastCode == 0) {
                final Widget target;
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
     * Depth-first search for the first selected widget. For a TabPane only the selected tab is
     * searched. Returns null if nothing is selected.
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
        try {
            if (TemplateNode.cacheEnabled) {
                graphics.setClip(0, 0, TemplateNode.screenWidth, TemplateNode.screenHeight);
            }
            boolean painting = super.painting;
            if (super.forceRender) {
                painting = false;
            }
            // White (0xFFFFFF) is cleared only for full screens on a full repaint. forceRender
            // counts as a full repaint, and popups draw over what lies beneath.
            if (!this.isPopup && !painting) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, TemplateNode.screenWidth, TemplateNode.screenHeight);
            }
            this.rootPart.paint(graphics, 0, 0);
            // forceRender is cleared only when painting was set.
            if (super.painting) {
                super.forceRender = false;
            }
        }
        catch (Exception ex) {}
    }
}
