/* Stand-in (not the real game) for Minecraft's FriendlyByteBuf: a Netty ByteBuf over another one, with the
 * game's var-int, string, enum and resource-key encodings. See README. */
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
	private static final int MAX_STRING_LENGTH = 32767;

	public class_2540(ByteBuf source) {
		super(source);
	}

	public class_2540 method_10804(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		writeByte(value);
		return this;
	}

	public int method_10816() {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte next = readByte();
			value |= (next & 0x7F) << shift;
			if ((next & 0x80) == 0) {
				return value;
			}
		}
		throw new DecoderException("VarInt too big");
	}

	public class_2540 method_10814(String text) {
		if (text.length() > MAX_STRING_LENGTH) {
			throw new EncoderException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		method_10804(bytes.length);
		writeBytes(bytes);
		return this;
	}

	/**
	 * Unlike the game, which also refuses decoded text longer than 32,767 characters, this checks
	 * only the byte length.
	 */
	public String method_19772() {
		int length = method_10816();
		if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > readableBytes()) {
			throw new DecoderException("Bad string length " + length + " with " + readableBytes() + " readable bytes");
		}
		String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
		skipBytes(length);
		return text;
	}

	public class_2540 method_10817(Enum<?> value) {
		return method_10804(value.ordinal());
	}

	public <T extends Enum<T>> T method_10818(Class<T> type) {
		return type.getEnumConstants()[method_10816()];
	}

	public void method_44116(class_5321<?> key) {
		method_10814(key.method_29177().toString());
	}

	public <T> class_5321<T> method_44112(class_5321<? extends class_2378<T>> registryKey) {
		return class_5321.create(registryKey, class_2960.parse(method_19772()));
	}

	public class_2540 method_53002(int value) {
		writeInt(value);
		return this;
	}

	public class_2540 method_52983(byte[] bytes) {
		writeBytes(bytes);
		return this;
	}

	public class_2540 method_52980(byte[] bytes, int offset, int length) {
		writeBytes(bytes, offset, length);
		return this;
	}

	public class_2540 method_52979(byte[] target) {
		readBytes(target);
		return this;
	}
}
