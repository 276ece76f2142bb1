/*
 * Same layout as ClientboundChunkedBlockstateSyncDataPacket: a UUID, a start index and an array.
 * Here the array holds StateDefinitionRepresentative values, encoded with
 * IntermediaryCodecs.STATE_DEFINITION_ARRAY_STREAM_CODEC rather than
 * BlockInfoWrapper.ARRAY_STREAM_CODEC.
 */
package com.melvara.synchronisedblockstates.intermediary.network.packet;

import com.melvara.synchronisedblockstates.common.util.StateDefinitionRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryCodecs;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ClientboundChunkedBlockstateSyncDataPacketOld(UUID chunkingId, int blockStartIndex, StateDefinitionRepresentative[] blocks) implements class_8710 {

    /**
     * Uses the same CHUNKED_SYNCHRONISE_BLOCKSTATES_DATA_PACKET_ID as
     * ClientboundChunkedBlockstateSyncDataPacket. Both records therefore claim one payload id and
     * differ only in how their third field is encoded, so at most one of them can be read
     * correctly for a given payload.
     */
    public static final class_8710.class_9154<ClientboundChunkedBlockstateSyncDataPacketOld> TYPE = new class_8710.class_9154<>(SynchronisedBlockstatesNetwork.CHUNKED_SYNCHRONISE_BLOCKSTATES_DATA_PACKET_ID);

    public static final class_9139<? super class_2540, ClientboundChunkedBlockstateSyncDataPacketOld> CODEC = class_9139.method_56436(
            class_4844.field_48453, ClientboundChunkedBlockstateSyncDataPacketOld::chunkingId,
            class_9135.field_49675, ClientboundChunkedBlockstateSyncDataPacketOld::blockStartIndex,
            IntermediaryCodecs.STATE_DEFINITION_ARRAY_STREAM_CODEC, ClientboundChunkedBlockstateSyncDataPacketOld::blocks,
            ClientboundChunkedBlockstateSyncDataPacketOld::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
