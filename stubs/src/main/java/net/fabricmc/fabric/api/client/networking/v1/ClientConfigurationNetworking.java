/* Stand-in (not the real Fabric API) for ClientConfigurationNetworking: the client's payload receivers. See README. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8674;
import net.minecraft.class_8710;

public final class ClientConfigurationNetworking {
	private static final Map<class_2960, ConfigurationPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ClientConfigurationNetworking() {
	}

	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ConfigurationPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** The ids the client receives, as it tells the server. */
	public static Set<class_2960> receivedIds() {
		return RECEIVERS.keySet();
	}

	/** The receiver of payloads of this id, or null. */
	@SuppressWarnings("unchecked")
	public static ConfigurationPayloadHandler<class_8710> receiver(class_2960 id) {
		return (ConfigurationPayloadHandler<class_8710>) RECEIVERS.get(id);
	}

	@FunctionalInterface
	public interface ConfigurationPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	public interface Context {
		class_310 client();

		PacketSender responseSender();

		class_8674 networkHandler();
	}
}
