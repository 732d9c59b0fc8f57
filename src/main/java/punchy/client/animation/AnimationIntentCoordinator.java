package punchy.client.animation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import punchy.client.state.HandEquipStateMachine;

/**
 * Runs play requests now, or keeps the latest request of each source while an equip cycle is running and
 * runs it on the first tick after.
 */
public final class AnimationIntentCoordinator {
    /**
     * One slot per source: a newer kept request replaces the older one. Kept requests run in enum
     * order.
     */
    private static final Map<Source, Runnable> PENDING = new EnumMap<>(Source.class);

    private AnimationIntentCoordinator() {
    }

    public enum Source {
        TWO_HANDED_USE,
        TRIGGER
    }

    public static void request(Source source, Runnable play) {
        if (HandEquipStateMachine.isEquipInProgress()) {
            PENDING.put(source, play);
            return;
        }
        // A direct run drops an older kept request of the same source, so that request cannot
        // replay after the cycle.
        PENDING.remove(source);
        play.run();
    }

    /** Drops the request of that source still kept back, if any. */
    public static void cancel(Source source) {
        PENDING.remove(source);
    }

    static void tick() {
        if (PENDING.isEmpty() || HandEquipStateMachine.isEquipInProgress()) {
            return;
        }
        // Copy and clear before running, because a run may call request or cancel and change
        // PENDING.
        List<Runnable> ready = new ArrayList<>(PENDING.values());
        PENDING.clear();
        ready.forEach(Runnable::run);
    }
}
