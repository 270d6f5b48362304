package unnamed;

/**
 * Told each time points are awarded.
 */
public interface StatsListener {
    void onPointsChanged(int increment, int total);
}
