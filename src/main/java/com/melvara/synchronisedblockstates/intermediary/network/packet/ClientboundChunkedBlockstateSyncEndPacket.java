/*
 * Record that closes a chunked sync run. It holds only the UUID chosen for the run, so the
 * receiver can match it to the start and data packets that came before it. The task sends it last,
 * after every data packet.
 */
package com.melvara.synchronisedblockstates.intermediary.network.packet;

import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ClientboundChunkedBlockstateSyncEndPacket(UUID chunkingId) implements class_8710 {
    
    public static final class_8710.class_9154<ClientboundChunkedBlockstateSyncEndPacket> TYPE = new class_8710.class_9154<>(SynchronisedBlockstatesNetwork.CHUNKED_SYNCHRONISE_BLOCKSTATES_END_PACKET_ID);

    /**
     * With only one codec-getter pair plus the constructor, this uses method_56434 rather than the
     * three-pair method_56436 used by the other chunked packets.
     */
    public static final class_9139<? super class_2540, ClientboundChunkedBlockstateSyncEndPacket> CODEC = class_9139.method_56434(
            class_4844.field_48453, ClientboundChunkedBlockstateSyncEndPacket::chunkingId,
            ClientboundChunkedBlockstateSyncEndPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
