/* Part of the stand-in host (not the real game or Fabric Loader): inside the game's class loader it registers the
 * vanilla blocks, runs the mods' entrypoints, gives every block state its id, then runs the server, the client, or
 * both (singleplayer). See README. */
package standin.host;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Game {
	private Game() {
	}

	public static void start(String side, int port, List<String> mainEntrypoints, List<String> clientEntrypoints) throws Exception {
		class_2246.bootstrap();
		for (String name : mainEntrypoints) {
			((ModInitializer) create(name)).onInitialize();
		}
		if (!side.equals("server")) {
			for (String name : clientEntrypoints) {
				((ClientModInitializer) create(name)).onInitializeClient();
			}
		}
		assignStateIds();
		switch (side) {
			case "server" -> new MinecraftServer(port).run();
			case "client" -> new class_310(false).run(port);
			case "singleplayer" -> {
				MinecraftServer server = new MinecraftServer(0);
				Thread serverThread = new Thread(server::run, "integrated server");
				serverThread.setDaemon(true);
				serverThread.start();
				new class_310(true).run(server.getPort());
			}
			default -> throw new IllegalArgumentException("Unknown side " + side);
		}
	}

	/** Gives every state of every registered block, in registry order, the next id. */
	public static void assignStateIds() {
		int id = 0;
		for (class_2248 block : class_7923.field_41175) {
			for (class_2680 state : block.method_9595().method_11662()) {
				class_2248.field_10651.addMapping(state, id++);
			}
		}
	}

	private static Object create(String className) throws ReflectiveOperationException {
		return Class.forName(className, true, Game.class.getClassLoader()).getDeclaredConstructor().newInstance();
	}
}
