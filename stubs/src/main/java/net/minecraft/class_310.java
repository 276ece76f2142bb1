/* Stand-in (not the real game) for the Minecraft client: it joins a server on a loopback port, runs what is handed
 * to it on its main thread, shows the server's world and leaves. See README. */
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import standin.host.Connection;

public class class_310 {
	private static class_310 instance;

	public final File field_1697 = new File(".");
	private final boolean singleplayer;
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	private volatile boolean running = true;

	public class_310(boolean singleplayer) {
		this.singleplayer = singleplayer;
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	/** True when this client runs its own server. */
	public boolean method_47392() {
		return singleplayer;
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Joins the server on this port and returns once the client has left it. */
	public void run(int port) throws IOException, InterruptedException {
		printStateIds("at start");
		Connection connection = new Connection(new Socket(InetAddress.getLoopbackAddress(), port));
		class_8674 handler = new class_8674(this, connection);
		ClientConfigurationConnectionEvents.INIT.listeners().forEach(listener -> listener.onConfigurationInit(handler, this));
		Set<class_2960> received = ClientConfigurationNetworking.receivedIds();
		class_2540 hello = Connection.message(Connection.HELLO).method_10804(received.size());
		received.forEach(id -> hello.method_10814(id.toString()));
		connection.send(hello);
		Thread reader = new Thread(handler::readMessages, "client network");
		reader.setDaemon(true);
		reader.start();
		while (running) {
			tasks.take().run();
		}
	}

	void stop() {
		running = false;
	}

	/** Prints how many ids the state id map answers for, and a digest of what it answers. */
	void printStateIds(String when) {
		int size = class_2248.field_10651.method_10204();
		CRC32 digest = new CRC32();
		for (int id = 0; id < size; id++) {
			digest.update((id + "=" + class_2248.field_10651.method_10200(id) + ";").getBytes());
		}
		System.out.printf("[client] state ids %s: %d states, digest %08x%n", when, size, digest.getValue());
	}
}
