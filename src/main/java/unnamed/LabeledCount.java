package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Simple data model that associates a string label with a numerical value.
 */
public class LabeledCount implements Storable {
    /**
     * Set by the constructor or read; the class has no setters.
     */
    private String label;
    private int count;

    /**
     * Leaves label null and count 0.
     */
    public LabeledCount() {
    }

    public LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return this.label;
    }

    public int getCount() {
        return this.count;
    }

    public void write(DataOutputStream out) throws IOException {
        Serializer.writeObject(label, out);
        out.writeInt(count);
    }

    public void read(DataInputStream in) throws IOException {
        label = (String) Serializer.readObject(in);
        count = in.readInt();
    }
}
