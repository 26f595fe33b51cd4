/*
 * Shows a row of overlapping tab headers above one content widget per tab, with tabs and contents
 * as parallel arrays of equal length. resize sizes every header slot to the widest and tallest tab
 * and builds the skinned cursors drawn behind the headers; place and paintTabs step slots by
 * itemWidth - 8 and shift them by scrollX. Key focus sits either on the tab strip or in the
 * selected content, and handleEvent moves it between the two.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabPane extends Widget {
    private Widget[] tabs;
    private Widget[] contents;
    private int selectedTab;
    /**
     * Slot size is taken from the largest tab and stays fixed after the first resize that finds a
     * non-zero value.
     */
    private int itemWidth;
    private int itemHeight;
    private SkinnedRectangle normalCursor;
    private SkinnedRectangle focusCursor;
    private String normalImagePath;
    private String focusImagePath;
    /**
     * Horizontal shift of the painted tab strip, set by clampScroll.
     */
    private int scrollX;
    private boolean tabFocused;

    public TabPane(Style style, Widget[] tabs, Widget[] contents, String normalImagePath, String focusImagePath) {
        super(style);
        this.tabs = tabs;
        this.contents = contents;
        this.normalImagePath = normalImagePath;
        this.focusImagePath = focusImagePath;
    }

    public final Widget getSelected() {
        return this.contents[this.selectedTab];
    }

    public final void resize(int maxWidth, int maxHeight) {
        int index;
        if (this.itemWidth == 0) {
            for (index = 0; index < this.tabs.length; ++index) {
                if (this.tabs[index].width > this.itemWidth) {
                    this.itemWidth = this.tabs[index].width;
                }
            }
        }

        if (this.itemHeight == 0) {
            for (index = 0; index < this.tabs.length; ++index) {
                if (this.tabs[index].height > this.itemHeight) {
                    this.itemHeight = this.tabs[index].height;
                }
            }
        }

        // Cursors are built once, only after the slot size is known; paintTabs draws nothing until
        // then.
        if (this.normalCursor == null && this.itemWidth > 0 && this.itemHeight > 0) {
            System.out.println((new StringBuffer()).append("sz w:").append(this.itemWidth).append(",h:").append(this.itemHeight).toString());
            Image[] images = LayoutBuilder.loadSkinImages(this.normalImagePath);
            this.normalCursor = new SkinnedRectangle(new Style(this.style), images, this.normalImagePath);
            this.normalCursor.style.setSpacing(32, 32);
            this.normalCursor.setBoxSize(this.itemWidth, this.itemHeight);
            images = LayoutBuilder.loadSkinImages(this.focusImagePath);
            this.focusCursor = new SkinnedRectangle(new Style(this.style), images, this.focusImagePath);
            this.focusCursor.style.setSpacing(32, 32);
            this.focusCursor.setBoxSize(this.itemWidth, this.itemHeight);
        }

        for (index = 0; index < this.tabs.length; ++index) {
            this.contents[index].resize(maxWidth, maxHeight - this.itemHeight);
        }

    }

    public final void place(int x, int y, int width, int height) {
        super.place(x, y, width, height);

        int tabX;
        // Each tab is centered in its slot; for example, itemWidth 40 and a 30-wide tab at index 2
        // give posX + 64 + 5. Every content gets the same rectangle below the strip, from x and y
        // rather than posX and posY.
        for (int index = 0; index < this.tabs.length; ++index) {
            // Tabs overlap by 8 pixels
            tabX = this.posX + (this.itemWidth - 8) * index + (this.itemWidth - this.tabs[index].width) /
                    2;
            int tabY = this.posY;
            this.tabs[index].posX = tabX;
            this.tabs[index].posY = tabY;

            this.tabs[index].place(tabX, tabY, this.itemWidth, this.itemHeight);
            this.contents[index].place(x, y + this.itemHeight, width, height - this.itemHeight);
        }

    }

    private void paintTabs(Graphics gfx, int x, int y) {
        if (this.normalCursor != null) {
            int index;
            // Unselected tabs are drawn from last to first so lower-index tabs overlap higher
            // ones, skipping any that start past screenWidth; the selected tab is drawn last, on
            // top, with the focus cursor when the strip has focus.
            for (index = this.tabs.length - 1; index >= 0; --index) {
                if (this.selectedTab != index) {
                    int tabX;
                    if ((tabX = this.posX + (this.itemWidth - 8) * index + this.scrollX) <= TemplateNode.screenWidth) {
                        this.normalCursor.drawRoundedBox(gfx, tabX, this.posY, false);

                        this.tabs[index].paint(gfx, x + this.scrollX, y);
                    }
                }
            }

            index = this.posX + (this.itemWidth - 8) * this.selectedTab + this.scrollX;
            if (this.tabFocused) {
                this.focusCursor.drawRoundedBox(gfx, index, this.posY, false);
            } else {
                this.normalCursor.drawRoundedBox(gfx, index, this.posY, false);
            }

            this.tabs[this.selectedTab].paint(gfx, x + this.scrollX, y);
        }
    }

    // Shifts the tab strip so the selected tab stays on screen
    private void clampScroll() {
        int tabX;
        // The right edge is moved to screenWidth, 4 pixels short unless it is the last tab; the
        // left edge is moved to 0, or to 4 unless it is the first. Example: posX 0, itemWidth 40,
        // tab 5, screenWidth 176, scrollX 0 gives tabX 160, which overflows, so scrollX = 176 - 40
        // - 160 - 4 = -28 and the tab spans 132 to 172.
        if ((tabX = this.posX + (this.itemWidth - 8) * this.selectedTab + this.scrollX) + this.itemWidth > TemplateNode.screenWidth) {
            if (this.selectedTab == this.tabs.length - 1) {
                this.scrollX = TemplateNode.screenWidth - this.itemWidth - (this.posX + (this.itemWidth - 8) * this.selectedTab);
            } else {
                this.scrollX = TemplateNode.screenWidth - this.itemWidth - (this.posX + (this.itemWidth - 8) * this.selectedTab) - 4;
            }
        }

        if (tabX < 0) {
            if (this.selectedTab == 0) {
                this.scrollX = -this.posX - (this.itemWidth - 8) * this.selectedTab;
            } else {
                this.scrollX = 4 - this.posX - (this.itemWidth - 8) * this.selectedTab;
            }
        }

    }

    public final boolean handleEvent(int code) {
        boolean handled = false;
        // While the strip has focus, code 0 is swallowed, 2 and 3 step the selection without
        // wrapping, 5 hands focus to the content, and other codes return false.
        if (this.tabFocused) {
            if (TemplateNode.lastCode == 0) {
                return true;
            }

            if (TemplateNode.lastCode == 2) {
                if (this.selectedTab > 0) {
                    --this.selectedTab;
                }

                this.clampScroll();
                return true;
            }

            if (TemplateNode.lastCode == 3) {
                if (this.selectedTab < this.tabs.length - 1) {
                    ++this.selectedTab;
                }

                this.clampScroll();
                return true;
            }

            if (TemplateNode.lastCode == 5) {
                this.tabFocused = false;
                return true;
            }
        }

        if (!this.tabFocused) {
            handled = this.contents[this.selectedTab].handleEvent(code);
            // Code 4 left unhandled by the content, as ScrollPane does at its top, moves focus up
            // to the strip.
            if (TemplateNode.lastCode == 4 && !handled) {
                this.tabFocused = true;
            }
        }

        return handled;
    }

    public final void paint(Graphics gfx, int x, int y) {
        this.paintTabs(gfx, x, y);

        this.contents[this.selectedTab].paint(gfx, x, y);
    }

    public final void update() {
        this.contents[this.selectedTab].update();
    }
}
