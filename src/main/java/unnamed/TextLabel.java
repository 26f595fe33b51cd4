/*
 * Holds a string drawn through TextPart children, each covering a range of the text. setText and
 * setCenteredText replace the children with one part spanning the whole text, while nextLine
 * builds wrapped lines one at a time, each call starting where the previous one ended.
 */
package unnamed;

public final class TextLabel extends Widget {
    public String text;
    public boolean wrapping;

    public TextLabel(Style style, String text) {
        super(style);
        this.wrapping = false;
        this.setText(text);
    }

    public TextLabel(Style style, String text, boolean wrapping) {
        super(style);
        this.wrapping = wrapping;
        this.setText(text);
    }

    /**
     * The old first part's position carries over to the new part; text must be non-null.
     */
    public final void setText(String text) {
        int x = 0;
        int y = 0;
        if (this.getChildCount() > 0) {
            TextPart part = (TextPart) this.getChild(0);
            x = part.posX;
            y = part.posY;
        }

        this.text = text;
        this.removeAllChildren();
        TextPart line;
        this.addChild(line = new TextPart(this.style, this, 0, text.length()));
        this.setSize(0, 0);
        line.posX = x;
        line.posY = y;
    }

    /**
     * Unlike setText, the old part's x goes to the label itself and the new line is centered on
     * the screen; screenWidth 176 and a 60-wide line put it at x 58.
     */
    public final void setCenteredText(String text) {
        int y = 0;
        if (this.getChildCount() > 0) {
            TextPart part = (TextPart) this.getChild(0);
            this.posX = part.posX;
            y = part.posY;
        }

        this.text = text;
        this.removeAllChildren();

        TextPart line;
        this.addChild(line = new TextPart(this.style, this, 0, text.length()));
        this.setSize(0, 0);
        line.posX = (TemplateNode.screenWidth - line.width) / 2;
        line.posY = y;
    }

    public final void place(int x, int y, int width, int height) {
        super.place(x, y, width, height);
        int index = 0;

        for (int count = this.getChildCount(); index < count; ++index) {
            this.getChild(index).place(x, y, width, height);
        }

    }

    // Splits the text from start into a line that fits maxWidth, breaking at the last space when possible
    public final TextPart nextLine(int start, int maxWidth) {
        // A call from 0 starts a fresh wrap by clearing earlier lines; leading newlines and spaces
        // are skipped by recursion.
        if (start == 0)
            this.removeAllChildren();

        BitmapFont font = this.style.getFont();
        int length = this.text.length();
        if (start >= length)
            return null;
        char first;
        if ((first = this.text.charAt(start)) != '\n' && first != ' ') {
            int lineWidth = 0;
            int lineStart = start;
            int lineEnd = -1;
            int lastSpace = start;
            int pos = start;

            // Width grows by each character plus the spacing from style value 19. On reaching
            // maxWidth, the line ends at the last space if one lies past its first character, else
            // at the overflowing character; a newline also ends it. Example: "ab cd" overflowing
            // at d (position 4) with a space at 2 gives the range 0 to 2, and the next call skips
            // that space to start at 3.
            for (int spacing = this.style.getValue(19); lineEnd == -1; ++pos) {
                if (pos == length) {
                    lineEnd = pos;
                    break;
                }

                char ch;
                if ((lineWidth += font.charWidth(ch = this.text.charAt(pos)) + spacing) >= maxWidth) {
                    if (lineStart < lastSpace - 1)
                        lineEnd = lastSpace;
                    else
                        lineEnd = pos;
                } else if (ch == '\n')
                    lineEnd = pos;

                if (ch == ' ')
                    lastSpace = pos;
            }

            TextPart line;
            this.addChild(line = new TextPart(this.style, this, lineStart, lineEnd));
            return line;
        } else
            return this.nextLine(start + 1, maxWidth);
    }

    public final String toString() {
        return (new StringBuffer()).append("text ").append(this.text).toString();
    }
}
