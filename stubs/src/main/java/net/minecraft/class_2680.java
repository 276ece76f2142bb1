/* Stand-in (not the real game) for Minecraft's BlockState: a block and one value for each of its properties. See README. */
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Holds just a block and its values, unlike the game's BlockState, which also carries the block's
 * behaviour, light, shapes and other per-state data.
 */
public final class class_2680 {
	private final class_2248 owner;
	private final Map<class_2769<?>, Comparable<?>> values;

	public class_2680(class_2248 owner, Map<class_2769<?>, Comparable<?>> values) {
		this.owner = owner;
		this.values = Collections.unmodifiableMap(values);
	}

	public class_2248 method_26204() {
		return owner;
	}

	public class_6880<class_2248> method_41520() {
		return owner.method_40142();
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> Optional<T> method_28500(class_2769<T> property) {
		return Optional.ofNullable((T) values.get(property));
	}

	public Collection<class_2769<?>> method_28501() {
		return values.keySet();
	}

	public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
		if (!values.containsKey(property)) {
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		}
		if (!property.method_11898().contains(value)) {
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
		}
		Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
		changed.put(property, value);
		return owner.method_9595().stateWith(changed);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public String toString() {
		if (values.isEmpty()) {
			return owner.toString();
		}
		return owner + values.entrySet().stream()
			.map(entry -> entry.getKey().method_11899() + "=" + ((class_2769) entry.getKey()).method_11901((Comparable) entry.getValue()))
			.collect(Collectors.joining(",", "[", "]"));
	}
}
