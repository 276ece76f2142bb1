/* Stand-in (not the real game) for Minecraft's Property: a named, ordered set of values, each with a name. See README. */
package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Compares by identity, unlike the game's Property, which compares name and value class, so there
 * look-alike properties are equal map keys.
 */
public final class class_2769<T extends Comparable<T>> {
	private final String name;
	private final List<T> values;
	private final Function<T, String> valueName;

	private class_2769(String name, List<T> values, Function<T, String> valueName) {
		this.name = name;
		this.values = List.copyOf(values);
		this.valueName = valueName;
	}

	public static class_2769<Boolean> ofBoolean(String name) {
		return new class_2769<>(name, List.of(true, false), String::valueOf);
	}

	public static class_2769<Integer> ofInt(String name, int min, int max) {
		return new class_2769<>(name, IntStream.rangeClosed(min, max).boxed().toList(), String::valueOf);
	}

	public static <E extends Enum<E>> class_2769<E> ofEnum(String name, Class<E> type) {
		return new class_2769<>(name, Arrays.asList(type.getEnumConstants()), value -> value.name().toLowerCase(Locale.ROOT));
	}

	public String method_11899() {
		return name;
	}

	public List<T> method_11898() {
		return values;
	}

	public Optional<T> method_11900(String text) {
		return values.stream().filter(value -> valueName.apply(value).equals(text)).findFirst();
	}

	public String method_11901(T value) {
		return valueName.apply(value);
	}

	public Stream<class_4933<T>> method_30043() {
		return values.stream().map(value -> new class_4933<>(this, value));
	}

	@Override
	public String toString() {
		return name;
	}

	public record class_4933<T extends Comparable<T>>(class_2769<T> comp_70, T comp_71) {
	}
}
