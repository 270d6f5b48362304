package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Reads and writes lists of typed attributes.
 *
 */
public class AttributeList {
	private Vector attributes;

	protected AttributeList() {
		attributes = new Vector();
	}

	/**
	 * Add an attribute to this list
	 *
	 */
	protected void addAttribute(Attribute entry) {
		attributes.addElement(entry);
	}

	/**
	 * Loops because read may return fewer bytes than asked. A result below b.length means the
	 * stream ended early.
	 */
	private int readFully(InputStream in, byte[] b) throws IOException {
		int length = b.length;
		int off = 0;
		while (off < length) {
			int count = in.read(b, off, length - off);
			if (count <= 0) {
				break;
			}
			off += count;
		}
		return off;
	}

	protected void readAttributes(InputStream in) throws IOException {
		ByteArrayInputStream attributeBytes = null;
		int eofMarker = -1;
		try {
			// The response header is a two-byte length, that many bytes
			// of attributes, then a "\n" marker.
			byte[] header = new byte[2];
			int n = readFully(in, header);
			if (n == 2) {
				int length = ByteUtil.readShort(header, 0);
				// A length of zero or less is rejected the same way as a short read.
				if (length > 0) {
					byte[] buffer = new byte[length];
					n = readFully(in, buffer);
					if (n == length) {
						attributeBytes = new ByteArrayInputStream(buffer);
						eofMarker = in.read();
					}
				}
			}
		} catch (IOException ex) {
		} finally {
			// Read failures, short reads and a marker other than 10 ('\n') all become this one
			// IOException. Throwing in finally replaces anything caught above.
			if (attributeBytes == null || eofMarker != 10) {
				throw new IOException("Invalid response header");
			}
		}

		DataInputStream attributeStream = new DataInputStream(attributeBytes);
		try {
			// Entries repeat until the buffer is exhausted. The EOFException from readUTF marks
			// the normal end.
			while (true) {
				byte[] buf;
				String name = attributeStream.readUTF();
				byte type = attributeStream.readByte();
		// Payload size by type tag: 1 is one byte, 3 is four, 4 is eight, 8 is a short length
		// followed by that many bytes. Any other tag aborts the whole parse.
		switch (type) {
		case 1:
			buf = new byte[1];
			attributeStream.read(buf, 0, 1);
			addAttribute(new Attribute(name, type, buf));
			break;
		case 3:
			buf = new byte[4];
			attributeStream.read(buf, 0, 4);
			addAttribute(new Attribute(name, type, buf));
			break;
		case 4:
			buf = new byte[8];
			attributeStream.read(buf, 0, 8);
			addAttribute(new Attribute(name, type, buf));
			break;
		case 8:
			short len = attributeStream.readShort();
			buf = new byte[len];
			attributeStream.read(buf, 0, len);
			addAttribute(new Attribute(name, type, buf));
			break;
		default:
			throw new IOException("Unknown attribute type");
		} // switch
	  } // while (true)
	} catch (EOFException eof) {
  }
}

/**
 * Write all attributes on this list into the given stream.
 *
 */
protected void writeAttributes(OutputStream out) throws IOException {
  DataOutputStream dout = new DataOutputStream(out);
  int count = attributes.size();
  for (int i = 0; i < count; i++) {
    ((Attribute)attributes.elementAt(i)).write(dout);
  }
}

/**
 * Find the attribute matching the given name and type
 */
protected Attribute findAttribute(String name, byte type) throws MissingFieldException {
  int count = attributes.size();
  for (int i = 0; i < count; i++) {
    Attribute entry = (Attribute)attributes.elementAt(i);
    // Name and type must both match. The same name under another type is skipped.
    if (name.compareTo(entry.name) == 0 && type == entry.type) {
      return entry;
    }
  }
  // Absence is signalled by exception, never by null.
  throw new MissingFieldException();
}

/**
 * Return the named attribute as a byte
 *
 */
protected byte getByte(String name) throws MissingFieldException {
  return findAttribute(name, (byte)1).getByteValue();
}

/**
 * Return the named attribute as an int
 *
 */
protected int getInt(String name) throws MissingFieldException {
  return findAttribute(name, (byte)3).getIntValue();
}

/**
 * Return the named attribute as a string
 *
 */
protected String getString(String name) throws MissingFieldException {
  Attribute entry = findAttribute(name, (byte)8);
  try {
    return entry.getStringValue();
  } catch (UnsupportedEncodingException ex) {
    // An encoding failure is reported as a missing field.
    throw new MissingFieldException();
  }
}
}
