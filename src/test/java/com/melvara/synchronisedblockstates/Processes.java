/*
 * Launches the game jar as separate JVM processes and pulls results out of what they print. A
 * Server is started once, with a mode and port followed by mod folders. It reads its output on a
 * background thread and blocks until it reports its port, and its client arguments point a client
 * at that port. runClient runs a client to its end and returns its output, which world and digest
 * then parse. contentMod turns a nested ContentMods entrypoint into a folder mod for either side.
 */
package com.melvara.synchronisedblockstates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the stand-in's server and client as their own processes, with the mod's classes and content mods.
 */
final class Processes
{
	/**
	 * The mod's compiled classes, passed as a mod folder. The path is absolute because each
	 * process runs in the test's own directory.
	 */
	static final Path MOD = Path.of("target/classes").toAbsolutePath();
	/**
	 * JVM option that makes the client write the missing-states report that the remap test reads
	 * back.
	 */
	static final String OUTPUT_MISSING = "-Dmod.synchronisedblockstates.outputMissingBlockstates=true";

	static Process start(Path directory, List<String> jvmOptions, String... args) throws IOException
	{
		// Uses the java binary of the running JVM so the child processes run on the same runtime
		// as the tests.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		command.addAll(jvmOptions);
		// JVM options must come before -jar, and everything after the jar path goes to the game as
		// its arguments.
		command.addAll(List.of("-jar", Path.of("stubs/target/standin.jar").toAbsolutePath().toString()));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so the one stream the tests search holds
		// everything printed.
		return new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
	}

	static String[] paths(Path... mods)
	{
		return Arrays.stream(mods).map(Path::toString).toArray(String[]::new);
	}

	/** A folder holding a content mod: its fabric.mod.json and its classes. */
	static Path contentMod(Path directory, Class<?> entrypoint) throws IOException
	{
		Path root = directory.resolve(entrypoint.getSimpleName());
		// Copies the entrypoint and the class it is nested in, because the entrypoint calls
		// ContentMods.register.
		for (Class<?> type : List.of(entrypoint, entrypoint.getNestHost()))
		{
			String classFile = type.getName().replace('.', '/') + ".class";
			Files.createDirectories(root.resolve(classFile).getParent());
			try (InputStream in = type.getClassLoader().getResourceAsStream(classFile))
			{
				Files.copy(in, root.resolve(classFile));
			}
		}
		// The mod id is test_ plus the lower-cased simple name, for example test_litswitch for
		// LitSwitch, so each content mod gets its own id.
		Files.writeString(root.resolve("fabric.mod.json"), "{\"id\": \"test_" + entrypoint.getSimpleName().toLowerCase()
			+ "\", \"entrypoints\": {\"main\": [\"" + entrypoint.getName() + "\"]}}");
		return root;
	}

	/** Runs a client (or singleplayer) to its end and gives what it printed. */
	static String runClient(Path directory, List<String> jvmOptions, String... args) throws Exception
	{
		Process client = start(directory, jvmOptions, args);
		// Reads all output before waiting, so the client cannot stall on a full output pipe while
		// the test waits for it to exit.
		String output = new String(client.getInputStream().readAllBytes());
		// Fails if the client has not exited within 60 seconds, then if its exit code is not 0,
		// with its output as the message either way.
		assertTrue(client.waitFor(60, TimeUnit.SECONDS), output);
		assertEquals(0, client.exitValue(), output);
		return output;
	}

	/** The server's world as the client printed it: for each entry, the server's state and the client's. */
	static List<String[]> world(String clientOutput)
	{
		List<String[]> world = new ArrayList<>();
		// Each match is one printed entry like "[world] 5 server=A client=B". The \S+ groups rely
		// on printed states containing no spaces.
		Matcher line = Pattern.compile("\\[world\\] \\d+ server=(\\S+) client=(\\S+)").matcher(clientOutput);
		while (line.find())
			world.add(new String[] {line.group(1), line.group(2)});
		// No entries at all would let every per-entry comparison pass without checking anything,
		// so an empty world fails here.
		assertTrue(world.size() > 0, clientOutput);
		return world;
	}

	static String digest(String clientOutput, String when)
	{
		// The when text goes into the pattern as is, such as "at start" or "after leaving". The
		// captured group holds both the state count and the digest, so comparing it compares both.
		Matcher line = Pattern.compile("state ids " + when + ": (\\d+ states, digest \\w+)").matcher(clientOutput);
		assertTrue(line.find(), clientOutput);
		return line.group(1);
	}

	static final class Server implements AutoCloseable
	{
		final Process process;
		/**
		 * A StringBuffer because the reader thread appends to it while the test thread searches it
		 * in waitFor.
		 */
		final StringBuffer output = new StringBuffer();
		final int port;

		Server(Path directory, Path... mods) throws Exception
		{
			// Port 0 is passed to the server, and the port actually used is read back from its
			// "listening on port" line below.
			List<String> args = new ArrayList<>(List.of("server", "0"));
			args.addAll(List.of(paths(mods)));
			process = start(directory, List.of(), args.toArray(String[]::new));
			// Keeps draining the server's output so the server does not stall on a full pipe, and
			// so waitFor has text to search.
			Thread reader = new Thread(() -> {
				try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream())))
				{
					for (String line; (line = lines.readLine()) != null; )
						output.append(line).append('\n');
				}
				catch (IOException e)
				{
					throw new UncheckedIOException(e);
				}
			});
			// Daemon, so a reader still blocked on the stream does not keep the test JVM running.
			reader.setDaemon(true);
			reader.start();
			// The constructor returns only once the server has printed its port, so clients can
			// connect right away.
			Matcher listening = Pattern.compile("listening on port (\\d+)").matcher(waitFor("listening on port"));
			assertTrue(listening.find());
			port = Integer.parseInt(listening.group(1));
		}

		/** What the server printed, once it has printed this text. */
		String waitFor(String text) throws InterruptedException
		{
			// Polls every 100 ms for at most 600 tries, about 60 seconds, and stops early once the
			// text appears or the process has died.
			for (int tries = 0; tries < 600 && output.indexOf(text) < 0 && process.isAlive(); tries++)
				Thread.sleep(100);
			// Checked again after the loop, which also ends on timeout or on the process exiting
			// without the text.
			assertTrue(output.indexOf(text) >= 0, "server did not print " + text + ":\n" + output);
			return output.toString();
		}

		String[] client(Path... mods)
		{
			// Arguments for runClient: client mode, this server's port, then the client's mod
			// folders.
			List<String> args = new ArrayList<>(List.of("client", Integer.toString(port)));
			args.addAll(List.of(paths(mods)));
			return args.toArray(String[]::new);
		}

		@Override
		public void close()
		{
			// Stops the server process when a test's try-with-resources block ends.
			process.destroy();
		}
	}
}
