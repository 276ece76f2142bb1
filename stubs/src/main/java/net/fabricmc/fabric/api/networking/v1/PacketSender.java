/* Stand-in (not the real Fabric API) for a side's way to send a payload to the other side. See README. */
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

@FunctionalInterface
public interface PacketSender {
	void sendPacket(class_8710 payload);
}
