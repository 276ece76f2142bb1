/*
 * Adds a settable source mapper to every id mapper and intercepts three of its methods at their
 * start: the int-to-object lookup, the object-to-id lookup and the size. When a source is set, the
 * source answers each call and the mapper's own body is skipped. When no source is set, the calls
 * run as usual.
 */
package com.melvara.synchronisedblockstates.intermediary.mixin;

import com.melvara.synchronisedblockstates.intermediary.util.ProxyIdMapper;

import net.minecraft.class_2361;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes every id mapper a {@link ProxyIdMapper}: while no other source is set it answers for itself, once one is
 * set its lookups and its size come from that source.
 */
@Mixin(class_2361.class)
public abstract class IdMapperMixin<T> implements ProxyIdMapper<T> {

    @Unique
    private class_2361<T> sourceMapper;

    @Override
    @SuppressWarnings("unchecked")
    public class_2361<T> getSourceMapper() {
        // The cast through Object lets the mixin instance be treated as the target type, which a
        // direct cast would not compile.
        return sourceMapper == null ? (class_2361<T>) (Object) this : sourceMapper;
    }

    @Override
    public void setSourceMapper(class_2361<T> sourceMapper) {
        // Passing the mapper itself stores null, as null does, so a mapper never proxies to itself
        // and recurses forever in the injections below.
        this.sourceMapper = sourceMapper == (Object) this ? null : sourceMapper;
    }

    /**
     * Setting a return value on the cancellable callback skips the original body. Leaving it unset
     * lets the mapper's own lookup run.
     */
    @Inject(method = "method_10200", at = @At("HEAD"), cancellable = true)
    private void objectFromSource(int id, CallbackInfoReturnable<T> cir) {
        if (sourceMapper != null) {
            cir.setReturnValue(sourceMapper.method_10200(id));
        }
    }

    @Inject(method = "method_10206", at = @At("HEAD"), cancellable = true)
    private void idFromSource(T object, CallbackInfoReturnable<Integer> cir) {
        if (sourceMapper != null) {
            cir.setReturnValue(sourceMapper.method_10206(object));
        }
    }

    @Inject(method = "method_10204", at = @At("HEAD"), cancellable = true)
    private void sizeFromSource(CallbackInfoReturnable<Integer> cir) {
        if (sourceMapper != null) {
            cir.setReturnValue(sourceMapper.method_10204());
        }
    }
}
