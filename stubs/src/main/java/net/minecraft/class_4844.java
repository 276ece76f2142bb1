/* Stand-in (not the real game) for Minecraft's UUIDUtil: the UUID codec, as two longs. See README. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public final class class_4844 {
	public static final class_9139<ByteBuf, UUID> field_48453 = class_9139.method_56437(
		(buf, uuid) -> buf.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()),
		buf -> new UUID(buf.readLong(), buf.readLong()));

	private class_4844() {
	}
}
