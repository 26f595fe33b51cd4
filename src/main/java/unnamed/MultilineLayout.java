/*
 * Flows child widgets into horizontal rows and then positions those rows. resize rebuilds rows
 * through appendPart, which extends the last row with absorb, opens new rows, gives block children
 * a row of their own, flattens children that flow their own children, and splits TextLabels into
 * TextPart lines; it then measures the total size. place must follow resize, since it aligns the
 * measured box and hands each row its vertical slot. findInDirection reads the same rows to move
 * focus between them, choosing the candidate with the least horizontal distance.
 */
package unnamed;

import java.util.Vector;

/**
 * Lays its children out as rows of side-by-side items, stacked top to bottom. rows holds one
 * row Widget per row, rebuilt on every resize; the child widgets themselves stay in children.
 */
public final class MultilineLayout extends Widget {
    /**
     * Holds row widgets made with Widget(style, 1), plus any block child added as a row by itself;
     * place and the focus search read it in index order, so index order is top-to-bottom order.
     */
    private Vector rows;
    
    public MultilineLayout (final Style style) {
        super(style);
        this.rows = new Vector();
        this.flowsChildren = true;
    }
    
    /**
     * Vertical alignment comes from style value 8: 1 is top, 2 is bottom, anything else is
     * centred. Horizontal alignment comes from style value 9: 4 is left and takes the whole width,
     * 8 is right, anything else is centred; these two keep the content width.
     */
    public final void place(final int x, final int y, final int width, final int height) {
        if (this.style.getValue(8) == 1) {
            this.posY = y;
        }
        else if (this.style.getValue(8) == 2) {
            this.posY = y + (height - this.height);
        }
        else {
            this.posY = y + (height - this.height) / 2;
        }
        // Clamps content taller than the slot so that it starts at y: with y 10, height 50 and
        // this.height 80, centring gives -5, which becomes 10.
        if (this.posY < y) {
            this.posY = y;
        }
        if (this.style.getValue(9) == 4) {
            this.posX = x;
            this.width = width;
        }
        else if (this.style.getValue(9) == 8) {
            this.posX = x + (width - this.width);
        }
        else {
            this.posX = x + (width - this.width) / 2;
        }
        // The row gap is style value 18, halved on screens at most 132 pixels wide; resize applies
        // the same rule, so the placed rows match the measured height. A gap of 7 becomes 3.
        int gap = this.style.getValue(18);
        if (TemplateNode.screenWidth <= 132) {
            gap /= 2;
        }
        int rowY = this.posY;
        for (int i = 0; i < this.rows.size(); ++i) {
            final Widget row = (Widget) this.rows.elementAt(i);
            final int rowHeight = row.height;
            // Each row spans the full layout width at its own height. A row of height 0, such as
            // an empty row left open, takes no gap, as in resize.
            row.place(this.posX, rowY, this.width, rowHeight);
            if (rowHeight != 0) {
                rowY += rowHeight + gap;
            }
        }
        // Children are positioned only through their rows, so their bounds are refreshed after
        // every row has been placed.
        for (int childCount = this.getChildCount(), j = 0; j < childCount; ++j) {
            this.getChild(j).updateBounds();
        }
    }
    
    /**
     * width is the available row width. The first empty row is added up front so appendPart always
     * has a last row to extend.
     */
    public final void resize(final int width, final int height) {
        this.rows.removeAllElements();
        this.rows.addElement(new Widget(this.style, 1));
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            appendPart(this.getChild(i), this.style, this.rows, width);
        }
        // Height sums each nonzero row plus one gap, then drops the last gap: rows of 20, 0 and 15
        // with gap 4 give 24 + 19 - 4 = 39. With no nonzero row it ends at minus the gap.
        this.height = 0;
        this.width = 0;
        int gap = this.style.getValue(18);
        if (TemplateNode.screenWidth <= 132) {
            gap /= 2;
        }
        for (int j = 0; j < this.rows.size(); ++j) {
            final Widget row = (Widget) this.rows.elementAt(j);
            if (row.height != 0) {
                this.height += row.height + gap;
            }
            // Width is that of the widest row, which place then uses as the content width unless
            // alignment value 4 widens it.
            this.width = Math.max(this.width, row.width);
        }
        this.height -= gap;
    }
    
    // Flows a child into the rows, opening a new row whenever it does not fit.
    private void appendPart(final Widget part, final Style style, final Vector rows, final int rowWidth) {
        boolean block = false;
        // A child whose style value 10 is 1 is a block and never shares a row.
        if (part.style.getValue(10) == 1) {
            block = true;
        }
        Widget row = (Widget) rows.lastElement();
        // Remaining width is taken before the part is resized or added; with rowWidth 240 and a
        // row already 100 wide, space is 140.
        final int space = rowWidth - row.width;
        if (block) {
            // A block is resized to the full row width and appended as a row itself, then a fresh
            // empty row follows so later children start below it; the row open before it stays,
            // and if empty it adds neither height nor gap.
            part.resize(rowWidth, 0);
            rows.addElement(part);
            rows.addElement(new Widget(style, 1));
            return;
        }
        boolean fits;
        if (part instanceof TextLabel) {
            final TextLabel textLabel = (TextLabel)part;
            textLabel.setText(textLabel.text);
        }
        // Every part is measured against the full row width and the result is then compared with
        // space, so a part 120 wide fits the 140 left in the example above.
        part.resize(rowWidth, 0);
        checkFit: {
            // A child joins the current row only if it fits and is not a TextLabel containing a
            // line break.
            if (part.width <= space) {
                fits = true;
                if (!(part instanceof TextLabel)) {
                    break checkFit;
                }
                if (((TextLabel)part).text.indexOf('\n') == -1) {
                    break checkFit;
                }
            }
            fits = false;
        }
        placeOnNewRow: {
            if (fits) {
                absorb(row, part);
                return;
            }
            // Containers that flow their children are flattened, so each of their children flows
            // into these same rows individually.
            if (part.flowsChildren) {
                // The flattened container itself is never added to a row; only its children are.
                part.laidOut = false;
                for (int i = 0; i < part.getChildCount(); ++i) {
                    appendPart(part.getChild(i), style, rows, rowWidth);
                }
                return;
            }
            // A TextLabel that starts on an empty row is split into lines. The first line is
            // limited to the remaining width and later lines to the full rowWidth. Each line ends
            // its row, which leaves a new empty row open.
            if (!(part instanceof TextLabel) || row.width != 0) {
                break placeOnNewRow;
            }
            final TextLabel label = (TextLabel)part;
            label.laidOut = false;
            TextPart line;
            int nextStart;
            // Each TextPart goes into the rows in place of the label, and its endIndex becomes the
            // start of the next line.
            for (line = label.nextLine(0, space); line != null; line = label.nextLine(nextStart, rowWidth)) {
                absorb(row, line);
                nextStart = line.endIndex;
                row = new Widget(style, 1);
                rows.addElement(row);
            }
            return;
        }
        // A part that fits nowhere still goes into an empty row, even when wider than the row.
        // This also ends the retry below, because a fresh row is empty.
        if (row.getChildCount() == 0) {
            absorb(row, part);
            return;
        }
        // Otherwise the part is retried on a new empty row, where space equals rowWidth, so that
        // call ends in one of the branches above without retrying this part again.
        rows.addElement(new Widget(style, 1));
        appendPart(part, style, rows, rowWidth);
    }
    
    /**
     * Items in a row are separated by the row's style value 20, and the row is as tall as its
     * tallest item. Items 30 and 40 wide with a spacing of 5 make a row 75 wide.
     */
    private static void absorb(final Widget row, final Widget item) {
        if (!row.children.isEmpty()) {
            row.width += row.style.getValue(20);
        }
        row.children.addElement(item);
        row.height = Math.max(row.height, item.height);
        row.width += item.width;
    }
    
    public final String toString() {
        return "multiline";
    }
    
    /**
     * Directions 2 and 3, an empty layout or a null origin go to the inherited search. Direction 0
     * scans children after the origin toward higher row indices; other directions scan earlier
     * children toward lower ones. Only the first row holding a candidate is considered, and within
     * it the candidate horizontally closest to the origin wins, ties going to the lowest child
     * index.
     */
    public final Widget findInDirection(final Widget current, final int direction, boolean inChild) {
        if (this.rows.size() == 0 || current == null || direction == 3 || direction == 2) {
            return super.findInDirection(current, direction, inChild);
        }
        // A focusable layout takes focus as a whole instead of handing it to a child.
        if (this.focusable) {
            return this;
        }
        // index is -1 when the origin is not a direct child, for instance when the search arrives
        // from the parent; then every child is scanned from the matching end.
        final int index = this.children.indexOf(current);
        int bestDistance = Integer.MAX_VALUE;
        Widget best = null;
        int start;
        if (direction == 0) {
            if (index == -1) {
                start = 0;
            }
            else {
                start = index + 1;
            }
            final int childCount = this.getChildCount();
            // Moving forward measures from the origin's last row and moving backward from its
            // first, so a child spanning several rows, such as a split label, is left completely.
            final int currentRow = this.lastRowOf(current);
            int targetRow = -1;
            for (int i = start; i < childCount; ++i) {
                final Widget child = this.getChild(i);
                // Each child is asked, with no origin and inChild true, for the widget it would
                // give focus to; null means it has none.
                final Widget candidate = child.findInDirection(null, direction, true);
                if (candidate != null) {
                    final int childLastRow = this.lastRowOf(child);
                    if (childLastRow == -1) {
                        throw new RuntimeException("Last row is -1!");
                    }
                    if (childLastRow != currentRow) {
                        int row;
                        // A child that starts on the origin's row but ends lower counts as
                        // belonging to the next row. The first candidate fixes targetRow, and the
                        // scan stops at the first candidate in another row.
                        if ((row = this.firstRowOf(child)) == currentRow) {
                            ++row;
                        }
                        if (targetRow == -1) {
                            targetRow = row;
                        }
                        if (row != targetRow) {
                            break;
                        }
                        final int distance = distance(candidate, current);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = candidate;
                        }
                    }
                }
            }
        }
        else {
            if (index == -1) {
                start = this.getChildCount() - 1;
            }
            else {
                start = index - 1;
            }
            final int currentRow = this.firstRowOf(current);
            int targetRow = -1;
            for (int i = start; i >= 0; --i) {
                final Widget child = this.getChild(i);
                final Widget candidate = child.findInDirection(null, direction, true);
                if (candidate != null) {
                    final int childFirstRow = this.firstRowOf(child);
                    if (childFirstRow == -1) {
                        throw new RuntimeException("Last row is -1!");
                    }
                    if (childFirstRow != currentRow) {
                        int row;
                        // Mirror of the forward case: a child ending on the origin's row but
                        // starting above it counts as the row above.
                        if ((row = this.lastRowOf(child)) == currentRow) {
                            row = currentRow - 1;
                        }
                        if (targetRow == -1) {
                            targetRow = row;
                        }
                        if (row != targetRow) {
                            break;
                        }
                        final int distance = distance(candidate, current);
                        // Using <= while scanning toward lower indices keeps the lowest-index
                        // child on a tie, as the strict < does in the forward scan.
                        if (distance <= bestDistance) {
                            best = candidate;
                            bestDistance = distance;
                        }
                    }
                }
            }
        }
        if (best != null) {
            return best;
        }
        // With no match, the search moves to the parent with this layout as the origin. It stops
        // with null if inChild was passed as true or there is no parent.
        if (!inChild) {
            if (this.parent == null) {
                inChild = true;
            }
            else {
                inChild = false;
            }
        }
        if (inChild) {
            return null;
        }
        return this.parent.findInDirection(this, direction, false);
    }
    
    /**
     * Measures how far the narrower widget sticks out horizontally past the wider one, left
     * overhang first: with the wider at x 10 and 100 wide, a narrower at x 5 gives 5, one at x 100
     * and 30 wide gives 20, and one fully inside gives 0.
     */
    private static int distance(final Widget first, final Widget second) {
        Widget wider;
        Widget narrower;
        if (first.width >= second.width) {
            wider = first;
            narrower = second;
        }
        else {
            wider = second;
            narrower = first;
        }
        if (narrower.posX < wider.posX) {
            return wider.posX - narrower.posX;
        }
        if (narrower.posX + narrower.width > wider.posX + wider.width) {
            return narrower.posX + narrower.width - (wider.posX + wider.width);
        }
        return 0;
    }
    
    /**
     * Returns the index of the first row holding the widget, or -1 when none does; lastRowOf does
     * the same from the end.
     */
    private int firstRowOf(final Widget widget) {
        for (int size = this.rows.size(), i = 0; i < size; ++i) {
            if (this.isAncestor((Widget) this.rows.elementAt(i), widget)) {
                return i;
            }
        }
        return -1;
    }
    
    private int lastRowOf(final Widget widget) {
        for (int i = this.rows.size() - 1; i >= 0; --i) {
            if (this.isAncestor((Widget) this.rows.elementAt(i), widget)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Matches a block row against itself, otherwise walks the parent links of each item in the row
     * up to, but not including, this layout, so a TextPart also matches its TextLabel and any
     * container the label sits in.
     */
    private boolean isAncestor(final Widget row, final Widget widget) {
        if (widget == null) {
            return false;
        }
        if (row == widget) {
            return true;
        }
        for (int childCount = row.getChildCount(), i = 0; i < childCount; ++i) {
            for (Widget parent = row.getChild(i); parent != this; parent = parent.parent) {
                if (parent == widget) {
                    return true;
                }
            }
        }
        return false;
    }
}
