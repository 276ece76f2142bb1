/* Stand-in (not the real Fabric API) for PayloadTypeRegistry: the codec of each configuration payload id, one
 * registry for each direction; the host writes and reads payloads (id, then data) through it. See README. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry CONFIGURATION_S2C = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry CONFIGURATION_C2S = new PayloadTypeRegistry();

	private final Map<class_2960, class_9139<? super class_2540, ? extends class_8710>> codecs = new HashMap<>();

	public static PayloadTypeRegistry configurationS2C() {
		return CONFIGURATION_S2C;
	}

	public static PayloadTypeRegistry configurationC2S() {
		return CONFIGURATION_C2S;
	}

	/**
	 * Returns nothing, whereas Fabric's register returns the payload type it creates.
	 */
	public synchronized <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super class_2540, T> codec) {
		if (codecs.putIfAbsent(type.id(), codec) != null) {
			throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
		}
	}

	/**
	 * Not a Fabric method: the host uses it to write the id as a string, then the payload.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void encode(class_2540 buf, class_8710 payload) {
		class_2960 id = payload.method_56479().id();
		buf.method_10814(id.toString());
		((class_9139<? super class_2540, class_8710>) codec(id)).encode(buf, payload);
	}

	public synchronized class_8710 decode(class_2540 buf) {
		return codec(class_2960.parse(buf.method_19772())).decode(buf);
	}

	private class_9139<? super class_2540, ? extends class_8710> codec(class_2960 id) {
		class_9139<? super class_2540, ? extends class_8710> codec = codecs.get(id);
		if (codec == null) {
			throw new IllegalArgumentException("No codec for payload " + id);
		}
		return codec;
	}
}
