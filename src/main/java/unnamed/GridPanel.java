/*
 * Lays its cells out in a grid of columns, each cell a focusable wrapper built around two widgets,
 * and marks the selected cell with a selector image and arrows toward its neighbours. The selector
 * image sets every cell's drawn size and, plus 10 pixels, the row height, so resize, place and
 * paint all need the "selector" attribute. resize derives the panel height from the cell count,
 * place positions cells row by row, and paint draws the selector, arrows and each cell's first
 * child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridPanel extends Widget {
    public int columns;         // attribute "colums"
    public Image selectorImage; // attribute "selector"
    public Image[] arrowImages; // attribute "arrow", resolves to 4 images: Left, Up, Right, Dwn

    public GridPanel(Style style, TemplateNode node) {
        super(style);
        style.setValue(10, 1);
        this.columns = 1;

        // A result of Integer.MIN_VALUE leaves the default of 1 column; any value used must be
        // nonzero, since layout divides by it.
        int parsedColumns = LayoutBuilder.parseInteger(node.getAttr("colums"));
        String path;
        if ((path = node.getAttr("selector")) != null) {
            this.selectorImage = TemplateNode.loadImage(path, "1".equals(node.getAttr("cache")));
        }

        if ((path = node.getAttr("arrow")) != null) {
            // The four images load from the path with suffixes in index order Left, Up, Right,
            // Dwn, which paint relies on when it picks an arrow.
            this.arrowImages = new Image[4];
            this.arrowImages[0] = TemplateNode.loadImage(path + "Left", "1".equals(node.getAttr("cache")));
            this.arrowImages[1] = TemplateNode.loadImage(path + "Up", "1".equals(node.getAttr("cache")));
            this.arrowImages[2] = TemplateNode.loadImage(path + "Right", "1".equals(node.getAttr("cache")));
            this.arrowImages[3] = TemplateNode.loadImage(path + "Dwn", "1".equals(node.getAttr("cache")));
        }

        if (parsedColumns != Integer.MIN_VALUE) {
            this.columns = parsedColumns;
        }

    }

    public final void build(Style itemStyle, Widget first, Widget second, Object tag, TemplateNode node) {
        first.style.setValue(8, 16);
        first.style.setValue(9, 16);
        itemStyle.setValue(9, 32);
        itemStyle.setValue(8, 32);
        Widget item;
        (item = new Widget(itemStyle, 3)).focusable = true;
        item.nearestNavigation = true;
        item.addChild(first);
        item.addChild(second);

        int id;
        // Only a parseable id attribute sets the item's key.
        if ((id = LayoutBuilder.parseInteger(node.getAttr("id"))) != Integer.MIN_VALUE) {
            item.key = id;
        }

        item.tag = tag;
        this.addChild(item);
    }

    public final void resize(int width, int height) {
        int count = this.getChildCount();
        int rowHeight = this.selectorImage.getHeight() + 10;

        for (int i = 0; i < count; ++i) {
            Widget cell = this.getChild(i);
            cell.resize(width / this.columns, rowHeight);
        }

        this.width = width;
        // Partial rows count as full: 7 cells in 3 columns with a 40-pixel selector give rowHeight
        // 50, two full rows of 100, plus 50 for the leftover cell.
        this.height = rowHeight * (count / this.columns);
        if (count % this.columns > 0) {
            this.height += rowHeight;
        }

    }

    public final void place(int x, int y, int width, int height) {
        super.place(x, y, width, height);
        int startX = this.posX;
        int cellWidth = width / this.columns;
        int cellY = this.posY;
        int column = 0;
        int count = this.getChildCount();
        int rowHeight = this.selectorImage.getHeight() + 10;
        int extra;
        // Extra cell width is split evenly to centre the selector: cellWidth 80 with a 60-pixel
        // selector shifts every column 10 pixels right.
        if ((extra = cellWidth - this.selectorImage.getWidth()) > 0) {
            startX += extra / 2;
        }

        int cellX = startX;

        for (int i = 0; i < count; ++i) {
            Widget cell = this.getChild(i);
            // a lone last cell in a three-column grid goes to the middle column
            if (i % this.columns == 0 && i == count - 1 && this.columns == 3) {
                // With 7 cells in 3 columns, cell 6 starts a row alone, so it moves one cellWidth
                // right.
                cellX = startX + cellWidth;
            }

            // Cells get the selector's size, not the full cell width.
            cell.place(cellX, cellY, this.selectorImage.getWidth(), this.selectorImage.getHeight());
            ++column;
            if (column == this.columns) {
                column = 0;
                cellX = startX;
                cellY += rowHeight;
            } else {
                cellX += cellWidth;
            }
        }

    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            Widget cell;
            Widget content = (cell = this.getChild(i)).getChild(0);
            int height = this.selectorImage.getHeight();
            int width = this.selectorImage.getWidth();
            if (cell.selected) {
                g.drawImage(this.selectorImage, cell.posX + offsetX, cell.posY + offsetY, Graphics.TOP | Graphics.LEFT);
                // arrows point towards the neighbouring cells
                if (this.arrowImages != null && this.arrowImages[0] != null) {
                    // rows counts only full rows, so a cell in the last full row gets no down
                    // arrow from the check below, even when a partial row follows.
                    int rows = count / this.columns;
                    int column = i % this.columns;
                    int row;
                    if ((row = i / this.columns) > 0) {
                        int arrowHeight = this.arrowImages[1].getHeight();
                        g.drawImage(this.arrowImages[1], cell.posX + offsetX + width / 2 - arrowHeight / 2, cell.posY + offsetY - arrowHeight + 2, Graphics.TOP | Graphics.LEFT);
                    }

                    if (row + 1 < rows) {
                        int arrowHeight = this.arrowImages[3].getHeight();
                        g.drawImage(this.arrowImages[3], cell.posX - 1 + offsetX + width / 2 - arrowHeight / 2, cell.posY + offsetY + height + 1, Graphics.TOP | Graphics.LEFT);
                    }

                    // With a partial row in a three-column grid, middle cells also get a down
                    // arrow; for the last full row this is the only one, pointing at the partial
                    // row below.
                    if (this.columns == 3 && column == 1 && count % this.columns > 0 && i < count - 1) {
                        int arrowHeight = this.arrowImages[3].getHeight();
                        g.drawImage(this.arrowImages[3], cell.posX + offsetX + width / 2 - arrowHeight / 2, cell.posY + offsetY + height + 1, Graphics.TOP | Graphics.LEFT);
                    }

                    if (column > 0) {
                        int arrowHeight = this.arrowImages[0].getHeight();
                        int arrowWidth = this.arrowImages[0].getWidth();
                        g.drawImage(this.arrowImages[0], cell.posX + offsetX - arrowWidth - 1, cell.posY + offsetY + height / 2 - arrowHeight / 2, Graphics.TOP | Graphics.LEFT);
                    }

                    // The right arrow is left out only for the lone last cell moved to the centre;
                    // its column stays 0, so it gets no left arrow either.
                    if (column + 1 < this.columns && (this.columns != 3 || column != 0 || i != count - 1 || count % this.columns <= 0)) {
                        int arrowHeight = this.arrowImages[2].getHeight();
                        g.drawImage(this.arrowImages[2], cell.posX + offsetX + width + 1, cell.posY + offsetY + height / 2 - arrowHeight / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // Only each cell's first child, the first widget given to build, is painted here.
            content.paint(g, offsetX, offsetY);
        }

    }
}
