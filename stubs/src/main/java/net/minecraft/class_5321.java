/* Stand-in (not the real game) for Minecraft's ResourceKey: a registry's name and a location in it. See README. */
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 location) {

	public static <T> class_5321<T> create(class_5321<? extends class_2378<T>> registryKey, class_2960 location) {
		return new class_5321<>(registryKey.location(), location);
	}

	public static <T> class_5321<class_2378<T>> createRegistryKey(class_2960 location) {
		return new class_5321<>(class_2960.method_60655("minecraft", "root"), location);
	}

	public class_2960 method_29177() {
		return location;
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + location + "]";
	}
}
