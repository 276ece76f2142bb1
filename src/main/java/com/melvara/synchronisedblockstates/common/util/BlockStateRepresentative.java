/*
 * Holds one block state as a block plus one string value per property slot, aligned with the
 * block's property order. reorderFor and equals translate between blocks whose properties are
 * ordered differently. Subclasses supply withBlock, which gives a state for another block, and
 * represents, which compares against a platform BlockState object.
 */
package com.melvara.synchronisedblockstates.common.util;

public abstract class BlockStateRepresentative
{
	protected final BlockRepresentative<?> block;
	protected final String[] properties;

	public BlockStateRepresentative(BlockRepresentative<?> block)
	{
		this.block = block;
		// Slots start null and are filled through putValue.
		properties = new String[block.getPropertyCount()];
	}

	public BlockRepresentative<?> getBlock()
	{
		return block;
	}

	public int getIndex(PropertyRepresentative property)
	{
		return getBlock().getPropertyIndex(property);
	}

	public String getValue(int index)
	{
		return properties[index];
	}

	public void putValue(int index, String string)
	{
		properties[index] = string;
	}

	public abstract BlockStateRepresentative withBlock(BlockRepresentative<?> newBlock);

	/**
	 * Copies value i of this state into slot remapping[i] of a fresh state for newBlock; e.g.
	 * mapping [1,0] moves the value in slot 0 to slot 1. Returns null whenever
	 * createReorderMapping does.
	 */
	public BlockStateRepresentative reorderFor(BlockRepresentative<?> newBlock)
	{
		int[] remapping = this.getBlock().createReorderMapping(newBlock);
		if (remapping == null)
			return null;
		BlockStateRepresentative newState = withBlock(newBlock);
		for (int i = 0; i < remapping.length; ++i)
		{
			int index = remapping[i];
			newState.putValue(index, this.getValue(i));
		}
		return newState;
	}


	@Override
	public int hashCode()
	{
		return block.hashCode();
	}

	@Override
	public boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object instanceof BlockStateRepresentative other)
		{
			BlockRepresentative<?> block = this.getBlock();
			if (!block.compatible(other.getBlock()))
				return false;
			int propertyCount = this.getBlock().getPropertyCount();
			for (int i = 0; i < propertyCount; ++i)
			{
				// Finds the matching slot in the other state by property descriptor, so states of
				// compatible blocks with reordered properties compare equal.
				if (getValue(i).equals(other.getValue(other.getIndex(block.getProperty(i)))))
					continue;
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(getBlock().asString());
		builder.append('[');
		BlockRepresentative<?> block = this.getBlock();
		int propertyCount = block.getPropertyCount();
		for (int i = 0; i < propertyCount; ++i)
		{
			builder.append(block.getProperty(i).getName());
			builder.append('=');
			builder.append(this.getValue(i));
			if (i != propertyCount-1)
				builder.append(',');
		}
		builder.append(']');
		return builder.toString();
	}

	/**
	 * @param value actually of class {@link BlockState} but mapping might not be loaded.
	 * @return true if the given object represents a block state with the same block type and properties
	 * as this object.
	 */
	public abstract boolean represents(Object value);
}
