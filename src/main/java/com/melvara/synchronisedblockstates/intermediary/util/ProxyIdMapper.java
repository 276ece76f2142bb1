package com.melvara.synchronisedblockstates.intermediary.util;

import net.minecraft.class_2361;

/**
 * Implemented by every {@link class_2361} (through a mixin): once a source mapper is set, the id mapper answers from it.
 */
public interface ProxyIdMapper<T> {

    /**
     * @return the mapper that answers for this one, or this mapper itself when none is set
     */
    class_2361<T> getSourceMapper();

    /**
     * @param sourceMapper the mapper to answer from; this mapper itself makes it answer for itself again
     */
    void setSourceMapper(class_2361<T> sourceMapper);
}
