/* Stand-in (not the real game) for Minecraft's Holder: a registered value's key, once it has one. See README. */
package net.minecraft;

import java.util.Optional;

public final class class_6880<T> {
	private final class_5321<T> key;

	public class_6880(class_5321<T> key) {
		this.key = key;
	}

	public Optional<class_5321<T>> method_40230() {
		return Optional.ofNullable(key);
	}

	public class_5321<T> method_40237() {
		if (key == null) {
			throw new IllegalStateException("Trying to access unbound value");
		}
		return key;
	}
}
