package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * read must consume fields in the exact order write emits them.
 */
public interface Storable
{
    /** Writes this object's state to the stream. */
    void write(DataOutputStream dos) throws IOException;

    /** Reads this object's state from the stream. */
    void read(DataInputStream dis) throws IOException;
}
