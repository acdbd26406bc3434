package com.pritemex.render;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_310;

/**
 * Culls entities and block entities that are off-screen, and block entities
 * beyond the configured block entity render distance.
 */
public class EntityCuller {

    private final FrustumCuller frustum;
    private final int tileEntityRenderDistance;

    // ---- Config ----
    private boolean enabled;

    public EntityCuller(FrustumCuller frustum, int tileEntityRenderDistance, boolean enabled) {
        this.frustum = frustum;
        this.tileEntityRenderDistance = tileEntityRenderDistance;
        this.enabled = enabled;
    }

    /**
     * Check whether an entity should be rendered this frame.
     */
    public boolean shouldRenderEntity(class_1297 entity) {
        // When disabled, every entity is rendered.
        if (!enabled) return true;

        // Always render the player
        if (entity == class_310.method_1551().field_1724) return true;

        // Camera entity is always visible
        if (entity == class_310.method_1551().method_1560()) return true;

        // Frustum cull the entity's bounding box
        class_238 aabb = entity.method_5829().method_1014(0.5);
        return frustum.isAabbVisible(
            (float) aabb.field_1323, (float) aabb.field_1322, (float) aabb.field_1321,
            (float) aabb.field_1320, (float) aabb.field_1325, (float) aabb.field_1324
        );
    }

    /**
     * Check whether a block entity should be rendered.
     */
    public boolean shouldRenderBlockEntity(double x, double y, double z) {
        if (!enabled) return true;

        class_310 client = class_310.method_1551();
        // With no player there is nothing to measure from, so the block entity is rendered.
        if (client.field_1724 == null) return true;

        // Distance culling
        double dx = client.field_1724.method_23317() - x;
        double dy = client.field_1724.method_23318() - y;
        double dz = client.field_1724.method_23321() - z;
        double totalDistSq = dx * dx + dy * dy + dz * dz;

        double maxDist = this.tileEntityRenderDistance;
        if (totalDistSq > maxDist * maxDist) return false;

        // Frustum cull
        return frustum.isAabbVisible(
            (float)(x - 0.5), (float)(y - 0.5), (float)(z - 0.5),
            (float)(x + 1.5), (float)(y + 1.5), (float)(z + 1.5)
        );
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
}
