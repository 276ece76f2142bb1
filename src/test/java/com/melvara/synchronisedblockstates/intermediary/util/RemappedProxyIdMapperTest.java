/*
 * Checks that the remapper answers lookups by server id with the client's objects, and the
 * reverse, from its own tables only. The client mapper fails the test if it is queried once the
 * mappings are installed.
 */
package com.melvara.synchronisedblockstates.intermediary.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2361;

import org.junit.jupiter.api.Test;

class RemappedProxyIdMapperTest
{
	@Test
	void answersServerIdsWithClientObjectsAndBackWithoutAskingTheOriginalAgain()
	{
		AtomicBoolean installed = new AtomicBoolean();
		// An id mapper whose two lookups fail the test once installed is set.
		class_2361<String> client = new class_2361<>()
		{
			@Override
			public String method_10200(int id)
			{
				assertFalse(installed.get(), "the original was asked after the remap");
				return super.method_10200(id);
			}

			@Override
			public int method_10206(String value)
			{
				assertFalse(installed.get(), "the original was asked after the remap");
				return super.method_10206(value);
			}
		};
		String[] clientObjects = {"air", "stone", "dirt", "clay"};
		for (int id = 0; id < clientObjects.length; id++)
			client.addMapping(clientObjects[id], id);

		// the server has: 0 air, 1 dirt, 2 gold (which the client lacks: air), 3 stone
		RemappedProxyIdMapper<String> remapper = new RemappedProxyIdMapper<>(4, client, (originalIndex, object) -> -1, false);
		// Pairs of client id then server id: air goes to 0 and 2, dirt to 1, and stone to 3, while
		// clay gets none.
		int[][] clientToServer = {{0, 0}, {2, 1}, {0, 2}, {1, 3}};
		for (int[] mapping : clientToServer)
		{
			remapper.setMapping(mapping[0], mapping[1]);
			remapper.addMappingRaw(client.method_10200(mapping[0]), mapping[1]);
		}
		installed.set(true);

		assertEquals(4, remapper.method_10204());
		String[] byServerId = {"air", "dirt", "air", "stone"};
		for (int id = 0; id < byServerId.length; id++)
			assertEquals(byServerId[id], remapper.method_10200(id));
		assertNull(remapper.method_10200(4));
		// Air holds two server ids, and the reverse lookup must answer 0; clay has none and gives
		// -1.
		assertEquals(0, remapper.method_10206("air"));
		assertEquals(1, remapper.method_10206("dirt"));
		assertEquals(3, remapper.method_10206("stone"));
		assertEquals(-1, remapper.method_10206("clay"));
	}
}
