package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of a TextLabel's text, from start up to endIndex exclusive. parent and source are both
 * set to the label.
 */
public final class TextPart extends Widget
{
    private String text;
    private int scrollTick;
    private boolean overflowing;
    public int endIndex;
    public TextLabel source;
    
    public TextPart(final Style style, final TextLabel textLabel, int start, final int n) {
        super(style);
        if (textLabel.wrapping) {
            this.initRange(style, textLabel, start, n);
        }
        else {
            this.parent = textLabel;
            this.source = textLabel;
            this.endIndex = n;
            this.text = this.source.text.substring(start, n);
            // Letter spacing (style value 19) is added between characters; "abc" with font width
            // 18 and spacing 1 is 20 wide.
            this.width = style.getFont().stringWidth(this.text) + style.getValue(19) * (this.text.length() - 1);
            this.height = getLineHeight(style);
        }
    }
    
    private void initRange(final Style style, final TextLabel textLabel, final int n, final int n2) {
        this.parent = textLabel;
        this.source = textLabel;
        this.endIndex = n2;
        this.scrollTick = 0;
        this.text = this.source.text.substring(n, n2);
        this.width = style.getFont().stringWidth(this.text) + style.getValue(19) * (this.text.length() - 1);
        this.height = getLineHeight(style);
        final int value;
        // For wrapping labels, a positive style value 16 fixes the width. Integer.MIN_VALUE means
        // it is unset.
        if ((value = style.getValue(16)) != Integer.MIN_VALUE && value > 0) {
            this.width = value;
        }
    }
    
    // Draws the text shifted by the scroll tick; records whether it still overflows.
    private void paintScrolling(final Graphics graphics, final int n, final int n2) {
        this.drawBox(graphics, n, n2);
        int n3;
        // Scrolling starts after a pause of ticks 0 to 8 at offset 0. After that the offset rises
        // by one every three ticks, so tick 9 gives 1.
        if ((n3 = this.scrollTick / 3 - 2) < 0) {
            n3 = 0;
        }
        // A false result marks the line as overflowing, which update uses to keep scrolling.
        if (!this.style.getFont().drawFitted(graphics, this.text, this.posX + n, this.posY + n2, this.style.getValue(19), this.width, n3)) {
            this.overflowing = true;
        }
        else {
            this.overflowing = false;
        }
        // Style value 7 set to 1 draws an underline in the style value 1 colour, two pixels above
        // the bottom.
        if (this.style.getValue(7) == 1) {
            graphics.setColor(this.style.getValue(1));
            graphics.drawLine(this.posX + n + 1, this.posY + n2 + this.height - 2, this.posX + this.width + n - 1, this.posY + n2 + this.height - 2);
        }
    }
    
    public final void paint(final Graphics graphics, final int n, final int n2) {
        // Nothing is drawn during a partial repaint unless forceRender is set, and only when
        // inside the clip.
        boolean painting = TemplateNode.navigator.current.painting;
        if (TemplateNode.navigator.current.forceRender) {
            painting = false;
        }
        if (!painting && this.isInClip(n, n2)) {
            if (this.source.wrapping) {
                this.paintScrolling(graphics, n, n2);
                return;
            }
            this.drawBox(graphics, n, n2);
            this.style.getFont().drawAligned(graphics, this.text, this.posX + n, this.posY + n2, this.style.getValue(19), 20);
            if (this.style.getValue(7) == 1) {
                graphics.setColor(this.style.getValue(1));
                graphics.drawLine(this.posX + n + 1, this.posY + n2 + this.height - 2, this.posX + this.width + n - 1, this.posY + n2 + this.height - 2);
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
     * The tick advances only while the line overflows and the label's parent is selected, and
     * every tick requests a repaint. Deselecting the parent resets the tick.
     */
    public final void update() {
        if (this.source.wrapping) {
            if (this.overflowing) {
                final Widget parent;
                if ((parent = this.source.parent) instanceof Widget) {
                    if (parent.selected) {
                        ++this.scrollTick;
                        TemplateNode.navigator.current.dirty = true;
                        TemplateNode.navigator.current.painting = false;
                        return;
                    }
                    this.scrollTick = 0;
                }
            }
            else {
                final Widget parent2;
                if ((parent2 = this.source.parent) instanceof Widget && !parent2.selected) {
                    this.scrollTick = 0;
                }
            }
        }
    }
}
