package unnamed;

/**
 * The view of key 39 in the fadeout style: FadeOut, stopping at the alpha of key 235.
 */
public class FadeEffect extends FadeOut {
}
