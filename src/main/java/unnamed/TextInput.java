package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The keypad text field of the input screens. Keys 0 to 9 type as on a phone: in numeric mode
 * their digit, otherwise repeated presses of one key within CYCLE_TIME cycle through its letters
 * and change the last character. * erases the last character; every other key is left to the
 * screen.
 */
public final class TextInput extends Widget {
    private static final long CYCLE_TIME = 1000L;
    private static final String[] LATIN_KEYS = {" ", ".,!?-:", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    private static final String[] RUSSIAN_KEYS = {" ", ".,!?-:", "абвг", "дежз", "ийкл", "мноп", "рсту", "фхцч", "шщъы", "ьэюя"};

    public String content = "";
    public int inputMode = InputScreen.INPUT_MODE_RUSSIAN;
    public Widget linkedItem;
    private int cursorColour;
    private int lastKey = -1;
    private long lastKeyTime;
    private int letterIndex;
    private Vector lines = new Vector();

    public TextInput(Style style) {
        super(style);
    }

    /** A blank starting text, the screens' placeholder for none, starts the field empty. */
    public final void setText(String text) {
        this.content = text.trim().length() == 0 ? "" : text;
    }

    /** Takes the text back from the native editor and lays the surrounding pane out again. */
    public final void setValue(String text) {
        this.content = text;
        this.lastKey = -1;
        this.relayout();
    }

    public final void setStyle(int cursorColour, int colour) {
        this.cursorColour = cursorColour;
        this.style.setValue(1, colour);
    }

    public final boolean handleEvent(int keyCode) {
        long now = System.currentTimeMillis();
        if (keyCode == Canvas.KEY_STAR) {
            if (this.content.length() > 0) {
                this.content = this.content.substring(0, this.content.length() - 1);
            }
            this.lastKey = -1;
        } else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            if (this.inputMode == InputScreen.INPUT_MODE_NUMERIC) {
                this.content += (char) keyCode;
                keyCode = -1;
            } else {
                String letters = (this.inputMode == InputScreen.INPUT_MODE_LATIN ? LATIN_KEYS : RUSSIAN_KEYS)[keyCode - Canvas.KEY_NUM0];
                if (keyCode == this.lastKey && now - this.lastKeyTime < CYCLE_TIME && this.content.length() > 0) {
                    this.letterIndex = (this.letterIndex + 1) % letters.length();
                    this.content = this.content.substring(0, this.content.length() - 1) + letters.charAt(this.letterIndex);
                } else {
                    this.letterIndex = 0;
                    this.content += letters.charAt(0);
                }
            }
            this.lastKey = keyCode;
            this.lastKeyTime = now;
        } else {
            return false;
        }
        this.relayout();
        return true;
    }

    /** Lays the surrounding pane out again and scrolls it to the end of the text. */
    private void relayout() {
        for (Widget node = this.parent; node != null; node = node.parent) {
            if (node instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) node;
                ScrollPane.activateScrollPane(pane);
                pane.scrollOffset = Math.max(0, pane.contentHeight - pane.height);
                break;
            }
        }
    }

    /** Splits the content into lines no wider than maxWidth, breaking at spaces where it can. */
    private Vector wrap(int maxWidth) {
        BitmapFont font = this.style.getFont();
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        int lineWidth = 0;
        for (int i = 0; i < this.content.length(); i++) {
            char ch = this.content.charAt(i);
            if (ch == '\n') {
                lines.addElement(this.content.substring(start, i));
                start = i + 1;
                lastSpace = -1;
                lineWidth = 0;
                continue;
            }
            lineWidth += font.charWidth(ch);
            if (lineWidth > maxWidth && i > start) {
                int end = lastSpace > start ? lastSpace + 1 : i;
                lines.addElement(this.content.substring(start, end));
                start = end;
                lastSpace = -1;
                lineWidth = font.stringWidth(this.content.substring(start, i + 1));
            }
            if (ch == ' ') {
                lastSpace = i;
            }
        }
        lines.addElement(this.content.substring(start));
        return lines;
    }

    public final void resize(int width, int height) {
        this.width = width;
        this.lines = this.wrap(width);
        this.height = this.lines.size() * this.style.getFont().lineHeight;
    }

    public final void paint(Graphics g, int scrollX, int scrollY) {
        BitmapFont font = this.style.getFont();
        int y = this.posY + scrollY;
        String line = "";
        for (int i = 0; i < this.lines.size(); i++) {
            line = (String) this.lines.elementAt(i);
            font.drawString(g, line, this.posX + scrollX, y, Graphics.TOP | Graphics.LEFT);
            y += font.lineHeight;
        }
        g.setColor(this.cursorColour);
        g.fillRect(this.posX + scrollX + font.stringWidth(line), y - font.lineHeight, 2, font.lineHeight);
    }
}
