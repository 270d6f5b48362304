package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Lists the phone's file system through FileConnection. Paths are given without "file:///";
 * folder names end in "/".
 */
public final class FileLister {

    private FileLister() {
    }

    /** The names in a folder, or null when the folder does not exist. */
    public static Enumeration list(String path) throws IOException {
        FileConnection folder = (FileConnection) Connector.open("file:///" + path, Connector.READ);
        try {
            return folder.exists() ? folder.list() : null;
        } finally {
            folder.close();
        }
    }

    /** The roots of the file system, such as "c/". */
    public static Enumeration listRoots() {
        return FileSystemRegistry.listRoots();
    }
}
