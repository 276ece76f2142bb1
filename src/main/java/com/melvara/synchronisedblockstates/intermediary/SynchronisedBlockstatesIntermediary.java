/*
 * Builds a class_2960 from the fixed namespace "synchronisedblockstates" and a caller-given path.
 */
package com.melvara.synchronisedblockstates.intermediary;

import net.minecraft.class_2960;

public class SynchronisedBlockstatesIntermediary {
    
    public static class_2960 resourceLocation(String path) {
        return class_2960.method_60655("synchronisedblockstates", path);
    }

}
