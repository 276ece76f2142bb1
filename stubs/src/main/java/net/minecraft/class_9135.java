/* Stand-in (not the real game) for Minecraft's ByteBufCodecs: the int codec. See README. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public final class class_9135 {
	public static final class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);

	private class_9135() {
	}
}
