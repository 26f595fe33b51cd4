/*
 * Draws a widget's background from a nine-piece skin. place renders the skin at the widget's size
 * less an inset into an offscreen Image, plus a second image from the selected skin when one was
 * loaded; drawRoundedBox then copies the selected or normal image to the screen. Rendered images
 * are shared through TemplateNode.imageCache under the skin name and size, so widgets with the
 * same skin and size reuse one image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkinnedRectangle2 extends Widget
{
    /**
     * Nine pieces indexed as in drawSkin; null pieces are skipped.
     */
    private Image[] skinImages;
    /**
     * Prefix of the cache key for normalImage.
     */
    private String skinName;
    private Image normalImage;
    private Image[] selectedSkinImages;
    private Image selectedImage;
    /**
     * Checked by place and drawRoundedBox to decide whether a selected image exists.
     */
    public String selectedName;
    
    public SkinnedRectangle2(final Style style, final Image[] skinImages, final String skinName) {
        super(style, 3);
        this.selectedSkinImages = null;
        this.selectedImage = null;
        this.selectedName = null;
        this.skinImages = skinImages;
        this.skinName = skinName;
        this.flowsChildren = false;
    }
    
    public SkinnedRectangle2(final Style style, final Image[] skinImages, final String skinName, final TemplateNode templateNode) {
        super(style, 3);
        this.selectedSkinImages = null;
        this.selectedImage = null;
        this.selectedName = null;
        this.skinImages = skinImages;
        this.skinName = skinName;
        this.flowsChildren = false;
        final String sel;
        // The selected skin exists only when the template has a "sel" attribute. Its value, the
        // skin's image prefix, then serves as its cache name.
        if ((sel = templateNode.getAttr("sel")) != null) {
            this.selectedName = sel;
            this.selectedSkinImages = LayoutBuilder.loadSkinImages(sel);
        }
    }
    
    public final void place(final int x, final int y, final int width, final int height) {
        super.place(x, y, width, height);
        final int inset = this.style.getValue(11);
        // Style value 11 insets the image on every side: a 100 by 40 widget with inset 2 gets a 96
        // by 36 image drawn at posX + 2, posY + 2. The images exist only after place, so
        // drawRoundedBox depends on it running first.
        this.normalImage = buildSkinImage(this.skinImages, this.width - inset * 2, this.height - inset * 2, this.skinName);
        if (this.selectedName != null) {
            this.selectedImage = buildSkinImage(this.selectedSkinImages, this.width - inset * 2, this.height - inset * 2, this.selectedName);
        }
    }
    
    public final void drawRoundedBox(final Graphics graphics, final int scrollX, final int scrollY, final boolean rounded) {
        final int inset = this.style.getValue(11);
        // Without a selected skin, or when the widget is not selected, the normal image is drawn.
        if (this.selectedName != null) {
            if (this.selected) {
                graphics.drawImage(this.selectedImage, scrollX + this.posX + inset, scrollY + this.posY + inset, Graphics.TOP | Graphics.LEFT);
                return;
            }
            graphics.drawImage(this.normalImage, scrollX + this.posX + inset, scrollY + this.posY + inset, Graphics.TOP | Graphics.LEFT);
        }
        else {
            graphics.drawImage(this.normalImage, scrollX + this.posX + inset, scrollY + this.posY + inset, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    // Rendered skins are cached by name and size.
    private static Image buildSkinImage(final Image[] images, final int width, final int height, final String name) {
        // A skin named panel at 96 by 36 is cached as panel96x36. Image.createImage needs a width
        // and height of at least 1, so the inset must leave at least one pixel each way.
        final String key = name + width + "x" + height;
        Image image;
        if ((image = (Image) TemplateNode.imageCache.get(key)) == null) {
            image = Image.createImage(width, height);
            drawSkin(image.getGraphics(), images, 0, 0, width, height);
            TemplateNode.imageCache.put(key, image);
        }
        return image;
    }
    
    // Nine-slice skin: 0-2 top row, 3-5 middle row, 6-8 bottom row.
    private static final void drawSkin(final Graphics graphics, final Image[] images, final int x, final int y, final int width, final int height) {
        // Edge thickness comes from the left and right middle pieces' widths and the top and
        // bottom middle pieces' heights; a missing piece counts as 0.
        int leftWidth;
        if (images[3] == null) {
            leftWidth = 0;
        }
        else {
            leftWidth = images[3].getWidth();
        }
        int rightWidth;
        if (images[5] == null) {
            rightWidth = 0;
        }
        else {
            rightWidth = images[5].getWidth();
        }
        int topHeight;
        if (images[1] == null) {
            topHeight = 0;
        }
        else {
            topHeight = images[1].getHeight();
        }
        int bottomHeight;
        if (images[7] == null) {
            bottomHeight = 0;
        }
        else {
            bottomHeight = images[7].getHeight();
        }
        // Layers go centre, sides, top and bottom, then corners: the centre is tiled over the
        // whole area, each edge strip over it, and the corners last so they cover the strip
        // overlaps.
        if (images[4] != null) {
            tileImage(graphics, images[4], x, y, width, height);
        }
        if (images[3] != null) {
            tileImage(graphics, images[3], x, y, leftWidth, height);
        }
        if (images[5] != null) {
            tileImage(graphics, images[5], x + width - rightWidth, y, rightWidth, height);
        }
        if (images[1] != null) {
            tileImage(graphics, images[1], x, y, width, topHeight);
        }
        if (images[7] != null) {
            tileImage(graphics, images[7], x, y + height - bottomHeight, width, bottomHeight);
        }
        // The anchors pin each corner to the outer corner of the area.
        if (images[0] != null) {
            graphics.drawImage(images[0], x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (images[2] != null) {
            graphics.drawImage(images[2], x + width, y, Graphics.TOP | Graphics.RIGHT);
        }
        if (images[6] != null) {
            graphics.drawImage(images[6], x, y + height, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (images[8] != null) {
            graphics.drawImage(images[8], x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Tiles the image from the rectangle's top-left corner, clipped to the rectangle within the
     * current clip, then restores the previous clip. A 50-wide strip with 16-wide tiles draws at
     * offsets 0, 16, 32 and 48, the last cut to 2 pixels.
     */
    private static void tileImage(final Graphics graphics, final Image image, final int x, final int y, final int width, final int height) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);
        final int bottom = height + y;
        final int right = width + x;
        int tileY = y;
        while (tileY < bottom) {
            for (int tileX = x; tileX < right; tileX += image.getWidth()) {
                graphics.drawImage(image, tileX, tileY, Graphics.TOP | Graphics.LEFT);
            }
            tileY += image.getHeight();
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final String toString() {
        return "skinned rectangle";
    }
}
