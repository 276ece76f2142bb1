/* Stand-in (not the real game) for Minecraft's Registries: the keys of the registries. See README. */
package net.minecraft;

public final class class_7924 {
	public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.createRegistryKey(class_2960.method_60655("minecraft", "block"));

	private class_7924() {
	}
}
