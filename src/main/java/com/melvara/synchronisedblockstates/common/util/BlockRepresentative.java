/*
 * Describes a block type as a key plus an ordered array of property descriptors, with equality
 * defined by the key alone. Stricter checks also compare properties: compatible requires equal
 * keys and the same property set in any order. createReorderMapping turns two compatible orderings
 * into an index table that BlockStateRepresentative uses to move values between them.
 */
package com.melvara.synchronisedblockstates.common.util;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

public final class BlockRepresentative<ResourceKeyClass> implements Iterable<PropertyRepresentative>
{
	protected final ResourceKeyClass blockKey;
	protected final PropertyRepresentative[] properties;

	public BlockRepresentative(ResourceKeyClass blockKey, PropertyRepresentative[] properties)
	{
		this.blockKey = Objects.requireNonNull(blockKey);
		this.properties = Objects.requireNonNull(properties);
	}

	public ResourceKeyClass getKey()
	{
		return blockKey;
	}

	public List<PropertyRepresentative> getProperties()
	{
		// Returns a fixed-size view backed by the properties array, so set calls on it write
		// through to this block.
		return Arrays.asList(properties);
	}

	public PropertyRepresentative getProperty(int index)
	{
		return properties[index];
	}

	/**
	 * Matches by reference, not equals, so an equal but distinct descriptor yields -1, as does
	 * null.
	 */
	public int getPropertyIndex(PropertyRepresentative value)
	{
		if (value != null)
			for (int i = 0; i < properties.length; ++i)
				if (properties[i] == value)
					return i;
		return -1;
	}

	public int getPropertyCount()
	{
		return properties.length;
	}

	@Override
	public Iterator<PropertyRepresentative> iterator()
	{
		return new Iterator<>()
		{
			private int index = 0;

			@Override
			public boolean hasNext()
			{
				return index < BlockRepresentative.this.properties.length;
			}

			@Override
			public PropertyRepresentative next()
			{
				return BlockRepresentative.this.properties[index++];
			}
		};
	}

	@Override
	public String toString()
	{
		return blockKey.toString();
	}

	public String asString()
	{
		return MappingSafeResourceKeyHelper.asString(blockKey);
	}

	@Override
	public int hashCode()
	{
		return blockKey.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (obj instanceof BlockRepresentative<?> otherBlock)
		{
			return Objects.equals(blockKey, otherBlock.blockKey);
		}
		else
			return false;
	}

	/**
	 * Requires the same key and the same properties in the same order, compared element by element
	 * with equals.
	 */
	public boolean equalsStrict(Object obj)
	{
		if (obj == this)
			return true;
		if (obj instanceof BlockRepresentative<?> other)
		{
			return
				properties.length == other.properties.length &&
					blockKey.equals(other.blockKey) &&
					Arrays.equals(properties,other.properties);
		}
		else
			return false;
	}

	public boolean compatible(BlockRepresentative<?> other)
	{
		if (this == other)
			return true;
		if (other == null)
			return false;

		if (!this.blockKey.equals(other.blockKey))
			return false;

		return propertiesCompatible(this.properties, other.properties);
	}
	
	public boolean propertiesCompatible(PropertyRepresentative[] b)
	{
		return propertiesCompatible(properties,b);
	}

	/**
	 * Order-insensitive: lengths must match, then the set of each array's elements must contain
	 * the other's; e.g. [facing,lit] and [lit,facing] are compatible.
	 */
	public static boolean propertiesCompatible(PropertyRepresentative[] a, PropertyRepresentative[] b)
	{
		int propertyCount = a.length;
		if (propertyCount != b.length)
			return false;

		if (propertyCount == 0)
			return true;

		Set<PropertyRepresentative> propertySet1;
		Set<PropertyRepresentative> propertySet2;

		propertySet1 = new ObjectArraySet<>(propertyCount);
		propertySet2 = new ObjectArraySet<>(propertyCount);
		for (int i = 0; i < propertyCount; ++i)
		{
			propertySet1.add(a[i]);
			propertySet2.add(b[i]);
		}
		return propertySet1.containsAll(propertySet2) && propertySet2.containsAll(propertySet1);
	}

	/**
	 * Entry i gives the position in other of this block's property i; e.g. this [facing,lit] and
	 * other [lit,facing] yield [1,0]. Returns null when the blocks are incompatible, or when a
	 * property matches only by equals, because getPropertyIndex compares references.
	 */
	public int[] createReorderMapping(BlockRepresentative<?> other)
	{
		if (this == other)
			return IntStream.range(0,getPropertyCount()).toArray();

		if (!this.compatible(other))
			return null;

		final int propertyCount = this.getPropertyCount();
		if (propertyCount == 0)
			return new int[0];

		int[] remapping = new int[propertyCount];
		for (int i = 0; i < propertyCount; ++i)
		{
			PropertyRepresentative property = this.properties[i];
			int index = other.getPropertyIndex(property);
			if (index == -1)
				return null;
			remapping[i] = index;
		}
		return remapping;
	}
}
