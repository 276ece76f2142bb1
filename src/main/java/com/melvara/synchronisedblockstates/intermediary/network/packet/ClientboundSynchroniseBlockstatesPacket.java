/*
 * Single-packet form of the sync, used by the task when the state count is at or below 50_000. The
 * whole set of block states travels as one BlockRegistryRepresentative through
 * IntermediaryCodecs.COMPRESSED_REGISTRY_STREAM_CODEC.
 */
package com.melvara.synchronisedblockstates.intermediary.network.packet;

import com.melvara.synchronisedblockstates.common.util.BlockRegistryRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryCodecs;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * this packet is very large, and needs compression!!
 */
public record ClientboundSynchroniseBlockstatesPacket(BlockRegistryRepresentative stateRegistry) implements class_8710 {
    
    public static final class_8710.class_9154<ClientboundSynchroniseBlockstatesPacket> TYPE = new class_8710.class_9154<>(SynchronisedBlockstatesNetwork.SYNCHRONISE_BLOCKSTATES_PACKET_ID);

    public static final class_9139<? super class_2540, ClientboundSynchroniseBlockstatesPacket> CODEC = class_9139.method_56434(
            IntermediaryCodecs.COMPRESSED_REGISTRY_STREAM_CODEC, ClientboundSynchroniseBlockstatesPacket::stateRegistry,
            ClientboundSynchroniseBlockstatesPacket::new
    );
    
    /**
     * Convenience constructor for the task, which passes an array indexed by state id.
     * BlockRegistryRepresentative.fromStates turns that array into the record's single field, and
     * this is evaluated before the canonical constructor is entered.
     */
    public ClientboundSynchroniseBlockstatesPacket(BlockStateRepresentative[] blockstates) {
    	this(BlockRegistryRepresentative.fromStates(blockstates));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
