/*
 * Digests every byte written through it and forwards the bytes to the target until stopPassThrough
 * is called, after which it still digests them. result is -1 while the stream is open; close
 * finishes the digest and stores its length there, after which every write throws
 * IllegalStateException and getBytes returns the finished digest.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class DigestOutputStream
extends OutputStream
{
	private final OutputStream target;
	private final Sha1Digest digest;
	private boolean passThrough;

	private int result;
	private byte[] bytes;

	private DigestOutputStream()
	{
		this.digest = new Sha1Digest();
		this.passThrough = true;
		this.result = -1;
		this.target = null;
	}

	public DigestOutputStream(OutputStream target)
	{
		this.digest = new Sha1Digest();
		this.passThrough = true;
		this.result = -1;
		this.target = target;
	}

	public void write(int b)
	throws IOException
	{
		if (this.result != -1)
		{
			throw new IllegalStateException();
		}

		this.digest.updateByte((byte)(b & 0xFF));

		if (this.passThrough)
		{
			this.target.write(b);
		}
	}

	public void write(byte[] b)
	throws IOException
	{
		if (this.result != -1)
		{
			throw new IllegalStateException();
		}

		this.digest.updateBytes(b, 0, b.length);

		if (this.passThrough)
		{
			this.target.write(b);
		}
	}

	public void write(byte[] b, int off, int len)
	throws IOException
	{
		if (this.result != -1)
		{
			throw new IllegalStateException();
		}

		this.digest.updateBytes(b, off, len);

		if (this.passThrough)
		{
			this.target.write(b, off, len);
		}
	}

	public void stopPassThrough()
	{
		this.passThrough = false;
	}

	public void close()
	throws IOException
	{
		super.close();
		// The block size serves as a buffer that holds any digest; only the first result bytes are
		// kept.
		byte[] out = new byte[this.digest.getBlockSize()];
		this.result = this.digest.doFinal(out, 0);
		this.bytes = new byte[this.result];
		System.arraycopy(out, 0, this.bytes, 0, this.result);
	}

	public byte[] getBytes()
	{
		if (this.result == -1)
		{
			// Asked before close, there is no digest yet.
			throw new IllegalStateException();
		}

		return this.bytes;
	}
}
