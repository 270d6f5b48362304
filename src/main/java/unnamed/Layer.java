package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Layer
    implements Persistable
{
    /**
     * Integer value of the layer.
     */
    public int value = 0;

    /**
     * Renders the layer if it has been modified (as determined by the
     * {@link #isDirty isDirty} method).
     *
     * @param canvas The canvas to render the layer to.
     * @param parent The parent menu of the layer.
     * @param now The current time.
     * @param queue The event stream used to render the layers.
     */
    public void render(AppCanvas canvas, ParentMenu parent,
                            long now, Event queue)
    {
        if (isDirty())
            renderChildren(queue, canvas, parent, 0, 0, 0, 0);
    }

    /**
     * Marks the region of the layer for repainting.
     *
     * @param queue The event stream used to render the layers.
     * @param canvas The canvas to render the layer to.
     * @param parent The parent menu of the layer.
     */
    protected void renderChildren(Event queue, AppCanvas canvas,
                                       ParentMenu parent,
                                       int left, int right, int top, int bottom)
    {
        // If the parent is valid then expand the dirty region of the parent.
        // Otherwise use the whole canvas.
        if (parent != null) {
            parent.invalidate(queue, left, top,
                                parent.width - left + right,
                                parent.height - top + bottom);
        } else {
            queue.addRegion(0, 0, canvas.getWidth(), canvas.getViewHeight());
        }
    }

    /**
     * This method flags that the layer needs to be regenerated. This method
     * should be overriden to return true for any special layers.
     *
     * @return True, if and only if, the layer has been modified and needs to
     *         be regenerated.
     */
    public boolean isDirty()
    {
        return false;
    }

    /**
     * Paints the layer to the canvas.
     *
     * @param left The bounding rectangle left edge.
     * @param right The bounding rectangle right edge.
     * @param top The bounding rectangle top edge.
     * @param bottom The bounding rectangle bottom edge.
     * @param canvas The canvas to render the layer to
     */
    public abstract void paint(int left, int right, int top, int bottom,
                                     Graphics canvas);

    /**
     * Called when a user enters a layer. This method should be overriden to
     * take any special actions.
     */
    public void onEnter()
    {

    }

    /**
     * Called when a user exits a layer. This method should be overriden to
     * take any special actions.
     */
    public void onExit()
    {

    }

    /**
     * Resets the layer. This method should be overriden to reset any special
     * layers.
     */
    public void reset()
    {

    }

    /**************************************************************************
     * PERSISTABLE
     **************************************************************************/

    /**
     * Loads the layer from a persisted stream.
     *
     * @param stream The data input stream.
     * @throws IOException Thrown if data cannot be read from the stream.
     */
    public void load(DataInputStream stream)
        throws IOException
    {
        this.value = stream.readInt();
    }

    /**
     * Saves the layer to a persisted stream.
     *
     * @param stream The data output stream.
     * @throws IOException Thrown if data cannot be written to the stream.
     */
    public void save(DataOutputStream stream)
        throws IOException
    {
        stream.writeInt(value);
    }

}
