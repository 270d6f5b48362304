/*
 * Colour lookup and switching of the shown canvas or screen.
 */
package unnamed;

public interface Navigator {
    public int getColor(int colorSpecifier);
    public void setCurrent(MainCanvas c);
    public void setCurrent(Screen s);
}
