/*
 * IOException subtype used to signal a failure reported by a server.
 */
package unnamed;

import java.io.IOException;

public class ServerException
extends IOException
{
	public ServerException()
	{
		super();
	}

	public ServerException(String s)
	{
		super(s);
	}
}
