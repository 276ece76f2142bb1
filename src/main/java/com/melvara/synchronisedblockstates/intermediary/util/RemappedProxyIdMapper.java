package com.melvara.synchronisedblockstates.intermediary.util;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2361;

/**
 * An id mapper that answers with the server's ids for the client's objects.
 * <p>
 * Its original mapper is usually the very mapper that proxies to this one once it is installed, so the original is
 * read only here in the constructor: asking it afterwards would come back here and loop.
 */
public class RemappedProxyIdMapper<T> extends class_2361<T> {

    private final int size;
    private final class_2361<T> originalMapper;
    private final MissingMapping<T> missingMapping;
    private final boolean keepOriginalIds;

    private final Reference2IntOpenHashMap<T> originalIds;
    private final Int2IntOpenHashMap idsByOriginalId = new Int2IntOpenHashMap();
    private final Reference2IntOpenHashMap<T> ids;
    private final List<T> objects;

    /**
     * @param size            how many ids this mapper answers for
     * @param originalMapper  the mapper whose objects are remapped
     * @param missingMapping  the id of an object that has no mapping, given its original id (-1 if it has none)
     * @param keepOriginalIds whether an object that has no mapping keeps its original id rather than asking missingMapping
     */
    public RemappedProxyIdMapper(int size, class_2361<T> originalMapper, MissingMapping<T> missingMapping, boolean keepOriginalIds) {
        super(0);
        this.size = size;
        this.originalMapper = originalMapper;
        this.missingMapping = missingMapping;
        this.keepOriginalIds = keepOriginalIds;

        final int originalSize = originalMapper.method_10204();
        this.originalIds = new Reference2IntOpenHashMap<>(originalSize);
        this.originalIds.defaultReturnValue(-1);
        for (int id = 0; id < originalSize; id++) {
            originalIds.putIfAbsent(originalMapper.method_10200(id), id);
        }
        this.idsByOriginalId.defaultReturnValue(-1);
        this.ids = new Reference2IntOpenHashMap<>(size);
        this.ids.defaultReturnValue(-1);
        this.objects = new ArrayList<>(size);
    }

    /**
     * Maps an original id to an id of this mapper; an original id keeps the first id it is given.
     */
    public void setMapping(int originalIndex, int index) {
        if (originalIndex >= 0) {
            idsByOriginalId.putIfAbsent(originalIndex, index);
        }
    }

    /**
     * Maps an id of this mapper to the object; the object's own id stays the first one it was given.
     */
    public void addMappingRaw(T object, int index) {
        while (objects.size() <= index) {
            objects.add(null);
        }
        objects.set(index, object);
        ids.putIfAbsent(object, index);
    }

    @Override
    public T method_10200(int index) {
        return index >= 0 && index < objects.size() ? objects.get(index) : null;
    }

    @Override
    public int method_10206(T object) {
        final int index = ids.getInt(object);
        if (index != -1) {
            return index;
        }
        final int originalIndex = originalIds.getInt(object);
        final int mapped = idsByOriginalId.get(originalIndex);
        if (mapped != -1) {
            return mapped;
        }
        return keepOriginalIds ? originalIndex : missingMapping.getMapping(originalIndex, object);
    }

    @Override
    public int method_10204() {
        return size;
    }

    public class_2361<T> getOriginalMapper() {
        return originalMapper;
    }

    @FunctionalInterface
    public interface MissingMapping<T> {
        int getMapping(int originalIndex, T object);
    }
}
