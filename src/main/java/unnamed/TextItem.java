package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The plain text item: its text wrapped in the style's font to the width
 * it gets, in the style's colour, aligned by the style's layout bits.
 */
public class TextItem extends Item {
    protected String text;

    /** The text the last layout wrapped; null makes the next setText lay out again. */
    protected String labelText;

    protected boolean layoutDirty;

    /** The style given at construction. */
    protected AttributeMap defaultAttributes;

    /** Layout bits: align, when set, else textAlignment, else the style's, place the lines. */
    public int align;
    protected int textAlignment;

    /** The style's layout bits; 0x30 gives the vertical alignment of an icon beside the text. */
    protected int anchor;

    /** The gaps between an icon and the text. */
    protected int horizontalGap, verticalGap;

    protected boolean mirrored;

    protected Font font = Font.getDefaultFont();
    protected int fontColor;

    private String[] lines = new String[0];

    public TextItem(String label, String text) {
        this(label, text, null);
    }

    public TextItem(String label, String text, AttributeMap style) {
        this(label, text, 0, style);
    }

    /**
     * mode is the interaction type: 0 for text that takes no focus.
     */
    public TextItem(String label, String text, int mode, AttributeMap style) {
        super(label, 0, mode, style);
        this.text = text;
        this.defaultAttributes = style;
    }

    public String getText() {
        return text;
    }

    /**
     * The same text only repaints; another one is laid out again.
     */
    public void setText(String text) {
        this.text = text;
        if (!layoutDirty && text != null && text.equals(labelText)) {
            repaint();
        } else {
            requestRelayout();
        }
    }

    public boolean isAttached() {
        return parent != null;
    }

    public void setPluggable(int mode) {
        interactionType = mode;
    }

    public void applyAttributes(AttributeMap style) {
        super.applyAttributes(style);
        loadAttributes(style, false);
    }

    public void loadAttributes(AttributeMap style, boolean newStyle) {
        if (newStyle) {
            defaultAttributes = style;
        }
        loadAttributes(style);
    }

    /**
     * The font and its colour, and the layout bits.
     */
    public void loadAttributes(AttributeMap style) {
        Font styleFont = style.getFont();
        font = styleFont != null ? styleFont : Font.getDefaultFont();
        fontColor = style.getColor();
        anchor = style.layout;
        layoutDirty = true;
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        horizontalGap = paddingHorizontal;
        verticalGap = paddingVertical;
        labelText = text;
        layoutDirty = false;
        contentWidth = 0;
        if (text == null || text.length() == 0) {
            lines = new String[0];
        } else {
            lines = StringUtil.wrap(getDisplayText(), font, firstLineWidth, availWidth, Integer.MAX_VALUE, null, 0);
            for (int i = 0; i < lines.length; i++) {
                contentWidth = Math.max(contentWidth, font.stringWidth(lines[i]));
            }
        }
        contentHeight = lines.length * font.getHeight();
    }

    /**
     * The text as shown.
     */
    protected String getDisplayText() {
        return text;
    }

    /**
     * The lines are aligned within the whole width inside the box.
     */
    protected void adjustPosition(int firstLineWidth, int availWidth, int availHeight) {
        super.adjustPosition(firstLineWidth, availWidth, availHeight);
        setPosition(boxWidth - paddingLeft - paddingRight - getBorderLeft() - getBorderRight());
    }

    /**
     * The content takes the given width.
     */
    protected void setPosition(int width) {
        contentWidth = width;
    }

    /**
     * The lines, between leftBorder and rightBorder; a text effect of key 88 draws them when the
     * style has one.
     */
    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        int alignment = (align != 0 ? align : textAlignment != 0 ? textAlignment : anchor) & 3;
        Object effect = currentStyle == null ? null : currentStyle.getValue(88);
        g.setFont(font);
        g.setColor(fontColor);
        for (int i = 0; i < lines.length; i++) {
            int lineX = x;
            int lineWidth = font.stringWidth(lines[i]);
            if (alignment == 3) {
                lineX = leftBorder + (rightBorder - leftBorder - lineWidth) / 2;
            } else if (alignment == 2) {
                lineX = rightBorder - lineWidth;
            }
            int lineY = y + i * font.getHeight();
            if (effect instanceof ShadowText) {
                ((ShadowText) effect).drawShadowedString(lines[i], fontColor, lineX, lineY, Graphics.TOP | Graphics.LEFT, g);
            } else {
                g.drawString(lines[i], lineX, lineY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
