// Plays the host's part around the mod, as the game and Fabric Loader would: registers the game's items, boots
// the mod through its fabric.mod.json entrypoints, makes the client with a level and a local player, and runs
// resource reloads over pack folders.
package example;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10255;
import net.minecraft.class_10256;
import net.minecraft.class_10261;
import net.minecraft.class_10262;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1749;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1806;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4597;
import net.minecraft.class_5321;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_7430;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class Host {
    public static final class_1792 STICK = item("stick", new class_1792());
    public static final class_1792 TRIDENT = item("trident", new class_1835());
    public static final class_1792 BOW = item("bow", new class_1753());
    public static final class_1792 CROSSBOW = item("crossbow", new class_1764());
    public static final class_1792 GOAT_HORN = item("goat_horn", new class_7430());
    public static final class_1792 SHIELD = item("shield", new class_1819());
    public static final class_1792 IRON_SWORD = item("iron_sword", new class_1792());
    public static final class_1792 APPLE = item("apple", new class_1792(32));
    public static final class_1792 SLIME_BALL = item("slime_ball", new class_1792());
    public static final class_1792 AXOLOTL_BUCKET = item("axolotl_bucket", new class_1792());
    public static final class_1792 FILLED_MAP = item("filled_map", new class_1806());
    private static final List<class_1299<?>> BOAT_TYPES = new ArrayList<>();
    private static final List<class_10262> BOAT_RENDERERS = new ArrayList<>();
    public static final class_1792 OAK_BOAT = boat("oak_boat", false, 3);
    public static final class_1792 OAK_CHEST_BOAT = boat("oak_chest_boat", true, 3);
    public static final class_1792 BAMBOO_RAFT = boat("bamboo_raft", false, 5);
    public static final class_1792 BAMBOO_CHEST_RAFT = boat("bamboo_chest_raft", true, 5);
    /** A chest boat whose plain boat is not registered. */
    public static final class_1792 CHERRY_CHEST_BOAT = boat("cherry_chest_boat", true, 3);

    private Host() {
    }

    private static <T extends class_1792> T item(String path, T item) {
        class_7923.field_41178.register(class_2960.method_60655("minecraft", path), item);
        return item;
    }

    /** A boat item, its entity type and its renderer; chest models carry a chest_bottom part. */
    private static class_1792 boat(String path, boolean chest, int height) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_1299<class_10255> type = new class_1299<>((entityType, world) -> chest ? new class_10256(entityType, world) : new class_10255(entityType, world));
        class_7923.field_41177.register(id, type);
        Map<String, class_630> parts = new HashMap<>(Map.of("bottom", new class_630(List.of(new class_630.class_628(-14, -height, -8, 14, height, 8)), Map.of())));
        if (chest) {
            class_630 chestPart = new class_630(List.of(new class_630.class_628(0, 0, 0, 12, 8, 12)), Map.of());
            chestPart.field_3657 = -2.0f;
            chestPart.field_3656 = -5.0f;
            chestPart.field_3655 = -6.0f;
            chestPart.field_3675 = (float) (Math.PI / 2.0);
            parts.put("chest_bottom", chestPart);
        }
        BOAT_TYPES.add(type);
        BOAT_RENDERERS.add(new class_10262(new class_10261(new class_630(List.of(), parts)), class_2960.method_60655("minecraft", "textures/entity/boat/" + path + ".png")));
        return item(path, new class_1749(type));
    }

    /** Boots the mod with its config in the directory, then makes the client, a level and a local player. */
    public static class_310 boot(Path configDir) {
        FabricLoader.getInstance().setConfigDir(configDir);
        for (ClientModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        class_310 client = new class_310();
        client.field_1687 = new class_638();
        for (var key : List.of(class_1893.field_9104, class_1893.field_9120)) {
            client.field_1687.method_30349().method_30530(class_7924.field_41265).register(key.value(), new class_1887());
        }
        client.field_1724 = new class_746(client.field_1687);
        for (int i = 0; i < BOAT_TYPES.size(); i++) {
            client.method_1561().register(BOAT_TYPES.get(i), BOAT_RENDERERS.get(i));
        }
        return client;
    }

    /** Enchants the stack with an enchantment of the level's registry. */
    public static class_1799 enchant(class_310 client, class_1799 stack, class_5321<class_1887> enchantment) {
        stack.enchantments.put(client.field_1687.method_30349().method_30530(class_7924.field_41265).method_46747(enchantment), 1);
        return stack;
    }

    /** Holds the use key down and starts using the stack in the hand. */
    public static void startUsing(class_310 client, class_1268 hand) {
        client.field_1690.field_1904.press();
        client.field_1724.startUsing(hand);
    }

    /** Lets go of the use key, which ends the use. */
    public static void releaseUse(class_310 client) {
        client.field_1690.field_1904.release();
        client.field_1724.stopUsing();
    }

    public static void tick(class_310 client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
        }
    }

    /** One frame's first-person hand pass; the buffer holds what it drew. */
    public static class_4597.class_4598 frame(class_310 client, float tickDelta) {
        return client.field_1773.renderHand(client, tickDelta);
    }

    /** Loads the mods' own resources and then the packs, lowest priority first, and runs every reload listener. */
    public static void reload(class_310 client, Path... packs) {
        List<Path> all = new ArrayList<>(FabricLoader.getInstance().modRoots());
        all.addAll(List.of(packs));
        class_3300 manager = new class_3300(all);
        client.setResourceManager(manager);
        ResourceManagerHelper.get(class_3264.field_14188).reload(manager);
    }
}
