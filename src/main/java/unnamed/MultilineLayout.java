package unnamed;

import java.util.Vector;

/**
 * Lays its children out as rows of side-by-side items, stacked top to bottom. children2 holds one
 * row Widget per row, rebuilt on every resize; the child widgets themselves stay in children.
 */
public final class MultilineLayout extends Widget {
    private Vector children2;
    
    public MultilineLayout (final Style style) {
        super(style);
        this.children2 = new Vector();
        this.sorted = true;
    }
    
    /**
     * Vertical alignment comes from style value 8: 1 is top, 2 is bottom, anything else is
     * centred. Horizontal alignment comes from style value 9: 4 is left and takes the whole width,
     * 8 is right, anything else is centred; these two keep the content width.
     */
    public final void place(final int posX, final int posY, int width, final int n3) {
        int n4 = posY;
        if (this.style.getValue(8) == 1) {
            this.posY = n4 + 0;
        }
        else if (this.style.getValue(8) == 2) {
            this.posY = posY + (n3 - this.height) - 0;
        }
        else {
            this.posY = posY + (n3 - this.height) / 2;
        }
        // Content taller than the offered height would get a negative offset. For example, posY
        // 10, height 40 and content 60 centre to 0, so the top is clamped back to 10.
        if (this.posY < n4) {
            this.posY = n4;
        }
        this.posX = posX;
        if (this.style.getValue(9) == 4) {
            this.posX = posX + 0;
            this.width = width;
        }
        else if (this.style.getValue(9) == 8) {
            this.posX = posX + (width - this.width) - 0;
        }
        else {
            this.posX = posX + (width - this.width) / 2;
        }
        width = this.style.getValue(18);
        int n5 = width;
        // The row gap is halved on screens 132 pixels wide or narrower. resize applies the same
        // rule, so the height it computed matches what is placed here.
        if (TemplateNode.screenWidth <= 132) {
            n5 = width / 2;
        }
        n4 = this.posY;
        // Each row gets its own height. Rows of zero height take no gap after them.
        for (int i = 0; i < this.children2.size(); ++i) {
            final Widget widget = (Widget) this.children2.elementAt(i);
            final int height = widget.height;
            widget.place(this.posX, n4, this.width, height);
            width = n4;
            if (height != 0) {
                width = n4 + (height + n5);
            }
            n4 = width;
        }
        // Child bounds are refreshed only after every row has been placed.
        for (int childCount = this.getChildCount(), j = 0; j < childCount; ++j) {
            this.getChild(j).updateBounds();
        }
    }
    
    /**
     * n is the available row width. The first empty row is added up front so appendPart always has
     * a last row to extend.
     */
    public final void resize(final int n, final int n2) {
        this.children2.removeAllElements();
        this.children2.addElement(new Widget(this.style, 1));
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            appendPart(this.getChild(i), this.style, this.children2, n);
        }
        this.height = 0;
        this.width = 0;
        int n3 = this.style.getValue(18);
        if (TemplateNode.screenWidth <= 132) {
            n3 /= 2;
        }
        for (int j = 0; j < this.children2.size(); ++j) {
            final Widget widget = (Widget) this.children2.elementAt(j);
            if (widget.height != 0) {
                this.height += widget.height + n3;
            }
            this.width = Math.max(this.width, widget.width);
        }
        // A gap was added after every non-empty row, so the trailing one is removed. For example,
        // rows of 12, 0 and 15 with a gap of 4 give 16 + 19 - 4 = 31.
        this.height -= n3;
    }
    
    // Flows a child into the rows, opening a new row whenever it does not fit.
    private void appendPart(final Widget widget, final Style style, final Vector vector, final int n) {
        boolean b = false;
        // Style value 10 set to 1 puts the child in the row list directly at full width, then
        // opens a fresh empty row after it.
        if (widget.style.getValue(10) == 1) {
            b = true;
        }
        Widget widget2 = (Widget) vector.lastElement();
        // This is the space left on the current row.
        final int n2 = n - widget2.width;
        if (b) {
            widget.resize(n, 0);
            vector.addElement(widget);
            vector.addElement(new Widget(style, 1));
            return;
        }
        boolean b2;
        if (widget instanceof TextLabel) {
            final TextLabel textLabel = (TextLabel)widget;
            textLabel.setText(textLabel.text);
        }
        widget.resize(n, 0);
        Label_0293: {
            // A child joins the current row only if it fits and is not a TextLabel containing a
            // line break (character 10).
            if (widget.width <= n2) {
                b2 = true;
                if (!(widget instanceof TextLabel)) {
                    break Label_0293;
                }
                if (((TextLabel)widget).text.indexOf(10) == -1) {
                    break Label_0293;
                }
            }
            b2 = false;
        }
        Label_0348: {
            if (b2) {
                absorb(widget2, widget);
                return;
            }
            // Sorted containers are flattened, so each of their children flows into these same
            // rows individually.
            if (widget.sorted) {
                widget.laidOut = false;
                for (int i = 0; i < widget.getChildCount(); ++i) {
                    appendPart(widget.getChild(i), style, vector, n);
                }
                return;
            }
            // A non-sorted TextLabel that starts on an empty row is split into lines. The first
            // line is limited to the remaining width and later lines to the full width n. Each
            // line ends its row, which leaves a new empty row open.
            if (!(widget instanceof TextLabel) || widget2.width != 0) {
                break Label_0348;
            }
            final TextLabel textLabel2 = (TextLabel)widget;
            textLabel2.laidOut = false;
            TextPart nextLine;
            int n3;
            for (nextLine = textLabel2.nextLine(0, n2); nextLine != null; nextLine = textLabel2.nextLine(n3, n)) {
                absorb(widget2, nextLine);
                n3 = nextLine.endIndex;
                widget2 = new Widget(style, 1);
                vector.addElement(widget2);
            }
            return;
        }
        // An oversized item goes onto an empty row by itself. Otherwise a new row is opened and
        // the call retried once; on the empty row the retry always ends in one of the branches
        // above.
        if (widget2.getChildCount() == 0) {
            absorb(widget2, widget);
            return;
        }
        vector.addElement(new Widget(style, 1));
        appendPart(widget, style, vector, n);
    }
    
    /**
     * Adds an item to a row. The item gap (style value 20) is counted only between items, and the
     * row height is its tallest item. For example, a row 30 wide with one item, a gap of 4 and a
     * new item 20 wide becomes 54.
     */
    private static void absorb(final Widget widget, final Widget widget2) {
        if (!widget.children.isEmpty()) {
            final Widget widget3 = widget;
            widget3.width += widget.style.getValue(20);
        }
        widget.children.addElement(widget2);
        widget.height = Math.max(widget.height, widget2.height);
        final Widget widget4 = widget;
        widget4.width += widget2.width;
    }
    
    public final String toString() {
        return "multiline";
    }
    
    /**
     * Directions 2 and 3, an empty row list or a null origin go to the superclass. Direction 0
     * searches later children and any other direction searches earlier ones. The result is the
     * horizontally nearest focus target in the adjacent row.
     */
    public final Widget findInDirection(final Widget widget, final int n, boolean b) {
        if (this.children2.size() == 0 || widget == null || n == 3 || n == 2) {
            return super.findInDirection(widget, n, b);
        }
        if (this.focusable) {
            return this;
        }
        final int index = this.children.indexOf(widget);
        int n2 = Integer.MAX_VALUE;
        Widget widget2 = null;
        int firstIndexOf;
        if (n == 0) {
            if (index == -1) {
                firstIndexOf = 0;
            }
            else {
                firstIndexOf = index + 1;
            }
            final int childCount = this.getChildCount();
            final int lastIndexOf = this.lastIndexOf(widget);
            int n3 = -1;
            // Candidates in the origin's row are skipped. The first candidate found fixes the
            // target row, and the loop stops once a candidate from another row appears.
            for (int i = firstIndexOf; i < childCount; ++i) {
                final Widget child = this.getChild(i);
                final Widget findInDirection = child.findInDirection(null, n, true);
                if (findInDirection != null) {
                    final int lastIndexOf2 = this.lastIndexOf(child);
                    if (lastIndexOf2 == -1) {
                        // Every child must appear in some row; -1 means the rows are out of step
                        // with the children.
                        throw new RuntimeException("Last row is -1!");
                    }
                    if (lastIndexOf2 != lastIndexOf) {
                        int n4;
                        if ((n4 = this.firstIndexOf(child)) == lastIndexOf) {
                            ++n4;
                        }
                        if (n3 == -1) {
                            n3 = n4;
                        }
                        if (n4 != n3) {
                            break;
                        }
                        final int distance = distance(findInDirection, widget);
                        // Strict < keeps the first of several equally near targets. The backward
                        // loop uses <=, so there the last one visited wins.
                        if (distance < n2) {
                            n2 = distance;
                            widget2 = findInDirection;
                        }
                    }
                }
            }
        }
        else {
            if (index == -1) {
                firstIndexOf = this.getChildCount() - 1;
            }
            else {
                firstIndexOf = index - 1;
            }
            final int firstIndexOf2 = this.firstIndexOf(widget);
            int n6 = -1;
            for (int n7 = firstIndexOf; n7 >= 0; --n7) {
                final Widget child2 = this.getChild(n7);
                final Widget findInDirection2 = child2.findInDirection(null, n, true);
                if (findInDirection2 != null) {
                    final int firstIndexOf3 = this.firstIndexOf(child2);
                    if (firstIndexOf3 == -1) {
                        throw new RuntimeException("Last row is -1!");
                    }
                    if (firstIndexOf3 != firstIndexOf2) {
                        int n8;
                        if ((n8 = this.lastIndexOf(child2)) == firstIndexOf2) {
                            n8 = firstIndexOf2 - 1;
                        }
                        if (n6 == -1) {
                            n6 = n8;
                        }
                        if (n8 != n6) {
                            break;
                        }
                        final int distance2 = distance(findInDirection2, widget);
                        if (distance2 <= n2) {
                            widget2 = findInDirection2;
                            n2 = distance2;
                        }
                    }
                }
            }
        }
        if (widget2 != null) {
            return widget2;
        }
        // With no match, the search moves to the parent with this layout as the origin. It stops
        // with null if b was passed as true or there is no parent.
        if (!b) {
            if (this.parent == null) {
                b = true;
            }
            else {
                b = false;
            }
        }
        if (b) {
            return null;
        }
        return this.parent.findInDirection(this, n, false);
    }
    
    /**
     * Returns the horizontal overhang of the narrower widget past the wider one's span, or 0 if it
     * lies within. For example, a span of 10..60 and a narrower 55..75 give 15.
     */
    private static int distance(final Widget widget, final Widget widget2) {
        Widget widget3;
        Widget widget4;
        if (widget.width >= widget2.width) {
            widget3 = widget;
            widget4 = widget2;
        }
        else {
            widget3 = widget2;
            widget4 = widget;
        }
        if (widget4.posX < widget3.posX) {
            return widget3.posX - widget4.posX;
        }
        if (widget4.posX + widget4.width > widget3.posX + widget3.width) {
            return widget4.posX + widget4.width - (widget3.posX + widget3.width);
        }
        return 0;
    }
    
    /**
     * A widget split over lines or flattened can sit in several rows, so first and last row are
     * looked up separately.
     */
    private int firstIndexOf(final Widget widget) {
        for (int size = this.children2.size(), i = 0; i < size; ++i) {
            if (this.isAncestor((Widget) this.children2.elementAt(i), widget)) {
                return i;
            }
        }
        return -1;
    }
    
    private int lastIndexOf(final Widget widget) {
        for (int i = this.children2.size() - 1; i >= 0; --i) {
            if (this.isAncestor((Widget) this.children2.elementAt(i), widget)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Walks from each row item up the parent chain as far as this layout.
     */
    private boolean isAncestor(final Widget widget, final Widget widget2) {
        if (widget2 == null) {
            return false;
        }
        if (widget == widget2) {
            return true;
        }
        for (int childCount = widget.getChildCount(), i = 0; i < childCount; ++i) {
            for (Widget parent = widget.getChild(i); parent != this; parent = parent.parent) {
                if (parent == widget2) {
                    return true;
                }
            }
        }
        return false;
    }
}
