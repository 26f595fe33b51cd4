/*
 * Lays out a vertical list of rows, each holding a focusable item at child 0 and a label box at
 * child 1, in the shape set by type. Type 20 is a selection layout with a narrow label box and
 * optionally vertical or rounded items; other types centre a 70-pixel label box and wrap values in
 * a MultilineLayout. build adds the rows, resize sizes the parts, and place stacks rows using each
 * row's height. After placing, each item's position and width are widened to the full row.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Panel extends Widget {
    public Image normalImage;
    public boolean round;    // set from attribute "round"
    public boolean vertical; // set through the boolean constructor

    // Sets up a selection panel from the template node's attributes.
    private void initSelection(Style style, TemplateNode node) {
        // Style key 10 is set to 1 as in the type 10 branch; the node form never sets vertical.
        style.setValue(10, 1);
        this.round = false;
        this.vertical = false;
        if ("1".equals(node.getAttr("round"))) this.round = true;
    }

    private void initSelection(Style style, boolean round, boolean vertical) {
        style.setValue(10, 1);
        this.vertical = vertical;
        this.round = round;
    }

    public Panel(Style style, TemplateNode node, int type) {
        super(style);
        this.image = null;
        this.type = type;
        String path;
        if ((path = node.getAttr("selimg")) != null) {
            // Both images load with the cache flag set; selimg goes into the inherited image
            // field, stdimg into normalImage.
            this.image = TemplateNode.loadImage(path, true);
        }
        if ((path = node.getAttr("stdimg")) != null) {
            this.normalImage = TemplateNode.loadImage(path, true);
        }
        // Only types 10 and 20 touch the style; any other type leaves it as given.
        switch (this.type) {
            case 10:
                style.setValue(10, 1);
                return;
            case 20:
                this.initSelection(style, node);
            default:
        }
    }

    public Panel(Style style, boolean round, boolean vertical, int type) {
        super(style);
        this.image = null;
        this.type = type;

        switch (this.type) {
            case 10:
                style.setValue(10, 1);
                return;
            case 20:
                this.initSelection(style, round, vertical);
            default:
        }
    }

    /**
     * The value goes straight into the item, which takes the panel's round flag; the item is
     * returned so the caller can keep the focusable part.
     */
    private Widget buildSelectionItem(Style itemStyle, Widget label, Widget value, Object tag) {
        Widget row = new Widget(this.style, 1);
        Style labelStyle;
        (labelStyle = new Style(this.style)).setValue(9, 32);
        labelStyle.setValue(8, 32);
        Widget labelBox;
        (labelBox = new Widget(labelStyle, 3)).addChild(label);
        label.style.setValue(8, 16);
        itemStyle.setValue(9, 32);
        itemStyle.setValue(8, 16);
        itemStyle.setValue(12, 2);
        Widget item;
        (item = new Widget(itemStyle, 3)).focusable = true;
        item.rounded = this.round;
        item.addChild(value);
        item.tag = tag;
        row.addChild(item);
        row.addChild(labelBox);
        this.addChild(row);
        return item;
    }

    public final Widget build(Style itemStyle, Widget label, Widget value, Object tag) {
        if (this.type == 20) return this.buildSelectionItem(itemStyle, label, value, tag);
        else {
            Widget row = new Widget(this.style, 1);
            Style labelStyle;
            (labelStyle = new Style(this.style)).setValue(9, 32);
            labelStyle.setValue(8, 32);
            Widget labelBox;
            (labelBox = new Widget(labelStyle, 3)).addChild(label);
            label.style.setValue(8, 16);
            itemStyle.setValue(9, 32);
            itemStyle.setValue(8, 16);
            itemStyle.setValue(12, 2);
            // Unlike the selection form, this sets key 11 and wraps the value in a
            // MultilineLayout.
            itemStyle.setValue(11, 5);
            Widget item;
            (item = new Widget(itemStyle, 3)).focusable = true;
            MultilineLayout text = new MultilineLayout(new Style(this.style));
            text.addChild(value);
            item.addChild(text);
            item.tag = tag;
            row.addChild(item);
            row.addChild(labelBox);
            this.addChild(row);
            return item;
        }
    }

    private void resizeSelection(int width) {
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            Widget row = this.getChild(i);
            Widget labelBox = row.getChild(1);
            Widget item = row.getChild(0);
            if (!this.vertical) {
                // For width 240 a horizontal item is 136 wide and a vertical one 225, beside a
                // 15-pixel label box.
                item.resize(width / 2 + 16, 0);
            } else {
                item.resize(width - 15, 0);
            }

            labelBox.resize(15, 0);
            row.setSize(2, 0);
        }

        this.setSize(0, 2);
    }

    public final void resize(int width, int height) {
        if (this.type == 20) {
            this.resizeSelection(width);
        } else {
            int count = this.getChildCount();

            for (int i = 0; i < count; ++i) {
                Widget row = this.getChild(i);
                Widget labelBox = row.getChild(1);
                Widget item;
                (item = row.getChild(0)).resize(width / 2 + 16, 0);
                labelBox.resize(70, 0);
                row.setSize(2, 0);
            }

            this.setSize(0, 2);
        }
    }

    private void placeSelection(int width) {
        int rowY = this.posY;
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            Widget row;
            int rowHeight = (row = this.getChild(i)).height;
            Widget labelBox = row.getChild(1);
            Widget item = row.getChild(0);
            int labelWidth = labelBox.width;
            labelBox.place(this.posX + 2, rowY, labelWidth, rowHeight);
            // The item starts after the label box's resized width: width 240 with a 15-pixel label
            // puts it at posX + 15, 241 wide.
            item.place(this.posX + labelWidth, rowY, width - labelWidth + 16, rowHeight);
            // In this layout child 0 of the item is the value itself, so this reaches the value's
            // first child; a TextPart there gets width 240 - 23 = 217.
            Widget inner = item.getChild(0).getChild(0);
            if (inner instanceof TextPart) {
                ((TextPart) inner).width = width - 15 - 8;
            }

            // Reset after placing so the item's bounds start at the panel's left edge and span the
            // row, label area included.
            item.posX = this.posX;
            item.width = width + 3;
            rowY += rowHeight;
        }

    }

    public final void place(int x, int y, int width, int height) {
        super.place(x, y, width, height);
        if (this.type == 20) {
            this.placeSelection(width);
        } else {
            int rowY = this.posY;
            int count = this.getChildCount();

            for (int i = 0; i < count; ++i) {
                Widget row;
                int rowHeight = (row = this.getChild(i)).height;
                Widget labelBox = row.getChild(1);
                Widget item = row.getChild(0);
                // Label and item meet near the centre: with width 240 the label box spans posX +
                // 50 to posX + 120 and the item starts at posX + 104, 136 wide.
                labelBox.place(this.posX + width / 2 - 70, rowY, 70, rowHeight);
                item.place(this.posX + width / 2 - 16, rowY, width / 2 + 16, rowHeight);
                item.posX = this.posX;
                item.width = width;
                rowY += rowHeight;
            }

        }
    }
}
