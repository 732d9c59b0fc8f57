/*
 * Draws a boat item held in the hand as a real boat entity. tryRender takes a per-hand cached
 * entity built from the item's entity type and pins it to a fixed pose. It then extracts a render
 * state through that entity's renderer and draws it scaled, turned and shifted by
 * InHandFallPhysics. Chest variants are drawn through their non-chest base entity when one exists,
 * with a separate chest block entity rendered on top; InHandLidPhysics opens its lid. Drawing
 * happens between BoatInHandContext.push and pop, and false is returned whenever nothing was
 * drawn.
 */
package punchy.client.render;

import java.util.EnumMap;

import net.minecraft.class_10004;
import net.minecraft.class_10017;
import net.minecraft.class_10255;
import net.minecraft.class_10256;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1749;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_824;
import net.minecraft.class_827;
import net.minecraft.class_897;
import net.minecraft.class_898;

import punchy.compat.EmfEtfCemCompat;
import punchy.mixin.client.accessor.BoatItemAccessor;
import punchy.platform.Services;

public final class BoatInHandRenderer {
    /**
     * When a mod with this id is loaded, items whose id ends in _boat are not drawn here (see
     * shouldUseVanillaBoatRender).
     */
    private static final String BERYL_MOD_ID = "beryl";
    /**
     * Per-hand entity caches. Because the field is static, cached entities persist across frames
     * until the item type or the world changes.
     */
    private static final EnumMap<class_1268, BoatCache> CACHE = new EnumMap<>(class_1268.class);
    /**
     * Lid openness and the time of its last update for each hand, both passed to
     * InHandLidPhysics.updateLid.
     */
    private static final EnumMap<class_1268, Float> CHEST_LID_OPEN = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Long> CHEST_LID_LAST_UPDATE = new EnumMap<>(class_1268.class);
    /**
     * A uniform scale and a half-turn about field_40716, applied to the boat and to the chest
     * drawn after it.
     */
    private static final float SCALE = 0.6f;
    private static final float ROT_Y = (float) Math.PI;

    private BoatInHandRenderer() {
    }

    /**
     * True for any non-empty stack whose item is a class_1749. Unlike tryRender, this method also
     * accepts null.
     */
    public static boolean isBoatStack(class_1799 stack) {
        return stack != null
            && !stack.method_7960()
            && stack.method_7909() instanceof class_1749;
    }

    public static boolean tryRender(class_1799 stack, class_1268 hand, class_4587 matrices, class_4597 buffer, int light) {
        if (!(stack.method_7909() instanceof class_1749 boatItem)) {
            return false;
        }
        if (shouldUseVanillaBoatRender(stack)) {
            return false;
        }

        class_310 client = class_310.method_1551();
        // Without a world, no entity can be created.
        if (client == null || client.field_1687 == null) {
            return false;
        }
        // Boats are cached per hand and rebuilt only when the item or the world changes, not every frame.
        BoatCache cache = CACHE.computeIfAbsent(hand, ignored -> new BoatCache());
        // Null when the item has no entity type or when creating the entity fails.
        class_10255 boat = cache.resolve(boatItem, stack, client);
        if (boat == null) {
            return false;
        }
        class_10255 renderBoat = cache.getRenderBoat();
        if (renderBoat == null) {
            return false;
        }
        // Each frame both entities take only the player's vertical velocity, with horizontal
        // velocity zeroed.
        if (client.field_1724 != null) {
            double vy = client.field_1724.method_18798().field_1351;
            boat.method_18800(0.0, vy, 0.0);
            renderBoat.method_18800(0.0, vy, 0.0);
        }
        // Re-pinned every frame, so position, heading and interpolation stay fixed whatever
        // happened in earlier frames.
        stabilizePose(boat);
        stabilizePose(renderBoat);

        class_898 dispatcher = client.method_1561();
        if (dispatcher == null) {
            return false;
        }
        class_897<? super class_10255, ?> renderer = dispatcher.method_3953(renderBoat);
        if (renderer == null) {
            return false;
        }

        // The matching pop sits in finally, so the context is unwound even if rendering throws.
        BoatInHandContext.push();
        try {
            float partialTicks = client.method_61966().method_60637(true);
            @SuppressWarnings("unchecked")
            class_897<class_10255, class_10017> typedRenderer = (class_897<class_10255, class_10017>) renderer;
            class_10017 renderState = typedRenderer.method_55269();
            typedRenderer.method_62354(renderBoat, renderState, partialTicks);
            // Render states that implement BoatLidState receive the packed light value.
            if (renderState instanceof BoatLidState lidState) {
                lidState.punchy$setLight(light);
            }

            matrices.method_22903();
            // InHandFallPhysics is stepped once per call for this hand, and its value is scaled by
            // 0.3 before the translation.
            float fallOffset = InHandFallPhysics.update(client.field_1724, hand) * 0.3f;
            if (fallOffset != 0.0f) {
                matrices.method_46416(0.0f, fallOffset, 0.0f);
            }
            // The fall offset is applied before the scale, so it is in unscaled units. The scale
            // and the half-turn apply to both the boat and the chest.
            matrices.method_22905(SCALE, SCALE, SCALE);
            matrices.method_22907(class_7833.field_40716.rotation(ROT_Y));
            dispatcher.method_68833(renderState, 0.0, 0.0, 0.0, matrices, buffer, light);
            // Whether a chest is drawn depends on the cached boat, not on renderBoat, because for
            // chest variants renderBoat may be the chestless base entity.
            if (boat instanceof class_10256) {
                ChestProxyTuning.Kind chestKind = resolveChestProxyKind(stack);
                renderChestInBoat(hand, renderState, matrices, buffer, client, chestKind, light);
            }
            matrices.method_22909();
        } finally {
            BoatInHandContext.pop();
        }
        return true;
    }

    /**
     * Holds one hand's entity pair, together with the stack and world it was built for.
     */
    private static final class BoatCache {
        private class_1799 lastStack;
        private class_638 lastLevel;
        private class_10255 boat;
        private class_10255 renderBoat;

        class_10255 resolve(class_1749 boatItem, class_1799 stack, class_310 client) {
            // Rebuilt only when the item type or the client's world changes; other stack
            // differences keep the cached entity.
            if (boat == null || lastStack == null || lastLevel != client.field_1687 || lastStack.method_7909() != stack.method_7909()) {
                lastStack = stack;
                lastLevel = client.field_1687;
                boat = createBoat(boatItem, client);
                // Rebuilt together with boat, so both entities always belong to the same item and
                // world.
                renderBoat = resolveRenderBoat(client, boatItem, boat);
            }
            return boat;
        }

        class_10255 getRenderBoat() {
            // Never null while boat is set, because it falls back to boat.
            return renderBoat != null ? renderBoat : boat;
        }

        /**
         * For a chest variant that has a registered non-chest counterpart, creates that base
         * entity, placed and turned as createBoat does. Otherwise the source entity itself is
         * rendered.
         */
        private class_10255 resolveRenderBoat(class_310 client, class_1749 boatItem, class_10255 source) {
            if (source instanceof class_10256) {
                class_1299<?> baseType = resolveBaseBoatType(resolveBoatEntityType(boatItem));
                if (baseType != null) {
                    // A created entity that is not a class_10255 counts as having no base boat.
                    class_10255 baseBoat = baseType.method_5883(client.field_1687, class_3730.field_16462) instanceof class_10255 created ? created : null;
                    if (baseBoat != null) {
                        baseBoat.method_5814(0.0, 0.0, 0.0);
                        baseBoat.method_36456(180.0f);
                        return baseBoat;
                    }
                }
            }
            return source;
        }
    }

    /**
     * Creates an entity of the item's declared type in the client world, at the origin with
     * heading 180. Returns null if the item, the client, the world, the type or the created entity
     * is missing.
     */
    private static class_10255 createBoat(class_1749 boatItem, class_310 client) {
        if (boatItem == null || client == null || client.field_1687 == null) {
            return null;
        }
        // The cast goes through Object because class_1749 does not declare BoatItemAccessor. It
        // throws ClassCastException if the item does not implement that interface at runtime.
        BoatItemAccessor accessor = (BoatItemAccessor) (Object) boatItem;
        class_1299<? extends class_10255> type = accessor.punchy$getEntityType();
        if (type == null) {
            return null;
        }
        class_10255 boat = type.method_5883(client.field_1687, class_3730.field_16462);
        if (boat == null) {
            return null;
        }
        boat.method_5814(0.0, 0.0, 0.0);
        boat.method_36456(180.0f);
        return boat;
    }

    private static class_1299<?> resolveBoatEntityType(class_1749 boatItem) {
        if (boatItem == null) {
            return null;
        }
        return ((BoatItemAccessor) (Object) boatItem).punchy$getEntityType();
    }

    /**
     * Maps a chest variant's id to its plain variant in the same namespace. For example,
     * ns:x_chest_boat becomes ns:x_boat and ns:x_chest_raft becomes ns:x_raft. Ids with neither
     * suffix yield null.
     */
    private static class_1299<?> resolveBaseBoatType(class_1299<?> type) {
        if (type == null) {
            return null;
        }
        class_2960 id = class_7923.field_41177.method_10221(type);
        if (id == null) {
            return null;
        }
        String path = id.method_12832();
        String basePath = null;
        if (path.endsWith("_chest_boat")) {
            basePath = path.replace("_chest_boat", "_boat");
        } else if (path.endsWith("_chest_raft")) {
            basePath = path.replace("_chest_raft", "_raft");
        }
        if (basePath == null) {
            return null;
        }
        class_2960 baseId = class_2960.method_60655(id.method_12836(), basePath);
        class_1299<?> baseType = class_7923.field_41177.method_63535(baseId);
        if (baseType == null) {
            return null;
        }
        // The found type is kept only if its own registered id is exactly baseId, which rejects
        // any fallback entry the lookup returns for an unknown id.
        class_2960 resolved = class_7923.field_41177.method_10221(baseType);
        return baseId.equals(resolved) ? baseType : null;
    }

    /**
     * Creates a fresh chest of field_10034's default state on each call. Its lid is set from
     * per-hand physics unless EmfEtfCemCompat disables proxy physics. The chest is then positioned
     * by the boat transforms, the model's chest pose and a tuning profile, and rendered.
     */
    private static void renderChestInBoat(class_1268 hand, class_10017 boatRenderState, class_4587 matrices, class_4597 buffer, class_310 client, ChestProxyTuning.Kind chestKind, int light) {
        if (client == null || client.field_1687 == null) {
            return;
        }
        class_824 dispatcher = client.method_31975();
        if (dispatcher == null) {
            return;
        }
        class_2680 state = class_2246.field_10034.method_9564();
        PunchyChestBlockEntity chest = new PunchyChestBlockEntity(class_2338.field_10980, state);
        // The new chest gets the client world before its renderer is looked up and it is drawn.
        chest.method_31662(client.field_1687);
        class_827<PunchyChestBlockEntity> renderer = dispatcher.method_3550(chest);
        if (renderer == null) {
            return;
        }

        // A null kind falls back to the BOAT profile. If no profile exists, no chest is drawn.
        ChestProxyTuning.Profile profile = ChestProxyTuning.get(chestKind != null ? chestKind : ChestProxyTuning.Kind.BOAT);
        if (profile == null) {
            return;
        }

        boolean disablePhysics = EmfEtfCemCompat.disableProxyPhysics(EmfEtfCemCompat.ProxyPhysicsTarget.CHEST);
        float open;
        if (disablePhysics) {
            // With proxy physics disabled, the lid stays shut.
            open = 0.0f;
        } else {
            float target = InHandLidPhysics.computeFallTarget(client.field_1724);
            open = InHandLidPhysics.updateLid(CHEST_LID_OPEN, CHEST_LID_LAST_UPDATE, hand, target);
        }
        chest.punchy$setOpen(open);

        matrices.method_22903();
        applyBoatTransforms(boatRenderState, matrices, false);
        // Order matters: boat transforms, then the model's chest pose, then the profile's offset,
        // then its X, Y and Z rotations in degrees, then its scale.
        applyChestPose(boatRenderState, matrices);
        matrices.method_46416(profile.offX, profile.offY, profile.offZ);

        matrices.method_22907(class_7833.field_40714.rotationDegrees(profile.rotX));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(profile.rotY));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(profile.rotZ));
        matrices.method_22905(profile.scale, profile.scale, profile.scale);

        // Partial ticks are passed as 0. This has no effect on the lid, because the override of
        // method_11274 ignores its argument.
        renderer.method_3569(chest, 0.0f, matrices, buffer, light, class_4608.field_21444, class_243.field_1353);
        matrices.method_22909();
    }

    /**
     * Items whose id ends in _chest_raft use the RAFT profile. Everything else uses BOAT,
     * including empty stacks and ids that cannot be resolved.
     */
    private static ChestProxyTuning.Kind resolveChestProxyKind(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return ChestProxyTuning.Kind.BOAT;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (id == null) {
            return ChestProxyTuning.Kind.BOAT;
        }
        String path = id.method_12832();
        if (path.endsWith("_chest_raft")) {
            return ChestProxyTuning.Kind.RAFT;
        }
        return ChestProxyTuning.Kind.BOAT;
    }

    /**
     * Raises by 0.375 and turns by 180 minus field_53274 (0 when the state is not a class_10004).
     * It then mirrors X and Y if flip is set and adds a further 90° about the same axis. Example:
     * with field_53274 = 180 the first turn is 0°, and only the 90° turn remains.
     */
    private static void applyBoatTransforms(class_10017 renderState, class_4587 matrices, boolean flip) {
        float yRot = renderState instanceof class_10004 boatState ? boatState.field_53274 : 0.0f;
        matrices.method_46416(0.0f, 0.375f, 0.0f);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - yRot));
        if (flip) {
            matrices.method_22905(-1.0f, -1.0f, 1.0f);
        }
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90.0f));
    }

    /**
     * Moves to the chest pose stored on the lid state, dividing the position by 16 (8 becomes
     * 0.5), then applies its X, Y and Z rotations in radians. Does nothing when the state has no
     * valid pose.
     */
    private static void applyChestPose(class_10017 renderState, class_4587 matrices) {
        if (!(renderState instanceof BoatLidState lidState) || !lidState.punchy$isChestPoseValid()) {
            return;
        }
        float x = lidState.punchy$getChestX() / 16.0f;
        float y = lidState.punchy$getChestY() / 16.0f;
        float z = lidState.punchy$getChestZ() / 16.0f;
        matrices.method_46416(x, y, z);
        matrices.method_22907(class_7833.field_40714.rotation(lidState.punchy$getChestRotX()));
        matrices.method_22907(class_7833.field_40716.rotation(lidState.punchy$getChestRotY()));
        matrices.method_22907(class_7833.field_40718.rotation(lidState.punchy$getChestRotZ()));
    }

    /**
     * Forces the entity to the origin with heading 180 and pitch 0 on every call.
     */
    private static void stabilizePose(class_10255 boat) {
        if (boat == null) {
            return;
        }
        boat.method_5814(0.0, 0.0, 0.0);
        boat.method_36456(180.0f);
        boat.method_36457(0.0f);
        // Match the previous rotations so interpolation keeps the fixed heading.
        boat.field_5982 = boat.method_36454();
        boat.field_6004 = boat.method_36455();
    }

    /**
     * True only when the beryl mod is loaded and the item id's path ends in _boat. Chest rafts and
     * any other ids keep the entity-based path.
     */
    private static boolean shouldUseVanillaBoatRender(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (Services.PLATFORM == null || !Services.PLATFORM.isModLoaded(BERYL_MOD_ID)) {
            return false;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (id == null) {
            return false;
        }
        String path = id.method_12832();
        return path.endsWith("_boat") || path.endsWith("_chest_boat");
    }

    /**
     * A chest block entity whose lid openness is a fixed value, set from outside on each frame.
     */
    private static final class PunchyChestBlockEntity extends class_2595 {
        private float punchy$open;

        private PunchyChestBlockEntity(class_2338 pos, class_2680 state) {
            super(pos, state);
        }

        private void punchy$setOpen(float open) {
            this.punchy$open = open;
        }

        @Override
        public float method_11274(float partialTicks) {
            // Returns the value set through punchy$setOpen for every partialTicks value.
            return this.punchy$open;
        }
    }
}
