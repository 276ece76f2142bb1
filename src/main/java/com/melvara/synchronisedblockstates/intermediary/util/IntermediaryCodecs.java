/*
 * Reads and writes block state definitions and a whole block registry over a packet buffer, and
 * offers a deflate-compressed form of the registry. Each definition is written as the block key
 * and its properties, then, for each state, its global index and one value string per property.
 * The decoders read these back in that same order. The registry form prefixes total state and
 * block counts and fills a shared array indexed by global state index. The compressed form writes
 * the uncompressed size, then the deflate output; its decoder inflates into a buffer before
 * running the plain registry decoder.
 */
package com.melvara.synchronisedblockstates.intermediary.util;

import com.melvara.synchronisedblockstates.common.util.BlockRegistryRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockRepresentative;
import com.melvara.synchronisedblockstates.common.util.BlockStateRepresentative;
import com.melvara.synchronisedblockstates.common.util.PropertyRepresentative;
import com.melvara.synchronisedblockstates.common.util.StateDefinitionRepresentative;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.class_2248;
import net.minecraft.class_2540;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9139;

public class IntermediaryCodecs {
    /**
     * Property values are written by position, so their order must follow the property list
     * written just before them.
     */
    public static void encodeStateDefinition(class_2540 buf, StateDefinitionRepresentative stateDef) {
        buf.method_44116((class_5321<?>) stateDef.blockType.getKey());
        List<PropertyRepresentative> properties = stateDef.blockType.getProperties();
        buf.method_10804(properties.size());
        for (PropertyRepresentative property : properties) {
            PropertyRepresentative.STREAM_CODEC.encode(buf, property);
        }
        BlockStateRepresentative[] stateBlocks = stateDef.states;
        buf.method_10804(stateBlocks.length);
        for (int stateIndex = 0; stateIndex < stateDef.stateCount; stateIndex++) {
            BlockStateRepresentative state = stateBlocks[stateIndex];
            int globalIndex = stateDef.stateIndexes[stateIndex];
            buf.method_10804(globalIndex);
            for (int property = 0; property < properties.size(); property++) {
                buf.method_10814(state.getValue(property));
            }
        }

    }

    /**
     * Bounds a count read as a VarInt before it sizes an array. A negative value, or one larger
     * than the bytes left, throws DecoderException instead of allocating. For example, a count of
     * 500 with 40 readable bytes fails here.
     */
    private static int readCount(class_2540 buf) {
        final int count = buf.method_10816();
        if (count < 0 || count > buf.readableBytes()) {
            throw new DecoderException("Invalid count " + count + " with " + buf.readableBytes() + " readable bytes");
        }
        return count;
    }

    public static StateDefinitionRepresentative decodeStateDefinition(class_2540 buf) {
        final class_5321<class_2248> blockType = buf.method_44112(class_7924.field_41254);
        final int propertyCount = readCount(buf);
        final PropertyRepresentative[] properties = new PropertyRepresentative[propertyCount];
        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
            properties[propertyIndex] = PropertyRepresentative.STREAM_CODEC.decode(buf);
        }
        // One block object is shared by all decoded states, so the property map cache builds its
        // map once for the whole definition.
        BlockRepresentative<class_5321<class_2248>> block = new BlockRepresentative<>(blockType, properties);
        final int stateCount = readCount(buf);
        IntermediaryBlockStateRepresentative[] stateBlocks = new IntermediaryBlockStateRepresentative[stateCount];
        int[] stateGlobalIndexes = new int[stateCount];
        for (int stateIndex = 0; stateIndex < stateCount; stateIndex++) {
            final int globalIndex = buf.method_10816();
            IntermediaryBlockStateRepresentative state = new IntermediaryBlockStateRepresentative(block);
            for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
                // Values are interned so equal value strings across states share one instance.
                state.putValue(propertyIndex, buf.method_19772().intern());
            }
            stateBlocks[stateIndex] = state;
            stateGlobalIndexes[stateIndex] = globalIndex;
        }
        return new StateDefinitionRepresentative(block, stateBlocks, stateGlobalIndexes);
    }

    public static StateDefinitionRepresentative decodeStateDefinitionWithGlobalIndex(class_2540 buf, IntermediaryBlockStateRepresentative[] allStates) {
        final class_5321<class_2248> blockType = buf.method_44112(class_7924.field_41254);
        final int propertyCount = readCount(buf);
        final PropertyRepresentative[] properties = new PropertyRepresentative[propertyCount];
        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
            properties[propertyIndex] = PropertyRepresentative.STREAM_CODEC.decode(buf);
        }
        BlockRepresentative<class_5321<class_2248>> block = new BlockRepresentative<>(blockType, properties);
        final int stateCount = readCount(buf);
        IntermediaryBlockStateRepresentative[] stateBlocks = new IntermediaryBlockStateRepresentative[stateCount];
        int[] stateGlobalIndexes = new int[stateCount];
        for (int stateIndex = 0; stateIndex < stateCount; stateIndex++) {
            final int globalIndex = buf.method_10816();
            // A global index outside allStates throws, since it is used directly as the array slot
            // below.
            if (globalIndex < 0 || globalIndex >= allStates.length) {
                throw new DecoderException("State index " + globalIndex + " out of bounds for " + allStates.length + " states");
            }
            IntermediaryBlockStateRepresentative state = new IntermediaryBlockStateRepresentative(block);
            for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
                state.putValue(propertyIndex, buf.method_19772().intern());
            }
            // A repeated global index overwrites the earlier state in allStates; slots that no
            // definition names stay null.
            allStates[globalIndex] = state;
            stateBlocks[stateIndex] = state;
            stateGlobalIndexes[stateIndex] = globalIndex;
        }
        return new StateDefinitionRepresentative(block, stateBlocks, stateGlobalIndexes);
    }

    public static final class_9139<class_2540, StateDefinitionRepresentative[]> STATE_DEFINITION_ARRAY_STREAM_CODEC =
            class_9139.method_56437(
                    IntermediaryCodecs::encodeStateDefinitionArray,
                    IntermediaryCodecs::decodeStateDefinitionArray
            );

    /**
     * Writes the element count as a VarInt, then each definition in order.
     * decodeStateDefinitionArray reads the count through readCount and decodes each element
     * without a shared global array.
     */
    public static void encodeStateDefinitionArray(class_2540 buf, StateDefinitionRepresentative[] stateDefs) {
        buf.method_10804(stateDefs.length);
        for (StateDefinitionRepresentative stateDef : stateDefs) {
            encodeStateDefinition(buf, stateDef);
        }
    }

    public static StateDefinitionRepresentative[] decodeStateDefinitionArray(class_2540 buf) {
        final int size = readCount(buf);
        StateDefinitionRepresentative[] stateDefs = new StateDefinitionRepresentative[size];
        for (int i = 0; i < size; i++) {
            stateDefs[i] = decodeStateDefinition(buf);
        }
        return stateDefs;
    }

    public static final class_9139<class_2540, BlockRegistryRepresentative> REGISTRY_STREAM_CODEC =
            class_9139.method_56437(
                    IntermediaryCodecs::encodeBlockRegistryRepresentative,
                    IntermediaryCodecs::decodeBlockRegistryRepresentative
            );

    /**
     * Both totals go out as fixed four-byte ints, matching the two readInt calls in the decoder.
     * totalStateCount is the length of allStates, so the receiver can size its global array before
     * any block is read.
     */
    public static void encodeBlockRegistryRepresentative(class_2540 buf, BlockRegistryRepresentative registry) {
        final StateDefinitionRepresentative[] allBlocks = registry.allBlocks;
        final int totalStateCount = registry.allStates.length;
        final int totalBlockCount = allBlocks.length;

        buf.method_53002(totalStateCount);
        buf.method_53002(totalBlockCount);
        for (int blockIndex = 0; blockIndex < totalBlockCount; blockIndex++) {
            encodeStateDefinition(buf, allBlocks[blockIndex]);
        }
    }

    public static BlockRegistryRepresentative decodeBlockRegistryRepresentative(class_2540 buf) {
        final int totalStateCount = buf.readInt();
        final int totalBlockCount = buf.readInt();
        // Both counts are checked against the bytes left only after both are read, and before the
        // two arrays are allocated.
        if (totalStateCount < 0 || totalStateCount > buf.readableBytes()) {
            throw new DecoderException("Invalid state count " + totalStateCount + " with " + buf.readableBytes() + " readable bytes");
        }
        if (totalBlockCount < 0 || totalBlockCount > buf.readableBytes()) {
            throw new DecoderException("Invalid block count " + totalBlockCount + " with " + buf.readableBytes() + " readable bytes");
        }
        IntermediaryBlockStateRepresentative[] allStates = new IntermediaryBlockStateRepresentative[totalStateCount];
        StateDefinitionRepresentative[] allBlocks = new StateDefinitionRepresentative[totalBlockCount];
        // Blocks must be decoded in order, because each call consumes its part of the stream and
        // writes its states into the shared allStates.
        for (int blockIndex = 0; blockIndex < totalBlockCount; blockIndex++) {
            allBlocks[blockIndex] = decodeStateDefinitionWithGlobalIndex(buf, allStates);
        }
        return new BlockRegistryRepresentative(allBlocks, allStates);
    }


    public static final class_9139<class_2540, BlockRegistryRepresentative> COMPRESSED_REGISTRY_STREAM_CODEC =
            class_9139.method_56437(
                    IntermediaryCodecs::encodeBlockRegistryRepresentativeAndCompress,
                    IntermediaryCodecs::decodeCompressedBlockRegistryRepresentative
            );

    public static final Supplier<Deflater> DEFLATER_FACTORY = Deflater::new;

    /**
     * One Deflater serves every encode call; it is reset in the finally block so each call starts
     * from a fresh stream.
     */
    private static final Deflater DEFAULT_DEFLATER = DEFLATER_FACTORY.get();

    /**
     * Shared 8192-byte output chunk reused by every encode call.
     */
    private static final byte[] DEFAULT_DEFLATE_CHUNK = new byte[1 << 13];

    public static void encodeBlockRegistryRepresentativeAndCompress(class_2540 buf, BlockRegistryRepresentative registry) {
        final Deflater deflater = DEFAULT_DEFLATER;
        // The registry is first written in full to a separate heap buffer so its exact size is
        // known before compression.
        final class_2540 uncompressedBuffer = new class_2540(Unpooled.buffer());

        encodeBlockRegistryRepresentative(uncompressedBuffer, registry);

        final int uncompressedSize = uncompressedBuffer.readableBytes();

        final byte[] uncompressedBytes = new byte[uncompressedSize];
        uncompressedBuffer.method_52979(uncompressedBytes);  //read bytes

        // The uncompressed size goes first as a VarInt; the decoder uses it to cap and check
        // inflation.
        buf.method_10804(uncompressedSize);
        try {
            deflater.setInput(uncompressedBytes, 0, uncompressedSize);
            deflater.finish();
            final byte[] chunk = DEFAULT_DEFLATE_CHUNK;
            // finish() marks the end of input, so deflating until finished() flushes the whole
            // stream; each pass appends at most 8192 bytes to buf.
            while(!deflater.finished()) {
                final int chunkSize = deflater.deflate(chunk);
                buf.method_52980(chunk, 0, chunkSize);
            }
        } finally {
            deflater.reset();
        }
    }

    public static final Supplier<Inflater> INFLATER_FACTORY = Inflater::new;

    private static final Inflater DEFAULT_INFLATER = INFLATER_FACTORY.get();

    /**
     * Returns the readable bytes of buf as a ByteBuffer and leaves buf fully consumed. When buf
     * exposes NIO buffers it takes a view and skips past it. Otherwise it copies into a new direct
     * buffer and flips it, so the copy is ready to read from position zero.
     */
    public static ByteBuffer getDataBuffer(ByteBuf buf) {
        ByteBuffer byteBuffer;
        if (buf.nioBufferCount() > 0) {
            byteBuffer = buf.nioBuffer();
            buf.skipBytes(buf.readableBytes());
        } else {
            byteBuffer = ByteBuffer.allocateDirect(buf.readableBytes());
            buf.readBytes(byteBuffer);
            byteBuffer.flip();
        }

        return byteBuffer;
    }

    /**
     * Inflates the rest of buf into a direct buffer from buf's allocator and checks its length
     * against the declared size. It then decodes the registry from that buffer and releases it
     * afterwards.
     */
    public static BlockRegistryRepresentative decodeCompressedBlockRegistryRepresentative(class_2540 buf) {
        //declared size of the uncompressed payload
        final int uncompressedSize = buf.method_10816();
        if (uncompressedSize < 0) {
            throw new DecoderException("Badly compressed packet - declared size " + uncompressedSize + " is negative");
        }

        // As with the Deflater, one Inflater is shared by all decode calls and reset in the
        // finally block.
        final Inflater inflater = DEFAULT_INFLATER;
        final ByteBuffer byteBuffer = getDataBuffer(buf);


        final class_2540 uncompressedBuffer;
        try {
            inflater.setInput(byteBuffer);
            final ByteBuf outputBuf = buf.alloc().directBuffer();

            try {
                final byte[] chunk = new byte[1 << 13];
                int actualSize = 0;
                // Each inflate call is capped at the bytes still expected, so output never exceeds
                // the declared size. For a declared size of 10000, the first call asks for up to
                // 8192 bytes and the next for at most 1808. Once 10000 is reached the loop stops,
                // even if the stream holds more.
                while (actualSize < uncompressedSize && !inflater.finished()) {
                    final int chunkSize = inflater.inflate(chunk, 0, Math.min(chunk.length, uncompressedSize - actualSize));
                    // Getting no output while the inflater still needs input or a dictionary means
                    // the data ran out early. Breaking here avoids looping forever and leaves the
                    // length check to fail.
                    if (chunkSize == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    outputBuf.writeBytes(chunk, 0, chunkSize);
                    actualSize += chunkSize;
                }

                if (actualSize != uncompressedSize) {
                    throw new DecoderException("Badly compressed packet - actual length of uncompressed payload " + actualSize + " does not match declared size " + uncompressedSize);
                }
            } catch (Exception err) {
                // Any failure, including the length mismatch above, releases the output buffer and
                // is rethrown wrapped in a RuntimeException.
                outputBuf.release();
                throw new RuntimeException(err);
            }
            uncompressedBuffer = new class_2540(outputBuf);
        } finally {
            inflater.reset();
        }
        try {
            return decodeBlockRegistryRepresentative(uncompressedBuffer);
        } finally {
            // The inflated buffer is released whether decoding succeeds or throws.
            uncompressedBuffer.release();
        }
    }
}
