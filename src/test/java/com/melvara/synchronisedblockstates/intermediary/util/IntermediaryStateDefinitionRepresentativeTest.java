package com.melvara.synchronisedblockstates.intermediary.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;

import net.minecraft.class_2248;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

class IntermediaryStateDefinitionRepresentativeTest
{
	static class_5321<class_2248> key(String path)
	{
		return class_5321.create(class_7924.field_41254, class_2960.method_60655("test", path));
	}

	@Test
	void aBlockTheClientLacksHasNoClientProperties()
	{
		BlockRepresentative<?> missing = new BlockRepresentative<>(key("missing"), new PropertyRepresentative[] {PropertyRepresentative.of(class_2769.ofBoolean("lit"))});
		IntermediaryStateDefinitionRepresentative definition = new IntermediaryStateDefinitionRepresentative(missing, 0);
		definition.update();
		assertNull(definition.clientBlock);
		assertArrayEquals(new class_2769<?>[1], definition.clientProperties);
	}

}
