/*
 * Holds the mod's id and the logger named after it, used across the mod.
 */
package com.melvara.synchronisedblockstates.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronisedBlockstates
{
	public static final String MOD_ID = "synchronisedblockstates";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
