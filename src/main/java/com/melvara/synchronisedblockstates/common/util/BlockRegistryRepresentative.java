/*
 * Groups a flat array of block states by block, producing one state definition per distinct block
 * in order of first appearance while keeping the original array. Each grouped state keeps its
 * position in the input through an IndexHolder, so definitions can map back to global state
 * indexes.
 */
package com.melvara.synchronisedblockstates.common.util;

import com.google.common.collect.Lists;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BlockRegistryRepresentative
{
	public final StateDefinitionRepresentative[] allBlocks;
	public final BlockStateRepresentative[] allStates;
	
	public BlockRegistryRepresentative(StateDefinitionRepresentative[] allBlocks, BlockStateRepresentative[] allStates)
	{
		this.allBlocks = allBlocks;
		this.allStates = allStates;
	}

	public static BlockRegistryRepresentative fromStates(BlockStateRepresentative[] states)
	{
		int size = states.length;

		List<BlockRepresentative> blockKeysOrdered = new ArrayList<>();
		Map<BlockRepresentative,List<IndexHolder>> map = new Object2ObjectArrayMap<>();

		BlockRepresentative prevBlock = null;
		List<IndexHolder> prevBlockList = null;
		for (int i = 0; i < size; ++i)
		{
			BlockStateRepresentative state = states[i];
			BlockRepresentative block = state.getBlock();
			List<IndexHolder> blockList;
			// Consecutive states of the same block reuse the previous list and skip the map
			// lookup; equality here is BlockRepresentative.equals, which compares only block keys.
			if (Objects.equals(block, prevBlock))
				blockList = prevBlockList;
			else
				blockList = map.computeIfAbsent(block, key->{
					// Runs only on a block's first appearance, so blockKeysOrdered lists each
					// block once in first-seen order; e.g. states A,A,B,A give [A,B], with A
					// holding indexes 0,1,3.
					blockKeysOrdered.add(key);
					return Lists.newArrayList();
				});
			blockList.add(new IndexHolder(i,state));
			prevBlock = block;
			prevBlockList = blockList;
		}

		StateDefinitionRepresentative[] definitions = new StateDefinitionRepresentative[blockKeysOrdered.size()];
		for (int i = 0; i < blockKeysOrdered.size(); ++i)
		{
			BlockRepresentative block = blockKeysOrdered.get(i);
			List<IndexHolder> representatives = map.get(block);
			definitions[i] = new StateDefinitionRepresentative(block, representatives.toArray(new IndexHolder[0]));
		}

		return new BlockRegistryRepresentative(definitions, states);
	}
}
