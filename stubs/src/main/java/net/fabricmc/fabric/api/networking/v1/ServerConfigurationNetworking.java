/* Stand-in (not the real Fabric API) for ServerConfigurationNetworking: the server's payload receivers. See README. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_8610;
import net.minecraft.class_8710;

public final class ServerConfigurationNetworking {
	private static final Map<class_2960, ConfigurationPacketHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ServerConfigurationNetworking() {
	}

	/** Whether the client said that it receives payloads of this id. */
	public static boolean canSend(class_8610 handler, class_2960 id) {
		return handler.clientReceives(id);
	}

	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ConfigurationPacketHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	public static class_2596<?> createS2CPacket(class_8710 payload) {
		return new class_2596<>(payload);
	}

	/** The receiver of payloads of this id, or null. */
	@SuppressWarnings("unchecked")
	public static ConfigurationPacketHandler<class_8710> receiver(class_2960 id) {
		return (ConfigurationPacketHandler<class_8710>) RECEIVERS.get(id);
	}

	@FunctionalInterface
	public interface ConfigurationPacketHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	@FunctionalInterface
	public interface Context {
		class_8610 networkHandler();
	}
}
