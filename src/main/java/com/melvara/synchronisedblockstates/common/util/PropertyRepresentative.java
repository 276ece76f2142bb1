package com.melvara.synchronisedblockstates.common.util;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2769;
import net.minecraft.class_9139;

/**
 * A block state property by its name. There is one instance for each name, so representatives can be compared
 * by identity as well as by equality.
 */
public final class PropertyRepresentative
{
	private static final Map<String, PropertyRepresentative> BY_NAME = new ConcurrentHashMap<>();

	public static final class_9139<class_2540, PropertyRepresentative> STREAM_CODEC = class_9139.method_56437(
		(buf, property) -> buf.method_10814(property.name),
		buf -> named(buf.method_19772())
	);

	private final String name;

	private PropertyRepresentative(String name)
	{
		this.name = Objects.requireNonNull(name);
	}

	private static PropertyRepresentative named(String name)
	{
		return BY_NAME.computeIfAbsent(name, PropertyRepresentative::new);
	}

	public static PropertyRepresentative of(class_2769<?> property)
	{
		return named(property.method_11899());
	}

	/**
	 * The order properties are sorted in on both sides: by name.
	 */
	public static int compare(class_2769<?> a, class_2769<?> b)
	{
		return a.method_11899().compareTo(b.method_11899());
	}

	public String getName()
	{
		return name;
	}

	public boolean represents(class_2769<?> property)
	{
		return name.equals(property.method_11899());
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj == this || obj instanceof PropertyRepresentative other && name.equals(other.name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
