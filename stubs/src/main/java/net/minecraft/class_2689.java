/* Stand-in (not the real game) for Minecraft's StateDefinition: an owner's properties, sorted by name, and every
 * combination of their values as a state, the first property varying slowest. See README. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

public final class class_2689<O, S> {
	private final Map<String, class_2769<?>> properties = new TreeMap<>();
	private final List<S> states = new ArrayList<>();
	private final Map<Map<class_2769<?>, Comparable<?>>, S> byValues = new HashMap<>();

	public class_2689(O owner, List<class_2769<?>> propertyList, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
		for (class_2769<?> property : propertyList) {
			if (properties.put(property.method_11899(), property) != null) {
				throw new IllegalArgumentException("Duplicate property " + property + " in " + owner);
			}
		}
		List<Map<class_2769<?>, Comparable<?>>> combinations = List.of(Map.of());
		for (class_2769<?> property : properties.values()) {
			List<Map<class_2769<?>, Comparable<?>>> longer = new ArrayList<>();
			for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
				for (Comparable<?> value : property.method_11898()) {
					Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>(combination);
					values.put(property, value);
					longer.add(values);
				}
			}
			combinations = longer;
		}
		for (Map<class_2769<?>, Comparable<?>> values : combinations) {
			S state = factory.apply(owner, values);
			states.add(state);
			byValues.put(values, state);
		}
	}

	public Collection<class_2769<?>> method_11659() {
		return properties.values();
	}

	public class_2769<?> method_11663(String name) {
		return properties.get(name);
	}

	public List<S> method_11662() {
		return states;
	}

	/** The state with exactly these values, or null. */
	public S stateWith(Map<class_2769<?>, Comparable<?>> values) {
		return byValues.get(values);
	}
}
