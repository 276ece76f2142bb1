/*
 * Derives, from a class_2248 and its key, a fixed order of its properties (sorted by
 * PropertyRepresentative.compare) and of each property's values (sorted by natural order), and
 * numbers every value combination as a mixed-radix index with the last property varying fastest.
 * getBlockStateIndex encodes a class_2680 into that index and createBlockState decodes an index
 * back into a BlockStateRepresentative holding value names, so both rely on the same ordering.
 * acceptBlockState records a global index per state in stateGlobalIndexes, which starts filled
 * with -1. Property references and value-name arrays are built lazily and cached on first request.
 */
package com.melvara.synchronisedblockstates.intermediary.network.util;

import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryBlockStateRepresentative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_5321;

/**
 * Server-side Implementation of {@link BlockInfoWrapper}<br/>
 * Stores information for a block's BlockStates, and contains information mapping from BlockStates to BlockStateRepresentatives
 *
 * <br/><br/>
 * See {@link BlockInfoWrapper} for more information
 */
public non-sealed class BlockInfoWrapperServer extends BlockInfoWrapper {


	protected final class_2248 block;
	protected final BlockRepresentative<class_5321<class_2248>> blockRepresentative;
	protected final class_2769<?>[] propertiesOrdered;
	// Parallel to propertiesOrdered: entry i holds the sorted values of property i.
	protected final PropertyValue<?>[][] propertyValuesOrdered;

	protected final int[] stateGlobalIndexes;
	// Stays null until getPropertyReference fills it.
	protected PropertyRepresentative[] propertyReference;
	protected String[][] stringPropertyValues;


	// Takes the key from block.method_40142().method_40237().
	public BlockInfoWrapperServer(class_2248 block) {
		this(block.method_40142().method_40237(), block);
	}

	public BlockInfoWrapperServer(class_2680 state) {
		// Prefers the key from the state's method_41520() holder and falls back to the block's own
		// key when that Optional is empty.
		this(state.method_41520().method_40230().orElseGet(() -> state.method_26204().method_40142().method_40237()), state.method_26204());
	}

	public BlockInfoWrapperServer(class_5321<class_2248> key, class_2248 block) {
		super(key);
		this.block = block;

		this.propertiesOrdered = orderProperties(block);
		int propertyCount = propertiesOrdered.length;
		// Starts at 1 so the product of value counts gives the state count; a block with no
		// properties has exactly one state.
		int stateCount = 1;
		this.propertyValuesOrdered = new PropertyValue[propertyCount][];
		PropertyRepresentative[] propertyReference = new PropertyRepresentative[propertyCount];
		for (int i = 0; i < propertyCount; i++) {
			class_2769<?> property = propertiesOrdered[i];
			propertyReference[i] = PropertyRepresentative.of(property);
			PropertyValue<?>[] propertyValues = orderPropertyValues(property);
			propertyValuesOrdered[i] = propertyValues;
			stateCount *= propertyValues.length;
		}

		//-1 marks states whose global index has not been accepted yet
		this.stateGlobalIndexes = new int[stateCount];
		Arrays.fill(stateGlobalIndexes, -1);
		this.blockRepresentative = new BlockRepresentative<>(key, propertyReference);
	}

	protected <T extends Comparable<T>> PropertyValue<T>[] orderPropertyValues(class_2769<T> property) {
		// Pairs each value with the name string from comp_70().method_11901, then sorts by value
		// so each value's position follows natural order.
		List<PropertyValue<T>> propertyValues = new ArrayList<>(property.method_30043().map((value) -> new PropertyValue<T>(value.comp_71(), value.comp_70().method_11901(value.comp_71()))).toList());
		propertyValues.sort(PropertyValue::compareTo);

		return propertyValues.toArray(new PropertyValue[0]);
	}

	protected class_2769<?>[] orderProperties(class_2248 block) {
		class_2689<class_2248, class_2680> stateDefinition = block.method_9595();
		List<class_2769<?>> propertyList = new ArrayList<>(stateDefinition.method_11659());
		// This order fixes which property is the most significant digit of a state index; encoding
		// and decoding both depend on it.
		propertyList.sort(PropertyRepresentative::compare);

		return propertyList.toArray(new class_2769[0]);
	}

	// Builds index = ((v0 * n1) + v1) * n2 + ..., where vi is the position of the state's value
	// among property i's sorted values and ni is that property's value count. Example: counts 2
	// and 3 with positions 1 and 1 give 0 * 2 + 1 = 1, then 1 * 3 + 1 = 4, which
	// createBlockState(4) turns back into the same values.
	protected int getBlockStateIndex(class_2680 state) {
		int index = 0;

		for (int propertyIndex = 0; propertyIndex < propertiesOrdered.length; propertyIndex++) {
			class_2769<?> property = propertiesOrdered[propertyIndex];

			Optional<?> valueOptional = state.method_28500(property);
			if (valueOptional.isEmpty()) {
				// A state that lacks one of the ordered properties yields -1.
				return -1; //invalid
			}
			Object stateValue = valueOptional.get();

			PropertyValue<?>[] values = propertyValuesOrdered[propertyIndex];
			for (int i = 0; i < values.length; i++) {
				PropertyValue<?> value = values[i];
				// Values are matched with Objects.equals, and the matching position becomes this
				// property's digit.
				if (Objects.equals(value.value(), stateValue)) {
					index *= values.length;
					index += i;
					break;
				}

			}
		}
		return index;
	}

	public void acceptBlockState(int globalIndex, class_2680 state) {
		int stateIndex = getBlockStateIndex(state);
		// Stores globalIndex at the state's local position, replacing the -1 marker or any earlier
		// value.
		stateGlobalIndexes[stateIndex] = globalIndex;
	}

	@Override
	public BlockStateRepresentative createBlockState(int index) {
		BlockStateRepresentative state = new IntermediaryBlockStateRepresentative(blockRepresentative);

		//read from back first as we're building up from back to front
		for (int propertyIndex = propertiesOrdered.length - 1; propertyIndex >= 0; propertyIndex--) {
			PropertyValue<?>[] possibleValues = propertyValuesOrdered[propertyIndex];
			int valueCount = possibleValues.length;

			PropertyValue<?> propertyValue = possibleValues[index % valueCount]; //use remainder to grab value
			state.putValue(propertyIndex, propertyValue.name());

			index /= valueCount; //update index
		}

		return state;
	}



	public class_2248 getBlock() {
		return block;
	}

	@Override
	public BlockRepresentative<class_5321<class_2248>> getBlockRepresentative() {
		return blockRepresentative;
	}


	public class_2769<?>[] getOrderedProperties() {
		return propertiesOrdered;
	}

	@Override
	public PropertyRepresentative[] getPropertyReference() {
		// Built on the first call from propertiesOrdered and reused on later calls.
		if (propertyReference == null) {
			int propertyCount = propertiesOrdered.length;
			propertyReference = new PropertyRepresentative[propertyCount];
			for (int i = 0; i < propertyCount; i++) {
				propertyReference[i] = PropertyRepresentative.of(propertiesOrdered[i]);
			}
		}
		return propertyReference;
	}

	public PropertyValue<?>[][] getOrderedPropertyValues() {
		return propertyValuesOrdered;
	}

	@Override
	public String[][] getPropertyValues() {
		// Built on the first call and cached; entry [i][j] is the name of value j of property i,
		// in the same order as propertyValuesOrdered, which matches the digits createBlockState
		// uses.
		if (stringPropertyValues == null) {
			int propertyCount = propertyValuesOrdered.length;
			stringPropertyValues = new String[propertyCount][];
			for (int i = 0; i < propertyCount; i++) {
				PropertyValue<?>[] propertyValues = propertyValuesOrdered[i];
				String[] valueNames = stringPropertyValues[i] = new String[propertyValues.length];
				for (int j = 0; j < propertyValues.length; j++) {
					PropertyValue<?> propertyValue = propertyValues[j];
					valueNames[j] = propertyValue.name();
				}
			}
		}

		return stringPropertyValues;
	}

	@Override
	public int[] getStateGlobalIndexes() {
		// Returns the field itself, so entries set later through acceptBlockState show up in it.
		return stateGlobalIndexes;
	}

	public record PropertyValue<T extends Comparable<T>>(@Nonnull T value, @Nonnull String name) implements Comparable<PropertyValue<T>> {
		/**
		 * Only name is checked for null here, and requireNonNull throws NullPointerException when
		 * it is.
		 */
		public PropertyValue(T value, String name) {
			this.value = value;
			this.name = Objects.requireNonNull(name);
		}

		/**
		 * Compares two PropertyValues by the natural order of their values, with null values last.
		 * Names are not compared.
		 *
		 * @param o the object to be compared.
		 * @return a negative number, zero or a positive number if this value sorts before, equal to or after the other one
		 */
		@Override
		public int compareTo(PropertyValue<T> o) {
			T a = this.value();
			T b = o.value();

			if (a == null) {
				return b == null ? 0 : 1;
			}
			else if (b == null) {
				return -1;
			}
			return a.compareTo(b);
		}
	}
}
