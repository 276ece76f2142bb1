/*
 * Keeps the client's state id table in line with a server's state list. During configuration the
 * client checks its current id mapper against the list the server sends, or against a bundled
 * vanilla list when none arrives. On a mismatch it builds a RemappedProxyIdMapper that maps each
 * server id to the closest client state. Every read and swap of the active table goes through the
 * ProxyIdMapper held in class_2248.field_10651, whose source mapper is replaced. Remaps wrap the
 * mapper they were built on, and the restore methods unwind that chain back to the base mapper
 * when a configuration phase starts and on disconnect. The static flag
 * didRecieveBlockstatesFromServer links the packet handler to the configuration-complete handler.
 */
package com.melvara.synchronisedblockstates.intermediary.fabric;

import com.google.common.collect.Sets;
import com.melvara.synchronisedblockstates.common.ClientAckResponse;
import com.melvara.synchronisedblockstates.common.SynchronisedBlockstates;
import com.melvara.synchronisedblockstates.common.util.BlockRegistryRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.IndexHolder;
import com.melvara.synchronisedblockstates.common.util.MappingSafeResourceKeyHelper;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.common.util.StateDefinitionRepresentative;
import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ClientboundSynchroniseBlockstatesPacket;
import com.melvara.synchronisedblockstates.intermediary.network.packet.ServerboundAckPacket;
import com.melvara.synchronisedblockstates.intermediary.network.util.BlockInfoWrapper;
import com.melvara.synchronisedblockstates.intermediary.util.IntermediaryBlockStateRepresentative;
import com.melvara.synchronisedblockstates.intermediary.util.ProxyIdMapper;
import com.melvara.synchronisedblockstates.intermediary.util.RemappedProxyIdMapper;

import it.unimi.dsi.fastutil.ints.Int2IntArrayMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2361;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_8674;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

public class SynchronisedBlockstatesClient implements ClientModInitializer
{
	/**
	 * Set by handleRecieveBlockstates, cleared when a configuration phase starts and read when it
	 * completes. If it is still false at completion, the client falls back to the bundled vanilla
	 * state list.
	 */
	public static boolean didRecieveBlockstatesFromServer = false;
	
	@Override
	public void onInitializeClient() {
		final Function<Object, String> oldFunction = MappingSafeResourceKeyHelper.keyAsString;
		// Keys of type class_5321 are rendered with method_29177().toString(). Any other value
		// falls through to whichever function was installed before this one.
		MappingSafeResourceKeyHelper.keyAsString = key -> {
			if(key instanceof class_5321<?> resourceKey) {
				return resourceKey.method_29177().toString();
			}
			else {
				//dont call keyAsString(key) since that'll cause infinite recursion
				return oldFunction.apply(key);
			}
		};
		SynchronisedBlockstatesNetwork.registerClient();
		ClientConfigurationConnectionEvents.INIT.register((handler, client) -> {
			// Drops any remap left from an earlier connection so the check starts from the base
			// mapper. The flag is cleared so that only a packet from this connection counts.
			restoreToOriginalBlockStateRegistry();
			didRecieveBlockstatesFromServer = false;
		});
		ClientConfigurationConnectionEvents.COMPLETE.register((handler, client) -> {
			// The fallback runs only when the packet handler never ran during this configuration
			// phase.
			if(!didRecieveBlockstatesFromServer) {
				SynchronisedBlockstates.LOGGER.info("Didn't receive a blockstate packet from the server, falling back to vanilla blockstates");
				final long start = System.nanoTime();
				final var vanillaRegistry = readVanillaBlockStates();
				final long end = System.nanoTime();
				SynchronisedBlockstates.LOGGER.info("Reading vanilla blockstates from file took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(end - start, TimeUnit.NANOSECONDS),
						(end - start));
				// readVanillaBlockStates returns null when the bundled resource can't be read, and
				// the mapper is then left as it is.
				if(vanillaRegistry == null) {
					return;
				}
				SynchronisedBlockstates.LOGGER.info("Getting original state registry");
				long stepStart = System.nanoTime();
				var currentMapper = getCurrentBlockStateRegistry();
				long stepEnd = System.nanoTime();
				SynchronisedBlockstates.LOGGER.info("Getting original state registry took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(stepEnd - stepStart, TimeUnit.NANOSECONDS), (stepEnd - stepStart));
				SynchronisedBlockstates.LOGGER.info("Starting check states are okay");
				stepStart = System.nanoTime();
				boolean areAllStatesOkay = areAllStatesOkay(currentMapper, vanillaRegistry.allStates);
				stepEnd = System.nanoTime();
				SynchronisedBlockstates.LOGGER.info("State check took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(stepEnd - stepStart, TimeUnit.NANOSECONDS), (stepEnd - stepStart));
				// An active remap may be what breaks the match, so the base mapper is restored and
				// checked once more before a new remap is built.
				if(!areAllStatesOkay && isUsingCustomBlockStateRegistry()) {
					currentMapper = restoreToOriginalBlockStateRegistry();
					areAllStatesOkay = areAllStatesOkay(currentMapper, vanillaRegistry.allStates);
				}
				if(!areAllStatesOkay) {
					SynchronisedBlockstates.LOGGER.info("Remapping modded states to vanilla states");
					stepStart = System.nanoTime();
					// Builds and installs a remapper that maps the vanilla list's ids onto this
					// client's states. No ack is sent on this path.
					remapAllBlockStates(currentMapper, vanillaRegistry, client);
					stepEnd = System.nanoTime();
					SynchronisedBlockstates.LOGGER.info("State remap took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(stepEnd - stepStart, TimeUnit.NANOSECONDS), (stepEnd - stepStart));
				}
			}
		});
		// Restoring here means a later connection starts from the base mapper rather than from a
		// remap built for this server.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> restoreToOriginalBlockStateRegistry());
	}
	
	public static ProxyIdMapper<class_2680> getProxyMapper() {
		// The cast goes through Object because the field's declared type is not statically a
		// ProxyIdMapper. It throws ClassCastException at runtime unless the object in
		// class_2248.field_10651 implements ProxyIdMapper.
		return (ProxyIdMapper<class_2680>) (Object) class_2248.field_10651;
	}
	
	public static class_2361<class_2680> getMapper(class_2361<class_2680> mapper) {
		return getProxyMapper().getSourceMapper();
	}
	
	public static void setMapper(class_2361<class_2680> mapper) {
		getProxyMapper().setSourceMapper(mapper);
	}
	
	public static boolean isUsingCustomBlockStateRegistry() {
		// True when the active source is a remap layer, whether one layer or several deep.
		return getProxyMapper().getSourceMapper() instanceof RemappedProxyIdMapper;
	}
	
	public static class_2361<class_2680> getCurrentBlockStateRegistry() {
		return getProxyMapper().getSourceMapper();
	}
	
	public static class_2361<class_2680> getOriginalBlockStateRegistry() {
		class_2361<class_2680> mapper = getProxyMapper().getSourceMapper();
		// Each RemappedProxyIdMapper wraps the mapper it was built on, so following
		// getOriginalMapper until a non-remap mapper appears gives the base. For example, remap C
		// built over remap A built over base B returns B after two steps.
		while(mapper instanceof RemappedProxyIdMapper<class_2680> proxy) {
			mapper = proxy.getOriginalMapper();
		}
		return mapper;
	}
	
	/**
	 * Attempts to restore the ID mapper of blockstates to that before a remap took place. Resolves multiple remaps by tracing them back until it reaches the base id mapper.
	 * If no remap has taken place, this will just return the current mapper.
	 * @return The original id mapper
	 */
	public static class_2361<class_2680> restoreToOriginalBlockStateRegistry() {
		final var originalMapper = getOriginalBlockStateRegistry();
		// Installing the base as the source discards every remap layer in one step.
		getProxyMapper().setSourceMapper(originalMapper);
		return originalMapper;
	}
	
	public static void handleRecieveSynchroniseBlockstatesPacket(ClientboundSynchroniseBlockstatesPacket packet, ClientConfigurationNetworking.Context context) {
		handleRecieveBlockstates(packet.stateRegistry(), context);
	}
	
	public static void handleRecieveBlockstates(BlockRegistryRepresentative stateRegistry, ClientConfigurationNetworking.Context context) {
		// Set before anything else, including the singleplayer branch, so the
		// configuration-complete handler does not also apply the vanilla fallback.
		didRecieveBlockstatesFromServer = true;
		// This branch runs directly in the handler, while the other is handed to execute.
		// Restoring first drops any remap from an earlier server before the OK ack goes out.
		if(context.client().method_47392()) {
			//we're in singleplayer, no mapping needed
			restoreToOriginalBlockStateRegistry();
			context.responseSender().sendPacket(new ServerboundAckPacket(ClientAckResponse.OK));
			return;
		}
		// The comparison and any remap are passed to the client's execute method rather than done
		// inline.
		context.client().execute(() -> {
			var currentMapper = getCurrentBlockStateRegistry();
			final var blockstates = stateRegistry.allStates;
			if(areAllStatesOkay(currentMapper, blockstates)) {
				//all blockstates are good, noop
				context.responseSender().sendPacket(new ServerboundAckPacket(ClientAckResponse.OK));
			}
			else {
				// When a remap is active, the base mapper may match the server on its own. In that
				// case the base is reinstalled instead of stacking another remap.
				if(isUsingCustomBlockStateRegistry()) {
					currentMapper = getOriginalBlockStateRegistry();
					if(areAllStatesOkay(currentMapper, blockstates)) {
						//all blockstates are good, noop
						setMapper(currentMapper);
						context.responseSender().sendPacket(new ServerboundAckPacket(ClientAckResponse.OK));
						return;
					}
				}
				// currentMapper is the base mapper if a remap was active, and otherwise the
				// current non-remap mapper. Either way, the new remap is never built over an older
				// remap here.
				remapAllBlockStatesAndThenProgress(currentMapper, stateRegistry, context.client(), context.networkHandler(), context.responseSender());
			}
		});
	}
	
	public static BlockRegistryRepresentative readVanillaBlockStates() {
		try {
			// The resource is looked up through the current thread's context class loader. An
			// IOException, such as one for a resource that is not found, ends in a null return.
			final byte[] bytes = IOUtils.resourceToByteArray("vanillablockstates.dat", Thread.currentThread().getContextClassLoader());
			final var buf = PacketByteBufs.create();
			// The whole file is written into a fresh buffer so that
			// BlockInfoWrapper.ARRAY_STREAM_CODEC can decode it as one array of block entries.
			buf.method_52983(bytes);
			final var wrappers = BlockInfoWrapper.ARRAY_STREAM_CODEC.decode(buf);
			BlockRegistryRepresentative registry;
			{
				// The first pass converts each wrapper and sums the per-block state counts to size
				// the flat state array. For example, blocks with 2 and 3 states give a stateCount
				// of 5.
				int stateCount = 0;
				StateDefinitionRepresentative[] allBlocks;
				{
					allBlocks = new StateDefinitionRepresentative[wrappers.length];
					for(int i = 0; i < wrappers.length; i++) {
						final StateDefinitionRepresentative block = wrappers[i].toStateDefinitionRepresentative();
						allBlocks[i] = block;
						stateCount += block.stateCount;
					}
				}
				BlockStateRepresentative[] allStates;
				{
					allStates = new BlockStateRepresentative[stateCount];
					for(int i = 0; i < allBlocks.length; i++) {
						final StateDefinitionRepresentative block = allBlocks[i];
						for(int j = 0; j < block.stateCount; j++) {
							// The second pass places each state at the global id stored in
							// stateIndexes, so the flat array is ordered by id rather than by
							// block. The ids must lie in 0 to stateCount-1. With block A at [0,1]
							// and block B at [2,3,4], every slot is filled exactly once.
							allStates[block.stateIndexes[j]] = block.states[j];
						}
					}
				}
				registry = new BlockRegistryRepresentative(allBlocks, allStates);
			}
			return registry;
		} catch(IOException ignored) {}
		return null;
	}
	public static boolean areAllStatesOkay(class_2361<class_2680> clientStateMapper, BlockStateRepresentative[] serverStateList) {
		final int serverStateCount = serverStateList.length;
		final int clientStateCount = clientStateMapper.method_10204();
		// A count mismatch fails at once, without comparing any state.
		if(serverStateCount != clientStateCount) {
			SynchronisedBlockstates.LOGGER.info("Mismatched size of server and client states [{} server, {} client]", serverStateCount, clientStateCount);
			return false;
		}
		// Compares position by position and stops at the first client state that the server entry
		// does not represent. The same states in a different order therefore still fail. With two
		// empty lists the loop is skipped and the result is true.
		for(int i = 0; i < serverStateList.length; i++) {
			final class_2680 realState = clientStateMapper.method_10200(i);
			final BlockStateRepresentative serverState = serverStateList[i];
			if(!serverState.represents(realState)) {
				SynchronisedBlockstates.LOGGER.info("[Id {}] Server state {} doesn't match client state {}", i, serverState.toString(), realState);
				return false;
			}
			// Progress is logged at ids 0, 1000, 2000 and so on, and once more with the full count
			// after the loop.
			if(i % 1000 == 0) {
				SynchronisedBlockstates.LOGGER.info("Synchronizing {} / {}", i, serverStateList.length);
			}
		}
		SynchronisedBlockstates.LOGGER.info("Synchronizing {} / {}", serverStateList.length, serverStateList.length);
		
		SynchronisedBlockstates.LOGGER.info("Finished validating blockstates!");
		return true;
	}
	
	/**
	 * Collects which side lacks blocks or properties while analyzeBlockInfo runs, along with the
	 * two state lists being compared. clientStateList must be set before any block reaches the
	 * server-missing-properties branch, which reads it to look up client indexes.
	 */
	public static class RemapInfo {
		public boolean clientHasMissingBlocks = false;
		public boolean serverHasMissingBlocks = false;
		public boolean clientHasMissingProperties = false;
		public boolean serverHasMissingProperties = false;
		public class_2361<class_2680> clientStateList;
		public BlockStateRepresentative[] serverStateList;
		public void markClientHasMissingBlocks() {
			this.clientHasMissingBlocks = true;
		}
		public void markServerHasMissingBlocks() {
			this.serverHasMissingBlocks = true;
		}
		public void markClientHasMissingProperties() {
			this.clientHasMissingProperties = true;
		}
		public void markServerHasMissingProperties() {
			this.serverHasMissingProperties = true;
		}
	}
	
	/**
	 * Gathers, for one block key, the client and server states with their ids and the property set
	 * on each side, so analyzeBlockInfo can compare them. Adding a state for a side also marks the
	 * block as present on that side.
	 */
	public static class BlockInfo {
		public final class_5321<class_2248> resourceKey;
		public BlockInfo(class_5321<class_2248> resourceKey) {
			this.resourceKey = resourceKey;
		}
		public boolean existsOnClient = false;
		public boolean existsOnServer = false;
		public List<IndexHolder<class_2680>> clientStates = new ObjectArrayList<>();
		public List<IndexHolder<IntermediaryBlockStateRepresentative>> serverStates = new ObjectArrayList<>();
		public Set<PropertyRepresentative> clientProperties = new ObjectArraySet<>();
		public Set<PropertyRepresentative> serverProperties = new ObjectArraySet<>();
		public void addClientState(int i, class_2680 state) {
			clientStates.add(new IndexHolder<>(i, state));
			existsOnClient = true;
		}
		public void addServerState(int i, IntermediaryBlockStateRepresentative state) {
			serverStates.add(new IndexHolder<>(i, state));
			existsOnServer = true;
		}
		/**
		 * Builds an entry from the client registry class_7923.field_41175, and orElseThrow throws
		 * NoSuchElementException if the key is not registered there. The client property set is
		 * copied into serverProperties, so both sets start out equal.
		 */
		public static BlockInfo onClient(class_5321<class_2248> resourceKey) {
			BlockInfo blockInfo = new BlockInfo(resourceKey);
			blockInfo.existsOnClient = true;
			class_2248 block = class_7923.field_41175.method_31189(resourceKey).orElseThrow();
			block.method_9595().method_11659().stream().map(PropertyRepresentative::of).forEach(blockInfo.clientProperties::add);
			blockInfo.serverProperties.addAll(blockInfo.clientProperties);
			return blockInfo;
		}
	}
	
	/**
	 * Reports the differences for one block and records entries from client index to server id in
	 * mappings. Client states the server lacks get -1.
	 */
	public static void analyzeBlockInfo(BlockInfo info, RemapInfo remapInfo, Int2IntArrayMap mappings) {
		if(!info.existsOnClient) {
			remapInfo.markClientHasMissingBlocks();
			SynchronisedBlockstates.LOGGER.info("Block {} is missing on client", info.resourceKey.method_29177());
		}
		else if(!info.existsOnServer) {
			remapInfo.markServerHasMissingBlocks();
			//mark these blockstates as missing for now
			for(var state : info.clientStates) {
				mappings.put(state.index(), -1);
			}
		}
		else {
			// Each set is checked against the other in both directions. A property only on the
			// client means the server is missing it, and a property only on the server means the
			// client is missing it. Both can be true at once.
			final boolean clientPropertiesAreSupersetOfServerProperties = info.clientProperties.containsAll(info.serverProperties);
			final boolean serverPropertiesAreSupersetOfClientProperties = info.serverProperties.containsAll(info.clientProperties);
			final boolean isServerMissingProperties = !clientPropertiesAreSupersetOfServerProperties;
			final boolean isClientMissingProperties = !serverPropertiesAreSupersetOfClientProperties;
			if(isServerMissingProperties) {
				remapInfo.markServerHasMissingProperties();
				final Set<PropertyRepresentative> missingProperties = new ObjectArraySet<>(info.clientProperties);
				missingProperties.removeAll(info.serverProperties);
				SynchronisedBlockstates.LOGGER.info("Block {} is missing properties on server: {}", info.resourceKey.method_29177(), missingProperties);
			}
			if(isClientMissingProperties) {
				remapInfo.markClientHasMissingProperties();
				final Set<PropertyRepresentative> missingProperties = new ObjectArraySet<>(info.serverProperties);
				missingProperties.removeAll(info.clientProperties);
				SynchronisedBlockstates.LOGGER.info("Block {} is missing properties on client: {}", info.resourceKey.method_29177(), missingProperties);
			}
			if(isServerMissingProperties || isClientMissingProperties) {
				// Mappings are added only when the server lacks properties and the client lacks
				// none. If both sides lack some, only the flags and log lines record it.
				if(isServerMissingProperties && !isClientMissingProperties) {
					//server is missing properties that the client has
					class_2248 block = class_7923.field_41175.method_31189(info.resourceKey).orElseThrow();
					final class_2689<class_2248, class_2680> stateDefinition = block.method_9595();
					//the properties the client has but the server does not
					final Set<PropertyRepresentative> missingPropertySet = new ObjectArraySet<>(info.clientProperties);
					missingPropertySet.removeAll(info.serverProperties);
					// Each missing property is looked up on the client by name. The result is
					// sorted with PropertyRepresentative::compare so the order of iteration over
					// their values does not depend on set order.
					final class_2769<?>[] missingProperties = missingPropertySet.stream().map(x-> stateDefinition.method_11663(x.getName())).toArray(class_2769<?>[]::new);
					Arrays.sort(missingProperties, PropertyRepresentative::compare);
					final PropertyValueTree propertyAssigner = new PropertyValueTree(missingProperties);
					final var clientStateList = remapInfo.clientStateList;
					// For each server state, a client state is built from the block's default
					// state with every server property value set by name. The .get() throws
					// NoSuchElementException if the client can't parse a value. The tree then
					// walks every combination of the missing properties on top of that state and
					// maps each resulting client index to the one server index. For example, a
					// missing two-value property and a missing three-value property give six
					// client states per server state.
					for(var serverState : info.serverStates) {
						final BlockStateRepresentative state = serverState.state();
						final BlockRepresentative<?> remoteBlock = state.getBlock();
						class_2680 clientstate = block.method_9564();
						for(int i = 0; i < remoteBlock.getPropertyCount(); i++) {
							PropertyRepresentative property = remoteBlock.getProperty(i);
							class_2769<?> prop = stateDefinition.method_11663(property.getName());
							clientstate = setPropertyValueFromValueName(clientstate, prop, state.getValue(i)).get();
						}
						propertyAssigner.setOriginalState(clientstate);
						final int index = serverState.index();
						for(class_2680 blockstate : propertyAssigner) {
							SynchronisedBlockstates.LOGGER.info("Remapping {}/{} id [{} -> {}]", state, clientstate, clientStateList.method_10206(clientstate),index);
							//note we mark the client state as possibly existing on the server
							mappings.put(clientStateList.method_10206(blockstate), index);
						}
					}
				}
			}
		}
	}
	/**
	 * Parses the value name with the property's method_11900. A name it can't parse gives an empty
	 * Optional, and no new state is returned. The type parameter ties the parsed value to the
	 * property so that method_11657 accepts it.
	 */
	public static <T extends Comparable<T>> Optional<class_2680> setPropertyValueFromValueName(class_2680 state, class_2769<T> property, String value) {
		final Optional<T> optionalValue = property.method_11900(value);
		return optionalValue.map(propertyValue -> {
			return state.method_11657(property, propertyValue);
		});
	}
	/**
	 * The cast to T is unchecked, so value has to be one of this property's own values.
	 * PropertyValueTree only passes values taken from that same property's method_11898.
	 */
	public static <T extends Comparable<T>> class_2680 setPropertyValueFromUncheckedObject(class_2680 state, class_2769<T> property, Object value) {
		return state.method_11657(property, (T) value);
	}
	/**
	 * Enumerates every combination of values for a set of properties like an odometer, with
	 * property 0 changing fastest, and applies each combination to a base state. The class is its
	 * own iterator, so iterator() resets it and only one pass can run at a time. It needs at least
	 * one property, because increment reads indexes[0].
	 */
	public static class PropertyValueTree implements Iterable<class_2680>, Iterator<class_2680> {
		public final class_2769<?>[] properties;
		public final Object[][] values;
		/**
		 * Each property's number of values. stateCount is their product, so 2 and 3 values give 6.
		 */
		public final int[] counts;
		public final int stateCount;
		public final int propertyCount;
		/**
		 * Marks the properties whose index moved since the last state was produced, so that next
		 * re-applies only those.
		 */
		public boolean[] changed;
		public int[] indexes;
		
		protected boolean hasNext = false;
		protected class_2680 state = null;
		
		public PropertyValueTree(class_2769<?>[] properties) {
			this.properties = properties;
			propertyCount = properties.length;
			values = new Object[propertyCount][];
			counts = new int[propertyCount];
			int stateCount = 1;
			for(int i = 0; i < propertyCount; i++) {
				final Collection<?> possibleValues = this.properties[i].method_11898();
				stateCount*=(counts[i] = possibleValues.size());
				values[i] = possibleValues.toArray();
			}
			this.stateCount = stateCount;
			reset();
		}
		public boolean isLast(int propertyIndex) {
			return indexes[propertyIndex] == counts[propertyIndex] - 1;
		}
		/**
		 * Each property already at its last value wraps to 0 and carries into the next one. When
		 * the carry passes the last property, iteration ends. With counts [2,3] the order is
		 * (0,0),(1,0),(0,1),(1,1),(0,2),(1,2), and incrementing from (1,2) ends the walk after six
		 * states.
		 */
		protected void increment() {
			int i = 0;
			while(isLast(i)) {
				indexes[i] = 0;
				changed[i] = true;
				i++;
				if(i == propertyCount) {
					hasNext = false;
					return;
				}
			}
			indexes[i]++;
			changed[i] = true;
		}
		/**
		 * Sets every index to 0 and marks every property as changed, so the first state produced
		 * applies all values and not only the ones that moved.
		 */
		public void reset() {
			indexes = new int[propertyCount];
			changed = new boolean[propertyCount];
			Arrays.fill(changed, true);
			hasNext = true;
		}
		/**
		 * Applies only the changed properties to the previous state, then advances. Properties
		 * outside the tree keep whatever values the base state had.
		 */
		protected class_2680 next(class_2680 prevState) {
			for(int i = 0; i < propertyCount; i++) {
				if(changed[i]) {
					prevState = setPropertyValueFromUncheckedObject(prevState, properties[i], values[i][indexes[i]]);
					changed[i] = false;
				}
			}
			increment();
			return prevState;
		}
		/**
		 * The base state must be set before iterating, since hasNext stays false while state is
		 * null. Setting it also restarts the enumeration.
		 */
		public void setOriginalState(@NotNull class_2680 state) {
			this.state = Objects.requireNonNull(state);
			reset();
		}
		@Override
		public Iterator<class_2680> iterator() {
			reset();
			return this;
		}
		@Override
		public boolean hasNext() {
			return state != null && hasNext;
		}
		@Override
		public class_2680 next() {
			// Each yielded state becomes the base for the next one, which is why properties that
			// did not change need not be set again.
			state = next(state);
			return state;
		}
	}
	@FunctionalInterface
	public interface MappingSetter {
		void setMapping(int index, int mapping);
	}
	
	public static boolean shouldOutputMissingEntries() {
		// Reads a JVM system property. Only "true" in any letter case, or exactly "1", turns
		// output on, and the default is off.
		final String property = System.getProperty("mod.synchronisedblockstates.outputMissingBlockstates", "false");
		if(property.equalsIgnoreCase("true") || property.equals("1")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Walks every server block and matches it to the client block with the same key, then matches
	 * each of its states to a client state by property names and values. The resulting
	 * RemappedProxyIdMapper, sized to the server's state count over clientStateList, is installed
	 * as the active source. When the output property is set, it also writes a report of the states
	 * that only one side has.
	 */
	public static void remapAllBlockStates(class_2361<class_2680> clientStateList, BlockRegistryRepresentative serverRegistry, class_310 client) {
		final BlockStateRepresentative[] serverStateList = serverRegistry.allStates;
		
		final RemappedProxyIdMapper<class_2680> remapper;
		final long startMappings;
		final long endMappings;
		boolean shouldOutputMissingEntries = shouldOutputMissingEntries();
		
		// The capacity is an estimate taken from the size difference, with a floor of 10. For
		// example, 25000 server states and 24990 client states give 10.
		List<String> statesMissingFromClient = shouldOutputMissingEntries ? new ArrayList<>(Math.max(10, Math.abs(serverRegistry.allStates.length - clientStateList.method_10204()))) : null;
		// An identity set of the client blocks the server named. It also receives null for server
		// blocks the client lacks, and is used later to list client blocks the server never named.
		Set<class_2248> seenClientBlocks = shouldOutputMissingEntries ? Sets.newIdentityHashSet() : null;

		SynchronisedBlockstates.LOGGER.info("Collecting mappings");
		{
			startMappings = System.nanoTime();
			// Sized by the server's state count and wrapping the client list. The lambda passed in
			// returns -1 for every index and object.
			remapper = new RemappedProxyIdMapper<>(serverStateList.length, clientStateList, (originalIndex,object) -> -1, false);
			// Records the client index to server id entry on the remapper. Unless the id is -1, it
			// also registers the client state at that index against the server id through
			// addMappingRaw.
			MappingSetter setMapping = (index,mapping) -> {
				remapper.setMapping(index, mapping);
				if(mapping != -1) {
					remapper.addMappingRaw(clientStateList.method_10200(index), mapping);
				}
			};
			// Index of the default state of class_2246.field_10124 in the client list. It is used
			// for every state of a server block the client doesn't have.
			final int airIndex = clientStateList.method_10206(class_2246.field_10124.method_9564());
			for(StateDefinitionRepresentative serverBlock : serverRegistry.allBlocks) {
				final BlockRepresentative<?> serverBlockHolder = serverBlock.blockType;
				// The server block's key is looked up in the client registry, and null means the
				// client has no such block.
				final class_2248 clientBlock = class_7923.field_41175.method_31189((class_5321<class_2248>) serverBlockHolder.getKey()).orElse(null);
				if(shouldOutputMissingEntries) {
					seenClientBlocks.add(clientBlock);
				}
				if(clientBlock == null) {
					//client is missing this block, it will be replaced with air
					for(var id : serverBlock.stateIndexes) {
						// Every server id of the missing block is registered against that single
						// client state.
						setMapping.setMapping(airIndex, id);
					}
					if(shouldOutputMissingEntries) {
						for(var state : serverBlock.states) {
							statesMissingFromClient.add(state.toString());
						}
					}
				}
				else {
					final class_2689<class_2248, class_2680> stateDefinition = clientBlock.method_9595();
					final int serverPropertyCount = serverBlockHolder.getPropertyCount();
					// Parallel to the server's property order. It holds the client property with
					// the same name, or null where the client has none.
					final class_2769<?>[] clientProperties = new class_2769<?>[serverPropertyCount];
					boolean serverHasPropertiesThatAreMissingFromTheClient = false;
					boolean clientHasPropertiesThatAreMissingFromTheServer = false;
					boolean serverHasPropertyValuesThatAreMissingFromTheClient = false;
					boolean clientHasPropertyValuesThatAreMissingFromTheServer = false;
					{
						int validClientProperties = 0;
						for(int propertyIndex = 0; propertyIndex < serverPropertyCount; propertyIndex++) {
							final PropertyRepresentative serverProperty = serverBlockHolder.getProperty(propertyIndex);
							final class_2769<?> clientProperty = stateDefinition.method_11663(serverProperty.getName());
							if(clientProperty == null) {
								//client is missing this property
								serverHasPropertiesThatAreMissingFromTheClient = true;
							}
							else {
								validClientProperties++;
							}
							clientProperties[propertyIndex] = clientProperty;
						}
						// Counting matched names against the client's property count reveals
						// client-only properties. For example, server properties a and b against
						// client properties a, b and c give 2 of 3.
						if(validClientProperties != stateDefinition.method_11659().size()) {
							clientHasPropertiesThatAreMissingFromTheServer = true;
						}
					}
					//now we've figured out which properties are valid, lets take a look at the values
					for(int i = 0; i < serverBlock.stateCount; i++) {
						final BlockStateRepresentative serverState = serverBlock.states[i];
						// Each server state starts from the client default state. Client-only
						// properties, and values the client rejects, keep their defaults, and
						// server-only properties are skipped. Several server states can therefore
						// land on the same client state.
						class_2680 clientState = clientBlock.method_9564();
						for(int propertyIndex = 0; propertyIndex < serverPropertyCount; propertyIndex++) {
							final class_2769<?> clientProperty = clientProperties[propertyIndex];
							if(clientProperty != null) {
								Optional<class_2680> newClientState = setPropertyValueFromValueName(clientState, clientProperty, serverState.getValue(propertyIndex));
								if(newClientState.isEmpty()) {
									//the server has values for this property that are not valid on the client.
									serverHasPropertyValuesThatAreMissingFromTheClient = true;
								}
								else {
									clientState = newClientState.get();
								}
							}
						}
						// Maps the matching client index to this server state's global id.
						setMapping.setMapping(clientStateList.method_10206(clientState), serverBlock.stateIndexes[i]);
					}
					if(shouldOutputMissingEntries) {
						String blockId = serverBlock.blockType.asString();
						if(serverHasPropertiesThatAreMissingFromTheClient) {
							SynchronisedBlockstates.LOGGER.info("Block {}: server has properties that are missing from the client", blockId);
						}
						if(clientHasPropertiesThatAreMissingFromTheServer) {
							SynchronisedBlockstates.LOGGER.info("Block {}: client has properties that are missing from the server", blockId);
						}
						if(serverHasPropertyValuesThatAreMissingFromTheClient) {
							SynchronisedBlockstates.LOGGER.info("Block {}: server has property values that are not valid on the client", blockId);
						}
						if(clientHasPropertyValuesThatAreMissingFromTheServer) {
							SynchronisedBlockstates.LOGGER.info("Block {}: client has property values that are not valid on the server", blockId);
						}
					}
				}
			}
			endMappings = System.nanoTime();
		}
		
		SynchronisedBlockstates.LOGGER.info("Collecting mappings took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(endMappings - startMappings, TimeUnit.NANOSECONDS), (endMappings - startMappings));
		SynchronisedBlockstates.LOGGER.info("Proxying remapper into registry");
		{
			final long startProxy = System.nanoTime();
			// The remapper replaces the proxy mapper's source only after every mapping has been
			// collected.
			setMapper(remapper);
			
			final long endProxy = System.nanoTime();
			SynchronisedBlockstates.LOGGER.info("Proxying remapper into registry took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(endProxy - startProxy, TimeUnit.NANOSECONDS), (endProxy - startProxy));
		}
		
		if(shouldOutputMissingEntries) {
			SynchronisedBlockstates.LOGGER.info("Writing missing states to file");
			long startOutput = System.nanoTime();
			try {
				class_310 minecraft = class_310.method_1551();
				// Reports go into a synchronized_blockstates folder under the field_1697 path of
				// the class_310 instance, created if absent. The current time in milliseconds goes
				// into the file name, so each run gets its own file.
				Path outputFolderPath = Files.createDirectories(minecraft.field_1697.toPath().resolve("synchronized_blockstates"));
				String fileName = String.format("missing-states-%d.dat", System.currentTimeMillis());
				File outputFile = outputFolderPath.resolve(fileName).toFile();
				
				FileWriter writer = new FileWriter(outputFile);
				// The first section lists the string form of every state of server blocks the
				// client lacks.
				writer.write("States missing from the client:\n");
				if(statesMissingFromClient.size() == 0) {
					writer.write("\tNone!\n");
				}
				else {
					for(String entry : statesMissingFromClient) {
						writer.write('\t');
						writer.write(entry);
						writer.write('\n');
					}
				}
				writer.write('\n');
				
				writer.write("States missing from the server:\n");
				// The second section lists every state of any registered client block that no
				// server block matched by key.
				boolean allSeen = true;
				for(class_2248 block : class_7923.field_41175) {
					if(!seenClientBlocks.contains(block)) {
						allSeen = false;
						final class_2689<class_2248, class_2680> stateDefinition = block.method_9595();
						for(class_2680 state : stateDefinition.method_11662()) {
							writer.write('\t');
							writer.write(state.toString());
							writer.write('\n');
						}
					}
				}
				if(allSeen) {
					writer.write("\tNone!\n");
				}
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			long endOutput = System.nanoTime();
			SynchronisedBlockstates.LOGGER.info("Writing missing states to file took {} seconds ({} nanos)", TimeUnit.SECONDS.convert(endOutput - startOutput, TimeUnit.NANOSECONDS), (endOutput - startOutput));
		}
	}
	/**
	 * The OK ack goes out whatever the remap finds. The remap is then built over clientStateList
	 * and installed.
	 */
	public static void remapAllBlockStatesAndThenProgress(class_2361<class_2680> clientStateList, BlockRegistryRepresentative serverRegistry, class_310 client, class_8674 networkHandler, PacketSender responseSender) {
		//send ack response first, as this can take a bit
		responseSender.sendPacket(new ServerboundAckPacket(ClientAckResponse.OK));
		remapAllBlockStates(clientStateList, serverRegistry, client);
	}
}
