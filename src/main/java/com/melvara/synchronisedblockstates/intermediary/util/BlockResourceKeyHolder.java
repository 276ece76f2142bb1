/*
 * Immutable record holding a single block key as its only component.
 */
package com.melvara.synchronisedblockstates.intermediary.util;

import net.minecraft.class_2248;
import net.minecraft.class_5321;

public record BlockResourceKeyHolder(class_5321<class_2248> resourceKey) {

}
