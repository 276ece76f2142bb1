package com.melvara.synchronisedblockstates;

import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapperServer;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import standin.host.Game;

/**
 * Sets up the stand-in game in this JVM as its loader does: vanilla blocks, then extra blocks, then state ids.
 */
public final class TestGame
{
	public static class_2248 register(String path, class_2769<?>... properties)
	{
		class_2246.bootstrap();
		return ContentMods.register(path, properties);
	}

	public static class_5321<class_2248> key(String path)
	{
		return class_5321.create(class_7924.field_41254, class_2960.method_60655("test", path));
	}

	public static void assignIds()
	{
		class_2246.bootstrap();
		Game.assignStateIds();
	}

	/** The server's wrapper of a block, with every state's id accepted, as the chunked sync builds it. */
	public static BlockInfoWrapperServer wrapperOf(class_2248 block)
	{
		BlockInfoWrapperServer wrapper = new BlockInfoWrapperServer(block);
		for (class_2680 state : block.method_9595().method_11662())
			wrapper.acceptBlockState(class_2248.field_10651.method_10206(state), state);
		return wrapper;
	}
}
