/*
 * Runs a real server and client process, each with chosen mod folders, and checks the block state
 * sync from what they print. Every process uses the test's temporary directory as its working
 * directory, so mod folders and written reports land there. Most tests check that every world
 * entry the client printed resolved to the server's state. The cases cover matching mods, a
 * chunked sync, mismatched content, a server without the mod, restoring ids on leave, the
 * missing-states report and singleplayer.
 */
package com.melvara.synchronisedblockstates;

import static com.melvara.synchronisedblockstates.Processes.MOD;
import static com.melvara.synchronisedblockstates.Processes.contentMod;
import static com.melvara.synchronisedblockstates.Processes.digest;
import static com.melvara.synchronisedblockstates.Processes.runClient;
import static com.melvara.synchronisedblockstates.Processes.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvara.synchronisedblockstates.Processes.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the mod does, run by a real server and client of the stand-in.
 */
class ServerAndClientTest
{
	/**
	 * A fresh directory for each test, holding its content mod folders, process working files and
	 * any report.
	 */
	@TempDir
	Path directory;

	/**
	 * Passes only if the client resolved each printed entry to exactly the state the server had.
	 */
	static void assertWorldMatches(String clientOutput)
	{
		for (String[] entry : world(clientOutput))
			assertEquals(entry[0], entry[1], clientOutput);
	}

	@Test
	void matchingStatesAreAllOkayAndTheClientJoins() throws Exception
	{
		try (Server server = new Server(directory, MOD))
		{
			String client = runClient(directory, List.of(), server.client(MOD));
			assertTrue(client.contains("Finished validating blockstates!"), client);
			// Identical mods on both sides must not lead the client to log "Proxying remapper".
			assertFalse(client.contains("Proxying remapper"), client);
			// The server's output, up to the client joining, must show the sync task being
			// completed.
			assertTrue(server.waitFor("the client joined").contains("Completing sync blockstates task"));
			assertWorldMatches(client);
		}
	}

	@Test
	void overFiftyThousandStatesGoInChunks() throws Exception
	{
		// The huge block has 300 × 200 = 60,000 states, enough for the server to log that it
		// chunked the states.
		Path huge = contentMod(directory, ContentMods.Huge.class);
		try (Server server = new Server(directory, MOD, huge))
		{
			String client = runClient(directory, List.of(), server.client(MOD, huge));
			assertTrue(server.waitFor("the client joined").contains("Successfully chunked blockstates"));
			assertTrue(client.contains("Finished validating blockstates!"), client);
			// The state with the top value of both properties must reach the client intact.
			assertTrue(client.contains("server=Block{test:huge}[a=299,b=199]"), client);
			assertWorldMatches(client);
		}
	}

	@Test
	void differingIdsAreRemappedAndBlocksTheClientLacksBecomeAir() throws Exception
	{
		Path shared = contentMod(directory, ContentMods.Shared.class);
		// The server has Extra, Shared and the switch with lit and powered. The client has Shared
		// and the switch with only powered, so test:extra exists on the server alone.
		try (Server server = new Server(directory, MOD, contentMod(directory, ContentMods.Extra.class), shared, contentMod(directory, ContentMods.LitSwitch.class)))
		{
			String client = runClient(directory, List.of(), server.client(MOD, shared, contentMod(directory, ContentMods.Switch.class)));
			assertTrue(server.waitFor("the client joined").contains("Completing sync blockstates task"));
			for (String[] entry : world(client))
			{
				// test:extra must become air, and other states lose their lit value. For example,
				// Block{test:switch}[lit=true,powered=false] is expected as
				// Block{test:switch}[powered=false]. The pattern removes lit only when a comma
				// follows, so Shared's sole [lit=true] is kept.
				String expected = entry[0].startsWith("Block{test:extra}") ? "Block{minecraft:air}" : entry[0].replaceAll("lit=\\w+,", "");
				assertEquals(expected, entry[1], client);
			}
		}
	}

	@Test
	void withoutTheModOnTheServerAModdedClientRemapsToTheVanillaIds() throws Exception
	{
		// No mod folders: the server runs without this mod.
		try (Server server = new Server(directory))
		{
			String modded = runClient(directory, List.of(), server.client(MOD, contentMod(directory, ContentMods.Shared.class)));
			assertTrue(modded.contains("Remapping modded states to vanilla states"), modded);
			// The modded client's ids in the world must match those of a client with no mods at
			// all.
			assertEquals(digest(runClient(directory, List.of(), server.client()), "in the world"), digest(modded, "in the world"));
			assertWorldMatches(modded);

			// The mod alone, with no extra content, needs no remapping against the same server.
			String vanilla = runClient(directory, List.of(), server.client(MOD));
			assertTrue(vanilla.contains("Finished validating blockstates!"), vanilla);
			assertFalse(vanilla.contains("Remapping modded states"), vanilla);
		}
	}

	@Test
	void leavingRestoresTheOriginalStateIds() throws Exception
	{
		try (Server server = new Server(directory, MOD, contentMod(directory, ContentMods.Extra.class)))
		{
			String client = runClient(directory, List.of(), server.client(MOD));
			// Joining a server that has the extra block changes the client's state ids.
			assertNotEquals(digest(client, "at start"), digest(client, "in the world"));
			// After leaving, the client has exactly the ids it started with.
			assertEquals(digest(client, "at start"), digest(client, "after leaving"));
		}
	}

	@Test
	void aRemapWritesTheStatesEachSideLacks() throws Exception
	{
		try (Server server = new Server(directory, MOD, contentMod(directory, ContentMods.Extra.class)))
		{
			// With the report option on, and Extra only on the server and Shared only on the
			// client, each side lacks one block.
			runClient(directory, List.of(Processes.OUTPUT_MISSING), server.client(MOD, contentMod(directory, ContentMods.Shared.class)));
		}
		List<Path> reports;
		try (Stream<Path> files = Files.list(directory.resolve("synchronized_blockstates")))
		{
			reports = files.toList();
		}
		// Exactly one report file is written.
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).getFileName().toString().matches("missing-states-\\d+\\.dat"));
		String report = Files.readString(reports.get(0));
		// Extra's four states (age 0 to 3, in any order through \d) must be listed as missing from
		// the client. Shared's two states must be listed as missing from the server, lit=true
		// before lit=false.
		assertTrue(report.matches("(?s)States missing from the client:\n(\ttest:extra\\[age=\\d\\]\n){4}\n"
			+ "States missing from the server:\n\tBlock\\{test:shared\\}\\[lit=true\\]\n\tBlock\\{test:shared\\}\\[lit=false\\]\n"), report);
	}

	@Test
	void singleplayerKeepsItsOwnStateIds() throws Exception
	{
		// Singleplayer runs one process with the mod, without any server.
		String client = runClient(directory, List.of(), "singleplayer", MOD.toString());
		assertTrue(client.contains("Completing sync blockstates task"), client);
		assertTrue(client.contains("joined the world"), client);
		// In singleplayer the client keeps its own ids, so the remapping log line must not appear.
		assertFalse(client.contains("Proxying remapper"), client);
		assertWorldMatches(client);
	}
}
