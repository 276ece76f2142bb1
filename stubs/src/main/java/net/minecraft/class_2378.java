/* Stand-in (not the real game) for Minecraft's Registry: values by key, in the order they were registered. See README. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements Iterable<T> {
	private final class_5321<? extends class_2378<T>> key;
	private final Map<class_5321<T>, T> byKey = new HashMap<>();
	private final Map<T, class_5321<T>> keyOf = new IdentityHashMap<>();
	private final List<T> inOrder = new ArrayList<>();

	public class_2378(class_5321<? extends class_2378<T>> key) {
		this.key = key;
	}

	/** Registers a value under {@code location}; a location and a value can be taken only once. */
	public T register(class_2960 location, T value) {
		class_5321<T> valueKey = class_5321.create(key, location);
		if (byKey.containsKey(valueKey) || keyOf.containsKey(value)) {
			throw new IllegalStateException("Duplicate registration of " + valueKey);
		}
		byKey.put(valueKey, value);
		keyOf.put(value, valueKey);
		inOrder.add(value);
		return value;
	}

	/** The key a value was registered under, or null. */
	public class_5321<T> getKey(T value) {
		return keyOf.get(value);
	}

	public Optional<T> method_31189(class_5321<T> valueKey) {
		return Optional.ofNullable(byKey.get(valueKey));
	}

	public int method_10204() {
		return inOrder.size();
	}

	@Override
	public Iterator<T> iterator() {
		return inOrder.iterator();
	}
}
