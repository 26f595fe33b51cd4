package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Node of the UI widget tree. Each widget has a type, a position and size,
 * a {@link Style} and a list of children. It lays itself out, paints itself
 * and handles focus navigation between focusable widgets.
 *
 * <p>Subclasses include {@link unnamed.AnimatedWidget} (animated image frames).</p>
 */
public class Widget {

    /* ---- Instance fields -- */

    /** Style properties for this widget. */
    public Style style;
    /** Whether navigation from this widget uses the nearest-widget search. */
    public boolean nearestNavigation;

    /** Left edge X coordinate in pixels. */
    public int posX;
    /** Top edge Y coordinate in pixels. */
    public int posY;
    /** Widget width in pixels; -1 until set. */
    public int width;
    /** Widget height in pixels; -1 until set. */
    public int height;
    /** Whether the size has been set explicitly. */
    public boolean laidOut;
    /** Whether the background is drawn with rounded corners. */
    public boolean rounded;
    /** Object passed to the navigation handler when this widget is activated. */
    public Object tag;
    /** Key for {@link #findByKey} lookups. */
    public int key;
    /** Code that activates this widget in {@link #handleEvent}. */
    public int activationCode;
    /** Widget image (drawn for the image type). */
    public Image image;
    /** Child widgets. */
    public Vector children = new Vector();
    /** Parent widget reference, or null for root nodes. */
    public Widget parent;
    /** Sibling widget reference. */
    public Widget sibling;
    /**
     * Widget type: 0 plain, 1 horizontal stack, 2 image, 3 padded container,
     * 4 fixed size, 5 fixed size line.
     */
    public int type;
    /** Whether this widget can receive navigation focus. */
    public boolean focusable;
    /** Whether this widget is currently selected. */
    public boolean selected;
    /** Whether a MultilineLayout flows this widget's children into its rows one by one. */
    public boolean flowsChildren;

    /* ---- Constructors -- */

    /** Creates a plain widget with the given style. */
    public Widget(Style style) {
        this.key = -1;
        this.width = -1;
        this.height = -1;
        this.activationCode = Integer.MIN_VALUE;
        this.style = style;
        this.nearestNavigation = false;
        this.type = 0;
    }

    /**
     * Creates a widget of the given type. A stack starts with zero size.
     *
     * @param style widget style
     * @param type  widget type
     */
    public Widget(Style style, int type) {
        this.key = -1;
        this.width = -1;
        this.height = -1;
        this.activationCode = Integer.MIN_VALUE;
        this.style = style;
        this.nearestNavigation = false;
        this.type = type;
        // A stack starts at zero size and counts as laid out, so its width and height come from
        // these fields rather than from its children.
        switch (type) {
            case 1:
                this.width = 0;
                this.height = 0;
                this.laidOut = true;
                break;
            case 3:
            case 4:
            case 5:
                this.flowsChildren = false;
                this.rounded = false;
                return;
        }
    }

    /** Creates an image widget sized to the given image. */
    public Widget(Style style, Image image) {
        this.key = -1;
        this.width = -1;
        this.height = -1;
        this.activationCode = Integer.MIN_VALUE;
        this.style = style;
        this.nearestNavigation = false;
        this.type = 2;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.image = image;
    }

    /** Creates a plain widget with the given size. */
    public Widget(Style style, int width, int height) {
        this.key = -1;
        this.width = -1;
        this.height = -1;
        this.activationCode = Integer.MIN_VALUE;
        this.style = style;
        this.nearestNavigation = false;
        this.width = width;
        this.height = height;
        this.type = 0;
    }

    /* ---- Layout methods -- */

    /**
     * Sets both size and position: resize() computes dimensions,
     * place() computes the position.
     */
    public final void setBounds(int x, int y, int w, int h) {
        // Size comes first because place() aligns right or centred using this.width and
        // this.height.
        resize(w, h);
        place(x, y, w, h);
    }

    /** Computes or sets the widget dimensions based on its type and available space. */
    public void resize(int width, int height) {
        switch (this.type) {
            case 3:
                layoutContent(width, height);
                return;
            case 4:
            case 5:
                setFixedSize(width, height);
                return;
        }
    }

    /** Derives position and size from the children's bounds if not already set. */
    public final void updateBounds() {
        // A widget whose size was set keeps its bounds. Otherwise it takes the box around its
        // children, so children spanning X 10 to 50 give posX 10 and width 40.
        if (this.laidOut) {
            return;
        }
        this.posX = getBound(2);
        this.posY = getBound(0);
        this.width = getBound(3) - this.posX;
        this.height = getBound(1) - this.posY;
    }

    /** Sets the size using aggregate computations for each dimension. */
    public final void setSize(int width, int height) {
        // The arguments choose the reduction mode (0 max, 1 min, 2 sum) over the children's widths
        // and heights; they are not sizes. setSize(2, 0) on children 30 and 40 wide and 12 and 20
        // tall gives width 70 and height 20. Any other mode gives Integer.MAX_VALUE.
        this.width = aggregate(4, width);
        this.height = aggregate(5, height);
        this.laidOut = true;
    }

    /** Directly sets fixed width and height values. */
    public final void setFixedSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.laidOut = true;
    }

    /** Sizes a padded container around its first child, honouring minimum sizes. */
    public final void layoutContent(int width, int height) {
        // Both padding values apply on each side. With a pad of 3 and a width of 100, the first
        // child is offered 94 and the container ends up 6 wider than the child. The container
        // needs a child, or getChild(0) throws.
        int pad = style.getValue(11) + style.getValue(12);
        getChild(0).resize(width - pad * 2, height - pad * 2);
        this.width = getChild(0).width + pad * 2;
        this.height = getChild(0).height + pad * 2;
        // A value of 0x20 in slot 9 widens the container to at least the offered width.
        if (style.getValue(9) == 0x20) {
            this.width = Math.max(width, this.width);
        }
        int val;
        if ((val = style.getValue(16)) != 0) {
            this.width = Math.max(val, this.width);
        }
        if ((val = style.getValue(17)) != 0) {
            this.height = Math.max(val, this.height);
        }
        this.laidOut = true;
    }

    /** Places the first child inside the padding of this container. */
    public final void placeChildren() {
        int pad = style.getValue(11) + style.getValue(12);
        getChild(0).place(this.posX + pad, this.posY + pad,
            this.width - pad * 2, this.height - pad * 2);
    }

    /** Places the children side by side from left to right. */
    public final void stackChildren() {
        // Each child keeps its width, gets the full stack height and is followed by the gap from
        // slot 20. Widths 30 and 40 with a gap of 5 from posX 10 place them at 10 and 45.
        int x = this.posX;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Widget child = getChild(i);
            int childWidth = child.width;
            child.place(x, this.posY, childWidth, this.height);
            x += childWidth + style.getValue(20);
        }
    }

    /** Computes the position of this widget inside the given frame according to its alignment. */
    public void place(int x, int y, int w, int h) {
        // Slot 8 sets vertical alignment: 1 top, 2 bottom, 0x10 centred. Any other value stretches
        // the height to the frame. Centring rounds toward zero, so h 25 and height 10 give y + 7.
        if (style.getValue(8) == 1) {
            this.posY = y;
        } else if (style.getValue(8) == 2) {
            this.posY = y + h - this.height;
        } else if (style.getValue(8) == 0x10) {
            this.posY = y + (h - this.height) / 2;
        } else {
            this.posY = y;
            this.height = h;
        }
        // Slot 9 works the same way horizontally: 4 left, 8 right, 0x10 centred, and anything else
        // fills the frame width.
        if (style.getValue(9) == 4) {
            this.posX = x;
        } else if (style.getValue(9) == 8) {
            this.posX = x + w - this.width;
        } else if (style.getValue(9) == 0x10) {
            this.posX = x + (w - this.width) / 2;
        } else {
            this.posX = x;
            this.width = w;
        }
        switch (this.type) {
            case 1:
                stackChildren();
                return;
            case 3:
                placeChildren();
                return;
        }
    }

    /** Searches the widget tree for a widget with the given key. */
    public static Widget findByKey(Widget widget, int key) {
        // The search is depth-first with the parent before its children, and the first match wins.
        // Because the default key is -1, a search for -1 returns the first widget whose key was
        // never set.
        if (widget.key == key) {
            return widget;
        }
        int count = widget.getChildCount();
        for (int i = 0; i < count; i++) {
            Widget found;
            if ((found = findByKey(widget.getChild(i), key)) != null) {
                return found;
            }
        }
        return null;
    }

    /** Walks up the parent chain to find the root widget. */
    public static Widget findRoot(Widget widget) {
        Widget current = widget;
        while (current.parent != null) {
            current = current.parent;
        }
        return current;
    }

    /** Returns the top edge position for this widget. */
    public final int getTop() {
        return getBound(0);
    }

    /**
     * Returns a bound value: 0 top, 1 bottom, 2 left, 3 right, 4 width, 5 height.
     * Widgets with children derive it from the children unless the size was set.
     */
    public final int getBound(int edge) {
        // Width and height come from the own fields once the size was set. The four edges are
        // still taken from the children whenever any exist, even for a laid-out widget. A
        // childless widget always answers from its own fields.
        if ((this.laidOut && (edge == 4 || edge == 5)) || getChildCount() == 0) {
            switch (edge) {
                case 2:
                    return this.posX;
                case 3:
                    return this.posX + this.width;
                case 0:
                    return this.posY;
                case 1:
                    return this.posY + this.height;
                case 4:
                    return this.width;
                case 5:
                    return this.height;
                default:
                    return Integer.MIN_VALUE;
            }
        }
        if (edge == 4) {
            return getBound(3) - getBound(2);
        }
        if (edge == 5) {
            return getBound(1) - getBound(0);
        }
        // Right and bottom take the largest child value, left and top the smallest.
        boolean wantMax = (edge == 3 || edge == 1);
        int best = wantMax ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int childBound = getChild(i).getBound(edge);
            if (wantMax && childBound > best) {
                best = childBound;
            }
            if (!wantMax && childBound < best) {
                best = childBound;
            }
        }
        return best;
    }

    /**
     * Aggregate helper for setSize(). Reduces the children's bound values.
     *
     * @param edge bound passed to getBound()
     * @param mode 1=MIN, 0=MAX, 2=SUM
     */
    public final int aggregate(int edge, int mode) {
        int count;
        if ((count = getChildCount()) == 0) {
            return getBound(edge);
        }
        int min;
        int result;
        switch (mode) {
            case 1:
                min = Integer.MAX_VALUE;
                for (int i = 0; i < count; i++) {
                    int val;
                    if ((val = getChild(i).getBound(edge)) < min) {
                        min = val;
                    }
                }
                return min;
            case 0:
                result = Integer.MIN_VALUE;
                for (int i = 0; i < count; i++) {
                    int val;
                    if ((val = getChild(i).getBound(edge)) > result) {
                        result = val;
                    }
                }
                return result;
            case 2:
                result = 0;
                for (int i = 0; i < count; i++) {
                    result += getChild(i).getBound(edge);
                }
                return result;
            default:
                return Integer.MAX_VALUE;
        }
    }

    /* ---- Child management -- */

    /** Returns the number of child widgets. */
    public final int getChildCount() {
        return this.children.size();
    }

    /** Returns the child widget at the given index. */
    public final Widget getChild(int index) {
        return (Widget) this.children.elementAt(index);
    }

    /** Returns the index of the given child widget, or -1 if not found. */
    public final int indexOfChild(Widget child) {
        return this.children.indexOf(child);
    }

    /** Adds a child widget and sets its parent reference. */
    public final void addChild(Widget child) {
        // Only the parent reference moves; the child is not removed from a previous parent's list.
        child.parent = this;
        this.children.addElement(child);
    }

    /** Removes all child widgets from this widget. */
    public final void removeAllChildren() {
        this.children.removeAllElements();
    }

    /* ---- Lifecycle / Event handling -- */

    /**
     * Activates this widget when TemplateNode.lastCode matches its activationCode,
     * otherwise passes the event on to the children. Returns whether the event
     * was handled.
     */
    public boolean handleEvent(int keyCode) {
        // Matching compares TemplateNode.lastCode, not keyCode, with this widget's activationCode. A
        // match stops the descent into this widget's children only. Siblings are still visited, so
        // every matching widget in the tree is activated. The default Integer.MIN_VALUE matches
        // only if lastCode holds that same value.
        if (TemplateNode.lastCode == this.activationCode) {
            TemplateNode.navigateInThread(this.tag, -1, false);
            return true;
        }
        boolean handled = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChild(i).handleEvent(keyCode)) {
                handled = true;
            }
        }
        return handled;
    }

    /** Per-frame update hook for animation and state changes. */
    public void update() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChild(i).update();
        }
    }

    /**
     * Renders the widget to the graphics context. Dispatches to type-specific
     * drawing based on the widget type. While the navigator repaints animations
     * only, just animated images are drawn.
     *
     * @param g      graphics context
     * @param scrollX scroll offset X
     * @param scrollY scroll offset Y
     */
    public void paint(Graphics g, int scrollX, int scrollY) {
        if (style.getValue(21) == 0) {
            return;
        }
        // While the navigator repaints animations only, a force-render request switches back to a
        // full paint.
        boolean animationsOnly = TemplateNode.navigator.current.animationsOnly;
        int count = getChildCount();
        if (TemplateNode.navigator.current.forceRender) {
            animationsOnly = false;
        }
        if (animationsOnly) {
            // In this mode only AnimatedWidget images are drawn. Every widget still passes the
            // paint on to its children, so nested animations are reached.
            if ((this.type == 2) && (this instanceof AnimatedWidget)) {
                if (!isInClip(scrollX, scrollY)) {
                    return;
                }
                // A focusable image shows only while selected, and others always show.
                if ((!this.focusable) || this.selected) {
                    g.drawImage(this.image,
                        this.posX + scrollX, this.posY + scrollY, Graphics.TOP | Graphics.LEFT);
                }
            }
            for (int i = 0; i < count; i++) {
                getChild(i).paint(g, scrollX, scrollY);
            }
        } else if (this.type == 2) {
            // An image outside the screen also skips painting its children.
            if (!isInClip(scrollX, scrollY)) {
                return;
            }
            if ((!this.focusable) || this.selected) {
                g.drawImage(this.image,
                    this.posX + scrollX, this.posY + scrollY, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < count; i++) {
                // Children of an image are painted relative to the image's position.
                getChild(i).paint(g, scrollX + this.posX, scrollY + this.posY);
            }
        } else {
            if (this.type == 3) {
                if (isInClip(scrollX, scrollY)) {
                    drawRoundedBox(g, scrollX, scrollY, this.rounded);
                }
            } else if (this.type == 4) {
                if (isInClip(scrollX, scrollY)) {
                    drawRoundedBox(g, scrollX, scrollY, this.rounded);
                }
            } else if (this.type == 5) {
                // Lines are drawn without a clip test, in the slot 1 colour, from the top-left
                // corner to posX + width, posY + height.
                g.setColor(style.getValue(1));
                g.drawLine(
                    this.posX + scrollX, this.posY + scrollY,
                    this.posX + scrollX + this.width,
                    this.posY + scrollY + this.height);
            }
            for (int i = 0; i < count; i++) {
                getChild(i).paint(g, scrollX, scrollY);
            }
        }
    }

    /** Checks if the widget is within the visible screen bounds. */
    public final boolean isInClip(int scrollX, int scrollY) {
        // Edges touching the screen count as visible. posX -20 with width 20 and no scroll gives a
        // right edge of 0, which is inside the clip.
        if ((scrollX + this.posX) + this.width >= 0
            && (scrollY + this.posY) + this.height >= 0) {
            if ((scrollX + this.posX) >= TemplateNode.screenWidth) {
                return false;
            }
            if ((scrollY + this.posY) >= TemplateNode.screenHeight) {
                return false;
            }
            return true;
        }
        return false;
    }

    /** Draws a rectangular box with fill and border. */
    public final void drawBox(Graphics g, int scrollX, int scrollY) {
        // Slot 11 insets the box on every side. A colour of -1 in slot 0 or 2 skips the fill or
        // the border.
        int pad = style.getValue(11);
        int color;
        if ((color = style.getValue(0)) != -1) {
            g.setColor(color);
            g.fillRect(this.posX + scrollX + pad, this.posY + scrollY + pad,
                this.width - pad * 2, this.height - pad * 2);
        }
        if ((color = style.getValue(2)) != -1) {
            g.setColor(color);
            // drawRect covers width + 1 pixels, so the -1 makes the border match the fill.
            g.drawRect(this.posX + scrollX + pad, this.posY + scrollY + pad,
                this.width - pad * 2 - 1, this.height - pad * 2 - 1);
        }
    }

    /** Draws a box with optional rounded corners. */
    public void drawRoundedBox(Graphics g, int scrollX, int scrollY, boolean rounded) {
        int pad = style.getValue(11);
        int color;
        int color2;
        if ((color = style.getValue(0)) != -1) {
            g.setColor(color);
            if (rounded) {
                g.fillRoundRect(
                    this.posX + scrollX + pad, this.posY + scrollY + pad,
                    this.width - pad * 2, this.height - pad * 2, 8, 8);
            } else {
                g.fillRect(
                    this.posX + scrollX + pad, this.posY + scrollY + pad,
                    this.width - pad * 2, this.height - pad * 2);
            }
        }
        if ((color2 = style.getValue(2)) != -1) {
            g.setColor(color2);
            if (rounded) {
                g.drawRoundRect(
                    this.posX + scrollX + pad + 1, this.posY + scrollY + pad - 1,
                    this.width - pad * 2 - 3, this.height - pad * 2 + 1, 8, 8);
            } else {
                g.drawRect(
                    this.posX + scrollX + pad, this.posY + scrollY + pad,
                    this.width - pad * 2 - 1, this.height - pad * 2 - 1);
            }
        }
    }

    /* ---- State management -- */

    /**
     * Sets the selected state of this widget. When selected, the current colors
     * are saved and the selection colors applied; when deselected, the saved
     * colors are restored. Padded containers also update the style of their
     * labels and the image of the matching panel column.
     */
    public final void setSelected(boolean selected) {
        // Repeating the current state returns here. Otherwise selecting twice would copy the
        // selection colours over those saved in slots 13 to 15, and deselecting could no longer
        // restore them.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        if (this.selected) {
            // Save the current colours before setIfValid below overwrites them: slot 1 goes to 14,
            // 0 to 13 and 2 to 15.
            style.setValue(14, style.getValue(1));
            style.setValue(13, style.getValue(0));
            style.setValue(15, style.getValue(2));
            // Only padded containers adjust their labels, and only when a header font exists. Each
            // label's slot 6 is saved in 22 and then set to 3.
            if (this.type == 3 && FontRegistry.headerFont != null) {
                Widget child;
                if ((child = getChild(0)) != null) {
                    if (child instanceof MultilineLayout) {
                        Widget labelWidget = child.getChild(0);
                        labelWidget.style.setValue(22, labelWidget.style.getValue(6));
                        labelWidget.style.setValue(6, 3);
                        Widget label;
                        if (child.getChildCount() > 1
                            && (label = child.getChild(1)) != null
                            && label instanceof TextLabel) {
                            label.style.setValue(22, label.style.getValue(6));
                            label.style.setValue(6, 3);
                        }
                    } else if (child instanceof TextLabel) {
                        child.style.setValue(22, child.style.getValue(6));
                        child.style.setValue(6, 3);
                    } else if ((child instanceof SkinnedRectangle2)
                        && ((SkinnedRectangle2) child).selectedName != null) {
                        child.selected = true;
                        Widget gfxLabel = child.getChild(0);
                        gfxLabel.style.setValue(22, gfxLabel.style.getValue(6));
                        gfxLabel.style.setValue(6, 3);
                    }
                }
                // For a container inside a stack within a Panel, the first child of the stack's
                // second child shows the panel's image. The stack needs at least two children for
                // this.
                if (this.parent != null && this.parent.type == 1) {
                    if (this.parent.parent != null
                        && (this.parent.parent instanceof Panel)) {
                        Widget gfxCol = this.parent.getChild(1);
                        Widget panelObj = gfxCol.parent.parent;
                        if (panelObj.image != null) {
                            gfxCol.getChild(0).image = panelObj.image;
                        }
                    }
                }
            }
            style.setIfValid(1, style.getValue(4));
            style.setIfValid(0, style.getValue(3));
            style.setIfValid(2, style.getValue(5));
        } else {
            style.setIfValid(1, style.getValue(14));
            style.setIfValid(0, style.getValue(13));
            style.setIfValid(2, style.getValue(15));
            if (this.type == 3 && FontRegistry.headerFont != null) {
                Widget child;
                if ((child = getChild(0)) != null) {
                    if (child instanceof MultilineLayout) {
                        child.getChild(0).style.setValue(6,
                            child.getChild(0).style.getValue(22));
                        if (child.getChildCount() > 1) {
                            TextLabel borderLabel;
                            if ((child = child.getChild(1)) != null
                                && (child instanceof TextLabel)) {
                                borderLabel = (TextLabel) child;
                                borderLabel.style.setValue(6,
                                    borderLabel.style.getValue(22));
                            }
                        }
                    } else if ((child != null) && (child instanceof TextLabel)) {
                        child.style.setValue(6,
                            child.style.getValue(22));
                    } else if ((child instanceof SkinnedRectangle2)) {
                        SkinnedRectangle2 patchObj = (SkinnedRectangle2) child;
                        if (patchObj.selectedName != null) {
                            child.selected = false;
                            Widget gfxLabel = child.getChild(0);
                            gfxLabel.style.setValue(6,
                                gfxLabel.style.getValue(22));
                        }
                    }
                }
                if ((this.parent != null) && (this.parent.type == 1)) {
                    if (this.parent.parent != null
                        && (this.parent.parent instanceof Panel)) {
                        Widget gfxCol = this.parent.getChild(1);
                        Panel panelObj = (Panel) gfxCol.parent.parent;
                        if (panelObj.normalImage != null) {
                            gfxCol.getChild(0).image = panelObj.normalImage;
                        }
                    }
                }
            }
        }
    }

    /* ---- Navigation -- */

    /** Keyboard navigation. For nearestNavigation widgets, uses the nearest-widget search. */
    public final Widget navigate(int direction) {
        // Such widgets search the whole tree by position, and others search in child order. Both
        // need a parent, so navigating from a root throws.
        if (this.nearestNavigation) {
            return this.parent.findNearest(this, direction);
        }
        return this.parent.findInDirection(this, direction, false);
    }

    /** Checks if the given widget is a better spatial candidate for navigation. */
    public final boolean isBetterCandidate(Widget candidate, int direction, Widget currentBest) {
        // Direction 0 looks below (larger posY), 1 above, 2 left and 3 right. A candidate wins if
        // it lies on that side, is not farther along the travel axis than the current best, and is
        // not farther on the cross axis. From (50, 10) going down, (60, 40) beats a best at (20,
        // 40) because its X distance is 10 rather than 30.
        switch (direction) {
            case 0:
                if (candidate.posY > this.posY) {
                    if (currentBest == null) {
                        return true;
                    }
                    if (currentBest.posY < candidate.posY) {
                        return false;
                    }
                    if (Math.abs(this.posX - currentBest.posX)
                        < Math.abs(this.posX - candidate.posX)) {
                        return false;
                    }
                    return true;
                }
                return false;
            case 1:
                if (candidate.posY < this.posY) {
                    if (currentBest == null) {
                        return true;
                    }
                    if (currentBest.posY > candidate.posY) {
                        return false;
                    }
                    if (Math.abs(this.posX - currentBest.posX)
                        < Math.abs(this.posX - candidate.posX)) {
                        return false;
                    }
                    return true;
                }
                return false;
            case 2:
                if (candidate.posX < this.posX) {
                    if (currentBest == null) {
                        return true;
                    }
                    if (currentBest.posX > candidate.posX) {
                        return false;
                    }
                    if (Math.abs(this.posY - currentBest.posY)
                        < Math.abs(this.posY - candidate.posY)) {
                        return false;
                    }
                    return true;
                }
                return false;
            case 3:
                if (candidate.posX > this.posX) {
                    if (currentBest == null) {
                        return true;
                    }
                    if (currentBest.posX < candidate.posX) {
                        return false;
                    }
                    if (Math.abs(this.posY - currentBest.posY)
                        < Math.abs(this.posY - candidate.posY)) {
                        return false;
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Recursively searches through the widget tree for the best navigation target. */
    public final Widget findBest(Widget widget, Widget excluded, int direction, Widget currentBest) {
        // Descendants are tested before the child itself, so a container and anything inside it
        // can both win.
        int count = widget.getChildCount();
        for (int i = 0; i < count; i++) {
            Widget child;
            if ((child = widget.getChild(i)).getChildCount() > 0) {
                currentBest = findBest(child, excluded, direction, currentBest);
            }
            if (child.focusable
                && child != excluded
                && excluded.isBetterCandidate(child, direction, currentBest)) {
                currentBest = child;
            }
        }
        return currentBest;
    }

    /** Finds the nearest focusable widget in the given keyboard direction. */
    public final Widget findNearest(Widget widget, int direction) {
        // The search covers the whole tree from the root and excludes the starting widget.
        return findBest(findRoot(this), widget, direction, null);
    }

    /** Finds the next focusable widget in the given keyboard direction. */
    public Widget findInDirection(Widget current, int direction, boolean inChild) {
        // A focusable widget answers for itself, including a container reached while climbing.
        // Directions 0 and 3 scan the children after current in order, and 1 and 2 scan those
        // before it in reverse. If current is null or not a child, the scan covers all children
        // from the matching end.
        if (this.focusable) {
            return this;
        }
        int index = this.children.indexOf(current);
        Widget found = null;
        switch (direction) {
            case 0:
            case 3:
                int startIndex = index == -1 ? 0 : index + 1;
                int count = getChildCount();
                for (int i = startIndex; i < count; i++) {
                    if ((found = getChild(i).findInDirection(null, direction, true)) != null) {
                        return found;
                    }
                }
                break;
            case 1:
            case 2:
                if (index == -1) {
                    index = getChildCount() - 1;
                } else {
                    index = index - 1;
                }
                for (int i = index; i >= 0; i--) {
                    if ((found = getChild(i).findInDirection(null, direction, true)) != null) {
                        return found;
                    }
                }
                break;
        }
        // A descent into a child ends within its subtree. Otherwise the search climbs, passing
        // this widget as current so its subtree is skipped, and it ends with null at the root.
        if (inChild) {
            return null;
        }
        if (this.parent == null) {
            return null;
        }
        return this.parent.findInDirection(this, direction, false);
    }

    /** Debug string representation. */
    public String toString() {
        return "component";
    }

}
