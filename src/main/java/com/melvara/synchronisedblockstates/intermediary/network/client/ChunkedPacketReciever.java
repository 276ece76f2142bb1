/*
 * Reassembles blockstate data that arrives split across several configuration packets on the
 * client. A start packet creates a receiver sized by the total block and state counts and stores
 * it in a static map under its chunking id. Data packets fill slices of the block array and
 * scatter their states into the shared state array by index. The end packet builds the result,
 * passes it on, and marks the receiver finished. When configuration completes or the connection
 * drops, every receiver is finished and the map is emptied.
 */
package com.melvara.synchronisedblockstates.intermediary.network.client;

import com.melvara.synchronisedblockstates.common.SynchronisedBlockstates;
import com.melvara.synchronisedblockstates.common.util.BlockRegistryRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.StateDefinitionRepresentative;
import com.melvara.synchronisedblockstates.intermediary.fabric.SynchronisedBlockstatesClient;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncDataPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncEndPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncStartPacket;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;

public class ChunkedPacketReciever {

    /**
     * Shared by the three packet handlers and keyed by chunking id. It is emptied only by
     * onConfigurationEnd.
     */
    public static Map<UUID, ChunkedPacketReciever> chunkRecievers = new HashMap<UUID, ChunkedPacketReciever>();

    public final UUID uuid;

    /**
     * Sized once from the start packet. It is set to null by finish, after which nothing reads it.
     */
    protected StateDefinitionRepresentative[] allBlocks;
    protected BlockStateRepresentative[] allStates;

    /**
     * Once true, onData and build do nothing and the handlers treat the id as unknown.
     */
    protected boolean finished;

    /**
     * Counts must be non-negative, or the array allocation throws. handleRecieveChunkStartPacket
     * checks this before calling.
     */
    public ChunkedPacketReciever(UUID uuid, int totalStateCount, int totalBlockCount) {
        this.uuid = uuid;
        this.allStates = new BlockStateRepresentative[totalStateCount];
        this.allBlocks = new StateDefinitionRepresentative[totalBlockCount];
    }

    /**
     * Writes blocks into allBlocks from blockStartIndex onward, and each block's states into
     * allStates at that block's own global indexes. Bad ranges are logged and skipped rather than
     * thrown.
     */
    public void onData(int blockStartIndex, BlockInfoWrapper[] blocks) {
        if (this.finished || blocks == null) {
            return;
        }
        BlockStateRepresentative[] allStates = this.allStates;
        StateDefinitionRepresentative[] allBlocks = this.allBlocks;
        // Checked as a subtraction so that start plus count cannot overflow. For example, with 10
        // total, start 8 and count 3, the check is 3 > 2, so the packet is rejected.
        if (blockStartIndex < 0 || blocks.length > allBlocks.length - blockStartIndex) {
            SynchronisedBlockstates.LOGGER.warn("Recieved chunk data for id {} with block range out of bounds (start {}, count {}, total {})", this.uuid, blockStartIndex, blocks.length, allBlocks.length);
            return;
        }
        for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
            BlockInfoWrapper blockWrapper = blocks[blockIndex];
            StateDefinitionRepresentative block = blockWrapper.toStateDefinitionRepresentative();
            // The block is stored before its states are validated, so a block with a bad state
            // list still fills its slot.
            allBlocks[blockStartIndex + blockIndex] = block;
            int stateCount = block.stateCount;
            int[] stateIndexes = block.stateIndexes;
            BlockStateRepresentative[] states = block.states;
            // Guards the loop below: stateCount may not exceed either array. For example, a count
            // of 3 with two indexes is rejected.
            if (stateCount < 0 || stateIndexes == null || states == null
                    || stateCount > stateIndexes.length || stateCount > states.length) {
                SynchronisedBlockstates.LOGGER.warn("Recieved chunk data for id {} with invalid state count {}", this.uuid, stateCount);
                continue;
            }
            for (int i = 0; i < stateCount; i++) {
                int stateIndex = stateIndexes[i];
                // A bad index skips only that state. For example, indexes {4, 99} with 50 total
                // states fill allStates[4] and drop the second state.
                if (stateIndex < 0 || stateIndex >= allStates.length) {
                    SynchronisedBlockstates.LOGGER.warn("Recieved chunk data for id {} with state index {} out of bounds (total {})", this.uuid, stateIndex, allStates.length);
                    continue;
                }
                // If the same index arrives twice, the later packet's state overwrites the earlier
                // one. Slots never sent stay null.
                allStates[stateIndex] = states[i];
            }
        }
    }

    /**
     * Returns null once finished, because the arrays have been released. Any unfilled slots are
     * passed on as nulls.
     */
    public BlockRegistryRepresentative build() {
        if(finished || isFinished()) {
            return null;
        }
        return new BlockRegistryRepresentative(this.allBlocks, this.allStates);
    }

    /**
     * Releases the arrays and blocks any later onData or build.
     */
    public void finish() {
        this.finished = true;
        this.allBlocks = null;
        this.allStates = null;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * A second start with the same id replaces the earlier receiver and discards its partial data.
     */
    public static void handleRecieveChunkStartPacket(ClientboundChunkedBlockstateSyncStartPacket packet, ClientConfigurationNetworking.Context context) {
        UUID uuid = packet.chunkingId();
        if (packet.totalStateCount() < 0 || packet.totalBlockCount() < 0) {
            SynchronisedBlockstates.LOGGER.warn("Recieved chunk start packet for id {} with invalid counts (states {}, blocks {})", uuid, packet.totalStateCount(), packet.totalBlockCount());
            return;
        }
        ChunkedPacketReciever reciever = 
            new ChunkedPacketReciever(uuid, packet.totalStateCount(), packet.totalBlockCount());
        chunkRecievers.put(uuid, reciever);
    }

    /**
     * Data for an unknown or already finished id is logged and ignored.
     */
    public static void handleRecieveChunkDataPacket(ClientboundChunkedBlockstateSyncDataPacket packet, ClientConfigurationNetworking.Context context) {
        UUID uuid = packet.chunkingId();
        ChunkedPacketReciever reciever = chunkRecievers.get(uuid);
        if(reciever == null || reciever.isFinished()) {
            SynchronisedBlockstates.LOGGER.warn("Recieved chunk data packet for id {}, but it doesn't exist!", uuid);
            return;
        }
        reciever.onData(packet.blockStartIndex(), packet.blocks());
    }

    /**
     * build must run before finish, since finish nulls the arrays and build then returns null. The
     * receiver stays in the map, marked finished, until onConfigurationEnd.
     */
    public static void handleRecieveChunkEndPacket(ClientboundChunkedBlockstateSyncEndPacket packet, ClientConfigurationNetworking.Context context) {
        UUID uuid = packet.chunkingId();
        ChunkedPacketReciever reciever = chunkRecievers.get(uuid);
        if(reciever == null || reciever.isFinished()) {
            SynchronisedBlockstates.LOGGER.warn("Recieved chunk end packet for id {}, but it doesn't exist!", uuid);
            return;
        }
        //build
        SynchronisedBlockstatesClient.handleRecieveBlockstates(reciever.build(), context);
        reciever.finish();
    }

    /**
     * Each receiver is finished before the map is cleared, so any receiver still referenced
     * elsewhere also lets go of its arrays.
     */
    public static void onConfigurationEnd() {
        for(ChunkedPacketReciever reciever : chunkRecievers.values()) {
            reciever.finish();
        }
        chunkRecievers.clear();
    }

    /**
     * Both configuration completion and disconnection clear the map, so partial transfers do not
     * carry over to the next connection.
     */
    @SuppressWarnings("null")
    public static void registerPacketsClient() {
        ClientConfigurationNetworking.registerGlobalReceiver(ClientboundChunkedBlockstateSyncStartPacket.TYPE, ChunkedPacketReciever::handleRecieveChunkStartPacket);
        ClientConfigurationNetworking.registerGlobalReceiver(ClientboundChunkedBlockstateSyncDataPacket.TYPE, ChunkedPacketReciever::handleRecieveChunkDataPacket);
        ClientConfigurationNetworking.registerGlobalReceiver(ClientboundChunkedBlockstateSyncEndPacket.TYPE, ChunkedPacketReciever::handleRecieveChunkEndPacket);
        ClientConfigurationConnectionEvents.COMPLETE.register((handler, client) -> {
            ChunkedPacketReciever.onConfigurationEnd();
        });
        ClientConfigurationConnectionEvents.DISCONNECT.register((handler, client) -> {
            ChunkedPacketReciever.onConfigurationEnd();
        });
    }

}
