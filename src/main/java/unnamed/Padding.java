package unnamed;

/**
 * The text effect of key 88 that draws a drop shadow in the colour of key 89.
 */
public class Padding extends ShadowText {
}
