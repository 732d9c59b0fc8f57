// Stand-in for the sword-blocking mod's library's EventResult: whether an event handler let the event pass.
package fuzs.puzzleslib.api.event.v1.core;

public enum EventResult {
    PASS, INTERRUPT
}
