package unnamed;

/**
 * The source of a position award: the sums it adds to the month's report.
 */
public interface Coordinates {
    int getCuDelta();

    int getAbcDelta();
}
