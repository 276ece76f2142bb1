/*
 * Drives the server's handling of a client's acknowledgement against a configuration handler whose
 * connection writes into a byte buffer. Each run queues the sync task and a marker task, starts
 * the first, passes an ack to handleAck, then replays the captured bytes as a client to see what
 * was sent. OK must end the sync task. Each failure response must disconnect with its own
 * translated reason, and the queue must not go on.
 */
package com.melvara.synchronisedblockstates.intermediary.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvara.synchronisedblockstates.TestGame;
import com.melvara.synchronisedblockstates.common.ClientAckResponse;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ServerboundAckPacket;
import com.melvara.synchronisedblockstates.intermediary.network.task.SynchroniseBlockstatesTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_8605;
import net.minecraft.class_8610;
import standin.host.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HandleAckTest
{
	/**
	 * Everything the handler sends to the client is captured here, then read back by sentMessages.
	 */
	final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	/**
	 * The handler under test, with no incoming data and its output captured in sent.
	 */
	final class_8610 handler = new class_8610(new Connection(InputStream.nullInputStream(), sent, () -> {}), Set.of());
	/**
	 * Set only if the task queued behind the sync starts, which shows the handler moved on.
	 */
	boolean nextTaskStarted;

	@BeforeAll
	static void startServer()
	{
		// Registers the packets and assigns state ids once, before any test starts a sync task.
		SynchronisedBlockstatesNetwork.registerPackets();
		TestGame.assignIds();
	}

	/** Starts the sync task as the server does, with another task queued behind it. */
	void startSync()
	{
		handler.addTask(new SynchroniseBlockstatesTask());
		// A marker task queued second; its start method only records that it ran.
		handler.addTask(new class_8605()
		{
			@Override
			public void method_52376(Consumer<class_2596<?>> sender)
			{
				nextTaskStarted = true;
			}

			@Override
			public class_8605.class_8606 method_52375()
			{
				return new class_8605.class_8606("next");
			}
		});
		handler.startNextTask();
	}

	/** The kinds of the messages the handler sent to the client, and the disconnect reason if there was one. */
	List<Object> sentMessages()
	{
		List<Object> messages = new ArrayList<>();
		// Replays the captured bytes through a client-side connection until receive returns null
		// at the end of the data.
		Connection client = new Connection(new ByteArrayInputStream(sent.toByteArray()), OutputStream.nullOutputStream(), () -> {});
		for (class_2540 message; (message = client.receive()) != null; )
			messages.add(message.method_10816() == Connection.DISCONNECT ? message.method_19772() : "payload");
		return messages;
	}

	@Test
	void okCompletesTheSyncTask()
	{
		startSync();
		SynchronisedBlockstatesNetwork.handleAck(new ServerboundAckPacket(ClientAckResponse.OK), () -> handler);
		assertNull(handler.currentTask());
		// The only message sent is the sync payload, with no disconnect after it.
		assertEquals(List.of("payload"), sentMessages());
	}

	@Test
	void eachFailureDisconnectsWithItsOwnTranslatedReason()
	{
		Map<ClientAckResponse, String> keys = Map.of(
			ClientAckResponse.CLIENT_MISSING_ENTRIES, "synchronisedblockstates.client_fatally_missing_entries",
			ClientAckResponse.SERVER_MISSING_ENTRIES, "synchronisedblockstates.server_fatally_missing_entries",
			ClientAckResponse.BOTH_MISSING_ENTRIES, "synchronisedblockstates.both_fatally_missing_entries");
		Set<String> texts = new HashSet<>();
		keys.forEach((response, key) -> {
			// A fresh test instance for each response, so each one gets its own handler, captured
			// bytes and marker flag.
			HandleAckTest test = new HandleAckTest();
			test.startSync();
			SynchronisedBlockstatesNetwork.handleAck(new ServerboundAckPacket(response), () -> test.handler);
			// The sync payload goes out first, then a disconnect whose reason is the response's
			// translation key.
			assertEquals(List.of("payload", key), test.sentMessages());
			assertNull(test.handler.currentTask());
			// A failed sync must not start the next queued task.
			assertFalse(test.nextTaskStarted);

			String text = class_2561.method_43471(key).getString();
			// The key must resolve to a translated text rather than come back as itself.
			assertNotEquals(key, text);
			texts.add(text);
		});
		// Three distinct texts, one for each failure, so no two failures share a message.
		assertEquals(3, texts.size());
		assertTrue(texts.stream().allMatch(text -> text.contains("missing")), texts.toString());
	}
}
