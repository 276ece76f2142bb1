/*
 * Builds and sends the block-state sync during the configuration phase. method_52376 counts the
 * state ids. A count of at most 50_000 goes out as one ClientboundSynchroniseBlockstatesPacket. A
 * larger count is grouped by block and sent as a start packet, then data packets of up to 50_000
 * states each, then an end packet, all sharing one random UUID. Every packet is wrapped by
 * ServerConfigurationNetworking.createS2CPacket and handed to the sender in that order.
 */
package com.melvara.synchronisedblockstates.intermediary.network.task;

import com.melvara.synchronisedblockstates.common.SynchronisedBlockstates;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncDataPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncEndPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncStartPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundSynchroniseBlockstatesPacket;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapper;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapperServer;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryBlockStateHelper;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2248;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_7923;
import net.minecraft.class_8605;

public class SynchroniseBlockstatesTask implements class_8605 {
	
	public static final class_8605.class_8606 TYPE = new class_8605.class_8606(SynchronisedBlockstatesNetwork.SYNCHRONISE_BLOCKSTATES_PACKET_ID.toString());

	@Override
	public class_8605.class_8606 method_52375() {
		return TYPE;
	}

	@Override
	public void method_52376(Consumer<class_2596<?>> sender) {
	    SynchronisedBlockstates.LOGGER.info("Starting send packet task");
	    
        int size = class_2248.field_10651.method_10204();
        long start = System.nanoTime();
        if(size <= 50_000) {
            sendWithoutChunking(sender);
        }else {
            sendChunked(sender);
        }
        
        long end = System.nanoTime();
        SynchronisedBlockstates.LOGGER.info("Ending send packet task");
        // TimeUnit.SECONDS.convert truncates, so a run of 1.9 s is logged as 1; the raw nanos
        // logged beside it keep the precision.
        SynchronisedBlockstates.LOGGER.info("Took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(end - start, TimeUnit.NANOSECONDS), (end - start));
	}
	
	public void sendWithoutChunking(Consumer<class_2596<?>> sender) {
        int totalStateCount = class_2248.field_10651.method_10204();
        BlockStateRepresentative[] states = new BlockStateRepresentative[totalStateCount];
        // Slot i receives state id i, and every wrapState call sits between beginCache and
        // endCache.
        IntermediaryBlockStateHelper.beginCache();
        for(int i = 0; i < totalStateCount; ++i) {
            states[i] = IntermediaryBlockStateHelper.wrapState(class_2248.method_9531(i));
        }
        IntermediaryBlockStateHelper.endCache();
        SynchronisedBlockstates.LOGGER.info("Sending unchunked blockstate packet...");
        sender.accept(ServerConfigurationNetworking.createS2CPacket(new ClientboundSynchroniseBlockstatesPacket(states)));
	}
	
	/**
	 * Both parts are required: Objects.requireNonNull throws NullPointerException on a null block
	 * or info.
	 */
	public static record BlockWrapperPair(class_2248 block, BlockInfoWrapper info) {
	    
	    public BlockWrapperPair(class_2248 block, BlockInfoWrapper info) {
	        this.block = Objects.requireNonNull(block);
	        this.info = Objects.requireNonNull(info);
	    }
	    
	}
	
	public void sendChunked(Consumer<class_2596<?>>  sender) {
        int totalStateCount = class_2248.field_10651.method_10204();
        List<BlockWrapperPair> blocksOrdered = new ArrayList<>(class_7923.field_41175.method_10204());
        Map<class_2248, BlockInfoWrapperServer> map = new Reference2ObjectOpenHashMap<>(class_7923.field_41175.method_10204());
        
        class_2248 prevKey = null;
        BlockInfoWrapperServer prevValue = null;
        
        for(int i = 0; i < totalStateCount; ++i) {
            class_2680 state = class_2248.method_9531(i);
            class_2248 block = state.method_26204();
            
            BlockInfoWrapperServer blockInfo;
            // Reusing the previous entry skips the map lookup while consecutive ids share a block.
            // A block that was met earlier, but not just before, still resolves through the map.
            if(block == prevKey) {
                blockInfo = prevValue;
            }else {
                // The lambda runs only on a block's first appearance, so blocksOrdered holds each
                // block once, ordered by its lowest state id. The list and the map share the same
                // BlockInfoWrapperServer objects.
                blockInfo = map.computeIfAbsent(block, key -> {
                    BlockInfoWrapperServer value = new BlockInfoWrapperServer(key);
                    blocksOrdered.add(new BlockWrapperPair(key, value));
                    return value;
                });
            }

            blockInfo.acceptBlockState(i, state);
            
            prevKey = block;
            prevValue = blockInfo;
            
        }
        
        int totalBlockCount = blocksOrdered.size();
        
        SynchronisedBlockstates.LOGGER.info("Sending chunked blockstate packets...");
        
        UUID uuid = UUID.randomUUID();
        
        sender.accept(ServerConfigurationNetworking.createS2CPacket(new ClientboundChunkedBlockstateSyncStartPacket(uuid, totalStateCount, totalBlockCount)));
        
        int dataPacketsSent = 0;
        
        boolean first = true;
        int containedStates = 0;
        int startIndex = 0;
        
        // index walks blocksOrdered; startIndex marks where the current chunk began and is what
        // each data packet sends as blockStartIndex.
        int index = 0;
        List<BlockInfoWrapper> chunk = new ArrayList<>(totalBlockCount);
        
        while(index < totalBlockCount) {
        	BlockInfoWrapper rep = blocksOrdered.get(index).info();
        	int stateCount = rep.getStateCount();
        	
        	// A chunk's first block is taken whatever its state count, so a block with more than
        	// 50_000 states is sent alone in its own packet rather than retried forever.
        	if(first) {
        		first = false;
        		containedStates = stateCount;
        		startIndex = index;
        		chunk.clear();
        		chunk.add(rep);
        	}else {
        		// flush the current chunk and retry this block as the start of a new one
        		if((containedStates + stateCount) > 50_000) {
            		// Example with state counts 30_000, 25_000 and 10_000: 55_000 exceeds the cap,
            		// so [30_000] goes out at startIndex 0. Then 25_000 and 10_000 form a chunk of
            		// 35_000 at startIndex 1. toArray copies the list, so the later chunk.clear()
            		// leaves the sent array intact.
            		ClientboundChunkedBlockstateSyncDataPacket packet = new ClientboundChunkedBlockstateSyncDataPacket(uuid, startIndex, chunk.toArray(new BlockInfoWrapper[0]));
            		sender.accept(ServerConfigurationNetworking.createS2CPacket(packet));
            		++dataPacketsSent;
            		first = true;
            		// continue skips ++index, so this same block opens the next chunk.
            		continue;
        		}else {
            		containedStates += stateCount;
        			chunk.add(rep);
        		}
        	}
        	
        	++index;
        	
        }
        
        // When there is at least one block, the last chunk is always still pending here. With no
        // blocks, nothing is sent and the end packet directly follows the start.
        if(chunk.size() > 0) {
    		ClientboundChunkedBlockstateSyncDataPacket packet = new ClientboundChunkedBlockstateSyncDataPacket(uuid, startIndex, chunk.toArray(new BlockInfoWrapper[0]));
    		sender.accept(ServerConfigurationNetworking.createS2CPacket(packet));
    		++dataPacketsSent;
        }
        
        // end
        sender.accept(ServerConfigurationNetworking.createS2CPacket(new ClientboundChunkedBlockstateSyncEndPacket(uuid)));
        
        SynchronisedBlockstates.LOGGER.info("Successfully chunked blockstates: sent {} states in {} data packets", totalStateCount, dataPacketsSent);
	}

}
