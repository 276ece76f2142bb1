/* Stand-in (not the real game) for Minecraft's server configuration handler: it runs the queued configuration
 * tasks one at a time, each until it is completed, hands what the client sends to the receivers, then ends
 * configuration and sends the world. See README. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.server.MinecraftServer;
import standin.host.Connection;

public class class_8610 {
	private final Queue<class_8605> field_45023 = new ArrayDeque<>();
	private final Connection connection;
	private final Set<class_2960> clientReceives;
	private class_8605 currentTask;

	public class_8610(Connection connection, Set<class_2960> clientReceives) {
		this.connection = connection;
		this.clientReceives = clientReceives;
	}

	public void addTask(class_8605 task) {
		field_45023.add(task);
	}

	public void completeTask(class_8605.class_8606 type) {
		if (currentTask == null || !currentTask.method_52375().equals(type)) {
			throw new IllegalStateException("Unexpected request for task finish, current task: "
				+ (currentTask == null ? null : currentTask.method_52375()) + ", requested: " + type);
		}
		currentTask = null;
	}

	public void method_60673(class_9812 details) {
		System.out.println("[server] disconnecting the client: " + details.reason().getKey());
		connection.send(Connection.message(Connection.DISCONNECT).method_10814(details.reason().getKey()));
		connection.close();
	}

	public boolean clientReceives(class_2960 id) {
		return clientReceives.contains(id);
	}

	public class_8605 currentTask() {
		return currentTask;
	}

	/** Starts the next queued task, if there is one. */
	public boolean startNextTask() {
		currentTask = field_45023.poll();
		if (currentTask == null) {
			return false;
		}
		currentTask.method_52376(packet -> {
			class_2540 message = Connection.message(Connection.PAYLOAD);
			PayloadTypeRegistry.configurationS2C().encode(message, packet.payload());
			connection.send(message);
		});
		return true;
	}

	/** Configures the client, then sends the world; false when the connection closed first. */
	public boolean configure(MinecraftServer server) {
		ServerConfigurationConnectionEvents.CONFIGURE.listeners().forEach(listener -> listener.onSendConfiguration(this, server));
		while (!connection.isClosed()) {
			if (currentTask == null && !startNextTask()) {
				connection.send(Connection.message(Connection.FINISH_CONFIGURATION));
				connection.send(world());
				return true;
			}
			class_2540 message = connection.receive();
			if (message != null && message.method_10816() == Connection.PAYLOAD) {
				class_8710 payload = PayloadTypeRegistry.configurationC2S().decode(message);
				ServerConfigurationNetworking.receiver(payload.method_56479().id()).receive(payload, () -> this);
			}
		}
		return false;
	}

	/** The id and text of the default state of every block, and of its last state when that is another. */
	private static class_2540 world() {
		List<class_2680> world = new ArrayList<>();
		for (class_2248 block : class_7923.field_41175) {
			List<class_2680> states = block.method_9595().method_11662();
			world.add(states.get(0));
			if (states.size() > 1) {
				world.add(states.get(states.size() - 1));
			}
		}
		class_2540 message = Connection.message(Connection.WORLD).method_10804(world.size());
		world.forEach(state -> message.method_10804(class_2248.field_10651.method_10206(state)).method_10814(state.toString()));
		return message;
	}
}
