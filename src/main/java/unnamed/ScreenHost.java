package unnamed;

/**
 * The canvas the toolkit draws on, as Styles.activeTheme: MainCanvas.
 */
public interface ScreenHost {
    Screen getCurrent();

    void setCurrent(Screen screen);

    int getWidth();

    int getHeight();

    void repaint(int x, int y, int width, int height);

    void serviceRepaints();
}
