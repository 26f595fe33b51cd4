package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a nine-slice skin, plus an optional second skin shown while selected. Both images are
 * rendered when the widget is placed, not on every paint.
 */
public final class SkinnedRectangle2 extends Widget
{
    private Image[] skinImages;
    private String skinName;
    private Image normalImage;
    private Image[] selectedSkinImages;
    private Image selectedImage;
    public String selectedName;
    
    public SkinnedRectangle2(final Style style, final Image[] skinImages, final String skinName) {
        super(style, 3);
        this.selectedSkinImages = null;
        this.selectedImage = null;
        this.selectedName = null;
        this.skinImages = skinImages;
        this.skinName = skinName;
        this.sorted = false;
    }
    
    public SkinnedRectangle2(final Style style, final Image[] skinImages, final String skinName, final TemplateNode templateNode) {
        super(style, 3);
        this.selectedSkinImages = null;
        this.selectedImage = null;
        this.selectedName = null;
        this.skinImages = skinImages;
        this.skinName = skinName;
        this.sorted = false;
        final String attr;
        // The selected skin exists only when the template has a "sel" attribute. Its value, the
        // skin's image prefix, then serves as its cache name.
        if ((attr = templateNode.getAttr("sel")) != null) {
            this.selectedName = attr;
            this.selectedSkinImages = LayoutBuilder.loadSkinImages(attr);
        }
    }
    
    public final void place(final int n, final int n2, final int n3, final int n4) {
        super.place(n, n2, n3, n4);
        final int value = this.style.getValue(11);
        // Each image is inset by style value 11 on every side; 100 wide with inset 4 gives 92.
        // Image.createImage rejects a width or height of zero or less.
        this.normalImage = buildSkinImage(this.skinImages, this.width - value * 2, this.height - value * 2, this.skinName);
        if (this.selectedName != null) {
            this.selectedImage = buildSkinImage(this.selectedSkinImages, this.width - value * 2, this.height - value * 2, this.selectedName);
        }
    }
    
    public final void drawRoundedBox(final Graphics graphics, final int n, final int n2, final boolean b) {
        final int value = this.style.getValue(11);
        if (this.selectedName != null) {
            if (this.selected) {
                graphics.drawImage(this.selectedImage, n + this.posX + value, n2 + this.posY + value, 20);
                return;
            }
            graphics.drawImage(this.normalImage, n + this.posX + value, n2 + this.posY + value, 20);
        }
        else {
            graphics.drawImage(this.normalImage, n + this.posX + value, n2 + this.posY + value, 20);
        }
    }
    
    // Rendered skins are cached by name and size.
    private static Image buildSkinImage(final Image[] array, final int n, final int n2, final String s) {
        // Skins with the same name and size share one cached image, for example a key of
        // "btn92x20".
        final String string = s + n + "x" + n2;
        Image image;
        if ((image = (Image) TemplateNode.imageCache.get(string)) == null) {
            image = Image.createImage(n, n2);
            drawSkin(image.getGraphics(), array, 0, 0, n, n2);
            TemplateNode.imageCache.put(string, image);
        }
        return image;
    }
    
    // Nine-slice skin: 0-2 top row, 3-5 middle row, 6-8 bottom row.
    private static final void drawSkin(final Graphics graphics, final Image[] array, final int n, final int n2, final int n3, final int n4) {
        // Edge thickness comes from pieces 3 and 5 (widths) and 1 and 7 (heights). A missing piece
        // counts as zero.
        int width;
        if (array[3] == null) {
            width = 0;
        }
        else {
            width = array[3].getWidth();
        }
        int width2;
        if (array[5] == null) {
            width2 = 0;
        }
        else {
            width2 = array[5].getWidth();
        }
        int height;
        if (array[1] == null) {
            height = 0;
        }
        else {
            height = array[1].getHeight();
        }
        int height2;
        if (array[7] == null) {
            height2 = 0;
        }
        else {
            height2 = array[7].getHeight();
        }
        // The centre is tiled over the whole area first, so the edges and corners drawn afterwards
        // cover its border.
        if (array[4] != null) {
            tileImage(graphics, array[4], n, n2, n3, n4);
        }
        if (array[3] != null) {
            tileImage(graphics, array[3], n, n2, width, n4);
        }
        if (array[5] != null) {
            tileImage(graphics, array[5], n + n3 - width2, n2, width2, n4);
        }
        if (array[1] != null) {
            tileImage(graphics, array[1], n, n2, n3, height);
        }
        if (array[7] != null) {
            tileImage(graphics, array[7], n, n2 + n4 - height2, n3, height2);
        }
        // The anchors are TOP|LEFT (20), TOP|RIGHT (24), BOTTOM|LEFT (36) and BOTTOM|RIGHT (40),
        // which pin each corner to the outer corner of the area.
        if (array[0] != null) {
            graphics.drawImage(array[0], n, n2, 20);
        }
        if (array[2] != null) {
            graphics.drawImage(array[2], n + n3, n2, 24);
        }
        if (array[6] != null) {
            graphics.drawImage(array[6], n, n2 + n4, 36);
        }
        if (array[8] != null) {
            graphics.drawImage(array[8], n + n3, n2 + n4, 40);
        }
    }
    
    /**
     * The clip is narrowed to the target rectangle so the last tiles are cut off at its edge. The
     * caller's clip is restored at the end.
     */
    private static void tileImage(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.clipRect(n, n2, n3, n4);
        final int n5 = n4 + n2;
        final int n6 = n3 + n;
        final int n7 = n;
        int n8 = n2;
        int n9 = n7;
        while (n8 < n5) {
            int width;
            for (int n10 = n9; n10 < n6; n10 += width) {
                graphics.drawImage(image, n10, n8, 20);
                width = image.getWidth();
            }
            int height = image.getHeight();
            n8 += height;
            n9 = n7;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final String toString() {
        return "skinned rectangle";
    }
}
