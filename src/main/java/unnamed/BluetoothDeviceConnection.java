/*
 * Carries byte streams over an L2CAP link with a stop-and-wait protocol. open or attach must run
 * first, since attach records the MTUs that size frames and buffers. send cuts the input into
 * numbered frames behind a 13-byte header from writeHeader, waits for each frame's ack and ends
 * with a reset frame. receive checks headers with checkHeader, writes payloads out, acks each
 * frame and waits for that reset. Both peers keep the sequence byte, and each side advances it
 * after every transfer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.io.Connector;

public class BluetoothDeviceConnection extends BaseConnection {
	protected String serviceName;
	protected L2CAPConnection connection;
	protected int txMtu;
	protected int rxMtu;
	/**
	 * Transfer number sent in header byte 5. checkHeader flags any other value, and send and
	 * receive each advance it after a finished transfer, so both peers must start equal. Being a
	 * byte, it wraps from 127 to -128.
	 */
	protected byte sequence = 0;
	public BluetoothDeviceConnection(PeerDevice device, String uuid, String serviceName, boolean security) {
		super(device, uuid, security);
		this.serviceName = serviceName;
	}
	public BluetoothDeviceConnection(PeerDevice device, String uuid, boolean security) {
		this(device, uuid, null, security);
	}

	/**
	 * Unless silent, reports the start to ConnectionMonitor and reports the end on each failure
	 * path before rethrowing. Non-IO failures are wrapped in an IOException that keeps only the
	 * message.
	 */
	public void open(String url) throws IOException{

		if (!silent) {
			ConnectionMonitor.getInstance().connectionStarted();
		}

		try {
			connection = (L2CAPConnection) Connector.open(url);

		} catch (IOException ioEx) {

			if (!silent) {
				ConnectionMonitor.getInstance().connectionEnded();
			}
			throw ioEx;
		} catch (Throwable e) {

			if (!silent) {
				ConnectionMonitor.getInstance().connectionEnded();
			}
			throw new IOException(e.getMessage());
		}

		attach(connection);
	}

	public void attach(L2CAPConnection l2cap) {
		connection = l2cap;
		
		// If the stack cannot report an MTU, 672 bytes is assumed.
		try {

			txMtu = connection.getTransmitMTU();

		} catch (IOException e) {
			txMtu = 672;
		}

		try {

			rxMtu = connection.getReceiveMTU();

		} catch (IOException e) {
			rxMtu = 672;
		}

		connectionOpened();
	}

	/**
	 * Layout of the 13 header bytes: four fixed marker bytes, a zero version byte, the sequence,
	 * the payload size big-endian in bytes 6-7, the frame index big-endian in bytes 8-11, and
	 * flags in byte 12 (0x01 more frames, 0x02 ack, 0x04 reset). Bytes after 12 are left alone, so
	 * payload already read there is kept.
	 */
	protected void writeHeader(byte[] bufferHeader, byte sequence, short size, boolean moreFrames, boolean ack,
			boolean reset, long frameIndex) {
		if (bufferHeader == null || bufferHeader.length < 13) {
			throw new ArrayIndexOutOfBoundsException("Buffer too small to hold header "
					+ ((bufferHeader == null) ? "null" : Integer.toString(bufferHeader.length)));
		}

		bufferHeader[0] = (byte) 0xBA;
		bufferHeader[1] = (byte) 0xAD;
		bufferHeader[2] = (byte) 0xFE;
		bufferHeader[3] = (byte) 0xED;

		bufferHeader[4] = 0;
		bufferHeader[5] = sequence;
		bufferHeader[6] = (byte) (size >> 8);
		bufferHeader[7] = (byte) (size & 0xFF);

		bufferHeader[8] = (byte) (frameIndex >> 24);
		bufferHeader[9] = (byte) ((frameIndex >> 16) & 0xFF);
		bufferHeader[10] = (byte) ((frameIndex >> 8) & 0xFF);
		bufferHeader[11] = (byte) (frameIndex & 0xFF);

		byte control = 0;

		if (moreFrames) {
			control = (byte) 0x01;
		}

		if (ack) {
			control = (byte) (control | 0x02);
		}

		if (reset) {
			control = (byte) (control | 0x04);
		}

		bufferHeader[12] = control;
	}

	/**
	 * Returns 0 for a usable header, 1 for a null or short buffer or a wrong marker, 3 for a
	 * version byte above zero and 2 for another sequence. The checks run in that order, so a bad
	 * marker hides any other mismatch.
	 */
	protected final byte checkHeader(byte[] data, int length, byte expectedStream) {
		if (data == null || length < 13) {
			return 1;
		}

		if (data[0] != (byte) 0xBA) {
			return 1;
		}
		if (data[1] != (byte) 0xAD) {
			return 1;
		}
		if (data[2] != (byte) 0xFE) {
			return 1;
		}
		if (data[3] != (byte) 0xED) {
			return 1;
		}

		if (data[4] > 0) {
			return 3;
		}

		if (data[5] != expectedStream) {
			return 2;
		}

		return 0;
	}

	protected final boolean isAck(byte[] bufferHeader) {
		return (bufferHeader[12] & 0x02) == 2;
	}
	
	protected final boolean isReset(byte[] bufferHeader) {
		return (bufferHeader[12] & 0x04) == 4;
	}
	
	protected final boolean isData(byte[] bufferHeader) {
		return (bufferHeader[12] & 6) == 0;
	}
	
	protected final boolean hasMoreFrames(byte[] bufferHeader) {
		return (bufferHeader[12] & 0x01) == 1;
	}

	public void send(InputStream in) {
		try {
			if (connection == null) {
				throw new IllegalStateException("Cannot send data: PleexConnection not opened !");
			}
			if (in == null) {
				return;
			}

			int frameIndex = -1;

			boolean moreFrames = true;
			byte[] frame = null;

			// Payload room per frame is 659 bytes with a 672-byte MTU. 1500 available bytes then
			// go out as frames 0 and 1 of 659 bytes and frame 2 of 182 bytes, the last with the
			// more-frames bit clear. Frame sizes follow in.available(), so the stream must report
			// its remaining bytes.
			short maxMessageSize = (short) (txMtu - 13);

			byte buffer[] = new byte[rxMtu];
			byte bufferHeader[] = new byte[txMtu];

			if (maxMessageSize <= 0) {
				throw new IOException("Cannot send data, sendMTU is smaller than HEADER_LEN");
			}

			while (moreFrames) {
				int sizeOfBinaryRecord = in.available();
				short sizeOfBlockToSend = 0;

				// Only a block strictly smaller than the room ends the transfer, so input that is
				// an exact multiple of it is followed by an empty final frame.
				if (sizeOfBinaryRecord < maxMessageSize) {
					moreFrames = false;
					frame = new byte[sizeOfBinaryRecord + 13];
					sizeOfBlockToSend = (short) in.read(frame, 13,
							sizeOfBinaryRecord);
				} else {
					moreFrames = true;
					if (frame == null) {
						frame = new byte[txMtu];
					}
					sizeOfBlockToSend = (short) in.read(frame, 13,
							maxMessageSize);
				}
				frameIndex++;
				writeHeader(frame, sequence, sizeOfBlockToSend, moreFrames,
						false, false, frameIndex);
				connection.send(frame);

				short ackTries = 0;
				long tmpAck = -1;
				// Waits for an ack carrying this frame's index, in at most four rounds. Each round
				// polls up to 15 times at 200 ms, about 3 seconds, and resends the frame if
				// nothing arrived.
				while (tmpAck != frameIndex && ++ackTries < 5) {
					short iter = 0;
					while (connection.ready() == false && ++iter <= 15) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
					if (!connection.ready() && iter >= 15) {
						connection.send(frame);
						continue;
					}

					if (connection.ready()) {
						byte validationCode = checkHeader(buffer, (short)connection.receive(buffer), sequence);
						if (validationCode == 1) {
							throw new IOException("Corrupted buffer received from " + device.getAddress() + " while waiting for ACK");
						}
						if (validationCode == 2) {
							continue;
						}
						if (validationCode == 3) {
							throw new IOException("Packet received from " + device.getAddress() + " has an unsupported protocol version :" + buffer[4] + " we require " + 0);
						}

						if (isAck(buffer)) {
							tmpAck = ByteUtils.readUnsignedInt(buffer, 8);
							// An ack for another index causes a resend only when this round had
							// used up its full polling time.
							if (tmpAck != frameIndex && iter >= 15) {
								connection.send(frame);
							}
						}
					}
				}
				
				if (tmpAck != frameIndex) {
					throw new IOException("Communication failure with " + device.getName() + " Failed to receive ack #" + tmpAck + "....");
				}
			}

			// The closing reset carries the index after the last frame, e.g. 3 after frames 0-2,
			// which is what receive waits for.
			writeHeader(bufferHeader, sequence, (short) 0, false, false, true, frameIndex + 1);
			connection.send(bufferHeader);
			sequence++;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads one transfer into out, expecting data frames in index order from 0 and acking each
	 * with its own index. Returns false when a message of another sequence arrives before any
	 * frame is accepted, and checked exceptions escape through rethrow.
	 */
	public boolean receive(OutputStream out) {
		try {
			if (connection == null) {
				throw new IllegalStateException(
						"Cannot receive data: PleexConnection not opened !");
			}

			byte[] buffer = new byte[rxMtu];

			long previousFrameIndex = -1;
			int expectedFrameIndex = 0;

			boolean moreFrames = true;
			int totalSize = 0;

			byte[] bufferHeader = new byte[txMtu];

			short iter = 0;
			boolean finalAckReceived = false;
			if (13 >= txMtu) {
				throw new IOException(
						"Cannot send data, sendMTU is smaller than HEADER_LEN");
			}

			while (moreFrames) {
				iter = 0;
				while (!connection.ready() && ++iter <= 20) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				
				iter = 0;
				// Still idle mid-transfer, so our last ack may be lost. It is resent for the last
				// accepted index up to 14 times, about 200 ms apart, before the timeout error.
				while (!connection.ready() && expectedFrameIndex > 0) {
					if (++iter >= 15) {
						break;
					}

					writeHeader(bufferHeader, sequence, (short) 0, false, true, false, expectedFrameIndex - 1);
					
					connection.send(bufferHeader);
					if (!connection.ready()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						
					}
				}
				
				if (!connection.ready()) {
					throw new IOException(
							"Communication failure with " + device.getName() + " timeout while receiving packet #" + expectedFrameIndex);
				}

				int messageSize = connection.receive(buffer);
				byte validationCode = checkHeader(buffer, messageSize, sequence);
				if (validationCode == 1) {
					throw new IOException("receivePleexData: invalid header received");
				}
				if (validationCode == 2) {
					if (expectedFrameIndex == 0) {
						return false;
					}
				} else if (validationCode == 3) {
					throw new IOException("Packet received from " + device.getAddress() + " has an unsupported protocol version :" + buffer[4] + " we require " + 0);
				}
				// Acks and resets are skipped; only data frames advance the transfer.
				if (!isData(buffer)) {
					continue;
				}

				int packetLength = ByteUtils.readUnsignedShort(buffer, 6);
				// The declared payload must fit in what arrived, e.g. at most 87 bytes in a
				// 100-byte message.
				if (packetLength > messageSize - 13) {
					throw new IOException("receivePleexData: invalid packet length " + packetLength
							+ " for a message of " + messageSize + " bytes");
				}

				long frameIndex = ByteUtils.readUnsignedInt(buffer, 8);
				
				moreFrames = hasMoreFrames(buffer);
				
				if (frameIndex != expectedFrameIndex) {
					// a repeated frame means our ack was lost: acknowledge it again
					if (frameIndex == expectedFrameIndex - 1) {
						writeHeader(bufferHeader, sequence, (short)0, false, true, false, frameIndex);
						connection.send(bufferHeader);
						continue;
					}
					throw new IOException("receivePleexData: lost/out of order packet : index="
							+ frameIndex + " expected="
							+ expectedFrameIndex);
				}
				out.write(buffer, 13, packetLength);

				totalSize += packetLength;

				expectedFrameIndex++;
				
				writeHeader(bufferHeader, sequence, (short)0, false, true, false, frameIndex);
				connection.send(bufferHeader);
			}

			// After the last frame, waits for the sender's reset frame over up to 15 idle polls of
			// 200 ms. If none comes in that time the loop still ends and the transfer counts as
			// complete.
			iter = 0;
			while (!finalAckReceived && iter < 15) {
				if (!connection.ready()) {
					iter++;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				} else {
					int messageSize = connection.receive(buffer);
					byte validationCode = checkHeader(buffer, messageSize, sequence);
					if (validationCode == 1) {
						throw new IOException("Corrupted buffer received for final ack: received " + messageSize + " bytes from " + device.getName());
					}
					if (validationCode == 2) {
						if (expectedFrameIndex == 0) {
							return false;
						}
						continue;
					}
					
					if (isReset(buffer)) {
						if (ByteUtils.readUnsignedInt(buffer, 8) == expectedFrameIndex) {
							finalAckReceived = true;
						}
					} else {
						// Any other message hints that the sender missed the final ack, which
						// bufferHeader still holds, so it is resent and the idle count restarts.
						connection.send(bufferHeader);
						iter = 0;
					}
				}
			}
			sequence++;

			return true;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	
	/**
	 * Unregisters the service if registered, closes the link, then notifies the device and, unless
	 * silent, the monitor, swallowing every failure. Setting connection to null makes later calls
	 * do nothing, and synchronized keeps two callers from both closing.
	 */
	protected synchronized void closeConnection() {
		try {
			if (connection != null) {

				if (registered) {
					try {

						ServiceRegistry.get(serviceUuid, serviceName)
								.unregister((PeerDevice) device);

					} catch (ServiceException ex) {
					}
				}

				try {

					connection.close();

				} catch (IOException e) {
				}

				connection = null;

				device.connectionClosed(serviceUuid);

				if (!silent) {
					ConnectionMonitor.getInstance().connectionEnded();
				}
			}
		} catch (Throwable t) {
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("BluetoothDeviceConnection to ");
		buffer.append(getDevice().getName());
		buffer.append(", service UUID: ");
		buffer.append(serviceUuid);
		if (serviceName != null) {
			buffer.append("service name:");
			buffer.append(serviceName);
		}
		buffer.append("state = ");

		if (connection == null) {
			buffer.append("closed");
		} else {
			buffer.append("opened, TX MTU=");
			buffer.append(txMtu);

			buffer.append(" RX MTU=");
			buffer.append(rxMtu);
		}
		return buffer.toString();
	}

	public boolean isReady() {
		return connection.ready();
	}

	// rethrows checked exceptions from methods that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// With T inferred as RuntimeException at each call, the erased cast lets the checked
		// exception pass unchanged. The method never returns, so callers write throw rethrow(t)
		// only to satisfy the compiler.
		throw (T) thrown;
	}

}
