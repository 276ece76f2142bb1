/*
 * Turns resource keys into strings through a replaceable static function; a null key gives "null",
 * and a null function falls back to the key's toString.
 */
package com.melvara.synchronisedblockstates.common.util;

import java.util.Objects;
import java.util.function.Function;

public class MappingSafeResourceKeyHelper
{
	public static Function<Object,String> keyAsString = Objects::toString;

	public static String asString(Object key)
	{
		if (key == null)
			return Objects.toString(null);
		if (keyAsString != null)
			return keyAsString.apply(key);
		else
			return key.toString();
	}
}
