/*
 * Represents one block state as a list of property value strings and tests whether a live game
 * state object matches it. Every instance takes a name-to-(property, index) map for its block from
 * a shared weak-keyed cache. All states built on the same block object therefore share one map,
 * which is built on first use. represents() walks the live state's properties, finds each one by
 * name in that map, and compares both the property and the stored value string at the mapped
 * index.
 */
package com.melvara.synchronisedblockstates.intermediary.util;

import com.google.common.collect.MapMaker;
import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.ObjectIntImmutablePair;
import it.unimi.dsi.fastutil.objects.ObjectIntPair;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_5321;

public class IntermediaryBlockStateRepresentative extends BlockStateRepresentative {

    //weak keys compared by identity: blocks with the same key may hold their properties in another order
    public static final ConcurrentMap<BlockRepresentative<?>, Object2ObjectArrayMap<String, ObjectIntPair<PropertyRepresentative>>> BLOCK_PROPERTY_STRING_MAP = new MapMaker().weakKeys().makeMap();

    /**
     * Builds the map by walking the properties in block order and keying each by its name together
     * with its position. For properties facing and lit at positions 0 and 1, the result is
     * facing→(facing, 0) and lit→(lit, 1). If two properties share a name, the later position
     * wins.
     */
    public static Object2ObjectArrayMap<String, ObjectIntPair<PropertyRepresentative>> generatePropertyMapFromBlock(BlockRepresentative<?> block){
        final Object2ObjectArrayMap<String, ObjectIntPair<PropertyRepresentative>> propertyNameToRepresentative =
                new Object2ObjectArrayMap<>(block.getPropertyCount());

        for(int i = 0; i < block.getPropertyCount(); ++i) {
            final PropertyRepresentative property = block.getProperty(i);
            final ObjectIntImmutablePair<PropertyRepresentative> pair = ObjectIntImmutablePair.of(property, i);
            propertyNameToRepresentative.put(property.getName(), pair);
        }
        return propertyNameToRepresentative;
    }

    /**
     * Mapping of property name to property representative and index in this.values.
     */

    public final Object2ObjectArrayMap<String, ObjectIntPair<PropertyRepresentative>> propertyNameToRepresentative;

    public IntermediaryBlockStateRepresentative(final BlockRepresentative<?> block){
        super(block);
        // The cached map is shared by every state of this block object, so a change to it would
        // show up in all of them.
        propertyNameToRepresentative = BLOCK_PROPERTY_STRING_MAP.computeIfAbsent(block, IntermediaryBlockStateRepresentative::generatePropertyMapFromBlock);
    }



    @Override
    public BlockStateRepresentative withBlock(BlockRepresentative<?> newBlock){
        // Only the new block is passed on; none of this instance's values are carried over.
        return new IntermediaryBlockStateRepresentative(newBlock);
    }

    @Override
    public boolean represents(Object object) {
        if (object instanceof class_2680 state){

            final BlockRepresentative<?> block = this.getBlock();

            class_5321<class_2248> targetBlockKey = state.method_41520().method_40230().get();

            if(!Objects.equals(block.getKey(), targetBlockKey)) return false;
            final Collection<class_2769<?>> stateProperties = state.method_28501();
            // The counts must be equal and every live name must be found below. Together, and
            // given unique names, these line up each live property with one stored position.
            if(block.getPropertyCount() != stateProperties.size()) return false;

            for (class_2769<?> property : stateProperties) {
                final String name = property.method_11899();
                final ObjectIntPair<PropertyRepresentative> entry = propertyNameToRepresentative.getOrDefault(name, null);
                if(entry == null) return false;
                final PropertyRepresentative prop = entry.left();
                final int index = entry.rightInt();
                // A match needs the property check to pass and the value name, as a string, to
                // equal the value stored at the mapped index.
                if(!prop.represents(property) || !this.getValue(index).equals(IntermediaryBlockStateHelper.getPropertyValueName(property, state))) return false;
            }
            return true;
        }
        return false;
    }


}
