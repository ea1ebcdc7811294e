/*
 * Cancels Entity.tick at its start whenever the controller decides that entity's tick should be
 * culled, logging each skip at debug level.
 */
package dev.fenviza.ifom.mixins;

import dev.fenviza.ifom.ImprovedFabricOptimiserMod;
import dev.fenviza.ifom.OptimizationController;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityTickMixin {

    /**
     * Created once for the class and shared by every entity; it is its own instance, not the mod's
     * OPTIMIZATION_CONTROLLER.
     */
    private static final OptimizationController controller = new OptimizationController();

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void ifom$maybeSkipTick(CallbackInfo ci) {
        if (controller.shouldCullEntityTick((Entity)(Object) this)) {
            ci.cancel();
            ImprovedFabricOptimiserMod.LOGGER.debug("Skipped entity tick for {}", ((Entity)(Object) this).getClass().getSimpleName());
        }
    }
}
