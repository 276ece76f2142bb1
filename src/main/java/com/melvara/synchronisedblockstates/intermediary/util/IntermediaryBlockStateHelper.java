package com.melvara.synchronisedblockstates.intermediary.util;

import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapperServer;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2769;

public class IntermediaryBlockStateHelper {

    /**
     * Wrappers of the blocks wrapped since {@link #beginCache()}, or null outside a cache.
     */
    private static Map<class_2248, BlockInfoWrapperServer> blockCache;

    public static void beginCache() {
        blockCache = new Reference2ObjectOpenHashMap<>();
    }

    public static void endCache() {
        blockCache = null;
    }

    /**
     * @return a representative of the state: its block's key, its properties sorted by name and their value names.
     * States of one block share one {@link BlockRepresentative} while the cache is open.
     */
    public static IntermediaryBlockStateRepresentative wrapState(class_2680 state) {
        final class_2248 block = state.method_26204();
        final BlockInfoWrapperServer blockInfo = blockCache == null
                ? new BlockInfoWrapperServer(block)
                : blockCache.computeIfAbsent(block, BlockInfoWrapperServer::new);
        final class_2769<?>[] properties = blockInfo.getOrderedProperties();
        final IntermediaryBlockStateRepresentative representative = new IntermediaryBlockStateRepresentative(blockInfo.getBlockRepresentative());
        for (int i = 0; i < properties.length; i++) {
            representative.putValue(i, getPropertyValueName(properties[i], state));
        }
        return representative;
    }

    public static <T extends Comparable<T>> String getPropertyValueName(class_2769<T> property, class_2680 state) {
        return property.method_11901(state.method_28500(property).orElseThrow());
    }
}
