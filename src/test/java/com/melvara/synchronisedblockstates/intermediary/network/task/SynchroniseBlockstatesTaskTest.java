/*
 * Checks how the sync task splits all registered blocks into payloads: a start payload, data
 * payloads in block order, then an end payload under the same chunking id. Four blocks with known
 * state counts follow the vanilla ones, so the expected split can be traced.
 */
package com.melvara.synchronisedblockstates.intermediary.network.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.melvara.synchronisedblockstates.TestGame;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncDataPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncEndPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncStartPacket;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_2769;
import net.minecraft.class_7923;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

class SynchroniseBlockstatesTaskTest
{
	@Test
	void sendChunkedFillsPacketsUpTo50000StatesAndSendsABiggerBlockAlone()
	{
		// State counts multiply property sizes: big has 300 × 200 = 60,000, half and other_half
		// 300 × 100 = 30,000 each, and small 2, together 120,002.
		TestGame.register("big", class_2769.ofInt("a", 0, 299), class_2769.ofInt("b", 0, 199));
		TestGame.register("half", class_2769.ofInt("a", 0, 299), class_2769.ofInt("b", 0, 99));
		TestGame.register("other_half", class_2769.ofInt("a", 0, 299), class_2769.ofInt("b", 0, 99));
		TestGame.register("small", class_2769.ofBoolean("lit"));
		TestGame.assignIds();

		List<class_8710> sent = new ArrayList<>();
		new SynchroniseBlockstatesTask().sendChunked(packet -> sent.add(packet.payload()));

		// The totals must match the state id map's size and the block registry's size.
		ClientboundChunkedBlockstateSyncStartPacket start = assertInstanceOf(ClientboundChunkedBlockstateSyncStartPacket.class, sent.get(0));
		assertEquals(class_2248.field_10651.method_10204(), start.totalStateCount());
		assertEquals(class_7923.field_41175.method_10204(), start.totalBlockCount());
		assertEquals(start.chunkingId(), assertInstanceOf(ClientboundChunkedBlockstateSyncEndPacket.class, sent.get(sent.size() - 1)).chunkingId());

		List<Integer> statesPerPacket = new ArrayList<>();
		int nextBlock = 0;
		for (class_8710 payload : sent.subList(1, sent.size() - 1))
		{
			ClientboundChunkedBlockstateSyncDataPacket data = assertInstanceOf(ClientboundChunkedBlockstateSyncDataPacket.class, payload);
			assertEquals(start.chunkingId(), data.chunkingId());
			// Each data payload must begin where the previous one ended, so a skipped or repeated
			// block fails here.
			assertEquals(nextBlock, data.blockStartIndex());
			nextBlock += data.blocks().length;
			statesPerPacket.add(Arrays.stream(data.blocks()).mapToInt(BlockInfoWrapper::getStateCount).sum());
		}
		assertEquals(start.totalBlockCount(), nextBlock);
		int vanillaStates = class_2248.field_10651.method_10204() - 120_002;
		// Traced: the vanilla blocks fill one payload and big goes alone; half and other_half
		// together would be 60,000, so they part; other_half and small share 30,002.
		assertEquals(List.of(vanillaStates, 60_000, 30_000, 30_002), statesPerPacket);
	}
}
