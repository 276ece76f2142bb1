/* Stand-in (not the real game) for Minecraft's client configuration handler: it reads what the server sends,
 * hands payloads to the receivers on its network thread, and the rest to the client's main thread. See README. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import standin.host.Connection;

/**
 * Only reads this host's message kinds from a socket, while the game's handler takes protocol
 * packets and hands over to a play handler.
 */
public class class_8674 implements PacketSender {
	private final class_310 client;
	private final Connection connection;
	private boolean inWorld;

	public class_8674(class_310 client, Connection connection) {
		this.client = client;
		this.connection = connection;
	}

	@Override
	public void sendPacket(class_8710 payload) {
		class_2540 message = Connection.message(Connection.PAYLOAD);
		PayloadTypeRegistry.configurationC2S().encode(message, payload);
		connection.send(message);
	}

	/** Reads the server's messages until the connection closes; runs on the network thread. */
	public void readMessages() {
		class_2540 message;
		while ((message = connection.receive()) != null) {
			try {
				switch (message.method_10816()) {
					case Connection.PAYLOAD -> receivePayload(PayloadTypeRegistry.configurationS2C().decode(message));
					case Connection.FINISH_CONFIGURATION -> client.execute(this::finishConfiguration);
					case Connection.WORLD -> {
						List<String[]> world = new ArrayList<>();
						for (int count = message.method_10816(); count > 0; count--) {
							world.add(new String[] {Integer.toString(message.method_10816()), message.method_19772()});
						}
						client.execute(() -> showWorld(world));
					}
					case Connection.DISCONNECT -> {
						class_2561 reason = class_2561.method_43471(message.method_19772());
						client.execute(() -> System.out.println("[client] disconnected: " + reason.getString()));
					}
					default -> throw new IllegalStateException("Unknown message");
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				connection.close();
			}
		}
		client.execute(this::onDisconnect);
	}

	private void receivePayload(class_8710 payload) {
		class_8674 handler = this;
		ClientConfigurationNetworking.receiver(payload.method_56479().id()).receive(payload, new ClientConfigurationNetworking.Context() {
			@Override
			public class_310 client() {
				return client;
			}

			@Override
			public PacketSender responseSender() {
				return handler;
			}

			@Override
			public class_8674 networkHandler() {
				return handler;
			}
		});
	}

	/**
	 * Sends nothing back, unlike the game, whose client acknowledges the end of configuration
	 * before it enters play.
	 */
	private void finishConfiguration() {
		ClientConfigurationConnectionEvents.COMPLETE.listeners().forEach(listener -> listener.onConfigurationComplete(this, client));
		inWorld = true;
		System.out.println("[client] joined the world");
		client.printStateIds("in the world");
	}

	/** Prints each state of the server's world beside the state that its id gives here, then leaves. */
	private void showWorld(List<String[]> world) {
		for (String[] entry : world) {
			int id = Integer.parseInt(entry[0]);
			System.out.println("[world] " + id + " server=" + entry[1] + " client=" + class_2248.method_9531(id));
		}
		connection.close();
	}

	private void onDisconnect() {
		if (inWorld) {
			// A fresh empty play handler is passed, not the connection's own one as in the game.
			ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(new class_634(), client));
		} else {
			ClientConfigurationConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onConfigurationDisconnect(this, client));
		}
		System.out.println("[client] left the server");
		client.printStateIds("after leaving");
		client.stop();
	}
}
