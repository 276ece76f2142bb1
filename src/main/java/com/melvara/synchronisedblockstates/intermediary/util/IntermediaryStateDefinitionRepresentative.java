/*
 * Extends a received state definition with local lookups. update() finds the block for the
 * received key in a registry and, for each received property position, the local property with the
 * same name. Positions that cannot be matched hold null, as do all of them when the block key is
 * unknown.
 */
package com.melvara.synchronisedblockstates.intermediary.util;

import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.IndexHolder;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.common.util.StateDefinitionRepresentative;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class IntermediaryStateDefinitionRepresentative extends StateDefinitionRepresentative {

    /**
     * Both fields stay null until update() runs.
     */
    public class_2769<?>[] clientProperties = null;
    public class_2248 clientBlock = null;

    public IntermediaryStateDefinitionRepresentative(BlockRepresentative<?> blockType, int stateCount) {
        super(blockType, stateCount);
    }

    public IntermediaryStateDefinitionRepresentative(BlockRepresentative<?> blockType, BlockStateRepresentative[] states) {
        super(blockType, states);
    }

    public IntermediaryStateDefinitionRepresentative(BlockRepresentative<?> blockType, BlockStateRepresentative[] states, int[] stateIndexes) {
        super(blockType, states, stateIndexes);
    }

    public IntermediaryStateDefinitionRepresentative(BlockRepresentative<?> blockType, IndexHolder<BlockStateRepresentative>[] states) {
        super(blockType, states);
    }

    @Override
    public void update(){
        // An unknown key yields null rather than failing, and the null block then makes every
        // property slot below null.
        clientBlock = class_7923.field_41175.method_31189((class_5321<class_2248>) blockType.getKey()).orElse(null);

        final int serverPropertyCount = blockType.getPropertyCount();

        final class_2689<class_2248, class_2680> stateDefinition = clientBlock == null ? null : clientBlock.method_9595();
        // The array is sized by the received property count, not the local one, so local
        // properties with no received counterpart are left out.
        clientProperties = new class_2769<?>[serverPropertyCount];
        for(int propertyIndex = 0; propertyIndex < serverPropertyCount; ++propertyIndex) {
            final PropertyRepresentative serverProperty = blockType.getProperty(propertyIndex);
            final class_2769<?> clientProperty = stateDefinition == null ? null : stateDefinition.method_11663(serverProperty.getName());
            clientProperties[propertyIndex] = clientProperty;
        }
        //Correspondance clientProperties[i] -> serverProperties[i].
    }

}
