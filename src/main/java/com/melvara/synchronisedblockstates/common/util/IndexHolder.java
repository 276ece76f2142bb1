/*
 * Pairs a state with its position in the flat registry array.
 */
package com.melvara.synchronisedblockstates.common.util;

public record IndexHolder<T>(int index, T state)
{
}
