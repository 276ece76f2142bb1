/*
 * Runs the blockstate sync during the configuration phase. registerPackets declares the five
 * payload types; it must run first. registerServer then queues a SynchroniseBlockstatesTask on
 * each connection that can accept the sync packet and listens for the client's ack. registerClient
 * wires the single-packet receiver and the chunked receivers on the client side. handleAck ends
 * the server task, disconnecting the player first when either side reported missing entries.
 */
package com.melvara.synchronisedblockstates.intermediary.network;

import com.melvara.synchronisedblockstates.common.ClientAckResponse;
import com.melvara.synchronisedblockstates.common.SynchronisedBlockstates;
import com.melvara.synchronisedblockstates.intermediary.SynchronisedBlockstatesIntermediary;
import com.melvara.synchronisedblockstates.intermediary.fabric.SynchronisedBlockstatesClient;
import com.melvara.synchronisedblockstates.intermediary.network.client.ChunkedPacketReciever;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncDataPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncEndPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundChunkedBlockstateSyncStartPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundSynchroniseBlockstatesPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ServerboundAckPacket;
import com.melvara.synchronisedblockstates.intermediary.network.task.SynchroniseBlockstatesTask;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_9812;

public class SynchronisedBlockstatesNetwork {

    /**
     * One id for the single-packet sync and three for the chunked start, data and end sequence,
     * all in the mod's namespace.
     */
    public static final class_2960 SYNCHRONISE_BLOCKSTATES_PACKET_ID = SynchronisedBlockstatesIntermediary.resourceLocation("synchronise_blockstates");
    public static final class_2960 CHUNKED_SYNCHRONISE_BLOCKSTATES_START_PACKET_ID = SynchronisedBlockstatesIntermediary.resourceLocation("blockstate_chunking_start");
    public static final class_2960 CHUNKED_SYNCHRONISE_BLOCKSTATES_DATA_PACKET_ID = SynchronisedBlockstatesIntermediary.resourceLocation("blockstate_chunking_data");
    public static final class_2960 CHUNKED_SYNCHRONISE_BLOCKSTATES_END_PACKET_ID = SynchronisedBlockstatesIntermediary.resourceLocation("blockstate_chunking_end");

    /**
     * Id of the client-to-server reply that reports the sync outcome.
     */
    public static final class_2960 ACK_PACKET_ID = SynchronisedBlockstatesIntermediary.resourceLocation("ack");

    @SuppressWarnings("null")
    public static final void registerPackets() {
        // Server-to-client configuration payloads: the single sync packet and the three chunked
        // sync packets.
        PayloadTypeRegistry.configurationS2C().register(
            ClientboundSynchroniseBlockstatesPacket.TYPE,
            ClientboundSynchroniseBlockstatesPacket.CODEC
        );
        PayloadTypeRegistry.configurationS2C().register(
            ClientboundChunkedBlockstateSyncStartPacket.TYPE,
            ClientboundChunkedBlockstateSyncStartPacket.CODEC
        );
        PayloadTypeRegistry.configurationS2C().register(
            ClientboundChunkedBlockstateSyncDataPacket.TYPE,
            ClientboundChunkedBlockstateSyncDataPacket.CODEC
        );
        PayloadTypeRegistry.configurationS2C().register(
            ClientboundChunkedBlockstateSyncEndPacket.TYPE,
            ClientboundChunkedBlockstateSyncEndPacket.CODEC
        );
        // The ack is the only client-to-server payload, sent back once the client has checked the
        // received blockstates.
        PayloadTypeRegistry.configurationC2S().register(
            ServerboundAckPacket.TYPE,
            ServerboundAckPacket.CODEC
        );
    }

    @SuppressWarnings("null")
    public static final void registerServer() {
        // Runs once per connection while it is in the configuration phase.
        ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> {
            SynchronisedBlockstates.LOGGER.info("Trying to send packet"); 
            // Only clients that can receive the single sync packet get the task; the others finish
            // configuration without any blockstate sync.
            if (ServerConfigurationNetworking.canSend(handler, SYNCHRONISE_BLOCKSTATES_PACKET_ID)) {
                SynchronisedBlockstates.LOGGER.info("Can send packet"); 
                // Configuration waits on this task until handleAck completes it.
                handler.addTask(new SynchroniseBlockstatesTask());
            }
        });
        // Global receiver, so every configuring connection routes its ack to handleAck.
        ServerConfigurationNetworking.registerGlobalReceiver(
            ServerboundAckPacket.TYPE, 
            SynchronisedBlockstatesNetwork::handleAck
        );
    }

    /**
     * Client side: the single-packet path goes to SynchronisedBlockstatesClient, while the chunked
     * path and its cleanup are set up by ChunkedPacketReciever.
     */
    @SuppressWarnings("null")
    public static final void registerClient() {
        ClientConfigurationNetworking.registerGlobalReceiver(
            ClientboundSynchroniseBlockstatesPacket.TYPE,
            (payload, context) -> {
                SynchronisedBlockstatesClient.handleRecieveSynchroniseBlockstatesPacket(payload, context);
            }
        );
        ChunkedPacketReciever.registerPacketsClient();
    }

    /**
     * Called once per ack. It reads the response flags to choose whether to disconnect, then
     * always completes the task.
     */
    public static void handleAck(ServerboundAckPacket packet,  ServerConfigurationNetworking.Context context) {
        SynchronisedBlockstates.LOGGER.info("Recieved blockstates validated ack from client!");
        ClientAckResponse response = packet.response();
        //if either side had missing entries, disconnect with a message naming who was at fault
        if(response.isFail()) {
            SynchronisedBlockstates.LOGGER.info("Client blockstate sync failed");
            String disconnectionMessage;
            // Exactly one side at fault names that side. Both at fault, or fail with neither flag
            // set, falls to the "both" key. For example, client true and server false gives
            // client_fatally_missing_entries.
            if(response.isClientAtFault() && !response.isServerAtFault()) {
                disconnectionMessage = "synchronisedblockstates.client_fatally_missing_entries";
            } else if (!response.isClientAtFault() && response.isServerAtFault()) {
                disconnectionMessage = "synchronisedblockstates.server_fatally_missing_entries";
            } else {
                disconnectionMessage = "synchronisedblockstates.both_fatally_missing_entries";
            }
            context.networkHandler().method_60673(new class_9812(class_2561.method_43471(disconnectionMessage)));
        }
        SynchronisedBlockstates.LOGGER.info("Completing sync blockstates task");
        // Reached on both success and failure, so the task never stays pending after an ack.
        context.networkHandler().completeTask(SynchroniseBlockstatesTask.TYPE);
    }

}
