/*
 * Draws a nine-part skin stretched to the widget's box. Each place or setBoxSize call builds an
 * RGB image from the nine source images, by tiling the fill and edges and then laying the corners
 * into a pixel array. The result is cached in TemplateNode.imageCache under the given key plus the
 * size. Drawing then blits that image inset by style value 11. A static clip box shared by
 * fillSkinPixels, tileImage and blitImage limits where pixels land.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkinnedRectangle extends Widget
{
 /**
  * The nine source images are in 3x3 row order: 0 to 2 are the top row, 3 to 5 the left side, fill
  * and right side, and 6 to 8 the bottom row.
  */
 private Image[] images;
 private Image skinImage;

 /**
  * These fields form the current clip box in pixel-array coordinates and are shared across all
  * instances, so one skin build must finish before another starts.
  */
 private static int clipWidth = 0;
 private static int clipHeight = 0;
 private static int offsetX = 0;
 private static int offsetY = 0;
 /**
  * This is the prefix of the cache key; the size is appended on each build.
  */
 private String cacheKey;
 
 public SkinnedRectangle (Style style, Image[] images,String key)
 {
  super (style, 3);
	  
  this.images = images;
  this.cacheKey = key;
  flowsChildren = false;
 }
 
 public final void place (int startX, int startY, int endX, int endY)
 {
  super.place (startX, startY, endX, endY);
  int padding = style.getValue (11);
 
  // The skin is rebuilt or fetched from the cache on every placement, shrunk by style value 11 on
  // each side, so a 60x30 box with 5 gives a 50x20 image.
  skinImage = createSkinImage (images, width - 2 * padding, height - 2 * padding,cacheKey);
 }
 
 public final void setBoxSize (int x, int y)
 {
  // The size is set directly, without super.place, and then the skin is rebuilt the same way as in
  // place.
  this.width = x;
  this.height = y;
  int padding = style.getValue (11);
  skinImage = createSkinImage (images, width - 2 * padding, height - 2 * padding,cacheKey);
 }
 
 public final void drawRoundedBox (Graphics g, int sx, int sy, boolean screen_coordinates)
 {
  int padding = style.getValue (11);
  // skinImage is set only by place or setBoxSize, so one of them must run before this draws.
  g.drawImage (skinImage, sx + posX + padding, sy + posY + padding, Graphics.TOP | Graphics.LEFT);
 }
 
//---------------------------------------
// create set of images for skinned rect
//---------------------------------------

private static Image createSkinImage (Image[] images, int width, int height, String key)
{
// check cache
 key+=width + "x" + height;
 // A key of "btn" at 50x20 becomes "btn50x20", so boxes with the same key and size share one
 // image.
 Image image = (Image) TemplateNode.imageCache.get (key);

 if (image == null)
 {
 // allocate pixel array
  int[] rgb = new int [width * height];
 // build skin image
  fillSkinPixels (rgb, images, width, height);
  // With processAlpha true, the sources' alpha is kept, and pixels that no image covers stay 0,
  // which is fully transparent.
  image = Image.createRGBImage (rgb, width, height, true);
  TemplateNode.imageCache.put (key, image);
 }
 
 return image;
}

/////////////////////////////////////////////////////////
//  fill arbitrarily sized array with images
//  clipWidth and clipHeight are length edges of rectangular border
/////////////////////////////////////////////////////////

private final static void fillSkinPixels (int[] rgb, Image[] images, int clipWidth, int clipHeight)
{
// dimensions of the side images
 int latchWidth = (images[3] == null) ? 0 : images[3].getWidth();
 int rightWidth = (images[5] == null) ? 0 : images[5].getWidth();
 int topHeight = (images[1] == null) ? 0 : images[1].getHeight();
 int bottomHeight = (images[7] == null) ? 0 : images[7].getHeight();
  
// fill background
 if (images[4] != null)  tileImage (rgb, images[4], 0, 0, clipWidth, clipHeight, clipWidth);
  
// latch center and right center
 if (images[3] != null)  tileImage (rgb, images[3], 0, 0, latchWidth, clipHeight, clipWidth);
 if (images[5] != null)  tileImage (rgb, images[5], clipWidth - rightWidth, 0, rightWidth, clipHeight, clipWidth);

// clip top and bottom center against the sides
 if (images[1] != null)  tileImage (rgb, images[1], 0, 0, clipWidth, topHeight, clipWidth);
 if (images[7] != null)  tileImage (rgb, images[7], 0, clipHeight - bottomHeight, clipWidth, bottomHeight, clipWidth);

// corners clip from every direction
 SkinnedRectangle.clipWidth = clipWidth;
 SkinnedRectangle.clipHeight = clipHeight;
 SkinnedRectangle.offsetX = 0;
 SkinnedRectangle.offsetY = 0;
  
 if (images[0] != null)  blitImage (rgb, images[0], 0, 0, Graphics.TOP | Graphics.LEFT, clipWidth);
 // A right or bottom anchor shifts the image back by its size, so an 8-wide corner at clipWidth 50
 // starts at column 42.
 if (images[2] != null)  blitImage (rgb, images[2], clipWidth, 0, Graphics.TOP | Graphics.RIGHT, clipWidth);
 if (images[6] != null)  blitImage (rgb, images[6], 0, clipHeight, Graphics.BOTTOM | Graphics.LEFT, clipWidth);
 if (images[8] != null)  blitImage (rgb, images[8], clipWidth, clipHeight, Graphics.BOTTOM | Graphics.RIGHT, clipWidth);
}

/////////////////////////////////////////////
//  tile box with image
/////////////////////////////////////////////

private static void tileImage (int[] rgb, Image image, int originX, int originY, int width, int height, int rgbWidth)
{
 int x, y;
 // The clip is saved, narrowed to the tile box so the last partial tile is cut off, and restored
 // afterwards. For example, a 50-wide box of 16-wide tiles blits at 0, 16, 32 and 48, and only
 // columns 48 and 49 of the last tile are kept.
 int oldOffsetX = SkinnedRectangle.offsetX;
 int oldOffsetY = SkinnedRectangle.offsetY;
 int oldClipWidth = SkinnedRectangle.clipWidth;
 int oldClipHeight = SkinnedRectangle.clipHeight;
  
 SkinnedRectangle.clipWidth = width;
 SkinnedRectangle.clipHeight = height;
 SkinnedRectangle.offsetX = originX;
 SkinnedRectangle.offsetY = originY;
  
 int minX = originX;
 int minY = originY;
 int maxX = width + originX;
 int maxY = height + originY;
  
 for (y=minY; y < maxY; y += image.getHeight())
 {
  for (x=minX; x < maxX; x += image.getWidth())
  {
   blitImage (rgb, image, x, y, Graphics.TOP | Graphics.LEFT, rgbWidth);
  }
 }
 
 SkinnedRectangle.offsetX = oldOffsetX;
 SkinnedRectangle.offsetY = oldOffsetY;
 SkinnedRectangle.clipWidth = oldClipWidth;
 SkinnedRectangle.clipHeight = oldClipHeight;
}

/////////////////////////////////////////////
//  copy image pixels into the array, clipped
//  to the current clip box
/////////////////////////////////////////////

private static void blitImage (int[] rgb, Image image, int x, int y, int anchor, int rgbWidth)
{
 int left = ((anchor & Graphics.RIGHT) > 0) ? x - image.getWidth() : x;
 int top = ((anchor & Graphics.BOTTOM) > 0) ? y - image.getHeight() : y;
 int[] pixels = new int [image.getWidth() * image.getHeight()];
 // All of the source's pixels are copied on each call, so tileImage pays for this copy on every
 // tile.
 image.getRGB (pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

 for (int row=0; row < image.getHeight(); row++)
 {
  for (int col=0; col < image.getWidth(); col++)
  {
   int index;
   // A pixel is written only if it lies within the array's row width and inside the current clip
   // box, from the offset to the offset plus the clip size. A pixel outside that range is skipped
   // rather than wrapped into the next row.
   if (col + left < rgbWidth && col + left < clipWidth + offsetX && row + top < clipHeight + offsetY
     && col + left >= offsetX && row + top >= offsetY
     && (index = col + left + (row + top) * rgbWidth) <= rgb.length)
   {
    rgb [index] = pixels [col + row * image.getWidth()];
   }
  }
 }
}

public final String toString()
{
 return "skinned rectangle 2";
}
}
