// Stand-in of the host (Minecraft): the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> NAUSEA = Holder.direct(new MobEffect("nausea"));
}
