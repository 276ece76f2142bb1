/*
 * Checks that the chunked receiver drops data outside the state and block ranges it was opened
 * with, and places the rest by block index and global state id.
 */
package com.melvara.synchronisedblockstates.intermediary.network.client;

import static com.melvara.synchronisedblockstates.TestGame.key;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melvara.synchronisedblockstates.common.util.BlockRegistryRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapper;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapperClient;

import java.util.UUID;

import net.minecraft.class_2769;

import org.junit.jupiter.api.Test;

class ChunkedPacketRecieverTest
{
	/**
	 * A client-side wrapper of a block with one lit property whose false and true states get the
	 * given global ids, in that order.
	 */
	static BlockInfoWrapper lamp(String path, int... stateIds)
	{
		return new BlockInfoWrapperClient(key(path),
			new PropertyRepresentative[] {PropertyRepresentative.of(class_2769.ofBoolean("lit"))},
			new String[][] {{"false", "true"}}, stateIds);
	}

	@Test
	void dataOutsideTheAnnouncedRangesIsDropped()
	{
		// Opened for 4 states and 2 blocks.
		ChunkedPacketReciever reciever = new ChunkedPacketReciever(UUID.randomUUID(), 4, 2);
		// Starting at block 1, the second wrapper would land at block index 2, past the 2 blocks,
		// and the whole batch is dropped. A start of -1 is dropped as well.
		reciever.onData(1, new BlockInfoWrapper[] {lamp("a", 0, 1), lamp("b", 2, 3)});
		reciever.onData(-1, new BlockInfoWrapper[] {lamp("a", 0, 1)});
		assertArrayEquals(new Object[2], reciever.build().allBlocks);

		// b's true state claims global id 9, past the 4 states, so only that state is left out and
		// id 3 stays null.
		reciever.onData(0, new BlockInfoWrapper[] {lamp("a", 0, 1), lamp("b", 2, 9)});
		BlockRegistryRepresentative registry = reciever.build();
		assertEquals(key("b"), registry.allBlocks[1].blockType.getKey());
		assertEquals(key("a"), registry.allStates[1].getBlock().getKey());
		// a's second value, true, sits at global id 1.
		assertEquals("true", registry.allStates[1].getValue(0));
		assertEquals(key("b"), registry.allStates[2].getBlock().getKey());
		assertEquals("false", registry.allStates[2].getValue(0));
		assertNull(registry.allStates[3]);
	}
}
