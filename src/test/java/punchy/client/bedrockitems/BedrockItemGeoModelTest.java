/*
 * Tests BedrockItemGeoModel.parse on a two-bone Bedrock geometry, and
 * BedrockItemDefinition.parseBonePhysics together with merge. The geometry exercises several
 * features: bone parents, pivots and rotations carried into model parts, cube inflate, mirror
 * inherited from the bone, box UV and per-face UV, and cube-level pivot and rotation.
 */
package punchy.client.bedrockitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_630;
import org.junit.jupiter.api.Test;

import punchy.client.render.ToolTuning;

class BedrockItemGeoModelTest {
    @Test
    void parsesPivotsRotationsMirrorAndUv() {
        BedrockItemGeoModel geo = BedrockItemGeoModel.parse(JsonParser.parseString("""
            {"minecraft:geometry": [{"description": {"texture_width": 32, "texture_height": 16}, "bones": [
              {"name": "body", "pivot": [0, 4, 0], "mirror": true, "cubes": [{"origin": [-2, 4, -2], "size": [4, 2, 6], "uv": [1, 2], "inflate": 0.5}]},
              {"name": "fin", "parent": "body", "pivot": [2, 6, 0], "rotation": [0, 90, 0], "cubes": [{"origin": [2, 6, 0], "size": [1, 1, 1],
                "mirror": false, "pivot": [2, 7, 0], "rotation": [45, 0, 0], "uv": {"north": {"uv": [3, 4], "uv_size": [5, 6], "uv_rotation": 90}}}]}]}]}
            """).getAsJsonObject());
        assertEquals(32, geo.getTextureWidth());
        assertEquals(Map.of("fin", "body"), geo.getParentByBone());
        class_630 fin = geo.getParts().get("fin");
        // Both values are 2, matching the fin pivot minus the body pivot on X (2 − 0) and on Y (6
        // − 4).
        assertEquals(2.0f, fin.field_3657);
        assertEquals(2.0f, fin.field_3656);
        assertEquals((float) Math.toRadians(90), fin.field_3675, 1.0e-6f);

        BedrockItemGeoModel.BedrockCube body = geo.getCubesByBone().get("body").get(0);
        // The corners are relative to the bone pivot and grown by inflate 0.5. x1 = −2 − 0.5, y1 =
        // (4 − 4) − 0.5, and z2 = −2 + 6 + 0.5.
        assertEquals(-2.5f, body.x1);
        assertEquals(-0.5f, body.y1);
        assertEquals(4.5f, body.z2);
        // The cube sets no mirror of its own, so it takes the bone's true value.
        assertTrue(body.mirror);
        assertFalse(body.hasRotation);
        // Box UV unfolds around the origin: the north face sits below the top, after the depth.
        assertEquals(7.0f, body.faces.get(class_2350.field_11043).u);
        assertEquals(8.0f, body.faces.get(class_2350.field_11043).v);
        // uSize 4 is the cube's X size.
        assertEquals(4.0f, body.faces.get(class_2350.field_11036).uSize);

        BedrockItemGeoModel.BedrockCube cube = geo.getCubesByBone().get("fin").get(0);
        assertFalse(cube.mirror);
        assertTrue(cube.hasRotation);
        // The cube pivot Y of 7 minus the bone pivot Y of 6 gives 1.
        assertEquals(1.0f, cube.pivotY);
        assertEquals((float) Math.toRadians(45), cube.rotX, 1.0e-6f);
        // Only north is given in the per-face UV map, so that is the only face built, and any
        // other face is absent.
        assertEquals(1, cube.faces.size());
        BedrockItemGeoModel.BedrockFace north = cube.faces.get(class_2350.field_11043);
        assertEquals(5.0f, north.uSize);
        assertEquals(90, north.rotation);
        assertNull(cube.faces.get(class_2350.field_11035));
    }

    @Test
    void bonePhysicsReadsPercentScalesAndMergesOntoTheDefinitionsSpec() {
        Map<String, BedrockItemDefinition.BonePhysicsSpec> definition = BedrockItemDefinition.parseBonePhysics(JsonParser.parseString("""
            {"fish": {"creature": true, "impact_inclination_scale": 50, "fall_translation_scale": 200}}""").getAsJsonObject());
        BedrockItemDefinition.BonePhysicsSpec spec = definition.get("fish");
        // Scales are read as percentages: 50 becomes 0.5 and 200 becomes 2.0. slimeFallScale is
        // not given and comes out as 1.0.
        assertEquals(0.5f, spec.impactInclinationScale());
        assertEquals(2.0f, spec.fallTranslationScale());
        assertEquals(1.0f, spec.slimeFallScale());
        assertFalse(spec.isEmpty());

        BedrockItemDefinition.BonePhysicsSpec specific = BedrockItemDefinition.parseBonePhysics(JsonParser.parseString("""
            {"fish": {"pendulum": "swing", "limit_deg_up": 30, "impact_inclination_scale": 150}}""").getAsJsonObject()).get("fish");
        // Values given in the more specific spec win (impact 150 becomes 1.5, plus the swing
        // pendulum with its limit). Values it leaves out keep the definition's (fall 2.0, creature
        // on).
        BedrockItemDefinition.BonePhysicsSpec merged = spec.merge(specific);
        assertTrue(merged.enableCreaturePhysics());
        assertEquals(ToolTuning.PhysicsMode.SWING, merged.pendulumMode());
        assertEquals(30.0f, merged.pendulumSettings().limitDegUp);
        assertEquals(1.5f, merged.impactInclinationScale());
        assertEquals(2.0f, merged.fallTranslationScale());
        // A null object parses to an empty map.
        assertTrue(BedrockItemDefinition.parseBonePhysics(null).isEmpty());
    }
}
