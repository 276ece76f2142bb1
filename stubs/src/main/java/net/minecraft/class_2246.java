/* Stand-in (not the real game) for Minecraft's Blocks: a few vanilla blocks, registered when this class loads. See README. */
package net.minecraft;

public final class class_2246 {
	public static final class_2248 field_10124 = register("air", new class_2248());

	static {
		register("stone", new class_2248());
		register("oak_log", new class_2248(class_2769.ofEnum("axis", Axis.class)));
		register("wheat", new class_2248(class_2769.ofInt("age", 0, 7)));
		register("redstone_lamp", new class_2248(class_2769.ofBoolean("lit")));
		register("lever", new class_2248(class_2769.ofEnum("face", Face.class), class_2769.ofEnum("facing", Facing.class), class_2769.ofBoolean("powered")));
	}

	private class_2246() {
	}

	/** Loads this class, and so registers the vanilla blocks. */
	public static void bootstrap() {
	}

	public static class_2248 register(String path, class_2248 block) {
		return class_7923.field_41175.register(class_2960.method_60655("minecraft", path), block);
	}

	public enum Axis { X, Y, Z }

	public enum Face { FLOOR, WALL, CEILING }

	public enum Facing { NORTH, SOUTH, WEST, EAST }
}
