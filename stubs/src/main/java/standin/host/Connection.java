/* Part of the stand-in host (not the real game): the link between the stand-in's server and client, messages of
 * a length and a body; the body starts with its kind as a var-int. See README. */
package standin.host;

import io.netty.buffer.Unpooled;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.minecraft.class_2540;

public final class Connection implements Closeable {
	/** Client to server: the payload ids that the client receives. */
	public static final int HELLO = 0;
	/** Either way: a payload id and the payload's data. */
	public static final int PAYLOAD = 1;
	/** Server to client: configuration is over. */
	public static final int FINISH_CONFIGURATION = 2;
	/** Server to client: some states of the world, as id and text. */
	public static final int WORLD = 3;
	/** Server to client: the reason (a translation key), then the server closes. */
	public static final int DISCONNECT = 4;

	private final DataInputStream in;
	private final DataOutputStream out;
	private final Closeable resource;
	private volatile boolean closed;

	public Connection(Socket socket) throws IOException {
		this(socket.getInputStream(), socket.getOutputStream(), socket);
	}

	public Connection(InputStream in, OutputStream out, Closeable resource) {
		this.in = new DataInputStream(in);
		this.out = new DataOutputStream(out);
		this.resource = resource;
	}

	public static class_2540 message(int kind) {
		return new class_2540(Unpooled.buffer()).method_10804(kind);
	}

	/** Sends a message; a closed connection drops it. */
	public synchronized void send(class_2540 message) {
		if (closed) {
			return;
		}
		try {
			out.writeInt(message.readableBytes());
			message.readBytes(out, message.readableBytes());
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	/** The next message, or null once the connection is closed. */
	public class_2540 receive() {
		try {
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			return new class_2540(Unpooled.wrappedBuffer(body));
		} catch (IOException e) {
			close();
			return null;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
		try {
			resource.close();
		} catch (IOException ignored) {
			// closing anyway
		}
	}
}
