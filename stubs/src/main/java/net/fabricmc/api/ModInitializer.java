/* Stand-in (not the real Fabric Loader) for the `main` entrypoint. See README. */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
