/* Part of the stand-in host (not the real Fabric Loader): reads each mod's fabric.mod.json, hands their Mixin configs
 * to the real Mixin library, loads the game and the mods through a class loader that lets Mixin transform every
 * class, then starts the game inside it. See README. */
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || !args[0].matches("server|client|singleplayer") || (!args[0].equals("singleplayer") && args.length < 2)) {
			System.err.println("usage: server <port> <mod>... | client <port> <mod>... | singleplayer <mod>...");
			System.exit(2);
		}
		String side = args[0];
		int firstMod = side.equals("singleplayer") ? 1 : 2;
		int port = firstMod == 2 ? Integer.parseInt(args[1]) : 0;

		List<URL> roots = new ArrayList<>(List.of(Main.class.getProtectionDomain().getCodeSource().getLocation()));
		List<String> mainEntrypoints = new ArrayList<>();
		List<String> clientEntrypoints = new ArrayList<>();
		List<String> mixinConfigs = new ArrayList<>();
		for (String mod : Arrays.asList(args).subList(firstMod, args.length)) {
			Path path = Path.of(mod).toAbsolutePath();
			roots.add(path.toUri().toURL());
			JsonObject json = JsonParser.parseString(readModJson(path)).getAsJsonObject();
			System.out.println("[loader] loading mod " + json.get("id").getAsString() + " from " + mod);
			JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
			// Each entry under entrypoints and mixins must be a plain string in this stub, since
			// getAsString throws on an object. Fabric Loader also accepts objects, such as a
			// mixins entry with config and environment keys or an entrypoint with a value key, and
			// it reads server entrypoints, which this stub ignores.
			addStrings(entrypoints.get("main"), mainEntrypoints);
			addStrings(entrypoints.get("client"), clientEntrypoints);
			addStrings(json.get("mixins"), mixinConfigs);
		}

		GameClassLoader loader = new GameClassLoader(roots.toArray(URL[]::new), Main.class.getClassLoader());
		StandinMixinService.gameLoader = loader;
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(side.equals("server") ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
		mixinConfigs.forEach(Mixins::addConfiguration);
		StandinMixinService.enterDefaultPhase();
		loader.transformer = StandinMixinService.createTransformer();

		Thread.currentThread().setContextClassLoader(loader);
		loader.loadClass("standin.host.Game")
			.getMethod("start", String.class, int.class, List.class, List.class)
			.invoke(null, side, port, mainEntrypoints, clientEntrypoints);
		System.exit(0);
	}

	private static String readModJson(Path mod) throws IOException {
		if (Files.isDirectory(mod)) {
			return Files.readString(mod.resolve("fabric.mod.json"));
		}
		try (ZipFile jar = new ZipFile(mod.toFile())) {
			return new String(jar.getInputStream(jar.getEntry("fabric.mod.json")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void addStrings(JsonElement array, List<String> into) {
		if (array != null) {
			array.getAsJsonArray().forEach(element -> into.add(element.getAsString()));
		}
	}
}
