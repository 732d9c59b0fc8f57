/*
 * Holds at most one pending trigger (a hand, a key code and an optional binding id) in static
 * state. record overwrites it, and consumeTrigger hands it out once, so an unconsumed trigger is
 * replaced rather than queued.
 */
package punchy.client.state;

import net.minecraft.class_1268;

public final class TriggerableActionTracker {
    private static boolean triggered = false;
    private static class_1268 triggerHand = null;
    private static int triggerKeyCode = -1;
    private static String triggerBindingId = null;

    private TriggerableActionTracker() {}

    public static void record(class_1268 hand, int keyCode) {
        record(hand, keyCode, null);
    }

    public static void record(class_1268 hand, int keyCode, String bindingId) {
        triggered = true;
        triggerHand = hand;
        triggerKeyCode = keyCode;
        triggerBindingId = bindingId;
    }

    /**
     * Only the flag is cleared; the values stay until clear or the next record, but cannot be
     * consumed again.
     */
    public static Trigger consumeTrigger() {
        if (!triggered) return null;
        triggered = false;
        return new Trigger(triggerHand, triggerKeyCode, triggerBindingId);
    }

    public static void clear() {
        triggered = false;
        triggerHand = null;
        triggerKeyCode = -1;
        triggerBindingId = null;
    }

    public record Trigger(class_1268 hand, int keyCode, String bindingId) {}
}
