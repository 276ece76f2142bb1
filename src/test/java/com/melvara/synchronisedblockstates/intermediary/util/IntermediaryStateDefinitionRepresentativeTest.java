/*
 * Checks two cases of the intermediary state definition. A block the client lacks gets no client
 * block and only null client properties, and reordering properties keeps each state's values with
 * their own property.
 */
package com.melvara.synchronisedblockstates.intermediary.util;

import static com.melvara.synchronisedblockstates.TestGame.key;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvara.synchronisedblockstates.TestGame;
import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.common.util.StateDefinitionRepresentative;

import net.minecraft.class_2248;
import net.minecraft.class_2769;

import org.junit.jupiter.api.Test;

class IntermediaryStateDefinitionRepresentativeTest
{
	/**
	 * Puts values by position, in the order of the given block's property array.
	 */
	static BlockStateRepresentative state(BlockRepresentative<?> block, String... values)
	{
		BlockStateRepresentative state = new IntermediaryBlockStateRepresentative(block);
		for (int i = 0; i < values.length; i++)
			state.putValue(i, values[i]);
		return state;
	}

	@Test
	void aBlockTheClientLacksHasNoClientProperties()
	{
		// Built from a bare key that was never registered through TestGame, so update() finds no
		// client block.
		BlockRepresentative<?> missing = new BlockRepresentative<>(key("missing"), new PropertyRepresentative[] {PropertyRepresentative.of(class_2769.ofBoolean("lit"))});
		IntermediaryStateDefinitionRepresentative definition = new IntermediaryStateDefinitionRepresentative(missing, 0);
		definition.update();
		assertNull(definition.clientBlock);
		// One null slot for the single lit property.
		assertArrayEquals(new class_2769<?>[1], definition.clientProperties);
	}

	@Test
	void reorderingKeepsEachValueUnderItsPropertyWhateverTheOrderOfItsState()
	{
		class_2769<Boolean> lit = class_2769.ofBoolean("lit");
		class_2769<Integer> power = class_2769.ofInt("power", 0, 15);
		class_2248 lamp = TestGame.register("lamp", lit, power);
		PropertyRepresentative litProperty = PropertyRepresentative.of(lit);
		PropertyRepresentative powerProperty = PropertyRepresentative.of(power);
		BlockRepresentative<?> litFirst = new BlockRepresentative<>(key("lamp"), new PropertyRepresentative[] {litProperty, powerProperty});
		// Same key and properties as litFirst, in the opposite order.
		BlockRepresentative<?> powerFirst = new BlockRepresentative<>(key("lamp"), new PropertyRepresentative[] {powerProperty, litProperty});
		// State 0 is read in lit-then-power order (lit true, power 3) and state 1 in
		// power-then-lit order (power 5, lit false); their ids are 7 and 9.
		StateDefinitionRepresentative definition = new StateDefinitionRepresentative(litFirst,
			new BlockStateRepresentative[] {state(litFirst, "true", "3"), state(powerFirst, "5", "false")}, new int[] {7, 9});

		// Reordering must keep the ids and, for each state, the value under each property,
		// whichever order the state was built in.
		StateDefinitionRepresentative reordered = definition.withPropertiesReordered(new PropertyRepresentative[] {powerProperty, litProperty});
		assertArrayEquals(new int[] {7, 9}, reordered.stateIndexes);
		assertTrue(reordered.states[0].represents(lamp.method_9564().method_11657(lit, true).method_11657(power, 3)), reordered.states[0].toString());
		assertTrue(reordered.states[1].represents(lamp.method_9564().method_11657(lit, false).method_11657(power, 5)), reordered.states[1].toString());
	}
}
