/* Stand-in (not the real game) for Minecraft's IdMapper: objects by id and ids by object (identity). See README. */
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

public class class_2361<T> {
	private final Reference2IntOpenHashMap<T> idOf;
	private final List<T> byId;

	public class_2361() {
		this(512);
	}

	public class_2361(int expectedSize) {
		this.idOf = new Reference2IntOpenHashMap<>(expectedSize);
		this.idOf.defaultReturnValue(-1);
		this.byId = new ArrayList<>(expectedSize);
	}

	public void addMapping(T value, int id) {
		idOf.put(value, id);
		while (byId.size() <= id) {
			byId.add(null);
		}
		byId.set(id, value);
	}

	public int method_10206(T value) {
		return idOf.getInt(value);
	}

	public T method_10200(int id) {
		return id >= 0 && id < byId.size() ? byId.get(id) : null;
	}

	public int method_10204() {
		return idOf.size();
	}
}
