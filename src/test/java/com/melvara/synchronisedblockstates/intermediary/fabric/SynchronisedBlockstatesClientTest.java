/*
 * Checks that a PropertyValueTree built from properties the server lacks yields every combination
 * of their values exactly once, even when its original state does not hold the first values.
 */
package com.melvara.synchronisedblockstates.intermediary.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melvara.synchronisedblockstates.intermediary.fabric.SynchronisedBlockstatesClient.PropertyValueTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2769;

import org.junit.jupiter.api.Test;

class SynchronisedBlockstatesClientTest
{
	@Test
	void propertiesTheServerLacksGiveEveryCombinationOfTheirValues()
	{
		class_2769<Integer> age = class_2769.ofInt("age", 0, 2);
		class_2769<Boolean> lit = class_2769.ofBoolean("lit");
		List<class_2680> states = new class_2248(age, lit).method_9595().method_11662();
		// Age has 3 values and lit has 2, so 6 states are expected.
		PropertyValueTree tree = new PropertyValueTree(new class_2769<?>[] {age, lit});
		// an original state whose values are not the first ones: age=2, lit=false
		tree.setOriginalState(states.get(states.size() - 1));

		List<class_2680> given = new ArrayList<>();
		tree.forEach(given::add);
		// Equal size and equal sets together rule out both duplicates and missing combinations.
		assertEquals(states.size(), given.size(), given.toString());
		assertEquals(Set.copyOf(states), Set.copyOf(given));
	}
}
