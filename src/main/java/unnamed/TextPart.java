/*
 * Holds one slice of a TextLabel's text as a widget that MultilineLayout places in a row. The
 * constructor measures the slice with the style's font and letter spacing; a label whose wrapping
 * flag is set also gives it an optional fixed width and a scroll offset. update advances the
 * offset while the last paint reported that the text did not fit and the label's parent is
 * selected, and paint then draws the shifted text through paintScrolling; without the flag the
 * text is drawn plainly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPart extends Widget
{
    private String text;
    /**
     * Advanced by one per update while scrolling; paintScrolling turns it into the first character
     * drawn.
     */
    private int scrollTick;
    /**
     * Set by each paintScrolling from drawFitted's result; update reads it to decide whether to
     * keep scrolling.
     */
    private boolean overflowing;
    /**
     * Exclusive end of the slice in the label's text; MultilineLayout starts the next line there.
     */
    public int endIndex;
    public TextLabel source;
    
    public TextPart(final Style style, final TextLabel textLabel, int start, final int end) {
        super(style);
        // Both branches set the same fields; the wrapping branch also zeroes scrollTick and
        // applies the fixed width.
        if (textLabel.wrapping) {
            this.initRange(style, textLabel, start, end);
        }
        else {
            this.parent = textLabel;
            this.source = textLabel;
            this.endIndex = end;
            this.text = this.source.text.substring(start, end);
            // Width is the font width plus letter spacing, style value 19, between each pair of
            // characters: 5 characters 30 wide with spacing 1 give 34. An empty slice subtracts
            // one spacing.
            this.width = style.getFont().stringWidth(this.text) + style.getValue(19) * (this.text.length() - 1);
            this.height = getLineHeight(style);
        }
    }
    
    private void initRange(final Style style, final TextLabel textLabel, final int start, final int end) {
        this.parent = textLabel;
        this.source = textLabel;
        this.endIndex = end;
        this.scrollTick = 0;
        this.text = this.source.text.substring(start, end);
        this.width = style.getFont().stringWidth(this.text) + style.getValue(19) * (this.text.length() - 1);
        this.height = getLineHeight(style);
        final int fixedWidth;
        // Integer.MIN_VALUE marks style value 16 as unset; a positive value replaces the measured
        // width.
        if ((fixedWidth = style.getValue(16)) != Integer.MIN_VALUE && fixedWidth > 0) {
            this.width = fixedWidth;
        }
    }
    
    // Draws the text shifted by the scroll tick; records whether it still overflows.
    private void paintScrolling(final Graphics graphics, final int scrollX, final int scrollY) {
        this.drawBox(graphics, scrollX, scrollY);
        int firstChar;
        // The first character shifts by one every 3 ticks after a pause: ticks 0 to 8 give 0, tick
        // 9 gives 1, tick 12 gives 2.
        if ((firstChar = this.scrollTick / 3 - 2) < 0) {
            firstChar = 0;
        }
        if (!this.style.getFont().drawFitted(graphics, this.text, this.posX + scrollX, this.posY + scrollY, this.style.getValue(19), this.width, firstChar)) {
            this.overflowing = true;
        }
        else {
            this.overflowing = false;
        }
        // Style value 7 equal to 1 underlines the slice in colour value 1, 2 pixels above its
        // bottom and inset one pixel at each end.
        if (this.style.getValue(7) == 1) {
            graphics.setColor(this.style.getValue(1));
            graphics.drawLine(this.posX + scrollX + 1, this.posY + scrollY + this.height - 2, this.posX + this.width + scrollX - 1, this.posY + scrollY + this.height - 2);
        }
    }
    
    public final void paint(final Graphics graphics, final int scrollX, final int scrollY) {
        // Nothing is drawn on animation-only frames unless forceRender is set, nor when the part
        // lies outside the clip.
        boolean animationsOnly = TemplateNode.navigator.current.animationsOnly;
        if (TemplateNode.navigator.current.forceRender) {
            animationsOnly = false;
        }
        if (!animationsOnly && this.isInClip(scrollX, scrollY)) {
            if (this.source.wrapping) {
                this.paintScrolling(graphics, scrollX, scrollY);
                return;
            }
            this.drawBox(graphics, scrollX, scrollY);
            this.style.getFont().drawAligned(graphics, this.text, this.posX + scrollX, this.posY + scrollY, this.style.getValue(19), Graphics.TOP | Graphics.LEFT);
            if (this.style.getValue(7) == 1) {
                graphics.setColor(this.style.getValue(1));
                graphics.drawLine(this.posX + scrollX + 1, this.posY + scrollY + this.height - 2, this.posX + this.width + scrollX - 1, this.posY + scrollY + this.height - 2);
            }
        }
    }
    
    private static int getLineHeight(final Style style) {
        return style.getFont().lineHeight;
    }
    
    public final String toString() {
        return "text part " + this.text;
    }
    
    /**
     * Only slices of wrapping labels scroll. While the last paint overflowed and the label's
     * parent is selected, the tick advances and the screen is marked for a full repaint; a parent
     * that is not selected resets the tick to 0. A label with no parent is left untouched.
     */
    public final void update() {
        if (this.source.wrapping) {
            if (this.overflowing) {
                final Widget parent;
                if ((parent = this.source.parent) instanceof Widget) {
                    if (parent.selected) {
                        ++this.scrollTick;
                        TemplateNode.navigator.current.dirty = true;
                        TemplateNode.navigator.current.animationsOnly = false;
                        return;
                    }
                    this.scrollTick = 0;
                }
            }
            else {
                final Widget parent;
                if ((parent = this.source.parent) instanceof Widget && !parent.selected) {
                    this.scrollTick = 0;
                }
            }
        }
    }
}
