/*
 * Sends one ScheduledTask to the server as a multipart/form-data POST and hands the reply back to
 * that task. start runs run on a new thread: send writes the hdr part, then msg and optional att
 * parts for tasks that are not server requests, then a sum part. readResponse parses the reply
 * attributes, finds the waiting task by reqid in SessionData and calls its callbacks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RequestRunner
implements Runnable
{
	private ScheduledTask request;
	private HttpConnection connection;
	private boolean cancelled;

	private static byte[] crlf = "\r\n".getBytes();
	private static byte[] boundaryStart;
	private static byte[] boundaryEnd;

	/**
	 * Builds the opening and closing delimiters; the boundary text must match the one declared in
	 * Content-Type in send.
	 */
	static
	{
		StringBuffer b = new StringBuffer("--");
		b.append("BoUnDaRy").append("\r\n");
		boundaryStart = b.toString().getBytes();
		b = new StringBuffer("--");
		b.append("BoUnDaRy").append("--").append("\r\n");
		boundaryEnd = b.toString().getBytes();
	}

	private static final byte[] contentDisposition = "Content-Disposition: form-data; name=".getBytes();
	private static final byte[] binaryHeader = "\r\nContent-Transfer-Encoding: binary\r\n\r\n".getBytes();

	protected RequestRunner(ScheduledTask request)
	{
		this.request = request;
	}

	protected void send()
	throws IOException
	{
		String url = this.request.getUrl();

		// The URL is the task's own, else the session's server URL, else the fixed default.
		if (url == null)
		{
			url = SessionData.getServerUrl();

			if (url == null)
			{
				url = "http://www.service.example/service/data.php";
			}
		}

		try
		{
			this.connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
		}
		catch (IOException e)
		{
			// Any open failure is rethrown as a plain IOException, so its message is dropped.
			throw new IOException();
		}

		this.connection.setRequestMethod(HttpConnection.POST);
		this.connection.setRequestProperty("Cache-Control", "no-cache");
		this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=BoUnDaRy");
		OutputStream strm = this.connection.openOutputStream();

		// Part bodies are written through hashstream while boundaries, part headers and CRLFs go
		// straight to strm, so only the bodies feed the sum.
		DigestOutputStream hashstream = new DigestOutputStream(strm);
		strm.write(boundaryStart);
		strm.write(contentDisposition);
		strm.write("\"hdr\"".getBytes());
		strm.write(binaryHeader);
		AttributeList hdr = new AttributeList();
		hdr.addAttribute(new Attribute("plxid", SessionData.getId()));
		hdr.addAttribute(new Attribute("reqid", this.request.getRequestId()));
		int ts = (int)(new Date().getTime() / 1000);
		hdr.addAttribute(new Attribute("ts", ts));
		hdr.addAttribute(new Attribute("svc", this.request.service));

		// dstid is sent only when nonzero, sid only when the task has a session, and as only when
		// the session has a state.
		if (this.request.destinationId != 0)
		{
			hdr.addAttribute(new Attribute("dstid", this.request.destinationId));
		}

		if (this.request.hasSession())
		{
			hdr.addAttribute(new Attribute("sid", this.request.sessionId));
		}

		hdr.addAttribute(new Attribute("lg", SessionData.getLanguage()));

		if (SessionData.hasState())
		{
			hdr.addAttribute(new Attribute("as", SessionData.getState()));
		}

		hdr.writeAttributes(hashstream);
		strm.write(crlf);

		// Server requests carry only hdr and sum; other tasks add msg and, if they have one, att.
		if (!this.request.isServerRequest())
		{
			strm.write(boundaryStart);
			strm.write(contentDisposition);
			strm.write("\"msg\"".getBytes());
			strm.write(binaryHeader);
			this.request.writeMessage(hashstream);
			strm.write(crlf);

			if (this.request.hasAttachment())
			{
				strm.write(boundaryStart);
				strm.write(contentDisposition);
				strm.write("\"att\"".getBytes());
				strm.write(binaryHeader);
				this.request.writeAttachment(hashstream);
				strm.write(crlf);
			}
		}

		// The session key is written to hashstream only after stopPassThrough, and the sum is read
		// only after close.
		hashstream.stopPassThrough();
		hashstream.write(SessionData.getKey());
		hashstream.close();
		strm.write(boundaryStart);
		strm.write(contentDisposition);
		strm.write("\"sum\"\r\n\r\n".getBytes());
		strm.write(hashstream.getBytes());
		strm.write(crlf);
		strm.write(boundaryEnd);
		strm.close();
	}

	protected void readResponse()
	throws IOException
	{
		InputStream strm = this.connection.openInputStream();
		AttributeList response = new AttributeList();
		response.readAttributes(strm);

		// rc stays 0 when absent, so a reply without rc counts as success; rp is read and
		// discarded.
		int rc = 0;

		try
		{
			rc = response.getInt("rc");
			response.getString("rp");
		}
		catch (MissingFieldException e)
		{
		}

		boolean hasChanged = false;
		byte newState = 0;
		boolean lock = false;
		String resultMsg = null;

		try
		{
			newState = response.getByte("as");
			hasChanged = SessionData.setState(newState);
		}
		catch (MissingFieldException e)
		{
		}

		try
		{
			// Any lck value, even 0, sets lock; only its absence leaves it false.
			response.getByte("lck");
			lock = true;
		}
		catch (MissingFieldException e)
		{
		}

		try
		{
			resultMsg = response.getString("msg");
		}
		catch (MissingFieldException e)
		{
		}

		if ((!lock) && (resultMsg == null) && hasChanged)
		{
			// State change only
			hasChanged = false;
		}

		try
		{
			// Without reqid the outer catch is reached with this.request unchanged, so nothing is
			// delivered but finally may still remove that task; a reqid with no task returns with
			// request null.
			this.request = SessionData.findTask(response.getInt("reqid"));

			if (this.request == null)
			{
				return;
			}

			// rc 500 gives a ServerException; any other nonzero rc gives an IOException, after
			// onResult if the state changed.
			if (rc == 500)
			{
				this.request.onError(new ServerException());
			}
			else
			{
				if (hasChanged)
				{
					this.request.onResult(resultMsg, lock);
					SessionData.setState(newState);
				}

				if (rc != 0)
				{
					this.request.onError(new IOException());
				}
				else
				{
					if (this.request.isServerRequest())
					{
						int serverId = 0;

						try
						{
							serverId = response.getInt("sid");
						}
						catch (MissingFieldException e)
						{
						}

						if (serverId <= 0)
						{
							this.request.onError(new IOException("Missing sid"));
						}

						String newUrl = null;

						try
						{
							newUrl = response.getString("svcurl");
						}
						catch (MissingFieldException e)
						{
						}

						this.request.onServerResponse(serverId, newUrl);
					}
					else
					{
						// prepare comes before the body is read from the same stream past the
						// attributes, and finish runs even when readBody throws.
						this.request.prepare();

						if (this.request.hasBody())
						{
							try
							{
								this.request.readBody(strm);
							}
							catch (IOException e)
							{
								throw e;
							}
							finally
							{
								this.request.finish();
							}
						}
					}
				}
			}
		}
		catch (MissingFieldException e)
		{
		}
		finally
		{
			// Tasks without a session are dropped from SessionData once handled; session tasks
			// stay registered.
			if ((this.request != null) && !this.request.hasSession())
			{
				SessionData.removeTask(this.request);
			}

			if (strm != null)
			{
				strm.close();
			}
		}
	}

	protected void start()
	{
		(new Thread(this)).start();
	}

	public void run()
	{
		try
		{
			try
			{
				this.send();

				// Any status but 200 is reported as an IOException and the body is not read.
				if (this.connection.getResponseCode() != 200)
				{
					this.request.onError(new IOException());
				}
				else
				{
					try
					{
						this.readResponse();
					}
					catch (Throwable e)
					{
						if (!this.cancelled)
						{
							this.request.onError(e);
						}
					}
				}
			}
			catch (Throwable e)
			{
				// After cancel, failures, including the one caused by closing the connection, are
				// not reported.
				if (!this.cancelled)
				{
					this.request.onError(e);
				}
			}
		}
		finally
		{
			try
			{
				if (this.connection != null)
				{
					this.connection.close();
				}
			}
			catch (IOException e)
			{
			}

			TaskScheduler q = SessionData.get().getQueue();

			if (q != null)
			{
				q.unschedule(this);
			}
		}
	}

	public void cancel()
	{
		try
		{
			// The flag is set before closing so run treats the resulting failure as a
			// cancellation.
			this.cancelled = true;

			if (this.connection != null)
			{
				this.connection.close();
			}
		}
		catch (IOException e)
		{
		}
	}
}
