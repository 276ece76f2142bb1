/*
 * Holds all states of one block type along with each state's index in the flat registry array, or
 * -1 when that index is unknown. validate checks that every state's block is compatible with the
 * holder's block and can rewrite states into the holder's property order. withPropertiesReordered
 * builds a copy whose block and every state use a new property order while keeping the indexes.
 */
package com.melvara.synchronisedblockstates.common.util;

import java.util.Arrays;
import java.util.Objects;

public class StateDefinitionRepresentative
{
	public final BlockRepresentative<?> blockType;
	public final int stateCount;
	public final BlockStateRepresentative[] states;
	public final int[] stateIndexes;

	public StateDefinitionRepresentative(BlockRepresentative<?> blockType, int stateCount)
	{
		this.blockType = Objects.requireNonNull(blockType);
		this.stateCount = stateCount;
		this.states = new BlockStateRepresentative[stateCount];
		this.stateIndexes = new int[stateCount];
		// -1 marks a state whose registry index was not supplied, as with the first two
		// constructors.
		Arrays.fill(stateIndexes,-1);
	}

	public StateDefinitionRepresentative(BlockRepresentative<?> blockType, BlockStateRepresentative[] states)
	{
		this(blockType,states.length);
		System.arraycopy(states,0,this.states,0,this.stateCount);
	}

	public StateDefinitionRepresentative(BlockRepresentative<?> blockType, BlockStateRepresentative[] states, int[] stateIndexes)
	{
		this(blockType,states);
		System.arraycopy(stateIndexes,0,this.stateIndexes,0,this.stateCount);
	}

	public StateDefinitionRepresentative(BlockRepresentative<?> blockType, IndexHolder<BlockStateRepresentative>[] states)
	{
		this(blockType,states.length);
		for (int i = 0; i < stateCount; ++i)
		{
			IndexHolder<BlockStateRepresentative> holder = states[i];
			this.states[i] = holder.state();
			this.stateIndexes[i] = holder.index();
		}
	}

	public void update()
	{
		// NOOP
	}

	public void validate()
	{
		validate(true);
	}
	
	public void validate(boolean enforceOrder)
	{
		BlockRepresentative<?> blockType = Objects.requireNonNull(this.blockType);
		for (int i = 0; i < stateCount; ++i)
		{
			BlockStateRepresentative state = Objects.requireNonNull(states[i]);
			BlockRepresentative<?> stateBlockType = Objects.requireNonNull(state.getBlock());
			// Identical or strictly equal blocks need no work; a compatible block with a different
			// property order is rewritten through reorderFor only when enforceOrder is set.
			if (stateBlockType != blockType && !blockType.equalsStrict(stateBlockType))
			{
				if (!blockType.compatible(stateBlockType))
					throw new IllegalStateException("state "+state+" has block "+stateBlockType+" that is incompatible with holder block "+blockType);
				else if (enforceOrder)
					states[i] = state.reorderFor(blockType);
			}
		}
	}

	public StateDefinitionRepresentative withPropertiesReordered(PropertyRepresentative[] propertyOrder)
	{
		if (!blockType.propertiesCompatible(propertyOrder))
			throw new IllegalArgumentException("Incompatible properties "+ Arrays.toString(propertyOrder)+" for "+blockType);

		// Passing false only checks compatibility and leaves each state's own property order,
		// which the per-state remapping below accounts for.
		validate(false);

		BlockRepresentative<?> newBlock = new BlockRepresentative<>(blockType.getKey(),propertyOrder);

		StateDefinitionRepresentative newDefinition = new StateDefinitionRepresentative(newBlock,this.stateCount);
		for (int stateIndex = 0; stateIndex < stateCount; ++stateIndex)
		{
			BlockStateRepresentative state = states[stateIndex];
			// The mapping is computed from each state's own block, so states stored in different
			// orders all end up in propertyOrder.
			int[] remapping = state.getBlock().createReorderMapping(newBlock);
			BlockStateRepresentative newState = state.withBlock(newBlock);
			for (int i = 0; i < remapping.length; ++i)
			{
				int index = remapping[i];
				newState.putValue(index,state.getValue(i));
			}
			newDefinition.states[stateIndex] = newState;
		}
		// Registry indexes carry over unchanged; only the slot order inside each state changes.
		System.arraycopy(this.stateIndexes,0,newDefinition.stateIndexes,0,this.stateCount);
		return newDefinition;
	}


}
