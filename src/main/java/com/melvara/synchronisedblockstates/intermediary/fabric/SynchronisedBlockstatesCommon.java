/*
 * Fabric entry point: it logs a greeting, then sets up the blockstate sync networking.
 */
package com.melvara.synchronisedblockstates.intermediary.fabric;

import com.melvara.synchronisedblockstates.common.SynchronisedBlockstates;
import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;

import net.fabricmc.api.ModInitializer;

public class SynchronisedBlockstatesCommon implements ModInitializer {

    @Override
    public void onInitialize() {
        SynchronisedBlockstates.LOGGER.info("Hello Fabric world!");
        // Payload types are registered before the server hooks that send and receive them are
        // installed.
        SynchronisedBlockstatesNetwork.registerPackets();
        SynchronisedBlockstatesNetwork.registerServer();
    }
}
