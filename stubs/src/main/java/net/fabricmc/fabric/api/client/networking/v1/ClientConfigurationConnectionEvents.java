/* Stand-in (not the real Fabric API) for the client's configuration events. See README. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_8674;

public final class ClientConfigurationConnectionEvents {
	/**
	 * Built without Fabric's EventFactory, so unlike Fabric these events have no invoker.
	 */
	public static final Event<Init> INIT = new Event<>();
	public static final Event<Complete> COMPLETE = new Event<>();
	public static final Event<Disconnect> DISCONNECT = new Event<>();

	private ClientConfigurationConnectionEvents() {
	}

	@FunctionalInterface
	public interface Init {
		void onConfigurationInit(class_8674 handler, class_310 client);
	}

	@FunctionalInterface
	public interface Complete {
		void onConfigurationComplete(class_8674 handler, class_310 client);
	}

	@FunctionalInterface
	public interface Disconnect {
		void onConfigurationDisconnect(class_8674 handler, class_310 client);
	}
}
