package unnamed;

/**
 * The view of key 39 in the gauge styles; the style sheet only creates it.
 */
public class GaugeView {
}
