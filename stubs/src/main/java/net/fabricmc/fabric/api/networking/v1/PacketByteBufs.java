/* Stand-in (not the real Fabric API) for PacketByteBufs: new, growing buffers. See README. */
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2540;

public final class PacketByteBufs {
	private PacketByteBufs() {
	}

	public static class_2540 create() {
		return new class_2540(Unpooled.buffer());
	}
}
