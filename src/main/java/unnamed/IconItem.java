/*
 * Lays out and paints an optional image beside or stacked with the text that TextItem handles.
 * layout measures the icon and lets the superclass lay out the text in whatever width remains. It
 * then records where the icon goes in iconX and iconY, and how far the text moves down in
 * iconYOffset. setPosition corrects iconX once the final width is known, and paint draws the icon
 * and offsets the text by the same amounts. loadAttributes maps style values to the alignment
 * codes that all three methods test, and setImage chooses between a full relayout and a plain
 * repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form item that can show a text, an icon, or both.
 */
public class IconItem extends TextItem {
    protected Image icon;
    protected int alignment;
    /**
     * Set by layout to the image size plus horizontalGap when beside the text, or plus verticalGap
     * when stacked; paint moves the text by these amounts.
     */
    protected int iconHeight;
    protected int iconWidth;
    /**
     * Distance the text is pushed down so it lines up against a taller side-by-side icon; it is 0
     * whenever the text is at least as tall.
     */
    protected int iconYOffset;
    protected boolean showText;
    /**
     * Computed by layout, and setPosition adjusts iconX again.
     */
    protected int iconX;
    protected int iconY;

    public IconItem(String text, Image image, AttributeMap style) {
        this(null, text, image, style);
    }

    public IconItem(String label, String text, Image image, AttributeMap style) {
        super(label, text, 3, style);
        // Default alignment 4 puts the icon at x 0 and paint starts the text after it;
        // loadAttributes may replace this.
        this.alignment = 4;
        this.showText = true;
        if (image != null) {
            this.setImage(image);
        }
    }

    protected String getIconLabel() {
        return "icon";
    }

    protected void layout(final int firstLineWidth, final int availWidth, final int availHeight) {
        // Without an icon the item is plain text, or has zero size when showText is off.
        if (this.icon == null) {
            if (this.showText) {
                super.layout(firstLineWidth, availWidth, availHeight);
                this.iconYOffset = 0;
            }
            else {
                this.contentWidth = 0;
                this.contentHeight = 0;
            }
            return;
        }
        int iw = this.icon.getWidth();
        int ih = this.icon.getHeight();
        this.iconWidth = iw;
        this.iconHeight = ih;
        int iy = 0;
        // Side-by-side case. The gap is folded into iconWidth and subtracted from both widths
        // before the text is laid out.
        if (this.alignment == 4 || this.alignment == 8) {
            iw += this.horizontalGap;
            this.iconWidth = iw;
            final int adjustedWidth = firstLineWidth - iw;
            final int adjustedAvailWidth = availWidth - iw;
            if (this.showText) {
                int textWidth = adjustedAvailWidth;
                // If the icon leaves no room, the text gets all of availWidth back instead of a
                // zero or negative width. For example, availWidth 20 and a 24-wide icon give -4,
                // so the text is laid out in 20.
                if (adjustedAvailWidth <= 0) {
                    textWidth += iw;
                }
                super.layout(adjustedWidth, textWidth, availHeight);
            }
            else {
                this.contentWidth = 0;
                this.contentHeight = ih;
            }
            // The icon is taller, so the text moves down by an amount set by the anchor's vertical
            // bits, and the item takes the icon's height. For example, icon 30 and text 12 centred
            // give an offset of 9.
            if (ih > this.contentHeight) {
                final int va = this.anchor & 0x30;
                if (va == 48 || va == 0) {
                    this.iconYOffset = (ih - this.contentHeight) / 2;
                }
                else if (va == 32) {
                    this.iconYOffset = ih - this.contentHeight;
                }
                else {
                    this.iconYOffset = 0;
                }
                this.contentHeight = ih;
            }
            else {
                // The text is taller, so the icon moves down through iy instead and the text stays
                // at the top.
                if (this.contentHeight > ih) {
                    this.iconYOffset = 0;
                    final int va = this.anchor & 0x30;
                    if (va == 48 || va == 0) {
                        iy = (this.contentHeight - ih) / 2;
                    }
                    else if (va == 32) {
                        iy = this.contentHeight - ih;
                    }
                }
                else {
                    this.iconYOffset = 0;
                }
            }
            // For a mirrored item with alignment 8, contentWidth ends equal to firstLineWidth once
            // iw is added back.
            if (this.mirrored && this.alignment == 8) {
                this.contentWidth = adjustedWidth;
            }
            this.contentWidth += iw;
        }
        else {
            // Stacked case. The vertical gap joins the icon height, the content height grows by
            // it, and the width is at least the icon's width.
            ih += this.verticalGap;
            this.iconHeight = ih;
            if (this.showText) {
                super.layout(firstLineWidth, availWidth, availHeight);
            }
            else {
                this.contentWidth = 0;
                this.contentHeight = 0;
            }
            this.contentHeight += ih;
            if (iw > this.contentWidth) {
                this.contentWidth = iw;
            }
        }
        int ix = 0;
        // With alignment 8 the icon starts at firstLineWidth - iw. Other non-4 values centre it,
        // over availWidth when mirrored and over contentWidth otherwise (contentWidth 100 and iw
        // 20 give 40). Alignment 32 also drops the icon to the bottom.
        if (this.alignment != 4) {
            if (this.alignment == 8) {
                ix = firstLineWidth - iw;
            }
            else {
                if (this.mirrored) {
                    ix = availWidth - iw >> 1;
                }
                else {
                    ix = this.contentWidth - iw >> 1;
                }
                if (this.alignment == 32) {
                    iy += this.contentHeight - ih;
                }
            }
        }
        this.iconX = ix;
        this.iconY = iy;
    }

    /**
     * Once the final width is known, alignments 16 and 32 shift the icon by half the spare width
     * (width 120 and contentWidth 100 give +10). Alignment 8 pins it to the right edge, and then
     * the superclass places the text.
     */
    protected void setPosition(final int width) {
        if (this.alignment == 16 || this.alignment == 32) {
            final int shift = width - this.contentWidth;
            this.iconX += shift / 2;
        }
        else if (this.alignment == 8) {
            this.iconX = width - this.iconWidth;
        }
        super.setPosition(width);
    }

    /**
     * Moves the text origin and borders clear of the icon. With 4 the text starts after it, with 8
     * the right border moves in, and with 16 the text starts below it. iconYOffset is used only in
     * the two side-by-side cases.
     */
    public void paint(int x, int y, int leftBorder, int rightBorder, final Graphics g) {
        if (this.icon != null) {
            // iconX and iconY give the image's top-left corner relative to x and y.
            g.drawImage(this.icon, x + this.iconX, y + this.iconY, Graphics.TOP | Graphics.LEFT);
            if (this.alignment == 4) {
                x += this.iconWidth;
                leftBorder += this.iconWidth;
                y += this.iconYOffset;
            }
            else if (this.alignment == 8) {
                rightBorder -= this.iconWidth;
                y += this.iconYOffset;
            }
            else if (this.alignment == 16) {
                y += this.iconHeight;
            }
        }
        if (this.showText) {
            super.paint(x, y, leftBorder, rightBorder, g);
        }
    }

    /**
     * Style entry 7 selects the alignment, and values outside the switch leave it unchanged. Entry
     * 111 sets showText, and both are applied before the superclass reads the rest.
     */
    public void loadAttributes(final AttributeMap style) {
        final Integer alignment = style.getInteger(7);
        if (alignment != null) {
            switch (alignment) {
                case 0: {
                    this.alignment = 4;
                    break;
                }
                case 4: {
                    this.alignment = 3;
                    break;
                }
                case 1: {
                    this.alignment = 8;
                    break;
                }
                case 2: {
                    this.alignment = 16;
                    break;
                }
                case 3: {
                    this.alignment = 32;
                    break;
                }
            }
        }
        final Boolean showText = style.getBoolean(111);
        if (showText != null) {
            this.showText = showText;
        }
        super.loadAttributes(style);
    }

    public void loadAttributes(final AttributeMap style, final boolean newStyle) {
        super.loadAttributes(style, newStyle);
    }

    public void setImage(final Image icon) {
        this.setImage(icon, null);
    }

    /**
     * Returns early when neither the image nor the style changes. A relayout is requested only
     * when the item is attached, the icon is non-null, and either a style is given or the size
     * differs from the last layout; otherwise a visible item is only repainted.
     */
    public void setImage(final Image icon, final AttributeMap style) {
        if (icon == this.icon && (style == null || style == this.defaultAttributes)) {
            return;
        }
        if (style != null) {
            this.loadAttributes(style);
        }
        this.icon = icon;
        if (this.isAttached() && icon != null && (style != null || this.iconWidth != icon.getWidth() || this.iconHeight != icon.getHeight())) {
            this.requestRelayout();
        }
        else if (this.visible) {
            this.repaint();
        }
    }

    public void setAlignment(final int alignment) {
        this.alignment = alignment;
        this.invalidate(false);
    }

    /**
     * Hiding the text also drops labelText and marks the layout dirty, so the next layout
     * recomputes the size.
     */
    public void setShowText(final boolean showText) {
        this.showText = showText;
        if (!showText) {
            this.labelText = null;
        }
        this.layoutDirty = true;
        this.invalidate(false);
    }
}
