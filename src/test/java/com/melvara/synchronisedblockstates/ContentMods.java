package com.melvara.synchronisedblockstates;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2248;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Small content mods that tests load beside the mod, on one side or both, to register blocks.
 */
public final class ContentMods
{
	static class_2248 register(String path, class_2769<?>... properties)
	{
		return class_7923.field_41175.register(class_2960.method_60655("test", path), new class_2248(properties));
	}

	/** A block only the server has in most tests. */
	public static class Extra implements ModInitializer
	{
		@Override
		public void onInitialize()
		{
			register("extra", class_2769.ofInt("age", 0, 3));
		}
	}

	public static class Shared implements ModInitializer
	{
		@Override
		public void onInitialize()
		{
			register("shared", class_2769.ofBoolean("lit"));
		}
	}

	public static class Switch implements ModInitializer
	{
		@Override
		public void onInitialize()
		{
			register("switch", class_2769.ofBoolean("powered"));
		}
	}

	/** The same switch with a property more. */
	public static class LitSwitch implements ModInitializer
	{
		@Override
		public void onInitialize()
		{
			register("switch", class_2769.ofBoolean("lit"), class_2769.ofBoolean("powered"));
		}
	}

	/** A block of 60,000 states. */
	public static class Huge implements ModInitializer
	{
		@Override
		public void onInitialize()
		{
			register("huge", class_2769.ofInt("a", 0, 299), class_2769.ofInt("b", 0, 199));
		}
	}
}
