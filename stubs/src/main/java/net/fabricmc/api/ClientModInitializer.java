/* Stand-in (not the real Fabric Loader) for the `client` entrypoint. See README. */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
