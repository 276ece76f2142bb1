/*
 * Round-trips the sync packets through their stream codecs using the game's real state ids. It
 * covers the single packet carrying every state, its compression and declared-size check, the
 * chunked start, data and end packets, and the ack. roundTrip encodes into a fresh buffer, decodes
 * it back and fails if bytes remain, which catches an encoder that writes more than its decoder
 * reads.
 */
package com.melvara.synchronisedblockstates.intermediary.network.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvara.synchronisedblockstates.TestGame;
import com.melvara.synchronisedblockstates.common.ClientAckResponse;
import com.melvara.synchronisedblockstates.common.util.BlockRegistryRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapper;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryBlockStateHelper;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryCodecs;

import io.netty.buffer.UnpooledByteBufAllocator;

import java.util.UUID;
import java.util.stream.StreamSupport;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2248;
import net.minecraft.class_2540;
import net.minecraft.class_7923;
import net.minecraft.class_9139;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PacketCodecTest
{
	@BeforeAll
	static void startGame()
	{
		// State ids must be assigned before any test reads the id mapper.
		TestGame.assignIds();
	}

	static <T> T roundTrip(class_9139<? super class_2540, T> codec, T value)
	{
		class_2540 buf = PacketByteBufs.create();
		codec.encode(buf, value);
		T decoded = codec.decode(buf);
		assertEquals(0, buf.readableBytes(), "bytes left unread");
		return decoded;
	}

	/**
	 * The representative of each state, indexed by its id. The cache is opened around the loop so
	 * states of one block share one block representative, and it is closed afterwards.
	 */
	static BlockStateRepresentative[] allStates()
	{
		BlockStateRepresentative[] states = new BlockStateRepresentative[class_2248.field_10651.method_10204()];
		IntermediaryBlockStateHelper.beginCache();
		for (int i = 0; i < states.length; i++)
			states[i] = IntermediaryBlockStateHelper.wrapState(class_2248.method_9531(i));
		IntermediaryBlockStateHelper.endCache();
		return states;
	}

	@Test
	void singlePacketCarriesEveryStateAtItsId()
	{
		BlockStateRepresentative[] states = allStates();
		BlockRegistryRepresentative decoded = roundTrip(ClientboundSynchroniseBlockstatesPacket.CODEC, new ClientboundSynchroniseBlockstatesPacket(states)).stateRegistry();
		// Decoded states must equal the originals at every index.
		assertArrayEquals(states, decoded.allStates);
		// The block list holds one entry for each registered block.
		assertEquals(class_7923.field_41175.method_10204(), decoded.allBlocks.length);
		for (int i = 0; i < states.length; i++)
			assertTrue(decoded.allStates[i].represents(class_2248.method_9531(i)), "state " + i);
	}

	@Test
	void singlePacketIsCompressedAndRefusesADeclaredSizeThatDoesNotMatch()
	{
		ClientboundSynchroniseBlockstatesPacket packet = new ClientboundSynchroniseBlockstatesPacket(allStates());
		class_2540 compressed = PacketByteBufs.create();
		ClientboundSynchroniseBlockstatesPacket.CODEC.encode(compressed, packet);
		class_2540 plain = PacketByteBufs.create();
		IntermediaryCodecs.REGISTRY_STREAM_CODEC.encode(plain, packet.stateRegistry());
		// The packet's encoding must be smaller than the plain registry encoding, showing it is
		// compressed.
		assertTrue(compressed.readableBytes() < plain.readableBytes(), compressed.readableBytes() + " bytes, plain " + plain.readableBytes());

		// This allocator prefers direct buffers, and its metric counts direct memory it still
		// holds. The input is copied into a heap buffer, so any direct memory counted after
		// decoding was taken during decoding and not released.
		UnpooledByteBufAllocator allocator = new UnpooledByteBufAllocator(true);
		ClientboundSynchroniseBlockstatesPacket.CODEC.decode(new class_2540(allocator.heapBuffer().writeBytes(compressed, compressed.readerIndex(), compressed.readableBytes())));
		assertEquals(0, allocator.metric().usedDirectMemory(), "the inflated payload is not released");

		// Reads the leading declared size, which leaves compressed positioned just after it, so
		// the copies below hold only the remaining bytes.
		int declaredSize = compressed.method_10816();
		// A declared size one below or one above the real one must make decoding throw.
		for (int wrongSize : new int[] {declaredSize - 1, declaredSize + 1})
		{
			class_2540 wrong = PacketByteBufs.create().method_10804(wrongSize);
			wrong.writeBytes(compressed, compressed.readerIndex(), compressed.readableBytes());
			assertThrows(RuntimeException.class, () -> ClientboundSynchroniseBlockstatesPacket.CODEC.decode(wrong), "declared " + wrongSize);
		}
	}

	@Test
	void chunkedPacketsCarryEveryStateAtItsGlobalId()
	{
		UUID id = UUID.randomUUID();
		// The start and end packets keep every field, here 70,000 and 12 for the start.
		assertEquals(new ClientboundChunkedBlockstateSyncStartPacket(id, 70_000, 12), roundTrip(ClientboundChunkedBlockstateSyncStartPacket.CODEC, new ClientboundChunkedBlockstateSyncStartPacket(id, 70_000, 12)));
		assertEquals(new ClientboundChunkedBlockstateSyncEndPacket(id), roundTrip(ClientboundChunkedBlockstateSyncEndPacket.CODEC, new ClientboundChunkedBlockstateSyncEndPacket(id)));

		// One server-side wrapper for each registered block, with every state's id accepted.
		BlockInfoWrapper[] blocks = StreamSupport.stream(class_7923.field_41175.spliterator(), false).map(TestGame::wrapperOf).toArray(BlockInfoWrapper[]::new);
		// The block start index 3 must come back unchanged.
		ClientboundChunkedBlockstateSyncDataPacket data = roundTrip(ClientboundChunkedBlockstateSyncDataPacket.CODEC, new ClientboundChunkedBlockstateSyncDataPacket(id, 3, blocks));
		assertEquals(id, data.chunkingId());
		assertEquals(3, data.blockStartIndex());
		assertEquals(blocks.length, data.blocks().length);
		for (int block = 0; block < blocks.length; block++)
		{
			// Each block's global state ids must survive, and the state at each position must
			// decode to the state with that id.
			int[] globalIds = data.blocks()[block].getStateGlobalIndexes();
			assertArrayEquals(blocks[block].getStateGlobalIndexes(), globalIds);
			for (int i = 0; i < globalIds.length; i++)
				assertTrue(data.blocks()[block].getBlockState(i).represents(class_2248.method_9531(globalIds[i])), "state " + globalIds[i]);
		}
	}

	@Test
	void ackKeepsEachResponse()
	{
		// Each ClientAckResponse value must decode back to itself.
		for (ClientAckResponse response : ClientAckResponse.values())
			assertEquals(response, roundTrip(ServerboundAckPacket.CODEC, new ServerboundAckPacket(response)).response());
	}
}
