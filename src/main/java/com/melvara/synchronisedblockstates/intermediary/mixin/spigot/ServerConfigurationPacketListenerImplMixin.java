/*
 * Mixes into class_8610, gives access to its final task queue, and adds a hook that runs when
 * addOptionalTasks returns.
 */
package com.melvara.synchronisedblockstates.intermediary.mixin.spigot;

import java.util.Queue;

import net.minecraft.class_8605;
import net.minecraft.class_8610;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8610.class)
public class ServerConfigurationPacketListenerImplMixin {

    @Shadow @Final private Queue<class_8605> field_45023;

    /**
     * At("RETURN") fires before each return of the method, so any tasks it queued are already in
     * the queue.
     */
    @Inject(method = "addOptionalTasks", at = @At("RETURN"))
    private void addConfigurationTasksHook(CallbackInfo ci) {
    }
}
