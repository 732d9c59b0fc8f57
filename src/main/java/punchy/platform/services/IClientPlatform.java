/*
 * Declares the client hooks a platform implementation must supply: registering key mappings,
 * end-of-tick handlers and id-keyed reload handlers, and checking whether a mod is loaded.
 */
package punchy.platform.services;

import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3300;

public interface IClientPlatform {
    void registerKeyMapping(class_304 mapping);
    void registerClientTickEnd(Consumer<class_310> handler);
    void registerReloadListener(class_2960 id, Consumer<class_3300> handler);
    boolean isModLoaded(String modId);
}
