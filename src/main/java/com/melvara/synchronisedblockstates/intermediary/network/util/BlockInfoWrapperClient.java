/*
 * Holds a block key, its ordered properties, the allowed value strings of each property and a
 * global index per state, and builds one BlockStateRepresentative per state when constructed.
 * State i is decoded in createBlockState as a mixed-radix number over the property value lists,
 * with the last property varying fastest, so getBlockState(i) lines up with
 * getStateGlobalIndexes()[i].
 */
package com.melvara.synchronisedblockstates.intermediary.network.util;

import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryBlockStateRepresentative;

import net.minecraft.class_2248;
import net.minecraft.class_5321;

/**
 * Client-side Implementation of {@link BlockInfoWrapper}<br/>
 * Stores information sent to client from server for a block's BlockStateRepresentatives
 *
 *<br/><br/>
 * See {@link BlockInfoWrapper} for more information
 */
public non-sealed class BlockInfoWrapperClient extends BlockInfoWrapper {


	protected final BlockRepresentative<class_5321<class_2248>> blockRepresentative;
	protected final PropertyRepresentative[] propertyReference;
	protected final String[][] allowedPropertyValues;
	protected final BlockStateRepresentative[] statesOrdered;
	protected final int[] statesGlobalIndexes;

	// The arrays are kept as the references passed in, and stateIndexes.length alone decides how
	// many states are built.
	public BlockInfoWrapperClient(class_5321<class_2248> key, PropertyRepresentative[] propertyReference, String[][] allowedPropertyValues, int[] stateIndexes) {
		super(key);

		this.blockRepresentative = new BlockRepresentative<>(key, propertyReference);
		this.propertyReference = propertyReference;
		this.allowedPropertyValues = allowedPropertyValues;

		int stateCount = stateIndexes.length;
		this.statesOrdered = new BlockStateRepresentative[stateCount];

		this.statesGlobalIndexes = stateIndexes;

		// All fields must be set before this loop, because createBlockState reads
		// blockRepresentative and allowedPropertyValues.
		for (int i = 0; i < stateCount; i++) {
			this.statesOrdered[i] = createBlockState(i);
		}
	}

	@Override
	protected BlockStateRepresentative createBlockState(int index) {
		BlockStateRepresentative state = new IntermediaryBlockStateRepresentative(blockRepresentative);

		//read from back first as we're building up from back to front
		for (int propertyIndex = allowedPropertyValues.length - 1; propertyIndex >= 0; propertyIndex--) {
			String[] possibleValues = allowedPropertyValues[propertyIndex];
			int valueCount = possibleValues.length;

			// Example: with two properties of 2 and 3 values, index 4 gives 4 % 3 = 1 for the last
			// property, then index 4 / 3 = 1 gives 1 % 2 = 1 for the first.
			String propertyValue = possibleValues[index % valueCount]; //use remainder to grab value
			state.putValue(propertyIndex, propertyValue);

			index /= valueCount; //update index

		}

		return state;
	}

	@Override
	public BlockRepresentative<class_5321<class_2248>> getBlockRepresentative() {
		return blockRepresentative;
	}

	@Override
	public PropertyRepresentative[] getPropertyReference() {
		return propertyReference;
	}

	@Override
	public String[][] getPropertyValues() {
		return allowedPropertyValues;
	}

	@Override
	public int[] getStateGlobalIndexes() {
		return statesGlobalIndexes;
	}

	@Override
	public BlockStateRepresentative getBlockState(int index) {
		// An index outside 0 to the state count minus one throws ArrayIndexOutOfBoundsException.
		return statesOrdered[index];
	}
}
