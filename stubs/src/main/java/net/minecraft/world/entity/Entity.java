// Stand-in of the host (Minecraft): an entity: id, position, rotation, box and persistent data.
// No physics or AI runs.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private RemovalReason removalReason;
    private final CompoundTag persistentData = new CompoundTag();
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public float getBbWidth() { return type.width(); }

    public float getBbHeight() { return type.height(); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public double getEyeHeight() { return getBbHeight() * 0.85; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    /** The unit vector the entity looks along, from its yaw and pitch. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The first non-air block along the look vector within range; entities are not hit. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(), look = getLookAngle();
        for (double d = 0; d <= range; d += 0.05) {
            Vec3 p = eye.add(look.x() * d, look.y() * d, look.z() * d);
            BlockPos pos = BlockPos.containing(p.x(), p.y(), p.z());
            // Each hit reports Direction.UP as the face, and partialTick and fluids are ignored;
            // Minecraft's pick reports the face actually struck and can stop at fluids when asked.
            if (!level.getBlockState(pos).isAir()) return new BlockHitResult(p, Direction.UP, pos, false);
        }
        Vec3 end = eye.add(look.x() * range, look.y() * range, look.z() * range);
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x(), end.y(), end.z()));
    }

    public double distanceTo(Entity other) { return position().subtract(other.position()).length(); }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    /**
     * In Minecraft, a plain Entity is not pickable unless a subclass such as LivingEntity
     * overrides this; here every entity counts as pickable until it is removed.
     */
    public boolean isPickable() { return !isRemoved(); }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public CompoundTag getPersistentData() { return persistentData; }

    public Component getName() { return Component.translatable(type.descriptionId()); }

    public void sendSystemMessage(Component message) {}

    public void tick() { tickCount++; }
}
