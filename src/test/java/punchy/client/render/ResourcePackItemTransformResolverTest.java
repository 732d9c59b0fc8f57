/*
 * Builds a resource pack and checks the display transforms resolved from it. The pack holds a
 * trident item definition that selects a model by display context, a first-person model that
 * inherits its display block from a parent, a fallback model, and an unparseable stick definition.
 * The test boots a client, reloads it on that pack, and then calls the resolver with a stack and a
 * display context.
 */
package punchy.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import example.Host;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_804;
import net.minecraft.class_811;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.TestPack;

class ResourcePackItemTransformResolverTest {
    @Test
    void resolvesThroughSelectAndParentChain(@TempDir Path config, @TempDir Path pack) {
        TestPack.write(pack, "items/trident.json", """
            {"model": {"type": "minecraft:select", "property": "minecraft:display_context",
              "cases": [{"when": "firstperson_righthand", "model": {"type": "minecraft:model", "model": "item/held"}}],
              "fallback": {"type": "minecraft:model", "model": "item/plain"}}}""");
        TestPack.write(pack, "models/item/held.json", "{\"parent\": \"item/base\"}");
        TestPack.write(pack, "models/item/base.json", """
            {"display": {"firstperson_righthand": {"rotation": [0, 90, 0], "translation": [8, 0, 0]},
                         "thirdperson_righthand": {"scale": [2, 2, 2]}}}""");
        TestPack.write(pack, "models/item/plain.json", "{\"display\": {\"thirdperson_righthand\": {\"translation\": [0, 16, 0]}}}");
        // Malformed on purpose: resolving the stick returns null rather than failing the reload or
        // the call.
        TestPack.write(pack, "items/stick.json", "{ not json");
        class_310 client = Host.boot(config);
        Host.reload(client, pack);

        class_804 firstPerson = ResourcePackItemTransformResolver.resolve(new class_1799(Host.TRIDENT), class_811.field_4322);
        assertEquals(new Vector3f(0, 90, 0), firstPerson.comp_3747());
        // The pack's translation of 8 comes back as 0.5, and the fallback's 16 comes back as 1, so
        // translations are divided by 16. Scale is absent in the parent model and defaults to 1.
        assertEquals(new Vector3f(0.5f, 0, 0), firstPerson.comp_3748());
        assertEquals(new Vector3f(1, 1, 1), firstPerson.comp_3749());
        // Another context takes the fallback model, not the parent chain of the first-person case.
        assertEquals(new Vector3f(0, 1, 0), ResourcePackItemTransformResolver.resolve(new class_1799(Host.TRIDENT), class_811.field_4320).comp_3748());
        assertNull(ResourcePackItemTransformResolver.resolve(new class_1799(Host.STICK), class_811.field_4322));
    }
}
