/*
 * Shows one content widget through a vertical viewport, scrolling it in 20-pixel steps and drawing
 * a scroll bar beside it when the content is taller than the pane. resize and place decide whether
 * the bar is needed and narrow the content to make room; paint shifts the content up by
 * scrollOffset and clips it to the pane. handleEvent reads TemplateNode.lastCode, asks the focused
 * widget for a neighbour, and either moves focus once that neighbour overlaps the viewport or
 * scrolls, returning false when nothing changed so an enclosing widget can act on the key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPane extends Widget {
    /**
     * Pixels the content is shifted up, kept between 0 and contentHeight - height by scrollDown
     * and scrollUp.
     */
    public int scrollOffset = 0;
    /**
     * Currently selected widget; changeFocus dereferences it, so it must be non-null before focus
     * moves.
     */
    public Widget focused;
    public int contentHeight;
    // 20 draws a plain colored bar, 10 draws the bar from images
    private byte barMode;
    private Image background;
    private Image topImage;
    private Image bottomImage;
    private Image thumbImage;
    private int barWidth;
    private boolean barOnLeft = false;

    public ScrollPane(Style style, Widget content) {
        super(style);
        style.setValue(10, 1);
        this.addChild(content);
        this.focused = content.findInDirection(null, 0, false);

        if (this.focused != null)
            this.focused.setSelected(true);

        // The plain bar stays in use until setBarImages supplies images.
        this.barWidth = style.getValue(16);
        this.barMode = 20;
    }

    public final void setBarImages(Image track, Image top, Image bottom, Image thumb) {
        // Images are used only when both track and thumb are given. The track is tiled down a
        // screen-tall image cached by bar width and screen height, so panes of the same bar width
        // share it; for example, a 7-pixel track on a 20-pixel screen is drawn at 0, 7 and 14.
        if (track != null && thumb != null) {
            this.barWidth = track.getWidth();
            String key = (new StringBuffer()).append("sroll").append(this.barWidth).append("x").append(TemplateNode.screenHeight).toString();
            this.background = (Image) TemplateNode.imageCache.get(key);

            if (this.background == null) {
                this.background = Image.createImage(this.barWidth, TemplateNode.screenHeight);
                Graphics gfx = this.background.getGraphics();
                int tileHeight = track.getHeight();
                for (int tileY = 0; tileY < TemplateNode.screenHeight; tileY += tileHeight)
                    gfx.drawImage(track, 0, tileY, Graphics.TOP | Graphics.LEFT);

                TemplateNode.imageCache.put(key, this.background);
            }

            this.topImage = top;
            this.thumbImage = thumb;
            this.bottomImage = bottom;
            this.barMode = 10;
        }
    }

    /**
     * The content is laid out at full width first; if it overflows, it is laid out again narrower
     * by barWidth, which may reflow it taller. Example: maxWidth 176, barWidth 6, content 300 tall
     * against maxHeight 200 gives content laid out at 170, pane height 200 and width content plus
     * 6.
     */
    public final void resize(int maxWidth, int maxHeight) {
        Widget child;
        (child = this.getChild(0)).resize(maxWidth, 0);
        this.contentHeight = child.height;

        if (this.contentHeight > maxHeight) {
            child.resize(maxWidth - this.barWidth, 0);
            this.contentHeight = child.height;
            this.width = child.width + this.barWidth;
            this.height = maxHeight;
        } else {
            this.width = child.width;
            this.height = this.contentHeight;
        }

    }

    public final void place(int x, int y, int width, int height) {
        super.place(x, y, width, height);
        int offsetX = 0;
        int barSpace = 0;
        // Space is reserved for the bar only when scrolling is needed, matching resize; the
        // content shifts right when the bar is on the left.
        if (this.contentHeight > this.height) {
            barSpace = this.barWidth;
            if (this.barOnLeft)
                offsetX = this.barWidth;
        }

        this.getChild(0).place(this.posX + offsetX, this.posY, this.width - barSpace, this.height);
    }

    public final void paint(Graphics gfx, int x, int y) {
        boolean animationsOnly = TemplateNode.navigator.current.animationsOnly;
        if (TemplateNode.navigator.current.forceRender)
            animationsOnly = false;

        // The bar is drawn only on a full repaint: animationsOnly clear or forceRender set.
        if (animationsOnly) {
            int clipX = gfx.getClipX();
            int clipY = gfx.getClipY();
            int clipWidth = gfx.getClipWidth();
            int clipHeight = gfx.getClipHeight();
            // The clip hides scrolled content outside the pane, and the caller's clip is restored
            // afterwards.
            gfx.setClip(x + this.posX, y + this.posY, this.width, this.height);
            this.getChild(0).paint(gfx, x, y - this.scrollOffset);
            gfx.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            int clipX = gfx.getClipX();
            int clipY = gfx.getClipY();
            int clipWidth = gfx.getClipWidth();
            int clipHeight = gfx.getClipHeight();
            gfx.setClip(x + this.posX, y + this.posY, this.width, this.height);
            this.getChild(0).paint(gfx, x, y - this.scrollOffset);
            gfx.setClip(clipX, clipY, clipWidth, clipHeight);
            this.paintBar(gfx, x, y);
        }
    }

    private void paintBar(Graphics gfx, int x, int y) {
        // No bar is drawn when everything fits, which also keeps the divisor contentHeight -
        // visibleHeight positive below.
        if (this.height >= this.contentHeight)
            return;

        int visibleHeight = this.height;
        int margin = style.getValue(11);
        int trackHeight = this.height - margin * 2;
        int trackTop = this.posY + y + margin;
        int topHeight = 0;
        int travel;
        int thumbHeight;

        // The plain thumb is proportional to the visible share; the image thumb keeps its image
        // height and travels between the top and bottom caps.
        if (this.barMode == 20) {
            travel = trackHeight;
            thumbHeight = trackHeight * visibleHeight / this.contentHeight;
        } else {
            travel = trackHeight;
            if (this.topImage != null) {
                topHeight = this.topImage.getHeight();
                travel -= topHeight;
            }
            if (this.bottomImage != null)
                travel -= this.bottomImage.getHeight();
            thumbHeight = this.thumbImage.getHeight();
        }

        // Example with the plain bar: height 100, margin 2 and content 300 give trackHeight 96 and
        // thumbHeight 96*100/300 = 32; at scrollOffset 100 of 200, the thumb starts 32 below
        // trackTop.
        int thumbTop = trackTop + topHeight + (travel - thumbHeight) * this.scrollOffset / (this.contentHeight - visibleHeight);

        int barX = x + this.posX;
        if (!this.barOnLeft)
            barX += this.width - this.barWidth;

        if (this.barMode == 20) {
            gfx.setColor(style.getValue(0));
            gfx.fillRect(barX + 1, trackTop, this.barWidth, trackHeight);

            gfx.setColor(style.getValue(1));
            gfx.fillRect(barX + 1, thumbTop, this.barWidth - 1, thumbHeight);
        } else if (this.barMode == 10) {
            int clipX = gfx.getClipX();
            int clipY = gfx.getClipY();
            int clipWidth = gfx.getClipWidth();
            int clipHeight = gfx.getClipHeight();
            gfx.setClip(barX, trackTop, this.barWidth, trackHeight);
            // The background spans the screen height from y 0, so the clip leaves only the track
            // area visible.
            gfx.drawImage(this.background, barX, 0, Graphics.TOP | Graphics.LEFT);
            if (this.topImage != null)
                gfx.drawImage(this.topImage, barX, trackTop, Graphics.TOP | Graphics.LEFT);
            if (this.bottomImage != null)
                gfx.drawImage(this.bottomImage, barX, trackTop + trackHeight - this.bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            gfx.drawImage(this.thumbImage, barX, thumbTop, Graphics.TOP | Graphics.LEFT);

            gfx.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    // Checks whether the widget is visible in the viewport [top, bottom] at the given scroll offset
    private static boolean overlaps(Widget widget, int offset, int top, int bottom, int direction) {
        // A widget passes when it lies fully inside, spans the whole viewport, or has its bottom
        // edge inside for direction 0 or its top edge inside for direction 1. Example: viewport 0
        // to 100, widget at 150 with height 30: at offset 0 it covers 150 to 180 and fails; at
        // offset 80 it covers 70 to 100 and passes.
        if (top <= widget.posY - offset && bottom >= widget.posY + widget.height - offset)
            return true;
        else if (top > widget.posY - offset && bottom < widget.posY + widget.height - offset)
            return true;
        else if (direction == 0) {
            if (top <= widget.posY + widget.height - offset && bottom >= widget.posY + widget.height - offset)
                return true;
        } else if (direction == 1 && top <= widget.posY - offset && bottom >= widget.posY - offset)
            return true;

        return false;
    }

    private void scrollDown() {
        // The outer max holds the offset at 0 when the content is shorter than the pane, where the
        // upper bound is negative.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset + 20, this.contentHeight - this.height));
    }

    private void scrollUp() {
        this.scrollOffset -= 20;
        if (this.scrollOffset < 0)
            this.scrollOffset = 0;

    }

    public final void focusChild(Widget widget) {
        changeFocus(widget);
    }

    private void changeFocus(Widget widget) {
        // The old focus stops the animation of its first child and the new focus starts its own,
        // so only the focused item plays.
        if (this.focused.getChildCount() > 0) {
            Widget oldFirst;
            if ((oldFirst = this.focused.getChild(0)) instanceof AnimatedWidget) {
                ((AnimatedWidget) oldFirst).requestStop();
            }
        }

        this.focused.setSelected(false);
        widget.setSelected(true);
        // A widget with a sibling copies the text of its second child, which must be a TextLabel,
        // into that sibling as a centered caption.
        if (widget.sibling != null) {
            TextLabel textLabel = (TextLabel) widget.getChild(1);
            ((TextLabel) widget.sibling).setCenteredText(textLabel.text);
        }

        this.focused = widget;
        if (this.focused.getChildCount() > 0) {
            Widget newFirst;
            if ((newFirst = this.focused.getChild(0)) instanceof AnimatedWidget) {
                ((AnimatedWidget) newFirst).setPlaying(true);
            }
        }

    }

    /**
     * Direction 0 tests the bottom edge and scrolls down, direction 1 the top edge and scrolls up;
     * at most two steps are tried, and if the widget is still out of view, focus stays while the
     * scroll has moved.
     */
    public final void moveFocus(Widget widget, int direction) {
        switch (direction) {
            case 0:
                if (overlaps(widget, this.scrollOffset, this.posY, this.posY + this.height, 0))
                    changeFocus(widget);
                else {
                    this.scrollDown();
                    if (overlaps(widget, this.scrollOffset, this.posY, this.posY + this.height, 0))
                        changeFocus(widget);
                    else {
                        this.scrollDown();
                        if (overlaps(widget, this.scrollOffset, this.posY, this.posY + this.height, 0))
                            changeFocus(widget);
                    }
                }
                break;
            case 1:
                if (overlaps(widget, this.scrollOffset, this.posY, this.posY + this.height, 1))
                    changeFocus(widget);
                else {
                    this.scrollUp();
                    if (overlaps(widget, this.scrollOffset, this.posY, this.posY + this.height, 1))
                        changeFocus(widget);
                    else {
                        this.scrollUp();
                        if (overlaps(widget, this.scrollOffset, this.posY, this.posY + this.height, 1))
                            changeFocus(widget);
                    }
                }
        }

    }

    public final void scrollIntoView(Widget widget, int direction) {
        int steps = 0;
        switch (direction) {
            case 0:
                // Only direction 0 scrolls; the step cap ends the loop when the widget cannot come
                // into view, since scrollDown stops at the end of the content.
                while (!overlaps(widget, this.scrollOffset, this.posY, this.posY + this.height, 0)) {
                    this.scrollDown();
                    ++steps;
                    if (steps > 100)
                        return;
                }

                return;
            default:
        }
    }

    public final boolean handleEvent(int code) {
        if (super.handleEvent(code))
            return true;
        else {
            Widget next;
            // Codes 5 and 3 ask navigate for directions 0 and 3 and use the downward test and
            // scrollDown; codes 4 and 2 ask for 1 and 2 with the upward test and scrollUp; other
            // codes are left unhandled.
            if (TemplateNode.lastCode != 5 && TemplateNode.lastCode != 3) {
                if (TemplateNode.lastCode != 4 && TemplateNode.lastCode != 2)
                    return false;
                else {
                    int direction = TemplateNode.lastCode == 4 ? 1 : 2;
                    // With no neighbour, the pane scrolls up and returns false only when it was
                    // already at the top, so an enclosing widget such as TabPane can take code 4.
                    if ((next = this.focused == null ? null : this.focused.navigate(direction)) == null) {
                        int previousOffset = this.scrollOffset;
                        this.scrollUp();

                        if (previousOffset == this.scrollOffset)
                            return false;

                        return true;
                    } else if (overlaps(next, this.scrollOffset, this.posY, this.posY + this.height, 1)) {
                        this.changeFocus(next);
                        return true;
                    } else {
                        int previousOffset = this.scrollOffset;
                        this.scrollUp();
                        if (overlaps(next, this.scrollOffset, this.posY, this.posY + this.height, 1)) {
                            this.changeFocus(next);
                            return true;
                        }

                        if (previousOffset != this.scrollOffset)
                            return true;

                        return false;
                    }
                }
            } else {
                int direction = TemplateNode.lastCode == 5 ? 0 : 3;
                // In this branch false is returned whenever focus does not change, even after a
                // scroll step.
                if ((next = this.focused == null ? null : this.focused.navigate(direction)) == null)
                    this.scrollDown();
                else {
                    if (overlaps(next, this.scrollOffset, this.posY, this.posY + this.height, 0)) {
                        this.changeFocus(next);
                        return true;
                    }

                    this.scrollDown();
                    if (overlaps(next, this.scrollOffset, this.posY, this.posY + this.height, 0)) {
                        this.changeFocus(next);
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Walks up to the nearest ScrollPane, reapplies its bounds, and marks the current screen dirty
     * for a full repaint, so the next paint also draws the bar.
     */
    public static void activateScrollPane(Widget start) {
        for (Widget node = start; node != null; node = node.parent) {
            if (node instanceof ScrollPane) {
                node.setBounds(node.posX, node.posY, node.width, node.height);
                TemplateNode.navigator.current.dirty = true;
                TemplateNode.navigator.current.animationsOnly = false;
                break;
            }
        }

    }

    public final String toString() {
        return "scrollpane";
    }
}
