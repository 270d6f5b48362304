package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The base of the text effects a style holds under key 88. It has no attributes or state of its
 * own; subclasses read theirs in applyAttributes and store them with writeState.
 */
public class TextEffect {
    public void applyAttributes(AttributeMap attrs, boolean force) {
    }

    public void readState(DataInputStream in) throws IOException {
    }

    public void writeState(DataOutputStream out) throws IOException {
    }
}
