package cody.bgplus.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the private chat input field of the chat screen. */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public interface ChatScreenAccessor {
    /**
     * The string must name the target's field exactly. Mixin generates this getter at load.
     */
    @Accessor("field_2382")
    class_342 bgplus_getInput();
}
