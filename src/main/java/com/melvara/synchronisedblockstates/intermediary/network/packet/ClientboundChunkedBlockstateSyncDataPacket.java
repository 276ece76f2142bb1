/*
 * Record carrying one slice of a chunked block-state sync: the run's UUID, the position of the
 * slice's first block in the server's ordered block list, and the per-block info for that slice.
 * The task sends these between the start and end packets, and blockStartIndex tells the receiver
 * where each array belongs in the full list.
 */
package com.melvara.synchronisedblockstates.intermediary.network.packet;

import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapper;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ClientboundChunkedBlockstateSyncDataPacket(UUID chunkingId, int blockStartIndex, BlockInfoWrapper[] blocks) implements class_8710 {

    public static final class_8710.class_9154<ClientboundChunkedBlockstateSyncDataPacket> TYPE = new class_8710.class_9154<>(SynchronisedBlockstatesNetwork.CHUNKED_SYNCHRONISE_BLOCKSTATES_DATA_PACKET_ID);

    /**
     * Built from three codec-getter pairs and the canonical constructor, so the pairing here is
     * exactly what the receiving side must read back; changing which codec goes with which getter
     * changes the wire layout.
     */
    public static final class_9139<? super class_2540, ClientboundChunkedBlockstateSyncDataPacket> CODEC = class_9139.method_56436(
            class_4844.field_48453, ClientboundChunkedBlockstateSyncDataPacket::chunkingId,
            class_9135.field_49675, ClientboundChunkedBlockstateSyncDataPacket::blockStartIndex,
            BlockInfoWrapper.ARRAY_STREAM_CODEC, ClientboundChunkedBlockstateSyncDataPacket::blocks,
            ClientboundChunkedBlockstateSyncDataPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
