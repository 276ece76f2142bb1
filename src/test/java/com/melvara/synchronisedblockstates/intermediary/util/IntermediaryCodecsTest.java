/*
 * Checks that decoding a block registry representation throws DecoderException for counts it
 * cannot honour and for a state id outside the declared range.
 */
package com.melvara.synchronisedblockstates.intermediary.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melvara.synchronisedblockstates.common.util.BlockRegistryRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.common.util.StateDefinitionRepresentative;

import io.netty.handler.codec.DecoderException;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

class IntermediaryCodecsTest
{
	/**
	 * Two big-endian ints, which the decoder reads as state and block counts, then a var-int 0
	 * with nothing after it.
	 */
	static class_2540 counts(int states, int blocks)
	{
		class_2540 buf = PacketByteBufs.create();
		buf.method_53002(states).method_53002(blocks).method_10804(0);
		return buf;
	}

	/** A registry that declares two states and holds a lamp whose states have the ids given. */
	static BlockRegistryRepresentative lampRegistry(int... stateIds)
	{
		BlockRepresentative<?> lamp = new BlockRepresentative<>(class_5321.create(class_7924.field_41254, class_2960.method_60655("test", "lamp")),
			new PropertyRepresentative[] {PropertyRepresentative.of(class_2769.ofBoolean("lit"))});
		BlockStateRepresentative[] states = new BlockStateRepresentative[stateIds.length];
		for (int i = 0; i < states.length; i++)
		{
			states[i] = new IntermediaryBlockStateRepresentative(lamp);
			// Only the first state has lit true; the rest are false.
			states[i].putValue(0, Boolean.toString(i == 0));
		}
		// The second array's two slots make two declared states, so the valid ids are 0 and 1.
		return new BlockRegistryRepresentative(new StateDefinitionRepresentative[] {new StateDefinitionRepresentative(lamp, states, stateIds)}, new BlockStateRepresentative[2]);
	}

	@Test
	void registryDecodeRefusesCountsThatCannotBeRead()
	{
		// A negative count, and counts of a million with only a var-int 0 behind them, must each
		// be refused.
		assertThrows(DecoderException.class, () -> IntermediaryCodecs.decodeBlockRegistryRepresentative(counts(-1, 0)));
		assertThrows(DecoderException.class, () -> IntermediaryCodecs.decodeBlockRegistryRepresentative(counts(1_000_000, 0)));
		assertThrows(DecoderException.class, () -> IntermediaryCodecs.decodeBlockRegistryRepresentative(counts(0, 1_000_000)));

		class_2540 outOfRange = PacketByteBufs.create();
		// Written by the real encoder: the lamp's second state has id 5, past the two declared, so
		// decoding must fail.
		IntermediaryCodecs.encodeBlockRegistryRepresentative(outOfRange, lampRegistry(0, 5));
		assertThrows(DecoderException.class, () -> IntermediaryCodecs.decodeBlockRegistryRepresentative(outOfRange));
	}
}
