package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item that measures and paints itself, as MIDP's CustomItem: the subclass gives its size in
 * measureWidth and measureHeight and paints in its own coordinates. It is activated while shown.
 */
public abstract class Widget extends Item {
    public Widget(String label, AttributeMap style) {
        super(label, 0, 0, style);
    }

    protected abstract int measureWidth(int availableWidth);

    protected abstract int measureHeight(int availableHeight);

    /**
     * Paints the content with the origin at its top left corner.
     */
    public abstract void paint(Graphics g, int width, int height);

    /**
     * The widget is shown; size holds its width and height. True when it starts something.
     */
    protected boolean activate(int x, int y, int maxWidth, int[] size) {
        return false;
    }

    protected void deactivate() {
    }

    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        contentWidth = measureWidth(availWidth);
        contentHeight = measureHeight(availHeight);
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        g.translate(x, y);
        paint(g, contentWidth, contentHeight);
        g.translate(-x, -y);
    }

    protected void showNotify() {
        super.showNotify();
        activate(relX, relY, width, new int[] {contentWidth, contentHeight});
    }

    protected void hideNotify() {
        super.hideNotify();
        deactivate();
    }

    public void requestRepaint() {
        repaint();
    }

    public Controller getParentForm() {
        return getController();
    }
}
