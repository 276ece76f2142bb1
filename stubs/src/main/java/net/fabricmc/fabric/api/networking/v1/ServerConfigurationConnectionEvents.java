/* Stand-in (not the real Fabric API) for the server's configuration events. See README. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_8610;
import net.minecraft.server.MinecraftServer;

public final class ServerConfigurationConnectionEvents {
	public static final Event<Configure> CONFIGURE = new Event<>();

	private ServerConfigurationConnectionEvents() {
	}

	@FunctionalInterface
	public interface Configure {
		void onSendConfiguration(class_8610 handler, MinecraftServer server);
	}
}
