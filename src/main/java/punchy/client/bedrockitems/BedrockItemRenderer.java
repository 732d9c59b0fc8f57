/*
 * Draws a held item's bedrock-style cube geometry for one arm, from per-bone matrices through two
 * vertex passes. render prepares the pose stack and a parallel Matrix4f, internalTransform, with
 * the same scale, display and mirror steps, then hands off to renderCubes. renderCubes computes
 * the world matrix of each bone that has a part, layers axolotl, pufferfish and per-bone authored
 * physics onto it in that order, and reuses the result for particle anchoring, a base pass and an
 * emissive pass. Texture overrides, physics suppression and camera transparency walk the
 * parentByBone chain, so a setting on an ancestor reaches its descendants. Static state is limited
 * to the last definition id per arm, which triggers a particle reset when it changes, and a cache
 * of emissive render types keyed by texture, blur and clamp.
 */
package punchy.client.bedrockitems;

import com.google.gson.JsonElement;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1044;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_10799;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5762;
import net.minecraft.class_630;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_9334;
import net.minecraft.class_9851;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

import punchy.client.modelparts.ModelPartsParticleSystem;
import punchy.client.modelparts.util.ModelPartMath;
import punchy.client.render.PendulumPhysics;
import punchy.client.render.ResourcePackItemTransformResolver;
import punchy.client.render.SlimeInHandPhysics;
import punchy.client.render.ToolTuning;
import punchy.client.render.UseAnimationSuppressor;
import punchy.compat.IrisShaderPackCompat;
import punchy.config.PunchyTuningConfig;
import punchy.mixin.client.accessor.ItemStackRenderStateAccessor;
import punchy.mixin.client.accessor.ItemStackRenderStateLayerAccessor;

/**
 * Renders bedrock item geometry in hand, using per-bone textures/animations.
 * <p>
 * Lifecycle:
 * <ul>
 *   <li>Scales to model units and re-centers the model in item space.</li>
 *   <li>Applies display transforms (definition overrides or vanilla/resource pack ones).</li>
 *   <li>Computes parented bone world matrices (incl. custom physics) and emits particles.</li>
 *   <li>Renders a base pass, then an emissive overlay pass with optional blur halo.</li>
 * </ul>
 */
final class BedrockItemRenderer {
  /**
   * Last definition id rendered per arm. render calls ModelPartsParticleSystem.resetArm only when
   * the stored and current ids are both non-null and differ, so neither the first render for an
   * arm nor a transition to or from a null id resets particles.
   */
  private static final EnumMap<class_1306, class_2960> LAST_RENDER_DEF_ID = new EnumMap<>(class_1306.class);

  /**
   * Converts model pixel units to item space. The whole geometry and every display-transform
   * translation are multiplied by it, so 16 model units span 1.0; a transX of 8 becomes 0.5.
   */
  private static final float MODEL_UNIT = 1.0f / 16.0f;
  /**
   * Base scale of the halo copies in renderCubes. extraGlow adds up to 0.08 to it, and without a
   * shader pack a further 0.10 plus extraGlow*0.05 is added.
   */
  private static final float EMISSIVE_BLUR_SCALE = 1.08f;
  /**
   * Base halo alpha before glowBoost. For example, extraGlow 0.5 gives 0.40*1.75 = 0.70, which
   * becomes 0.826 after the *1.18 applied without a shader pack.
   */
  private static final float EMISSIVE_BLUR_ALPHA = 0.40f;
  /**
   * Base fraction of the emissive color used for the halo. extraGlow raises it by up to 0.40
   * before the product with colorScale is capped at 1.
   */
  private static final float EMISSIVE_BLUR_COLOR = 0.60f;
  // Scale applied to the pufferfish inclination and roll.
  private static final float PUFFER_INCLINATION_SCALE = 1.19f;
  // Extra amplification of the pufferfish pitch arc.
  private static final float PUFFER_PITCH_BOOST = 1.3f;
  // Emissive overlay uses standard blend; the blur overlay uses additive blend.
  private static final RenderPipeline EMISSIVE_OVERLAY_PIPELINE = createEmissiveOverlayPipeline(false);
  /**
   * Both pipelines are built during class initialization. If pipeline creation fails, the field
   * holds class_10799.field_56907 instead, and tryCreateEmissiveOverlay picks one of the two
   * fields by the blur flag.
   */
  private static final RenderPipeline EMISSIVE_BLUR_OVERLAY_PIPELINE = createEmissiveOverlayPipeline(true);
  /**
   * Bones that get a plain post-multiplied axolotl feedback when they sit outside both the head
   * rig and the body rig. Bones inside those rigs are handled by the rig branches of
   * applyAxolPhysicsIfNeeded whether or not they are listed here.
   */
  private static final Set<String> AXOL_PHYSICS_BONES = Set.of(
    "fish",
    "head",
    "top_gills",
    "left_gills",
    "right_gills",
    "body",
    "legs_front",
    "leg1",
    "leg2",
    "leg4",
    "leg5"
  );
  private static final Set<String> PUFFER_PHYSICS_BONES = Set.of(
    "fish",
    "body",
    "right_fin",
    "left_fin",
    "fin_top",
    "tail",
    "eye",
    "fin_left",
    "fin_right",
    "spikes"
  );
  // Cache emissive overlay render types by immutable (texture,filter,clamp) key so we do not rebuild them every frame.
  private static final Map<EmissiveKey, class_1921> EMISSIVE_OVERLAY_TYPES = new HashMap<>();

  /**
   * Holds only static members and is never instantiated.
   */
  private BedrockItemRenderer() {
  }

  /**
   * Returns false without touching poseStack when any required argument, the geo model, its root
   * or the texture id is missing. Otherwise all of its work sits between method_22903 and
   * method_22909, and it returns true.
   */
  static boolean render(BedrockItemDefinition def,
                        class_1799 stack,
                        class_746 player,
                        class_1306 arm,
                        class_4587 poseStack,
                        class_4597 buffer,
                        int packedLight,
                        float partialTicks,
                        boolean applyDisplay) {
    if (def == null || stack == null || stack.method_7960() || player == null || arm == null) {
      return false;
    }
    // Dynamic geo specs can swap the model based on the stack's axolotl variant. Null is passed
    // through to getGeoModel when no geo-type spec resolves.
    class_2960 dynamicGeoId = resolveDynamicGeoId(stack, def);
    BedrockItemGeoModel geo = def.getGeoModel(dynamicGeoId);
    if (geo == null || geo.getRoot() == null) {
      return false;
    }
    class_2960 texture = def.getTextureId();
    if (texture == null) {
      return false;
    }
    class_2960 currentDefId = def.getId();
    class_2960 lastDefId = LAST_RENDER_DEF_ID.get(arm);
    if (arm != null) {
      if (lastDefId != null && currentDefId != null && !lastDefId.equals(currentDefId)) {
        // Reset particles when the held item definition changes.
        ModelPartsParticleSystem.resetArm(arm);
      }
      LAST_RENDER_DEF_ID.put(arm, currentDefId);
    }

    // Order matters here: the pose is reset first, then animations are written into the same parts
    // that computeWorldMatrix reads later through geo.getParts().
    geo.resetPose();
    BedrockItemAnimationManager.applyToParts(arm, geo.getParts(), partialTicks);

    poseStack.method_22903();
    // Scale first (matching vanilla item handling), then re-center the model in item space.
    Matrix4f internalTransform = new Matrix4f();
    // Each pose-stack step from here to the re-centering is repeated on internalTransform with the
    // same values. renderCubes conjugates the physics removal by internalTransform, so a step
    // added to one of them must also be added to the other.
    poseStack.method_22905(MODEL_UNIT, MODEL_UNIT, MODEL_UNIT);
    internalTransform.scale(MODEL_UNIT, MODEL_UNIT, MODEL_UNIT);
    // Together with the (-0.5, -0.5, -0.5) shift below, display transforms and mirroring act
    // around geo-space point (0.5, 0.5, 0.5). That point is then placed at (0.5, 0, 0.5).
    poseStack.method_46416(0.5f, 0.0f, 0.5f);
    internalTransform.translate(0.5f, 0.0f, 0.5f);

    // With applyDisplay false, both display methods are skipped, leaving only unit scaling,
    // re-centering and mirroring.
    if (applyDisplay) {
      applyDisplayTransform(def, stack, player, arm, poseStack);
      applyDisplayTransformMatrix(def, stack, player, arm, internalTransform);
    }
    // The interaction hand is passed down only for SlimeInHandPhysics sampling; pendulum state is
    // looked up by arm instead.
    class_1268 interactionHand = resolveInteractionHand(player, arm);

    // For the field_6182 arm the geometry is mirrored on x. flipNormalsX tells emitFace to negate
    // normal x and reverse the quad's vertex order so mirrored faces stay consistent.
    boolean flipNormalsX = arm == class_1306.field_6182;
    if (arm == class_1306.field_6182) {
      poseStack.method_22905(-1.0f, 1.0f, 1.0f);
      internalTransform.scale(-1.0f, 1.0f, 1.0f);
      class_4587.class_4665 mirrorPose = poseStack.method_23760();
      // The method_23762 matrix of the top pose also receives the x negation explicitly.
      mirrorPose.method_23762().scale(-1.0f, 1.0f, 1.0f);
    }

    // Re-center after scale so geo coordinates map to item space.
    poseStack.method_46416(-0.5f, -0.5f, -0.5f);
    internalTransform.translate(-0.5f, -0.5f, -0.5f);

    Map<String, List<BedrockItemGeoModel.BedrockCube>> cubesByBone = geo.getCubesByBone();
    // When there is no per-bone cube data, the whole root part is drawn in one call with the base
    // texture. That path skips physics, emissive passes and particles.
    if (cubesByBone == null || cubesByBone.isEmpty()) {
      class_630 root = geo.getRoot();
      class_4588 consumer = buffer.getBuffer(class_1921.method_23580(texture));
      root.method_22698(poseStack, consumer, packedLight, class_4608.field_21444);
    } else {
      // Texture animation time is field_6012 plus partialTicks, so frame selection also advances
      // between ticks.
      float animTime = player.field_6012 + partialTicks;
      renderCubes(stack, geo, poseStack, buffer, packedLight, texture, def.getBoneEmission(),
        def.getBoneTextures(), def.getBoneTextureAnim(),
        def.isBoneEmissionBlur(), def.isBoneEmissionClamp(), def.getBoneEmissionStrength(),
        def.getTextureAnimFrames(), def.getTextureAnimFrameTime(), def.getTextureAnimFrameHeight(),
        def.getTexturePixelWidth(), def.getTexturePixelHeight(), animTime, partialTicks, def, arm, interactionHand, internalTransform, flipNormalsX);
    }

    poseStack.method_22909();
    return true;
  }

  /** Applies the definition's display transform, or the vanilla one when the definition has none. */
  private static void applyDisplayTransform(BedrockItemDefinition def,
                                            class_1799 stack,
                                            class_746 player,
                                            class_1306 arm,
                                            class_4587 poseStack) {
    // A definition transform for this arm wins. The resource pack or vanilla path runs only when
    // the definition returns null.
    BedrockItemDefinition.DisplayTransform transform = def.getDisplayTransform(arm);
    if (transform == null) {
      applyVanillaDisplayTransform(stack, player, arm, poseStack);
      return;
    }

    // Definition translations are in model units and are shrunk by MODEL_UNIT.
    float tx = transform.transX * MODEL_UNIT;
    float ty = transform.transY * MODEL_UNIT;
    float tz = transform.transZ * MODEL_UNIT;
    float rx = transform.rotX;
    float ry = transform.rotY;
    float rz = transform.rotZ;
    // For the field_6182 arm, the x translation and the y and z rotations are negated, which
    // mirrors the transform across x. The x rotation is kept.
    if (arm == class_1306.field_6182) {
      tx = -tx;
      ry = -ry;
      rz = -rz;
    }

    poseStack.method_46416(tx, ty, tz);
    // Rotations run in X, Y, Z order and are followed by the scale. applyDisplayTransformMatrix
    // uses rotateXYZ with the same order so the two results match.
    poseStack.method_22907(class_7833.field_40714.rotationDegrees(rx));
    poseStack.method_22907(class_7833.field_40716.rotationDegrees(ry));
    poseStack.method_22907(class_7833.field_40718.rotationDegrees(rz));
    poseStack.method_22905(transform.scaleX, transform.scaleY, transform.scaleZ);
  }

  /** Mirrors display transform onto the pre-scaled internal matrix (used for world particle math). */
  private static void applyDisplayTransformMatrix(BedrockItemDefinition def,
                                                  class_1799 stack,
                                                  class_746 player,
                                                  class_1306 arm,
                                                  Matrix4f matrix) {
    if (matrix == null) {
      return;
    }
    BedrockItemDefinition.DisplayTransform transform = def.getDisplayTransform(arm);
    if (transform == null) {
      // The context is chosen from the arm in the same way as in applyVanillaDisplayTransform, so
      // the matrix receives the transform the pose stack got.
      class_811 context = arm == class_1306.field_6182 ? class_811.field_4321 : class_811.field_4322;
      class_804 vanilla = resolveDisplayTransform(stack, context, player);
      if (vanilla == null) {
        return;
      }
      Vector3fc rotation = vanilla.comp_3747();
      Vector3fc translation = vanilla.comp_3748();
      Vector3fc scale = vanilla.comp_3749();
      // A missing component aborts without partial application, matching the pose-stack path.
      if (rotation == null || translation == null || scale == null) {
        return;
      }
      matrix.translate(translation.x() * MODEL_UNIT, translation.y() * MODEL_UNIT, translation.z() * MODEL_UNIT);
      matrix.rotateXYZ((float) Math.toRadians(rotation.x()), (float) Math.toRadians(rotation.y()),
        (float) Math.toRadians(rotation.z()));
      matrix.scale(scale.x(), scale.y(), scale.z());
      return;
    }

    // Mirrors applyDisplayTransform step for step, converting degrees to radians for JOML.
    float tx = transform.transX * MODEL_UNIT;
    float ty = transform.transY * MODEL_UNIT;
    float tz = transform.transZ * MODEL_UNIT;
    float rx = transform.rotX;
    float ry = transform.rotY;
    float rz = transform.rotZ;
    if (arm == class_1306.field_6182) {
      tx = -tx;
      ry = -ry;
      rz = -rz;
    }

    matrix.translate(tx, ty, tz);
    matrix.rotateXYZ((float) Math.toRadians(rx), (float) Math.toRadians(ry), (float) Math.toRadians(rz));
    matrix.scale(transform.scaleX, transform.scaleY, transform.scaleZ);
  }

  /** Reapplies vanilla display transforms as a rendering fallback. */
  private static void applyVanillaDisplayTransform(class_1799 stack, class_746 player, class_1306 arm,
                                                   class_4587 poseStack) {
    // Returns silently when nothing resolves, leaving the pose stack with only the unit scale and
    // centering applied so far.
    if (stack == null || stack.method_7960() || player == null || arm == null) {
      return;
    }
    class_811 context = arm == class_1306.field_6182 ? class_811.field_4321 : class_811.field_4322;
    class_804 transform = resolveDisplayTransform(stack, context, player);
    if (transform == null) {
      return;
    }
    Vector3fc rotation = transform.comp_3747();
    Vector3fc translation = transform.comp_3748();
    Vector3fc scale = transform.comp_3749();
    if (rotation == null || translation == null || scale == null) {
      return;
    }
    poseStack.method_46416(translation.x() * MODEL_UNIT, translation.y() * MODEL_UNIT, translation.z() * MODEL_UNIT);
    poseStack.method_22907(class_7833.field_40714.rotationDegrees(rotation.x()));
    poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotation.y()));
    poseStack.method_22907(class_7833.field_40718.rotationDegrees(rotation.z()));
    poseStack.method_22905(scale.x(), scale.y(), scale.z());
  }

  /** Resolves the effective display transform for stack/context, preferring resource pack overrides. */
  private static class_804 resolveDisplayTransform(class_1799 stack, class_811 context, class_1309 entity) {
    if (stack == null || stack.method_7960() || context == null) {
      return null;
    }
    // A resource pack transform takes precedence; the vanilla resolver is consulted only when the
    // resource pack resolver returns null.
    class_804 resourcePack = ResourcePackItemTransformResolver.resolve(stack, context);
    if (resourcePack != null) {
      return resourcePack;
    }
    return resolveVanillaTransform(stack, context, entity);
  }

  /** Reads rendered layer transform from vanilla model resolver while suppressing its own item anim code. */
  private static class_804 resolveVanillaTransform(class_1799 stack, class_811 context, class_1309 entity) {
    // The entity is required because it is handed to method_65597.
    if (stack == null || stack.method_7960() || context == null || entity == null) {
      return null;
    }
    class_310 mc = class_310.method_1551();
    if (mc == null) {
      return null;
    }
    class_10442 resolver = mc.method_65386();
    if (resolver == null) {
      return null;
    }
    // A fresh state per call, so nothing from earlier resolutions reaches the layer scan.
    class_10444 state = new class_10444();
    // The previous flag is captured so that a caller which had already forced suppression keeps it
    // after this call.
    boolean prevForced = UseAnimationSuppressor.isForced();
    // Prevent vanilla item code from applying its own use animations on our internal resolver calls.
    UseAnimationSuppressor.force(true);
    try {
      resolver.method_65597(state, stack, context, entity);
    } catch (Throwable ignored) {
      return null;
    } finally {
      // Restore whatever caller context had requested earlier.
      UseAnimationSuppressor.force(prevForced);
    }
    return resolveLayerTransform(state);
  }

  private static class_804 resolveLayerTransform(class_10444 state) {
    if (state == null) {
      return null;
    }
    // The accessor mixins expose the layer array and the active count. The double cast through
    // Object is needed because the state class does not statically implement the accessor
    // interfaces.
    ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) (Object) state;
    class_10444.class_10446[] layers = accessor.punchy$getLayers();
    int count = accessor.punchy$getActiveLayerCount();
    if (layers == null || count <= 0) {
      return null;
    }
    // Only the first count entries are active, and the loop is also bounded by the array length.
    // The first layer carrying a non-null transform is returned.
    for (int i = 0; i < count && i < layers.length; i++) {
      class_10444.class_10446 layer = layers[i];
      if (layer == null) {
        continue;
      }
      class_804 transform = ((ItemStackRenderStateLayerAccessor) (Object) layer).punchy$getTransform();
      if (transform != null) {
        return transform;
      }
    }
    return null;
  }

  /** Maps logical arm to interaction hand for pendulum state storage. */
  private static class_1268 resolveInteractionHand(class_746 player, class_1306 arm) {
    // Missing inputs default to field_5808.
    if (player == null || arm == null) {
      return class_1268.field_5808;
    }
    // Returns field_5808 when arm and method_6068() are both field_6183 or both not, and
    // field_5810 otherwise. For example, method_6068() field_6182 with arm field_6182 gives
    // field_5808.
    boolean mainRight = player.method_6068() == class_1306.field_6183;
    if (arm == class_1306.field_6183) {
      return mainRight ? class_1268.field_5808 : class_1268.field_5810;
    }
    return mainRight ? class_1268.field_5810 : class_1268.field_5808;
  }

  /**
   * Works in three stages: per-bone matrices with physics, particle emission at those matrices,
   * then the base pass and the emissive pass. Both passes iterate the same copied entry list, so
   * the cube-map order decides draw order.
   */
  private static void renderCubes(class_1799 stack, BedrockItemGeoModel geo, class_4587 poseStack,
                                  class_4597 buffer, int packedLight, class_2960 texture,
                                  Map<String, Integer> boneEmission,
                                  Map<String, class_2960> boneTextures,
                                  Map<String, BedrockItemDefinition.TextureAnimSpec> boneTextureAnim,
                                  boolean emissiveBlur, boolean emissiveClamp,
                                  int emissiveStrength, int textureAnimFrames, int textureAnimFrameTime,
                                  int textureAnimFrameHeight, int texturePixelWidth, int texturePixelHeight,
                                  float animTime, float partialTicks,
                                  BedrockItemDefinition def, class_1306 arm, class_1268 interactionHand,
                                  Matrix4f internalTransform,
                                  boolean flipNormalsX) {
    Map<String, class_630> parts = geo.getParts();
    Map<String, String> parentByBone = geo.getParentByBone();
    Map<String, List<BedrockItemGeoModel.BedrockCube>> cubesByBone = geo.getCubesByBone();
    // Puffer detection wins: a model matching both shapes is treated only as puffer, and the axol
    // check is skipped.
    boolean pufferModel = isPufferModel(parts);
    boolean axolModel = !pufferModel && isAxolModel(parts, cubesByBone);
    // Shared for the whole call, so each bone's physics-free world matrix is computed once. The
    // rig anchors, the lineage solver and the main loop all reuse it.
    Map<String, Matrix4f> matrixCache = new HashMap<>();
    // Anchors are computed only for the matching model type; the appliers treat a null anchor as
    // having no rig.
    Matrix4f headWorld = axolModel ? computeWorldMatrix("head", parts, parentByBone, matrixCache) : null;
    Matrix4f bodyWorld = axolModel ? computeWorldMatrix("body", parts, parentByBone, matrixCache) : null;
    Matrix4f fishWorld = pufferModel ? computeWorldMatrix("fish", parts, parentByBone, matrixCache) : null;
    int texW = geo.getTextureWidth();
    int texH = geo.getTextureHeight();

    Map<String, Integer> emissionByBone = boneEmission == null ? Map.of() : boneEmission;
    // The strength is a percentage clamped to 0..1: 50 gives 0.5, 150 gives 1.0 and negatives give
    // 0.
    float strengthScale = class_3532.method_15363(emissiveStrength / 100.0f, 0.0f, 1.0f);
    Map<String, class_2960> texturesByBone = mergeDynamicBoneTextures(stack, def, boneTextures);
    // Bone-to-texture cache filled by resolveBoneTexture and shared by both passes, so each bone's
    // ancestor walk runs once per call.
    Map<String, class_2960> resolvedTextureByBone = new HashMap<>();
    Map<String, BedrockItemDefinition.TextureAnimSpec> animByBone =
      boneTextureAnim == null ? Map.of() : boneTextureAnim;
    // Shader-pack compatibility mode uses base render types for all emissive overlays.
    boolean shaderPackInUse = isShaderPackInUse();

    Set<String> cameraTransparentBones = def == null ? Set.of() : def.getCameraTransparentBones();
    Map<String, BedrockItemDefinition.BonePhysicsSpec> bonePhysics = mergeBonePhysics(
      def == null ? null : def.getBonePhysics(),
      ToolTuning.getSpecificBonePhysics(stack)
    );
    // An active animation entry with a disable_physics_bones list replaces the definition's list
    // entirely. This holds even when the entry's list is empty or all blank, because
    // noPhysicsBones is then an empty set rather than null.
    Set<String> noPhysicsBones = null;
    if (arm != null) {
      PunchyTuningConfig.CustomAnimationEntry entry = BedrockItemAnimationManager.getActiveEntry(arm);
      if (entry != null && entry.disable_physics_bones != null) {
        noPhysicsBones = new HashSet<>();
        for (String bone : entry.disable_physics_bones) {
          if (bone != null && !bone.isBlank()) {
            noPhysicsBones.add(bone.trim());
          }
        }
      }
    }
    if (noPhysicsBones == null) {
      noPhysicsBones = def == null ? Set.of() : def.getDisablePhysicsBones();
    }
    // The removal uses the current physics delta as it is. When that delta is null, the inverse of
    // the last pendulum matrix applied to this arm is used instead. Without suppressed bones it
    // stays null and no bone is adjusted.
    Matrix4f physicsRemoval = null;
    if (noPhysicsBones != null && !noPhysicsBones.isEmpty() && arm != null) {
      Matrix4f physicsDelta = BedrockItemSystem.getCurrentPhysicsDelta(arm);
      if (physicsDelta != null) {
        physicsRemoval = new Matrix4f(physicsDelta);
      } else {
        Matrix4f pendulum = PendulumPhysics.get().getLastAppliedMatrix(arm);
        if (pendulum != null) {
          physicsRemoval = new Matrix4f(pendulum).invert();
        }
      }
    }
    Matrix4f internal = internalTransform == null ? new Matrix4f() : new Matrix4f(internalTransform);
    // Conjugating by internal re-expresses the removal in the space that follows renderRoot,
    // giving finalMatrix = renderRoot * adjustedRemoval * adjustedWorld for suppressed bones.
    Matrix4f internalInv = new Matrix4f(internal).invert();
    Matrix4f adjustedRemoval = null;
    if (physicsRemoval != null) {
      adjustedRemoval = new Matrix4f(internalInv)
        .mul(physicsRemoval)
        .mul(internal);
    }
    BedrockAxolPhysicsStateMachine.FeedbackPose axolPose = null;
    BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose = null;
    // Axol feedback runs only when the definition opts in. An identity pose is dropped so the
    // per-bone conjugations are skipped entirely.
    if (def != null && def.isPhysicsFeedbackEnabled() && axolModel) {
      axolPose = BedrockItemSystem.get().getAxolPhysicsPose(arm, partialTicks);
      if (axolPose != null && axolPose.isIdentity()) {
        axolPose = null;
      }
    }
    // The puffer pose is fetched for puffer models and whenever any bone spec enables creature
    // physics, because computeCustomBonePhysicsDelta also consumes it. Unlike the axol pose, no
    // definition flag gates it.
    if (def != null && (pufferModel || hasCreatureBonePhysics(bonePhysics))) {
      pufferPose = BedrockItemSystem.get().getPufferPhysicsPose(arm, partialTicks);
      if (pufferPose != null && pufferPose.isIdentity()) {
        pufferPose = null;
      }
    }

    List<Map.Entry<String, List<BedrockItemGeoModel.BedrockCube>>> entries =
      new ArrayList<>(cubesByBone.entrySet());
    Map<String, Matrix4f> adjustedWorldByBone = new HashMap<>();
    Map<String, Boolean> suppressPhysicsByBone = new HashMap<>();
    Map<String, Matrix4f> renderBoneTransforms = new HashMap<>();
    // Snapshot of the pose matrix after mirroring and re-centering. It is the root for the
    // particle transforms and part of the pendulum reference.
    Matrix4f renderRoot = new Matrix4f(poseStack.method_23760().method_23761());
    // Build world transforms once, then reuse for cubes and particle anchoring.
    Set<String> particleBoneNames = new LinkedHashSet<>(parts.keySet());
    particleBoneNames.addAll(cubesByBone.keySet());
    for (String boneName : particleBoneNames) {
      if (boneName == null) {
        continue;
      }
      Matrix4f world = computeWorldMatrix(boneName, parts, parentByBone, matrixCache);
      if (world == null) {
        continue;
      }
      // A bone is suppressed when it or any ancestor within 64 steps is listed.
      boolean suppressBonePhysics = noPhysicsBones != null
        && isPendulumSuppressed(boneName, parentByBone, noPhysicsBones);
      Matrix4f adjustedWorld = world;
      if (axolPose != null) {
        adjustedWorld = applyAxolPhysicsIfNeeded(adjustedWorld, boneName, axolPose, parentByBone, headWorld, bodyWorld);
      }
      if (pufferPose != null) {
        adjustedWorld = applyPufferPhysicsIfNeeded(adjustedWorld, boneName, pufferPose, parentByBone, fishWorld);
      }
      // Per-bone authored physics is applied after axol/puffer feedback.
      adjustedWorld = applyCustomBonePhysicsIfNeeded(adjustedWorld, boneName, bonePhysics, renderRoot, parts, parentByBone, matrixCache, pufferPose, arm, interactionHand, partialTicks);
      // Adjusted matrices and suppression flags are stored here and looked up by both passes and
      // the halo. Physics is therefore solved once per bone per call, even though a bone may be
      // drawn several times.
      adjustedWorldByBone.put(boneName, adjustedWorld);
      suppressPhysicsByBone.put(boneName, suppressBonePhysics);
      Matrix4f finalMatrix = new Matrix4f(renderRoot);
      if (adjustedRemoval != null && suppressBonePhysics) {
        finalMatrix.mul(adjustedRemoval);
      }
      finalMatrix.mul(adjustedWorld);
      renderBoneTransforms.put(boneName, finalMatrix);
    }
    // Particles are emitted at the per-bone render transforms computed above.
    List<String> compatParticleEffects = ToolTuning.getParticleEmitters(stack);
    ModelPartsParticleSystem.setRenderRoot(arm, poseStack.method_23760().method_23761());
    List<String> definitionParticleEffects = mergeParticleEffects(
      def == null ? List.of() : def.getDefinitionParticleEffects(),
      compatParticleEffects
    );
    ModelPartsParticleSystem.emitDefinitionForRenderBones(class_310.method_1551(), arm, renderBoneTransforms, definitionParticleEffects);
    ModelPartsParticleSystem.emitPendingForRenderBones(class_310.method_1551(), arm, renderBoneTransforms);
    // Particles for the arm are drawn before either cube pass.
    ModelPartsParticleSystem.renderForArm(class_310.method_1551(), arm, buffer, poseStack, packedLight);

    // Pass 1: base geometry with texture overrides.
    for (Map.Entry<String, List<BedrockItemGeoModel.BedrockCube>> entry : entries) {
      String boneName = entry.getKey();
      List<BedrockItemGeoModel.BedrockCube> cubes = entry.getValue();
      // Bones without cubes took part only in particle anchoring and are skipped here.
      if (boneName == null || cubes == null || cubes.isEmpty()) {
        continue;
      }
      // The override is looked up on the bone, then on its ancestors, with the definition texture
      // as the fallback.
      class_2960 boneTexture = resolveBoneTexture(boneName, texturesByBone, parentByBone, resolvedTextureByBone, texture);
      if (boneTexture == null) {
        continue;
      }
      class_1921 baseRenderType = class_1921.method_23580(boneTexture);
      // A per-bone anim spec overrides the definition defaults. A null result means the texture is
      // sampled without animation.
      TextureAnim anim = resolveAnimForBone(animByBone.get(boneName), textureAnimFrames, textureAnimFrameTime,
        textureAnimFrameHeight, def, boneTexture, texW, texH, animTime);
      Matrix4f adjustedWorld = adjustedWorldByBone.get(boneName);
      if (adjustedWorld == null) {
        continue;
      }
      // A missing entry reads as false.
      boolean suppressBonePhysics = Boolean.TRUE.equals(suppressPhysicsByBone.get(boneName));

      poseStack.method_22903();
      // Optionally strip physics, then apply the bone's adjusted world matrix.
      if (adjustedRemoval != null && suppressBonePhysics) {
        poseStack.method_23760().method_23761().mul(adjustedRemoval);
        // The normal matrix receives the upper 3x3 of each 4x4 factor, in the same order as the
        // position matrix.
        poseStack.method_23760().method_23762().mul(new Matrix3f(adjustedRemoval));
      }
      poseStack.method_23760().method_23761().mul(adjustedWorld);
      poseStack.method_23760().method_23762().mul(new Matrix3f(adjustedWorld));
      // Camera-facing culling applies only to listed bones and their descendants, and only when
      // neither the bone nor any ancestor has a physics spec.
      boolean cameraTransparent = findBonePhysicsSpec(boneName, bonePhysics, parentByBone) == null
        && isCameraTransparentBone(boneName, parentByBone, cameraTransparentBones);

      class_4588 baseConsumer = buffer.getBuffer(baseRenderType);
      class_4587.class_4665 basePose = poseStack.method_23760();
      for (BedrockItemGeoModel.BedrockCube cube : cubes) {
        renderCubeFaces(basePose, baseConsumer, cube, packedLight, texW, texH, 1.0f, 1.0f, anim, flipNormalsX, cameraTransparent);
      }
      poseStack.method_22909();
    }

    // Pass 2: emissive overlay at full brightness.
    for (Map.Entry<String, List<BedrockItemGeoModel.BedrockCube>> entry : entries) {
      String boneName = entry.getKey();
      List<BedrockItemGeoModel.BedrockCube> cubes = entry.getValue();
      if (boneName == null || cubes == null || cubes.isEmpty()) {
        continue;
      }
      // Emission is read for the exact bone name only; unlike textures, it is not inherited from
      // ancestors. A value of 0 or less skips the overlay.
      int emission = getBoneEmission(emissionByBone, boneName);
      if (emission <= 0) {
        continue;
      }
      class_2960 boneTexture = resolveBoneTexture(boneName, texturesByBone, parentByBone, resolvedTextureByBone, texture);
      if (boneTexture == null) {
        continue;
      }
      class_1921 emissiveRenderType = emissiveOverlay(boneTexture, emissiveBlur, emissiveClamp, shaderPackInUse);
      TextureAnim anim = resolveAnimForBone(animByBone.get(boneName), textureAnimFrames, textureAnimFrameTime,
        textureAnimFrameHeight, def, boneTexture, texW, texH, animTime);
      Matrix4f adjustedWorld = adjustedWorldByBone.get(boneName);
      if (adjustedWorld == null) {
        continue;
      }
      boolean suppressBonePhysics = Boolean.TRUE.equals(suppressPhysicsByBone.get(boneName));

      // For example, emission 58 at strength 100 gives baseIntensity 1.0 and extraGlow (58-15)/85
      // ≈ 0.506, while emission 8 gives 8/15 ≈ 0.533 and no extra glow.
      float baseIntensity = emissionToBaseIntensity(emission) * strengthScale;
      float extraGlow = emissionToExtraGlow(emission) * strengthScale;
      if (baseIntensity <= 0.0f && extraGlow <= 0.0f) {
        continue;
      }
      float colorScale = Math.min(1.0f, baseIntensity);
      // Alpha starts at 0.42 with blur or 0.58 without and rises with extraGlow. For example, 0.58
      // + 0.506*0.18 ≈ 0.671, which becomes 171 of 255; with a shader pack the alpha is 1.0.
      float emissiveAlpha = shaderPackInUse
        ? 1.0f
        : Math.min(1.0f, (emissiveBlur ? 0.42f : 0.58f) + (extraGlow * 0.18f));

      poseStack.method_22903();
      // Emissive overlay uses the same bone/physics matrix so light respects the model pose.
      if (adjustedRemoval != null && suppressBonePhysics) {
        poseStack.method_23760().method_23761().mul(adjustedRemoval);
        poseStack.method_23760().method_23762().mul(new Matrix3f(adjustedRemoval));
      }
      poseStack.method_23760().method_23761().mul(adjustedWorld);
      poseStack.method_23760().method_23762().mul(new Matrix3f(adjustedWorld));
      boolean cameraTransparent = findBonePhysicsSpec(boneName, bonePhysics, parentByBone) == null
        && isCameraTransparentBone(boneName, parentByBone, cameraTransparentBones);
      class_4588 emissiveConsumer = buffer.getBuffer(emissiveRenderType);
      class_4587.class_4665 emissivePose = poseStack.method_23760();
      for (BedrockItemGeoModel.BedrockCube cube : cubes) {
        // Force full brightness so the overlay isn't affected by world lighting.
        renderCubeFaces(emissivePose, emissiveConsumer, cube, 0xF000F0, texW, texH, colorScale, emissiveAlpha, anim, flipNormalsX, cameraTransparent);
      }
      poseStack.method_22909();

      // Worked example without a shader pack, with colorScale 1 and extraGlow 0.5: glowBoost is
      // 1.75, blurScale is 1.08+0.04+0.10+0.025 = 1.245, blurColor is 0.8*1.06 = 0.848 and
      // blurAlpha is 0.70*1.18 = 0.826.
      if (emissiveBlur) {
        float glowBoost = 1.0f + (extraGlow * 1.5f);
        float blurScale = EMISSIVE_BLUR_SCALE + (extraGlow * 0.08f);
        float blurColor = Math.min(1.0f, colorScale * (EMISSIVE_BLUR_COLOR + (extraGlow * 0.40f)));
        float blurAlpha = Math.min(1.0f, EMISSIVE_BLUR_ALPHA * glowBoost);
        if (!shaderPackInUse) {
          blurScale += 0.10f + (extraGlow * 0.05f);
          blurColor = Math.min(1.0f, blurColor * 1.06f);
          blurAlpha = Math.min(1.0f, blurAlpha * 1.18f);
        }
        renderEmissiveCubeHalo(poseStack, buffer, emissiveRenderType, cubes, adjustedRemoval, adjustedWorld, suppressBonePhysics,
          texW, texH, blurColor, blurAlpha, blurScale, anim, flipNormalsX, cameraTransparent, shaderPackInUse);
      }
    }

  }

  /**
   * Additional cube pass used for simple "blur" emissives to improve glow.
   * Adds slightly larger, lower-alpha copies of emissive cubes to soften pixel stair-steps.
   */
  private static void renderEmissiveCubeHalo(class_4587 poseStack,
                                             class_4597 buffer,
                                             class_1921 emissiveRenderType,
                                             List<BedrockItemGeoModel.BedrockCube> cubes,
                                             Matrix4f adjustedRemoval,
                                             Matrix4f adjustedWorld,
                                             boolean suppressBonePhysics,
                                             int texW,
                                             int texH,
                                             float blurColor,
                                             float blurAlpha,
                                             float blurScale,
                                             TextureAnim anim,
                                             boolean flipNormalsX,
                                             boolean cameraTransparent,
                                             boolean shaderPackInUse) {
    if (poseStack == null || buffer == null || emissiveRenderType == null || cubes == null || cubes.isEmpty()) {
      return;
    }
    // With a shader pack, one copy is drawn at blurScale with the full blurAlpha. Otherwise three
    // copies are drawn, with falling alpha weights and growing scale offsets.
    float[] alphaWeights = shaderPackInUse
      ? new float[]{1.0f}
      : new float[]{0.52f, 0.31f, 0.17f};
    float[] scaleOffsets = shaderPackInUse
      ? new float[]{0.0f}
      : new float[]{0.00f, 0.08f, 0.18f};
    class_4588 blurConsumer = buffer.getBuffer(emissiveRenderType);
    for (int i = 0; i < alphaWeights.length; i++) {
      // For example, blurAlpha 0.826 gives layer alphas of about 0.43, 0.26 and 0.14.
      float layerAlpha = Math.min(1.0f, blurAlpha * alphaWeights[i]);
      if (layerAlpha <= 0.0f) {
        continue;
      }
      poseStack.method_22903();
      // Each layer repeats the removal and bone matrices of the main passes, so the halo follows
      // physics.
      if (adjustedRemoval != null && suppressBonePhysics) {
        poseStack.method_23760().method_23761().mul(adjustedRemoval);
        poseStack.method_23760().method_23762().mul(new Matrix3f(adjustedRemoval));
      }
      poseStack.method_23760().method_23761().mul(adjustedWorld);
      poseStack.method_23760().method_23762().mul(new Matrix3f(adjustedWorld));
      float layerScale = blurScale + scaleOffsets[i];
      // The extra scale is applied after the bone matrix, so the copies grow around the bone's own
      // origin rather than around each cube's center.
      poseStack.method_22905(layerScale, layerScale, layerScale);
      // Each outer layer is 8% darker, giving factors of 1.0, 0.92 and 0.84.
      float layerColorScale = shaderPackInUse ? 1.0f : (1.0f - (i * 0.08f));
      class_4587.class_4665 blurPose = poseStack.method_23760();
      for (BedrockItemGeoModel.BedrockCube cube : cubes) {
        renderCubeFaces(blurPose, blurConsumer, cube, 0xF000F0, texW, texH,
          Math.min(1.0f, blurColor * layerColorScale), layerAlpha, anim, flipNormalsX, cameraTransparent);
      }
      poseStack.method_22909();
    }
  }

  /**
   * Applies authored axolotl physics feedback on top of vanilla-rendered bone matrices.
   */
  private static Matrix4f applyAxolPhysicsIfNeeded(Matrix4f world,
                                                   String boneName,
                                                   BedrockAxolPhysicsStateMachine.FeedbackPose axolPose,
                                                   Map<String, String> parentByBone,
                                                   Matrix4f headWorld,
                                                   Matrix4f bodyWorld) {
    if (world == null || axolPose == null || boneName == null) {
      return world;
    }
    // The fish root is left untouched by axol feedback.
    if ("fish".equals(boneName)) {
      return world;
    }
    // The head rig is checked first, so a head nested under body receives only head feedback. The
    // feedback is conjugated as anchor * feedback * anchor⁻¹ * world, which applies it in the
    // anchor's local frame, about the anchor's origin.
    boolean inHeadRig = headWorld != null && ("head".equals(boneName) || isBoneOrDescendantOf(boneName, "head", parentByBone));
    if (inHeadRig) {
      Matrix4f headFeedback = buildAxolPhysicsTransform("head", axolPose);
      Matrix4f invHead = new Matrix4f(headWorld).invert();
      return new Matrix4f(headWorld).mul(headFeedback).mul(invHead).mul(world);
    }
    boolean inBodyRig = bodyWorld != null && ("body".equals(boneName) || isBoneOrDescendantOf(boneName, "body", parentByBone));
    if (inBodyRig) {
      Matrix4f bodyFeedback = buildAxolPhysicsTransform("body", axolPose);
      Matrix4f invBody = new Matrix4f(bodyWorld).invert();
      Matrix4f adjusted = new Matrix4f(bodyWorld).mul(bodyFeedback).mul(invBody).mul(world);
      // The four legs receive the body feedback, then their own feedback post-multiplied in the
      // leg's local frame.
      if ("leg1".equals(boneName) || "leg2".equals(boneName) || "leg4".equals(boneName) || "leg5".equals(boneName)) {
        Matrix4f legFeedback = buildAxolPhysicsTransform(boneName, axolPose);
        adjusted.mul(legFeedback);
      }
      return adjusted;
    }
    // Bones outside both rigs receive feedback only when they are listed in AXOL_PHYSICS_BONES.
    if (!AXOL_PHYSICS_BONES.contains(boneName)) {
      return world;
    }
    Matrix4f fallbackFeedback = buildAxolPhysicsTransform(boneName, axolPose);
    return new Matrix4f(world).mul(fallbackFeedback);
  }

  private static Matrix4f buildAxolPhysicsTransform(String boneName, BedrockAxolPhysicsStateMachine.FeedbackPose axolPose) {
    // The multipliers scale the shared pose per bone group. A bone matching no group keeps 1.0 for
    // all of them and walkRollMul 0.5.
    float tyMul = 1.0f;
    float tzMul = 1.0f;
    float pitchMul = 1.0f;
    float rollMul = 1.0f;
    float scaleMul = 1.0f;
    float extraPitch = 0.0f;
    float extraYaw = 0.0f;
    float extraRoll = 0.0f;
    float extraTranslateX = 0.0f;
    float extraTranslateZ = 0.0f;
    float impactWave = axolPose.impactWave();
    float armGate = axolPose.armRaiseGate();
    float walkPitch = axolPose.walkPitchDeg();
    float walkRollMul = 0.5f;
    if ("head".equals(boneName)) {
      tyMul = 1.00f;
      tzMul = 1.00f;
      pitchMul = 0.975f;
      rollMul = 1.6575f;
      scaleMul = 0.45f;
      walkRollMul = -0.5f;
      // Head example: rollDeg 10, walkPitch 4 and translateXUnits 0.1 give roll 16.575 - 2 + 3.12
      // = 17.695, and extraTranslateX becomes -0.14.
      extraTranslateX = -walkPitch * 0.035f;
      // Lateral translation also feeds into head roll.
      extraRoll += axolPose.translateXUnits() * 31.2f;
    } else if ("body".equals(boneName) || "legs_front".equals(boneName) || "legs_rear".equals(boneName)) {
      tyMul = 0.65f;
      tzMul = 0.60f;
      pitchMul = 0.40f;
      rollMul = 0.55f;
      scaleMul = 0.35f;
      walkRollMul = 0.30f;
      extraRoll += axolPose.translateXUnits() * 12.0f;
    } else if ("leg1".equals(boneName) || "leg2".equals(boneName) || "leg4".equals(boneName) || "leg5".equals(boneName)) {
      // Legs get an arm-raise swing, with yaw/roll mirrored per side.
      tyMul = 0.25f;
      tzMul = 0.20f;
      pitchMul = 0.25f;
      rollMul = 0.30f;
      scaleMul = 0.20f;
      // leg2 and leg5 take side -1, so their yaw and roll mirror leg1 and leg4. With armGate 1,
      // pitch gains 24° and yaw gains ±18°.
      float side = ("leg2".equals(boneName) || "leg5".equals(boneName)) ? -1.0f : 1.0f;
      extraPitch = 24.0f * armGate;
      extraYaw = 18.0f * armGate * side;
      extraRoll = 12.0f * impactWave * armGate * side;
      extraTranslateZ = 0.08f * armGate;
    } else if ("tail".equals(boneName)) {
      tyMul = 0.35f;
      tzMul = 0.30f;
      pitchMul = 0.45f;
      rollMul = 0.55f;
      scaleMul = 0.25f;
    }
    // The x translation is not scaled by a group multiplier; it is only offset by extraTranslateX.
    float tx = axolPose.translateXUnits();
    float ty = (axolPose.translateYUnits() * tyMul) + axolPose.highFallLiftUnits();
    float tz = axolPose.translateZUnits() * tzMul;
    float pitchBase = axolPose.pitchDeg();
    // Negative pitch on body-group bones is damped to 32% before pitchMul. For example, -10
    // becomes -3.2, then -1.28 at pitchMul 0.40.
    if (("body".equals(boneName) || "legs_front".equals(boneName) || "legs_rear".equals(boneName)) && pitchBase < 0.0f) {
      pitchBase *= 0.32f;
    }
    float pitch = (pitchBase * pitchMul) + extraPitch;
    float yaw = extraYaw;
    float roll = (axolPose.rollDeg() * rollMul) + (walkPitch * walkRollMul) + extraRoll;
    // Scale deviations from 1 are damped: scaleX 1.2 with the head's scaleMul of 0.45 gives 1.09.
    float sx = 1.0f + ((axolPose.scaleX() - 1.0f) * scaleMul);
    float sy = 1.0f + ((axolPose.scaleY() - 1.0f) * scaleMul);
    float sz = 1.0f + ((axolPose.scaleZ() - 1.0f) * scaleMul);
    // The matrix is T * Rxyz * S, so a point is scaled first, then rotated, then translated.
    return new Matrix4f()
      .translate(tx + extraTranslateX, ty, tz + extraTranslateZ)
      .rotateXYZ((float) Math.toRadians(pitch), (float) Math.toRadians(yaw), (float) Math.toRadians(roll))
      .scale(sx, sy, sz);
  }

  /**
   * Applies authored pufferfish feedback on top of vanilla-rendered bone matrices.
   * The base transform is applied around the fish bone; fins additionally get a lift transform
   * with the body scale removed.
   */
  private static Matrix4f applyPufferPhysicsIfNeeded(Matrix4f world,
                                                     String boneName,
                                                     BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose,
                                                     Map<String, String> parentByBone,
                                                     Matrix4f fishWorld) {
    if (world == null || boneName == null || pufferPose == null) {
      return world;
    }
    // Bones not under fish are returned unchanged, which includes the case where no fish bone
    // exists.
    boolean underFish = isBoneOrDescendantOf(boneName, "fish", parentByBone);
    if (!underFish) {
      return world;
    }
    Matrix4f adjusted = new Matrix4f(world);
    // The base transform is conjugated by fishWorld, as in the axol path, so it acts about the
    // fish bone's origin.
    if (fishWorld != null) {
      Matrix4f base = buildPufferBaseTransform(pufferPose);
      Matrix4f invFish = new Matrix4f(fishWorld).invert();
      adjusted = new Matrix4f(fishWorld).mul(base).mul(invFish).mul(adjusted);
    }
    // A fin's own feedback is preceded by the inverse pose scale. This cancels the base scale in
    // the fin's local frame, so fins keep their size while lifting.
    if (isPufferFinBone(boneName)) {
      adjusted.mul(buildPufferInverseScaleTransform(pufferPose));
      adjusted.mul(buildPufferFinTransform(boneName, pufferPose));
      return adjusted;
    }
    // Descendants of a fin inherit that fin's lift. The anchors are tested in this order, so a
    // bone under several fin names takes the first match.
    String finAnchor = null;
    if (isBoneOrDescendantOf(boneName, "right_fin", parentByBone)) {
      finAnchor = "right_fin";
    } else if (isBoneOrDescendantOf(boneName, "fin_right", parentByBone)) {
      finAnchor = "fin_right";
    } else if (isBoneOrDescendantOf(boneName, "left_fin", parentByBone)) {
      finAnchor = "left_fin";
    } else if (isBoneOrDescendantOf(boneName, "fin_left", parentByBone)) {
      finAnchor = "fin_left";
    }
    if (finAnchor != null) {
      adjusted.mul(buildPufferInverseScaleTransform(pufferPose));
      adjusted.mul(buildPufferFinTransform(finAnchor, pufferPose));
    }
    return adjusted;
  }

  private static Matrix4f applyCustomBonePhysicsIfNeeded(Matrix4f world,
                                                         String boneName,
                                                         Map<String, BedrockItemDefinition.BonePhysicsSpec> bonePhysics,
                                                         Matrix4f renderRoot,
                                                         Map<String, class_630> parts,
                                                         Map<String, String> parentByBone,
                                                         Map<String, Matrix4f> matrixCache,
                                                         BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose,
                                                         class_1306 arm,
                                                         class_1268 hand,
                                                         float partialTicks) {
    if (world == null || boneName == null || bonePhysics == null || bonePhysics.isEmpty()) {
      return world;
    }
    // A bone's configured spec applies to that bone and inherits the physical motion
    // from configured ancestors above it, so children need no spec of their own.
    List<String> lineage = collectBoneLineage(boneName, parentByBone);
    if (lineage.isEmpty()) {
      return world;
    }
    // The loop walks from the root down to the bone. Each configured ancestor's delta is
    // premultiplied onto adjusted, and accumulatedDelta carries that motion into lower solvers, so
    // a child without a spec still gets every ancestor's delta.
    Matrix4f adjusted = new Matrix4f(world);
    Matrix4f accumulatedDelta = new Matrix4f();
    for (String currentBone : lineage) {
      BedrockItemDefinition.BonePhysicsSpec spec = bonePhysics.get(currentBone);
      if (spec == null || spec.isEmpty()) {
        continue;
      }
      Matrix4f baseWorld = computeWorldMatrix(currentBone, parts, parentByBone, matrixCache);
      if (baseWorld == null) {
        continue;
      }
      // Feed already-adjusted ancestor motion into descendant solvers.
      Matrix4f inheritedWorld = new Matrix4f(accumulatedDelta).mul(baseWorld);
      Matrix4f delta = computeCustomBonePhysicsDelta(inheritedWorld, baseWorld, renderRoot, spec, pufferPose,
        arm, hand, partialTicks, currentBone);
      if (delta == null) {
        continue;
      }
      // Deltas are premultiplied in world space, so deeper ones apply after shallower ones:
      // adjusted = dN * ... * d1 * world.
      adjusted = new Matrix4f(delta).mul(adjusted);
      accumulatedDelta = new Matrix4f(delta).mul(accumulatedDelta);
    }
    return adjusted;
  }

  private static Matrix4f computeCustomBonePhysicsDelta(Matrix4f applicationWorld,
                                                        Matrix4f solverWorld,
                                                        Matrix4f renderRoot,
                                                        BedrockItemDefinition.BonePhysicsSpec spec,
                                                        BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose,
                                                        class_1306 arm,
                                                        class_1268 hand,
                                                        float partialTicks,
                                                        String bonePhysicsChannel) {
    if (applicationWorld == null || solverWorld == null || spec == null || spec.isEmpty()) {
      return null;
    }
    // The returned delta is adjusted * applicationWorld⁻¹, the world-space change caused by the
    // effects below. When no effect is enabled, it is the identity.
    Matrix4f adjusted = new Matrix4f(applicationWorld);
    // Creature physics appends the puffer base transform, with this spec's impact and fall scales,
    // in the bone's local frame.
    if (spec.enableCreaturePhysics() && pufferPose != null) {
      adjusted.mul(buildPufferBaseTransform(pufferPose, spec));
    }
    if (spec.enableSlimePhysics()) {
      // Positive deform is scaled by slimeFallScale and negative deform by slimeImpactScale.
      // Values within 0.0001 of zero are ignored. The horizontal factor is applied to x and z
      // alike.
      float deform = SlimeInHandPhysics.get().sampleSlimeBlockDeform(hand, partialTicks);
      if (Math.abs(deform) > 0.0001f) {
        if (deform > 0.0f) {
          deform *= spec.slimeFallScale();
        } else if (deform < 0.0f) {
          deform *= spec.slimeImpactScale();
        }
        float horizontal = SlimeInHandPhysics.horizontalScaleForDeform(deform);
        float vertical = SlimeInHandPhysics.verticalScaleForDeform(deform);
        adjusted.scale(horizontal, vertical, horizontal);
      }
    }
    // The pendulum reference is renderRoot times the solver matrix, which excludes inherited
    // physics. The bone name is passed as the channel.
    if (spec.pendulumMode() != null && spec.pendulumMode() != ToolTuning.PhysicsMode.NONE && arm != null) {
      Matrix4f pendulumSolverBasis = new Matrix4f(solverWorld);
      Matrix4f pendulumReference = renderRoot == null ? pendulumSolverBasis : new Matrix4f(renderRoot).mul(pendulumSolverBasis);
      // The pendulum limits are reduced by the pitch already inherited from ancestors.
      float inheritedPitchDeg = extractInheritedPitchDeg(applicationWorld, solverWorld);
      ToolTuning.PhysicsSettings effectiveSettings = applyRemainingPendulumLimit(spec.pendulumSettings(), inheritedPitchDeg);
      Matrix4f pendulum = PendulumPhysics.get().computeAppliedMatrix(pendulumReference, spec.pendulumMode(), new Vector3f(), effectiveSettings, arm, partialTicks, bonePhysicsChannel, inheritedPitchDeg);
      if (pendulum != null) {
        adjusted.mul(pendulum);
      }
    }
    return adjusted.mul(new Matrix4f(applicationWorld).invert());
  }

  /**
   * Returns the pitch in degrees of the rotation that ancestors added. The delta applicationWorld
   * * solverWorld⁻¹ turns +Z, and the pitch is atan2(-y, horizontal length). For example, forward
   * (0, -0.5, 0.866) gives 30°.
   */
  private static float extractInheritedPitchDeg(Matrix4f applicationWorld, Matrix4f solverWorld) {
    if (applicationWorld == null || solverWorld == null) {
      return 0.0f;
    }
    Matrix4f inheritedDelta = new Matrix4f(applicationWorld).mul(new Matrix4f(solverWorld).invert());
    Quaternionf rotation = inheritedDelta.getUnnormalizedRotation(new Quaternionf());
    // A near-zero quaternion length, as from a degenerate matrix, counts as no pitch.
    if (rotation.lengthSquared() < 1.0e-8f) {
      return 0.0f;
    }
    rotation.normalize();
    Vector3f forward = rotation.transform(new Vector3f(0.0f, 0.0f, 1.0f));
    float horizontalLen = (float) Math.sqrt((forward.x * forward.x) + (forward.z * forward.z));
    return (float) Math.toDegrees(Math.atan2(-forward.y, horizontalLen));
  }

  /**
   * Each limit that is set is reduced by |inheritedPitchDeg| on settings.copy() and clamped at 0.
   * For example, limitDeg 45 becomes 15 with 30° inherited and 0 with 60° inherited. Settings with
   * no limits are returned as they are.
   */
  private static ToolTuning.PhysicsSettings applyRemainingPendulumLimit(ToolTuning.PhysicsSettings settings, float inheritedPitchDeg) {
    if (settings == null) {
      return null;
    }
    boolean hasAnyLimit = settings.limitDeg != null || settings.limitDegUp != null || settings.limitDegDown != null;
    if (!hasAnyLimit) {
      return settings;
    }
    ToolTuning.PhysicsSettings adjusted = settings.copy();
    float consumed = Math.abs(inheritedPitchDeg);
    if (adjusted.limitDeg != null) {
      adjusted.limitDeg = Math.max(0.0f, adjusted.limitDeg - consumed);
    }
    if (adjusted.limitDegUp != null) {
      adjusted.limitDegUp = Math.max(0.0f, adjusted.limitDegUp - consumed);
    }
    if (adjusted.limitDegDown != null) {
      adjusted.limitDegDown = Math.max(0.0f, adjusted.limitDegDown - consumed);
    }
    return adjusted;
  }

  /**
   * Returns the chain with the root first, ending at boneName. At most 64 names are collected,
   * which also ends the walk if parentByBone loops.
   */
  private static List<String> collectBoneLineage(String boneName, Map<String, String> parentByBone) {
    if (boneName == null) {
      return List.of();
    }
    List<String> reversed = new ArrayList<>();
    int guard = 0;
    String current = boneName;
    while (current != null && guard++ < 64) {
      reversed.add(current);
      current = parentByBone == null ? null : parentByBone.get(current);
    }
    Collections.reverse(reversed);
    return reversed;
  }

  /**
   * The nearest spec wins: the bone's own, otherwise the closest ancestor's within 64 steps.
   */
  private static BedrockItemDefinition.BonePhysicsSpec findBonePhysicsSpec(String boneName,
                                                                           Map<String, BedrockItemDefinition.BonePhysicsSpec> bonePhysics,
                                                                           Map<String, String> parentByBone) {
    if (boneName == null || bonePhysics == null || bonePhysics.isEmpty()) {
      return null;
    }
    int guard = 0;
    String current = boneName;
    while (current != null && guard++ < 64) {
      BedrockItemDefinition.BonePhysicsSpec spec = bonePhysics.get(current);
      if (spec != null) {
        return spec;
      }
      current = parentByBone == null ? null : parentByBone.get(current);
    }
    return null;
  }

  /**
   * Stack-specific JSON specs are layered onto the definition's specs. A bone present in both gets
   * previous.merge(spec), and blank names or null specs are dropped. When both inputs are empty,
   * an immutable empty map is returned.
   */
  private static Map<String, BedrockItemDefinition.BonePhysicsSpec> mergeBonePhysics(Map<String, BedrockItemDefinition.BonePhysicsSpec> definitionPhysics,
                                                                                     JsonElement specificPhysicsJson) {
    Map<String, BedrockItemDefinition.BonePhysicsSpec> parsedSpecific = BedrockItemDefinition.parseBonePhysics(specificPhysicsJson);
    if ((definitionPhysics == null || definitionPhysics.isEmpty()) && parsedSpecific.isEmpty()) {
      return Map.of();
    }
    Map<String, BedrockItemDefinition.BonePhysicsSpec> merged = new HashMap<>();
    if (definitionPhysics != null && !definitionPhysics.isEmpty()) {
      merged.putAll(definitionPhysics);
    }
    for (Map.Entry<String, BedrockItemDefinition.BonePhysicsSpec> entry : parsedSpecific.entrySet()) {
      String bone = entry.getKey();
      BedrockItemDefinition.BonePhysicsSpec spec = entry.getValue();
      if (bone == null || bone.isBlank() || spec == null) {
        continue;
      }
      BedrockItemDefinition.BonePhysicsSpec previous = merged.get(bone);
      merged.put(bone, previous == null ? spec : previous.merge(spec));
    }
    return merged;
  }

  private static boolean hasCreatureBonePhysics(Map<String, BedrockItemDefinition.BonePhysicsSpec> bonePhysics) {
    if (bonePhysics == null || bonePhysics.isEmpty()) {
      return false;
    }
    for (BedrockItemDefinition.BonePhysicsSpec spec : bonePhysics.values()) {
      if (spec != null && spec.enableCreaturePhysics()) {
        return true;
      }
    }
    return false;
  }

  private static Matrix4f buildPufferBaseTransform(BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose,
                                                   BedrockItemDefinition.BonePhysicsSpec spec) {
    // Pitch is amplified by 1.19 * 1.3 = 1.547, so 10° becomes 15.47° before the spec's
    // inclination scale. Positive pitch uses the impact scales and negative pitch the fall scales;
    // exactly zero keeps translation scale 1. The x translation is never scaled.
    float pitch = pufferPose.pitchDeg() * PUFFER_INCLINATION_SCALE * PUFFER_PITCH_BOOST;
    float translationScale = 1.0f;
    if (spec != null) {
      if (pitch > 0.0f) {
        pitch *= spec.impactInclinationScale();
        translationScale = spec.impactTranslationScale();
      } else if (pitch < 0.0f) {
        pitch *= spec.fallInclinationScale();
        translationScale = spec.fallTranslationScale();
      }
    }
    float tx = pufferPose.translateXUnits();
    float ty = pufferPose.translateYUnits() * translationScale;
    float tz = pufferPose.translateZUnits() * translationScale;
    float roll = pufferPose.rollDeg() * PUFFER_INCLINATION_SCALE;
    float sx = pufferPose.scaleX();
    float sy = pufferPose.scaleY();
    float sz = pufferPose.scaleZ();
    return new Matrix4f()
      .translate(tx, ty, tz)
      .rotateXYZ((float) Math.toRadians(pitch), 0.0f, (float) Math.toRadians(roll))
      .scale(sx, sy, sz);
  }

  /**
   * The no-spec overload passes a fixed BonePhysicsSpec with mode NONE and all six float arguments
   * set to 100.0f. How those values reach the scale accessors is decided by BonePhysicsSpec.
   */
  private static Matrix4f buildPufferBaseTransform(BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose) {
    return buildPufferBaseTransform(pufferPose, new BedrockItemDefinition.BonePhysicsSpec(true, false,
      ToolTuning.PhysicsMode.NONE, null, 100.0f, 100.0f, 100.0f, 100.0f, 100.0f, 100.0f));
  }

  // Keep body-local sizing while still letting authored pose transforms rotate/translate the part.
  private static Matrix4f buildPufferInverseScaleTransform(BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose) {
    float sx = pufferPose.scaleX();
    float sy = pufferPose.scaleY();
    float sz = pufferPose.scaleZ();
    // Near-zero scales map to 1 so the inverse stays finite; scaleX 1.25 gives 0.8.
    float invX = Math.abs(sx) > 0.0001f ? 1.0f / sx : 1.0f;
    float invY = Math.abs(sy) > 0.0001f ? 1.0f / sy : 1.0f;
    float invZ = Math.abs(sz) > 0.0001f ? 1.0f / sz : 1.0f;
    return new Matrix4f().scale(invX, invY, invZ);
  }

  private static Matrix4f buildPufferFinTransform(String boneName, BedrockPufferPhysicsStateMachine.FeedbackPose pufferPose) {
    // Only right_fin and fin_right get side +1; any other name uses -1.
    boolean rightFin = "right_fin".equals(boneName) || "fin_right".equals(boneName);
    float side = rightFin ? 1.0f : -1.0f;
    float fin = class_3532.method_15363(pufferPose.finLift(), 0.0f, 1.0f);
    // Smoothstep of finLift clamped to [0,1]. For example, finLift 0.5 gives a curve of 0.5, a
    // roll of 19.04 + 3.57 = 22.61° times side, ty 0.03 and tz 0.0425.
    float finCurve = fin * fin * (3.0f - (2.0f * fin));
    float liftRoll = 32.0f * finCurve * PUFFER_INCLINATION_SCALE;
    // Additional side roll on top of the lift.
    float sideRoll = 6.0f * finCurve * PUFFER_INCLINATION_SCALE;
    float yaw = 0.0f;
    float pitch = 0.0f;
    float roll = (liftRoll + sideRoll) * side;
    float tx = 0.00f;
    float ty = 0.06f * finCurve;
    float tz = 0.085f * finCurve;
    return new Matrix4f()
      .translate(tx, ty, tz)
      .rotateXYZ((float) Math.toRadians(pitch), (float) Math.toRadians(yaw), (float) Math.toRadians(roll));
  }

  private static boolean isPufferFinBone(String boneName) {
    return "right_fin".equals(boneName)
      || "fin_right".equals(boneName)
      || "left_fin".equals(boneName)
      || "fin_left".equals(boneName);
  }

  /**
   * A puffer model needs a fish part plus one right-fin and one left-fin name in either spelling.
   * Only part names are checked.
   */
  private static boolean isPufferModel(Map<String, class_630> parts) {
    if (parts == null || parts.isEmpty()) {
      return false;
    }
    return parts.containsKey("fish")
      && (parts.containsKey("right_fin") || parts.containsKey("fin_right"))
      && (parts.containsKey("left_fin") || parts.containsKey("fin_left"));
  }

  /**
   * Parts are checked first and the cube map separately, so all three requirements must hold
   * within one of the two maps.
   */
  private static boolean isAxolModel(Map<String, class_630> parts,
                                     Map<String, List<BedrockItemGeoModel.BedrockCube>> cubesByBone) {
    boolean hasHeadPart = parts != null && parts.containsKey("head");
    boolean hasBodyPart = parts != null && (parts.containsKey("body") || parts.containsKey("body_root"));
    boolean hasLegPart = parts != null && (parts.containsKey("legs_front") || parts.containsKey("leg1"));
    if (hasHeadPart && hasBodyPart && hasLegPart) {
      return true;
    }
    if (cubesByBone == null || cubesByBone.isEmpty()) {
      return false;
    }
    return cubesByBone.containsKey("head")
      && (cubesByBone.containsKey("body") || cubesByBone.containsKey("body_root"))
      && (cubesByBone.containsKey("legs_front") || cubesByBone.containsKey("leg1"));
  }

  /** Checks if boneName is ancestor itself or below it using parent chain. */
  private static boolean isBoneOrDescendantOf(String boneName, String ancestor, Map<String, String> parentByBone) {
    // Returns true for the bone itself; otherwise it walks up to 128 parents, which bounds looping
    // parent chains.
    if (boneName == null || ancestor == null) {
      return false;
    }
    if (ancestor.equals(boneName)) {
      return true;
    }
    String current = boneName;
    int guard = 0;
    while (current != null && guard++ < 128) {
      current = parentByBone == null ? null : parentByBone.get(current);
      if (ancestor.equals(current)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Recursive: parent worlds are built first and cached, so world = parentWorld * local. A missing
   * parent part leaves the bone at its local matrix. Cached matrices are shared objects, so
   * callers copy them before changing them, as every caller here does.
   */
  private static Matrix4f computeWorldMatrix(String boneName,
                                             Map<String, class_630> parts,
                                             Map<String, String> parentByBone,
                                             Map<String, Matrix4f> cache) {
    Matrix4f cached = cache.get(boneName);
    if (cached != null) {
      return cached;
    }
    class_630 part = parts.get(boneName);
    if (part == null) {
      return null;
    }
    Matrix4f local = ModelPartMath.getLocalMatrix(part);
    Matrix4f world;
    String parent = parentByBone.get(boneName);
    if (parent != null) {
      Matrix4f parentMatrix = computeWorldMatrix(parent, parts, parentByBone, cache);
      if (parentMatrix != null) {
        world = new Matrix4f(parentMatrix).mul(local);
      } else {
        world = local;
      }
    } else {
      world = local;
    }
    cache.put(boneName, world);
    return world;
  }

  /**
   * Starts from the static per-bone textures and overwrites entries for texture-type dynamic
   * specs. A key with no mapping uses fallbackResource, and a spec with neither leaves the base
   * entry in place. Bone names are trimmed before insertion.
   */
  private static Map<String, class_2960> mergeDynamicBoneTextures(class_1799 stack,
                                                                  BedrockItemDefinition def,
                                                                  Map<String, class_2960> baseTextures) {
    Map<String, class_2960> base = baseTextures == null ? Map.of() : baseTextures;
    if (def == null || def.getDynamicBoneTextures().isEmpty()) {
      return base;
    }
    Map<String, class_2960> merged = new HashMap<>(base);
    DynamicValueCache cache = new DynamicValueCache();
    for (BedrockItemDefinition.DynamicBoneTextureSpec spec : def.getDynamicBoneTextures()) {
      if (spec == null || !spec.isTextureType() || spec.bone() == null || spec.bone().isBlank()) {
        continue;
      }
      String dynamicKey = resolveDynamicKey(stack, spec, cache);
      class_2960 texture = dynamicKey == null ? null : spec.resourceMap().get(dynamicKey);
      if (texture == null) {
        texture = spec.fallbackResource();
      }
      if (texture != null) {
        merged.put(spec.bone().trim(), texture);
      }
    }
    return merged;
  }

  /**
   * Only geo-type specs count. When several resolve, the last one in iteration order wins.
   */
  private static class_2960 resolveDynamicGeoId(class_1799 stack, BedrockItemDefinition def) {
    if (def == null || def.getDynamicBoneTextures().isEmpty()) {
      return null;
    }
    class_2960 resolved = null;
    DynamicValueCache cache = new DynamicValueCache();
    for (BedrockItemDefinition.DynamicBoneTextureSpec spec : def.getDynamicBoneTextures()) {
      if (spec == null || !spec.isGeoType()) {
        continue;
      }
      String dynamicKey = resolveDynamicKey(stack, spec, cache);
      class_2960 geoId = dynamicKey == null ? null : spec.resourceMap().get(dynamicKey);
      if (geoId == null) {
        geoId = spec.fallbackResource();
      }
      if (geoId != null) {
        resolved = geoId;
      }
    }
    return resolved;
  }

  private static String resolveDynamicKey(class_1799 stack,
                                          BedrockItemDefinition.DynamicBoneTextureSpec spec,
                                          DynamicValueCache cache) {
    if (spec == null) {
      return null;
    }
    // Only specs using axolotl variants produce a key; other specs get null and fall back to their
    // fallbackResource.
    if (!spec.usesAxolVariants()) {
      return null;
    }
    // The variant lookup runs at most once per cache, even when it resolves to null.
    if (!cache.axolResolved) {
      cache.axolResolved = true;
      cache.axolVariant = resolveAxolotlVariant(stack);
    }
    return cache.axolVariant;
  }

  private static String resolveAxolotlVariant(class_1799 stack) {
    if (stack == null || stack.method_7960()) {
      return null;
    }
    // The method_15434 string is preferred, then method_33238; blank strings count as absent.
    class_5762.class_5767 variant = stack.method_58694(class_9334.field_56140);
    if (variant == null) {
      return null;
    }
    String serialized = variant.method_15434();
    if (serialized != null && !serialized.isBlank()) {
      return serialized;
    }
    String name = variant.method_33238();
    return name == null || name.isBlank() ? null : name;
  }

  /**
   * Per-call memo of the stack's variant, so several specs share one lookup.
   */
  private static final class DynamicValueCache {
    private boolean axolResolved;
    private String axolVariant;
  }

  private static class_2960 resolveBoneTexture(String boneName,
                                               Map<String, class_2960> texturesByBone,
                                               Map<String, String> parentByBone,
                                               Map<String, class_2960> resolvedTextureByBone,
                                               class_2960 fallback) {
    if (boneName == null) {
      return fallback;
    }
    // A direct override is checked before the cache, so a bone's own entry wins over a value
    // cached from an earlier walk. The walk below starts again at the bone itself.
    class_2960 direct = findTextureOverride(texturesByBone, boneName);
    if (direct != null) {
      resolvedTextureByBone.put(boneName, direct);
      return direct;
    }
    class_2960 cached = resolvedTextureByBone.get(boneName);
    if (cached != null) {
      return cached;
    }
    String current = boneName;
    int guard = 0;
    while (current != null && guard++ < 64) {
      class_2960 found = findTextureOverride(texturesByBone, current);
      if (found != null) {
        resolvedTextureByBone.put(boneName, found);
        return found;
      }
      current = parentByBone == null ? null : parentByBone.get(current);
    }
    // The fallback is cached too, so the next lookup for this bone returns early.
    if (fallback != null) {
      resolvedTextureByBone.put(boneName, fallback);
    }
    return fallback;
  }

  private static class_2960 findTextureOverride(Map<String, class_2960> texturesByBone, String boneName) {
    if (texturesByBone == null || texturesByBone.isEmpty() || boneName == null) {
      return null;
    }
    // Lookup order is the exact key, then the trimmed name, then a case-insensitive scan of
    // trimmed keys. The scan returns the first match in the map's iteration order.
    class_2960 direct = texturesByBone.get(boneName);
    if (direct != null) {
      return direct;
    }
    String trimmed = boneName.trim();
    if (!trimmed.equals(boneName)) {
      class_2960 trimmedMatch = texturesByBone.get(trimmed);
      if (trimmedMatch != null) {
        return trimmedMatch;
      }
    }
    for (Map.Entry<String, class_2960> entry : texturesByBone.entrySet()) {
      String key = entry.getKey();
      if (key != null && key.trim().equalsIgnoreCase(trimmed)) {
        return entry.getValue();
      }
    }
    return null;
  }

  private static void renderCubeFaces(class_4587.class_4665 pose, class_4588 consumer,
                                      BedrockItemGeoModel.BedrockCube cube, int packedLight, int texW, int texH,
                                      float colorScale, float alphaScale, TextureAnim anim,
                                      boolean flipNormalsX,
                                      boolean cameraTransparent) {
    Map<class_2350, BedrockItemGeoModel.BedrockFace> faces = cube.faces;
    if (faces == null || faces.isEmpty()) {
      return;
    }
    // A null result means the cube has no thin axis and every face is drawn.
    Map<class_2350, Boolean> skipFaces = computeThinFaceSkips(cube, faces);
    for (Map.Entry<class_2350, BedrockItemGeoModel.BedrockFace> entry : faces.entrySet()) {
      class_2350 direction = entry.getKey();
      BedrockItemGeoModel.BedrockFace face = entry.getValue();
      if (direction == null || face == null) {
        continue;
      }
      if (skipFaces != null && Boolean.TRUE.equals(skipFaces.get(direction))) {
        continue;
      }
      emitFace(pose, consumer, direction, cube, face, packedLight, texW, texH, colorScale, alphaScale, anim, flipNormalsX, cameraTransparent);
    }
  }

  private static Map<class_2350, Boolean> computeThinFaceSkips(BedrockItemGeoModel.BedrockCube cube,
                                                               Map<class_2350, BedrockItemGeoModel.BedrockFace> faces) {
    if (cube == null || faces == null || faces.isEmpty()) {
      return null;
    }
    float dx = Math.abs(cube.x2 - cube.x1);
    float dy = Math.abs(cube.y2 - cube.y1);
    float dz = Math.abs(cube.z2 - cube.z1);
    // An extent of 0.001 or less counts as zero thickness on that axis.
    float eps = 0.001f;
    boolean thinX = dx <= eps;
    boolean thinY = dy <= eps;
    boolean thinZ = dz <= eps;
    if (!thinX && !thinY && !thinZ) {
      return null;
    }
    Map<class_2350, Boolean> skip = new HashMap<>();
    int thinCount = (thinX ? 1 : 0) + (thinY ? 1 : 0) + (thinZ ? 1 : 0);
    // A cube thin on two or three axes keeps only its largest-area face, so a line-like cube
    // renders a single quad.
    if (thinCount >= 2) {
      class_2350 keep = findLargestFace(faces);
      for (class_2350 dir : faces.keySet()) {
        if (dir != keep) {
          skip.put(dir, true);
        }
      }
      return skip;
    }
    // A cube flat on one axis keeps only the two faces not listed. For a thin x axis these are
    // field_11034 and field_11039, so a flat plane draws each side once.
    if (thinX) {
      skip.put(class_2350.field_11043, true);
      skip.put(class_2350.field_11035, true);
      skip.put(class_2350.field_11036, true);
      skip.put(class_2350.field_11033, true);
      return skip;
    }
    if (thinY) {
      skip.put(class_2350.field_11043, true);
      skip.put(class_2350.field_11035, true);
      skip.put(class_2350.field_11034, true);
      skip.put(class_2350.field_11039, true);
      return skip;
    }
    if (thinZ) {
      skip.put(class_2350.field_11034, true);
      skip.put(class_2350.field_11039, true);
      skip.put(class_2350.field_11036, true);
      skip.put(class_2350.field_11033, true);
      return skip;
    }
    return skip;
  }

  /**
   * Area is |uSize*vSize|, and strict > keeps the first face in iteration order on ties. If every
   * face is null, this returns null, and computeThinFaceSkips then skips every face.
   */
  private static class_2350 findLargestFace(Map<class_2350, BedrockItemGeoModel.BedrockFace> faces) {
    class_2350 best = null;
    float bestArea = -1.0f;
    for (Map.Entry<class_2350, BedrockItemGeoModel.BedrockFace> entry : faces.entrySet()) {
      BedrockItemGeoModel.BedrockFace face = entry.getValue();
      if (face == null) {
        continue;
      }
      float area = Math.abs(face.uSize * face.vSize);
      if (area > bestArea) {
        bestArea = area;
        best = entry.getKey();
      }
    }
    return best;
  }

  private static void emitFace(class_4587.class_4665 pose, class_4588 consumer, class_2350 direction,
                               BedrockItemGeoModel.BedrockCube cube, BedrockItemGeoModel.BedrockFace face, int packedLight,
                               int texW, int texH, float colorScale, float alphaScale, TextureAnim anim,
                               boolean flipNormalsX,
                               boolean cameraTransparent) {
    if (cube == null) {
      return;
    }
    float x1 = cube.x1;
    float y1 = cube.y1;
    float z1 = cube.z1;
    float x2 = cube.x2;
    float y2 = cube.y2;
    float z2 = cube.z2;

    float uPx = face.u;
    float vPx = face.v;
    float uSize = face.uSize;
    float vSize = face.vSize;
    int rotation = face.rotation;
    // For example, -90 becomes 270, giving rotSteps 3, and 450 becomes 90, giving rotSteps 1.
    rotation = (rotation % 360 + 360) % 360;  // Normalize to [0, 360)
    int rotSteps = (rotation / 90) % 4;

    // UVs are converted from pixels to 0..1 by the geo texture size, and a non-positive size gives
    // 0. For example, u 4 with uSize 8 and texW 64 spans 0.0625 to 0.1875.
    float uEnd = texW > 0 ? (uPx + uSize) / texW : 0.0f;
    float vEnd = texH > 0 ? (vPx + vSize) / texH : 0.0f;
    float u = texW > 0 ? uPx / texW : 0.0f;
    float v = texH > 0 ? vPx / texH : 0.0f;

    Vector3f normal = new Vector3f(direction.method_10148(), direction.method_10164(), direction.method_10165());
    if (flipNormalsX) {
      normal.x = -normal.x;
    }
    // Without mirror, the u bounds are swapped. Mirrored cubes keep them and negate normal x
    // instead, on top of any flipNormalsX negation.
    if (!cube.mirror) {
      float tmp = uEnd;
      uEnd = u;
      u = tmp;
    } else {
      normal.mul(-1.0f, 1.0f, 1.0f);
    }
    float[] uvs = rotateUvs(u, v, uEnd, vEnd, rotSteps);

    Vector3f[] vertices = getQuadVertices(direction, x1, y1, z1, x2, y2, z2, cube.mirror);
    if (vertices == null) {
      return;
    }
    // Swapping vertices 1 and 3 together with their UV pairs reverses the quad order. This offsets
    // the x mirror from render while each corner keeps its UV.
    if (flipNormalsX) {
      Vector3f tmpVertex = vertices[1];
      vertices[1] = vertices[3];
      vertices[3] = tmpVertex;
      float tmpU = uvs[2];
      float tmpV = uvs[3];
      uvs[2] = uvs[6];
      uvs[3] = uvs[7];
      uvs[6] = tmpU;
      uvs[7] = tmpV;
    }

    // Cube rotation acts about the pivot. Because JOML post-multiplies, a vertex is rotated about
    // X first, then Y, then Z. The rot values are used directly as radians, and the normal gets
    // the same rotations without translation.
    if (cube.hasRotation) {
      Matrix4f rotationMatrix = new Matrix4f()
        .translate(cube.pivotX, cube.pivotY, cube.pivotZ)
        .rotateZ(cube.rotZ)
        .rotateY(cube.rotY)
        .rotateX(cube.rotX)
        .translate(-cube.pivotX, -cube.pivotY, -cube.pivotZ);
      Matrix3f normalMatrix = new Matrix3f()
        .rotateZ(cube.rotZ)
        .rotateY(cube.rotY)
        .rotateX(cube.rotX);
      for (Vector3f vertex : vertices) {
        rotationMatrix.transformPosition(vertex);
      }
      normalMatrix.transform(normal);
    }

    // The facing test runs after cube rotation, so rotated faces are judged by their final
    // orientation.
    if (cameraTransparent && !isFacingCamera(pose, vertices, normal, flipNormalsX)) {
      return;
    }

    for (int i = 0; i < 4; i++) {
      Vector3f vertex = vertices[i];
      // UVs are clamped to [0,1] before animation maps v into the current frame band. For example,
      // frame 2 of 4 maps v 0.5 to (0.5+2)*0.25 = 0.625.
      float uNorm = class_3532.method_15363(uvs[i * 2], 0.0f, 1.0f);
      float vNorm = class_3532.method_15363(uvs[i * 2 + 1], 0.0f, 1.0f);
      if (anim != null) {
        vNorm = (vNorm + anim.frameIndex) * anim.invFrames;
      }
      addVertex(pose, consumer, vertex.x, vertex.y, vertex.z, uNorm, vNorm, packedLight, normal.x, normal.y, normal.z,
        colorScale, alphaScale);
    }
  }

  /**
   * The camera is taken to be at the pose-space origin, so the view vector is the negated quad
   * center. The normal comes from the cross product of the first two transformed edges, with the
   * face normal through method_23762 as the fallback when that is degenerate. Cases it cannot
   * decide count as facing.
   */
  private static boolean isFacingCamera(class_4587.class_4665 pose,
                                             Vector3f[] vertices,
                                             Vector3f normal,
                                             boolean flipNormalsX) {
    if (pose == null || vertices == null || vertices.length < 4) {
      return true;
    }
    Vector3f[] transformed = new Vector3f[4];
    Vector3f center = new Vector3f();
    int count = 0;
    for (int i = 0; i < 4; i++) {
      Vector3f vertex = vertices[i];
      if (vertex == null) {
        continue;
      }
      Vector3f tv = new Vector3f(vertex);
      pose.method_23761().transformPosition(tv);
      transformed[i] = tv;
      center.add(tv);
      count++;
    }
    if (count < 3) {
      return true;
    }
    center.mul(1.0f / count);
    Vector3f worldNormal = null;
    if (transformed[0] != null && transformed[1] != null && transformed[2] != null) {
      Vector3f e1 = new Vector3f(transformed[1]).sub(transformed[0]);
      Vector3f e2 = new Vector3f(transformed[2]).sub(transformed[0]);
      worldNormal = e1.cross(e2, new Vector3f());
    }
    if ((worldNormal == null || worldNormal.lengthSquared() <= 1.0e-6f) && normal != null) {
      worldNormal = new Vector3f(normal);
      pose.method_23762().transform(worldNormal);
    }
    if (worldNormal.lengthSquared() <= 1.0e-6f || center.lengthSquared() <= 1.0e-6f) {
      return true;
    }
    worldNormal.normalize();
    Vector3f toCamera = new Vector3f(center).negate().normalize();
    return worldNormal.dot(toCamera) >= 0.0f;
  }

  private static Vector3f[] getQuadVertices(class_2350 direction, float x1, float y1, float z1, float x2, float y2, float z2, boolean mirror) {
    if (direction == null) {
      return null;
    }
    Vector3f bottomLeftBack = new Vector3f(x1, y1, z1);
    Vector3f bottomRightBack = new Vector3f(x1, y1, z2);
    Vector3f topLeftBack = new Vector3f(x1, y2, z1);
    Vector3f topRightBack = new Vector3f(x1, y2, z2);
    Vector3f topLeftFront = new Vector3f(x2, y2, z1);
    Vector3f topRightFront = new Vector3f(x2, y2, z2);
    Vector3f bottomLeftFront = new Vector3f(x2, y1, z1);
    Vector3f bottomRightFront = new Vector3f(x2, y1, z2);

    // mirror swaps which corner set the two x-direction faces use; the other four directions
    // ignore it.
    return switch (direction) {
      case field_11039 -> mirror ? new Vector3f[]{topLeftFront, topRightFront, bottomRightFront, bottomLeftFront}
        : new Vector3f[]{topRightBack, topLeftBack, bottomLeftBack, bottomRightBack};
      case field_11034 -> mirror ? new Vector3f[]{topRightBack, topLeftBack, bottomLeftBack, bottomRightBack}
        : new Vector3f[]{topLeftFront, topRightFront, bottomRightFront, bottomLeftFront};
      case field_11043 -> new Vector3f[]{topLeftBack, topLeftFront, bottomLeftFront, bottomLeftBack};
      case field_11035 -> new Vector3f[]{topRightFront, topRightBack, bottomRightBack, bottomRightFront};
      case field_11036 -> new Vector3f[]{topRightBack, topRightFront, topLeftFront, topLeftBack};
      case field_11033 -> new Vector3f[]{bottomLeftBack, bottomLeftFront, bottomRightFront, bottomRightBack};
    };
  }

  /**
   * Each step shifts the UV corner assignment by one position, and & 3 keeps the index within
   * 0..3.
   */
  private static float[] rotateUvs(float u, float v, float uEnd, float vEnd, int rotSteps) {
    return switch (rotSteps & 3) {
      case 0 -> new float[]{u, v, uEnd, v, uEnd, vEnd, u, vEnd};
      case 1 -> new float[]{uEnd, v, uEnd, vEnd, u, vEnd, u, v};
      case 2 -> new float[]{uEnd, vEnd, u, vEnd, u, v, uEnd, v};
      default -> new float[]{u, vEnd, u, v, uEnd, v, uEnd, vEnd};
    };
  }

  private static void addVertex(class_4587.class_4665 pose, class_4588 consumer, float x, float y, float z, float u, float v,
                                int packedLight, float nx, float ny, float nz, float colorScale, float alphaScale) {
    // The same value feeds all three color channels; for example, scaleToColor maps 0.671 to 171.
    int color = scaleToColor(colorScale);
    int alpha = scaleToColor(alphaScale);
    consumer.method_22918(pose.method_23761(), x, y, z)
      .method_1336(color, color, color, alpha)
      .method_22913(u, v)
      .method_22922(class_4608.field_21444)
      .method_60803(packedLight)
      .method_60831(pose, nx, ny, nz);
  }

  /**
   * Same ancestor walk as isCameraTransparentBone, limited to 64 steps.
   */
  private static boolean isPendulumSuppressed(String boneName, Map<String, String> parentByBone, Set<String> suppressed) {
    if (boneName == null || suppressed == null || suppressed.isEmpty()) {
      return false;
    }
    String current = boneName;
    int guard = 0;
    while (current != null && guard++ < 64) {
      if (suppressed.contains(current)) {
        return true;
      }
      current = parentByBone == null ? null : parentByBone.get(current);
    }
    return false;
  }

  private static boolean isCameraTransparentBone(String boneName,
                                                 Map<String, String> parentByBone,
                                                 Set<String> cameraTransparentBones) {
    if (boneName == null || cameraTransparentBones == null || cameraTransparentBones.isEmpty()) {
      return false;
    }
    String current = boneName;
    int guard = 0;
    while (current != null && guard++ < 64) {
      if (cameraTransparentBones.contains(current)) {
        return true;
      }
      current = parentByBone == null ? null : parentByBone.get(current);
    }
    return false;
  }

  private static int getBoneEmission(Map<String, Integer> emissionByBone, String boneName) {
    if (emissionByBone == null || emissionByBone.isEmpty() || boneName == null) {
      return 0;
    }
    Integer value = emissionByBone.get(boneName);
    return value == null ? 0 : value;
  }

  /**
   * Emission from 1 to 15 maps linearly, so 8 gives 0.533; anything above 15 gives 1.
   */
  private static float emissionToBaseIntensity(int emission) {
    if (emission <= 0) {
      return 0.0f;
    }
    if (emission <= 15) {
      return emission / 15.0f;
    }
    return 1.0f;
  }

  /**
   * Emission from 16 to 100 ramps extra glow from 0 to 1, so 58 gives 0.506; 100 and above give 1.
   */
  private static float emissionToExtraGlow(int emission) {
    if (emission <= 15) {
      return 0.0f;
    }
    return Math.min(1.0f, (emission - 15) / 85.0f);
  }

  /**
   * Rounds 255*scale and clamps it, so 0.5 gives 128 and values outside 0..1 give 0 or 255.
   */
  private static int scaleToColor(float scale) {
    if (scale <= 0.0f) {
      return 0;
    }
    if (scale >= 1.0f) {
      return 255;
    }
    return Math.max(0, Math.min(255, Math.round(255.0f * scale)));
  }

  private static class_1921 emissiveOverlay(class_2960 texture, boolean blur, boolean clamp, boolean shaderPackInUse) {
    // With a shader pack active, the cache and the custom pipelines are bypassed.
    if (shaderPackInUse) {
      // Shader packs get the plain emissive render type.
      return class_1921.method_42600(texture);
    }
    EmissiveKey key = new EmissiveKey(texture, blur, clamp);
    class_1921 cached = EMISSIVE_OVERLAY_TYPES.get(key);
    if (cached != null) {
      return cached;
    }
    // Ask reflection-based overlay creation for filter/wrap-specific sampling state, fallback to simple base type.
    class_1921 created = tryCreateEmissiveOverlay(texture, blur, clamp);
    // The fallback is cached as well, so a failed build is not retried for that key.
    if (created == null) {
      created = class_1921.method_42600(texture);
    }
    EMISSIVE_OVERLAY_TYPES.put(key, created);
    return created;
  }

  private static RenderPipeline createEmissiveOverlayPipeline(boolean additive) {
    try {
      // Classes and members are looked up by their runtime names. If the snippet field is missing
      // or is not a Snippet, or anything throws, field_56907 is returned instead.
      Class<?> pipelinesClass = Class.forName("net.minecraft.class_10799");
      Field snippetField = pipelinesClass.getDeclaredField("field_56852");
      snippetField.setAccessible(true);
      Object snippet = snippetField.get(null);
      if (!(snippet instanceof RenderPipeline.Snippet snippetValue)) {
        return class_10799.field_56907;
      }

      Method register = pipelinesClass.getDeclaredMethod("method_67887", RenderPipeline.class);
      register.setAccessible(true);

      // The pipeline uses entity shaders with three defines, no depth writes, an LEQUAL depth test
      // and no culling. additive selects BlendFunction.ADDITIVE; otherwise TRANSLUCENT is used.
      RenderPipeline pipeline = RenderPipeline.builder(snippetValue)
        .withLocation("pipeline/punchy_emissive_overlay")
        .withVertexShader("core/entity")
        .withFragmentShader("core/entity")
        .withShaderDefine("EMISSIVE")
        .withShaderDefine("NO_OVERLAY")
        .withShaderDefine("NO_CARDINAL_LIGHTING")
        .withSampler("Sampler0")
        .withBlend(additive ? BlendFunction.ADDITIVE : BlendFunction.TRANSLUCENT)
        .withDepthWrite(false)
        .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
        .withCull(false)
        .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
        .build();

      // The registration result is used only when it is itself a RenderPipeline.
      Object result = register.invoke(null, pipeline);
      return result instanceof RenderPipeline value ? value : class_10799.field_56907;
    } catch (Throwable ignored) {
      return class_10799.field_56907;
    }
  }

  private static class_1921 tryCreateEmissiveOverlay(class_2960 texture, boolean blur, boolean clamp) {
    try {
      // Builds a composite state through reflected builder calls, each of which reassigns builder
      // from its return value.
      Class<?> compositeStateClass = Class.forName("net.minecraft.class_1921$class_4688");
      Method builderMethod = compositeStateClass.getDeclaredMethod("method_23598");
      builderMethod.setAccessible(true);
      Object builder = builderMethod.invoke(null);
      Class<?> builderClass = builder.getClass();

      Class<?> emptyTextureStateClass = Class.forName("net.minecraft.class_4668$class_5939");
      Class<?> overlayStateClass = Class.forName("net.minecraft.class_4668$class_4679");
      Class<?> layeringStateClass = Class.forName("net.minecraft.class_4668$class_4675");

      Constructor<?> textureCtor = emptyTextureStateClass.getDeclaredConstructor(Runnable.class, Runnable.class);
      textureCtor.setAccessible(true);

      // Runs when the render type sets up its texture: it fetches the texture through method_1531
      // and applies filter and clamp before binding slot 0. blur selects field_52394 and passes
      // true; otherwise field_52395 and false are used. The paired teardown runnable does nothing.
      Runnable setupTexture = () -> {
        class_310 client = class_310.method_1551();
        if (client == null) {
          return;
        }
        // Apply the requested filter and clamp settings before binding the texture.
        class_1044 boundTexture = client.method_1531().method_4619(texture);
        if (boundTexture == null) {
          return;
        }
        boundTexture.method_65923(blur ? class_9851.field_52394 : class_9851.field_52395, blur);
        boundTexture.method_65924(clamp);
        RenderSystem.setShaderTexture(0, boundTexture.method_68004());
      };
      Object textureState = textureCtor.newInstance(setupTexture, (Runnable) () -> {});

      Method setTextureState = builderClass.getDeclaredMethod("method_34577", emptyTextureStateClass);
      setTextureState.setAccessible(true);
      builder = setTextureState.invoke(builder, textureState);

      // The overlay and layering shards are optional; a missing field skips that setter.
      Object overlayState = getRenderStateShardField("field_21386");
      if (overlayState != null) {
        Method setOverlayState = builderClass.getDeclaredMethod("method_23611", overlayStateClass);
        setOverlayState.setAccessible(true);
        builder = setOverlayState.invoke(builder, overlayState);
      }

      Object layeringState = getRenderStateShardField("field_22241");
      if (layeringState != null) {
        Method setLayeringState = builderClass.getDeclaredMethod("method_23607", layeringStateClass);
        setLayeringState.setAccessible(true);
        builder = setLayeringState.invoke(builder, layeringState);
      }

      Method createCompositeState = builderClass.getDeclaredMethod("method_23617", boolean.class);
      createCompositeState.setAccessible(true);
      Object compositeState = createCompositeState.invoke(builder, true);

      Method create = class_1921.class.getDeclaredMethod("method_24049", String.class, int.class, boolean.class, boolean.class,
        RenderPipeline.class, compositeStateClass);
      create.setAccessible(true);
      // blur picks the pipeline, while clamp affects only the texture setup.
      RenderPipeline pipeline = blur ? EMISSIVE_BLUR_OVERLAY_PIPELINE : EMISSIVE_OVERLAY_PIPELINE;
      Object renderType = create.invoke(null, blur ? "punchy_emissive_blur_overlay" : "punchy_emissive_overlay", 1536, true, true,
        pipeline, compositeState);
      return renderType instanceof class_1921 value ? value : null;
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Reads a static field of class_4668 by name and returns null on any failure.
   */
  private static Object getRenderStateShardField(String name) {
    try {
      Class<?> shardClass = Class.forName("net.minecraft.class_4668");
      Field field = shardClass.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(null);
    } catch (Throwable ignored) {
      return null;
    }
  }

  private static boolean isShaderPackInUse() {
    // A null answer from the compat layer counts as no shader pack.
    return Boolean.TRUE.equals(queryIrisShaderPackInUse());
  }

  private static Boolean queryIrisShaderPackInUse() {
    return IrisShaderPackCompat.queryShaderPackInUse();
  }

  /**
   * Record equality compares all three components, which makes it usable as the key of
   * EMISSIVE_OVERLAY_TYPES.
   */
  private record EmissiveKey(class_2960 texture, boolean blur, boolean clamp) {
  }

  private static TextureAnim resolveTextureAnim(int frames, int frameTime, int frameHeightOverride,
                                                int texturePixelWidth, int texturePixelHeight,
                                                int texW, int texH, float animTime) {
    // Animation needs more than one frame, a positive frame time and known pixel and geo sizes.
    if (frames <= 1 || frameTime <= 0 || texturePixelWidth <= 0 || texturePixelHeight <= 0 || texW <= 0 || texH <= 0) {
      return null;
    }
    // For example, frameHeight 0 falls back to texH 16, so 4 frames expect a 64-pixel-tall image.
    // Any other height disables animation.
    int frameHeight = frameHeightOverride > 0 ? frameHeightOverride : texH;
    int expectedHeight = frameHeight * frames;
    if (texturePixelHeight != expectedHeight) {
      return null;
    }
    // For example, frames 4, frameTime 2 and animTime 9.5 give (int) 4.75 = 4, and 4 % 4 = 0, so
    // frame 0 is shown.
    int frameIndex = (int) (animTime / frameTime) % frames;
    float invFrames = 1.0f / frames;
    return new TextureAnim(frameIndex, invFrames);
  }

  private record TextureAnim(int frameIndex, float invFrames) {
  }

  /**
   * A per-bone spec replaces all three defaults at once, zero fields included. The pixel size
   * comes from the bone's own texture via getTexturePixelSize; when it is unknown, the size is 0
   * and animation is disabled.
   */
  private static TextureAnim resolveAnimForBone(BedrockItemDefinition.TextureAnimSpec spec,
                                                int defaultFrames, int defaultFrameTime, int defaultFrameHeight,
                                                BedrockItemDefinition def, class_2960 textureId,
                                                int texW, int texH, float animTime) {
    int frames = defaultFrames;
    int frameTime = defaultFrameTime;
    int frameHeight = defaultFrameHeight;
    if (spec != null) {
      frames = spec.frames;
      frameTime = spec.frameTime;
      frameHeight = spec.frameHeight;
    }
    int[] size = def == null ? null : def.getTexturePixelSize(textureId);
    int pixelW = size == null ? 0 : size[0];
    int pixelH = size == null ? 0 : size[1];
    return resolveTextureAnim(frames, frameTime, frameHeight, pixelW, pixelH, texW, texH, animTime);
  }

  /**
   * Definition effects come first, followed by the stack's effects. A new list is built whenever
   * either input has entries.
   */
  private static List<String> mergeParticleEffects(List<String> primary, List<String> secondary) {
    if ((primary == null || primary.isEmpty()) && (secondary == null || secondary.isEmpty())) {
      return List.of();
    }
    List<String> out = new ArrayList<>();
    if (primary != null && !primary.isEmpty()) {
      out.addAll(primary);
    }
    if (secondary != null && !secondary.isEmpty()) {
      out.addAll(secondary);
    }
    return out;
  }

}
