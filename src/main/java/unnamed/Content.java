package unnamed;

/**
 * What a message carries.
 */
public abstract class Content {

    public abstract String getText();
}
