/*
 * Record that opens a chunked sync run and announces the run's UUID with two totals before any
 * data arrives. In the task, totalStateCount is the number of block-state ids. totalBlockCount is
 * the number of distinct blocks those states belong to, which is also the total number of
 * BlockInfoWrapper entries the data packets carry.
 */
package com.melvara.synchronisedblockstates.intermediary.network.packet;

import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ClientboundChunkedBlockstateSyncStartPacket(UUID chunkingId, int totalStateCount, int totalBlockCount) implements class_8710 {
    
    public static final class_8710.class_9154<ClientboundChunkedBlockstateSyncStartPacket> TYPE = new class_8710.class_9154<>(SynchronisedBlockstatesNetwork.CHUNKED_SYNCHRONISE_BLOCKSTATES_START_PACKET_ID);

    /**
     * Both counts use the same int codec, so swapping the two getters would swap the values on the
     * wire without any decoding error.
     */
    public static final class_9139<? super class_2540, ClientboundChunkedBlockstateSyncStartPacket> CODEC = class_9139.method_56436(
            class_4844.field_48453, ClientboundChunkedBlockstateSyncStartPacket::chunkingId,
            class_9135.field_49675, ClientboundChunkedBlockstateSyncStartPacket::totalStateCount,
            class_9135.field_49675, ClientboundChunkedBlockstateSyncStartPacket::totalBlockCount,
            ClientboundChunkedBlockstateSyncStartPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
