package punchy.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3300;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.client.state.CustomAnimationResolver;
import punchy.client.state.HandEquipStateMachine;
import punchy.client.state.MovementStateMachine;
import punchy.client.state.TriggerableActionTracker;
import punchy.client.state.TridentStateMachine;
import punchy.client.state.UseItemStateMachine;
import punchy.compat.SwordBlockingMechanicsCompat;
import punchy.config.PunchyConfig;
import punchy.config.PunchyTuningConfig;
import punchy.platform.Services;
import punchy.util.ResourceLocationCompat;

/**
 * Client entrypoint: loads the config, then registers through the platform services the end-of-tick
 * handler that drives every state machine, the reload listener for the packs' clips and bedrock item models,
 * and the trigger key.
 */
public class PunchyClient implements ClientModInitializer {
    public static final String MOD_ID = "punchy";
    /** G */
    private static final int TRIGGER_KEY_CODE = 71;
    private static final class_304 TRIGGER_KEY = new class_304("key.punchy.trigger", TRIGGER_KEY_CODE, "key.categories.punchy");
    private static final TridentStateMachine TRIDENT = new TridentStateMachine();

    @Override
    public void onInitializeClient() {
        // Both configs load before any handler is registered, so the first tick and the first
        // reload already see them.
        PunchyConfig.load(FabricLoader.getInstance().getConfigDir());
        PunchyTuningConfig.load(FabricLoader.getInstance().getConfigDir());
        Services.PLATFORM.registerKeyMapping(TRIGGER_KEY);
        Services.PLATFORM.registerClientTickEnd(PunchyClient::onEndTick);
        Services.PLATFORM.registerReloadListener(ResourceLocationCompat.fromNamespaceAndPath(MOD_ID, "resources"), PunchyClient::onReload);
    }

    /**
     * A trigger recorded on the previous tick plays first; presses of this tick are recorded for the next.
     * The trident machine runs before the equip machine, so the cycles it starts take the hands' new items.
     */
    private static void onEndTick(class_310 client) {
        // Ticks with field_1724 null or the mod off do nothing at all, so consumeTrigger is not
        // called and no press is read on them.
        if (client.field_1724 == null || !PunchyConfig.isModEnabled()) {
            return;
        }
        TriggerableActionTracker.Trigger trigger = TriggerableActionTracker.consumeTrigger();
        if (trigger != null) {
            CustomAnimationResolver.playTrigger(client, trigger.hand());
        }
        // Drains every press queued since the last tick, each recorded for the main hand
        // (field_5808), so two quick presses make two records.
        while (TRIGGER_KEY.method_1436()) {
            TriggerableActionTracker.record(class_1268.field_5808, KeyBindingHelper.getBoundKeyOf(TRIGGER_KEY).method_1444(), TRIGGER_KEY.method_1431());
        }
        // The order of the machines matters: each reads the state the ones before it left this
        // tick.
        TRIDENT.tick(client);
        UseItemStateMachine.tick(client);
        SwordBlockingMechanicsCompat.tick(client);
        HandEquipStateMachine.tick(client);
        MovementStateMachine.get().tick(client);
        BedrockItemSystem.get().tick(client);
        // The pose player advances last, after every machine has made its requests. Its
        // coordinator then sees the equip state HandEquipStateMachine set this tick.
        PunchyAnimationManager.tick();
    }

    private static void onReload(class_3300 manager) {
        // Clips reload before bedrock items, so the clip table already holds this reload's clips
        // when the items reload.
        PunchyAnimationManager.reload(manager);
        BedrockItemSystem.get().reload(manager);
    }
}
