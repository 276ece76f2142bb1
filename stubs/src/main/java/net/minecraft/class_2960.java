/* Stand-in (not the real game) for Minecraft's ResourceLocation: a namespace and a path. See README. */
package net.minecraft;

import java.util.Objects;

public final class class_2960 {
	private final String namespace;
	private final String path;

	private class_2960(String namespace, String path) {
		this.namespace = Objects.requireNonNull(namespace);
		this.path = Objects.requireNonNull(path);
	}

	public static class_2960 method_60655(String namespace, String path) {
		return new class_2960(namespace, path);
	}

	/** Reads {@code ns:path}; a text without a colon is in the {@code minecraft} namespace. */
	public static class_2960 parse(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? new class_2960("minecraft", text) : new class_2960(text.substring(0, colon), text.substring(colon + 1));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof class_2960 location && namespace.equals(location.namespace) && path.equals(location.path);
	}

	@Override
	public int hashCode() {
		return namespace.hashCode() * 31 + path.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
