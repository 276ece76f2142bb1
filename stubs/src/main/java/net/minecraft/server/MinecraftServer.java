/* Stand-in (not the real game) for Minecraft's server: it listens on a loopback port and configures each client
 * that connects, on a thread of its own. See README. */
package net.minecraft.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8610;
import standin.host.Connection;

public class MinecraftServer {
	private final ServerSocket serverSocket;

	public MinecraftServer(int port) throws IOException {
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("[server] listening on port " + getPort());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts clients until the process ends. */
	public void run() {
		try {
			while (true) {
				Connection connection = new Connection(serverSocket.accept());
				new Thread(() -> serve(connection), "server connection").start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve(Connection connection) {
		try (connection) {
			class_2540 hello = connection.receive();
			if (hello == null || hello.method_10816() != Connection.HELLO) {
				return;
			}
			Set<class_2960> clientReceives = new HashSet<>();
			for (int count = hello.method_10816(); count > 0; count--) {
				clientReceives.add(class_2960.parse(hello.method_19772()));
			}
			System.out.println("[server] a client connected");
			if (new class_8610(connection, clientReceives).configure(this)) {
				System.out.println("[server] the client joined");
				while (connection.receive() != null) {
					// the client sends nothing more in the world
				}
			}
			System.out.println("[server] the client left");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
