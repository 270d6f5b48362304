/*
 * Holds one named, typed value as raw bytes and writes it to a DataOutputStream as the name
 * (writeUTF), the type byte, then the data. Type 1 holds one byte, type 3 a four-byte int encoded
 * by ByteUtil, and type 8 a string's UTF-8 bytes. The four-argument constructor takes any type
 * with its bytes as given.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Attribute {
	protected String name;
	protected byte type;
	private byte [] data;
	
	// for a single byte
	protected Attribute(String name, byte value) {
		this.name=name;
		type=(byte)1;
		data=new byte[1];
		data[0]=value;
	}
	
	// for int
	protected Attribute(String name, int n) {
		this.name=name;
		type=(byte)3;
		data=new byte[4];
		ByteUtil.writeInt(n, data, 0);
	}
	
	// for string
	protected Attribute(String name, String string) {
		this.name=name;
		type=(byte)8;
		
		try {
			// The charset name "UTF8" is tried first, then "UTF-8", then the platform default, so
			// a runtime that knows neither still yields bytes.
			data=string.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			try {
				data=string.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e2) {
				// fall back to the default encoding
				data=string.getBytes();
			}
		}
	}
	
	protected Attribute(String name, byte type, byte [] data) {
		this.name=name;
		this.type=type;
		this.data=data;
	}
	
	protected void write(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeUTF(name);
		dataOutputStream.write(type);
		if(type==(byte)8) {
			// Only type 8 is preceded by its length, as a short; types 1 and 3 write their 1 or 4
			// bytes with no length.
			dataOutputStream.writeShort(data.length);
		}
		dataOutputStream.write(data, 0, data.length);
	}
	
	protected byte getByteValue() {
		// Meant for type 1 values; no type check is made here or in getIntValue.
		return data[0];
	}
	
	protected int getIntValue() {
		return ByteUtil.readInt(data, 0);
	}
	
	protected String getStringValue() throws UnsupportedEncodingException {
		try {
			return new String(data, "UTF8");
		} catch (UnsupportedEncodingException e) {
			try {
				return new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				return new String(data);
			}
		}
	}
}
