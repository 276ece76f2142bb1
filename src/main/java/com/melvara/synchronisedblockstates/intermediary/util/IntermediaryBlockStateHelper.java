package com.melvara.synchronisedblockstates.intermediary.util;

import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapperServer;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_5321;

public class IntermediaryBlockStateHelper {

    /**
     * Representatives of the blocks wrapped since {@link #beginCache()}, or null outside a cache.
     */
    private static Map<class_2248, BlockRepresentative<class_5321<class_2248>>> blockCache;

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
        final BlockRepresentative<class_5321<class_2248>> blockRepresentative = blockCache == null
                ? representBlock(block)
                : blockCache.computeIfAbsent(block, IntermediaryBlockStateHelper::representBlock);
        final IntermediaryBlockStateRepresentative representative = new IntermediaryBlockStateRepresentative(blockRepresentative);
        for (int i = 0; i < blockRepresentative.getPropertyCount(); i++) {
            final class_2769<?> property = block.method_9595().method_11663(blockRepresentative.getProperty(i).getName());
            representative.putValue(i, getPropertyValueName(property, state));
        }
        return representative;
    }

    private static BlockRepresentative<class_5321<class_2248>> representBlock(class_2248 block) {
        return new BlockInfoWrapperServer(block).getBlockRepresentative();
    }

    public static <T extends Comparable<T>> String getPropertyValueName(class_2769<T> property, class_2680 state) {
        return property.method_11901(state.method_28500(property).orElseThrow());
    }
}
