/* Stand-in (not the real game) for Minecraft's Block: its states, and the id map of every block's states. See README. */
package net.minecraft;

import java.util.List;

public class class_2248 {
	public static final class_2361<class_2680> field_10651 = new class_2361<>();

	private final class_2689<class_2248, class_2680> stateDefinition;

	public class_2248(class_2769<?>... properties) {
		this.stateDefinition = new class_2689<>(this, List.of(properties), class_2680::new);
	}

	/** The state with this id, or air when the id has none. */
	public static class_2680 method_9531(int id) {
		class_2680 state = field_10651.method_10200(id);
		return state == null ? class_2246.field_10124.method_9564() : state;
	}

	public class_2689<class_2248, class_2680> method_9595() {
		return stateDefinition;
	}

	public class_2680 method_9564() {
		return stateDefinition.method_11662().get(0);
	}

	public class_6880<class_2248> method_40142() {
		return new class_6880<>(class_7923.field_41175.getKey(this));
	}

	@Override
	public String toString() {
		class_5321<class_2248> key = class_7923.field_41175.getKey(this);
		return "Block{" + (key == null ? "unregistered" : key.method_29177()) + "}";
	}
}
