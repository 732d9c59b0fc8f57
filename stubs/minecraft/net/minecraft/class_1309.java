// Stand-in for the game's LivingEntity (intermediary class_1309): held stacks and the item-use state. A host
// drives it with setStackInHand, startUsing and stopUsing; the use counts down each tick.
package net.minecraft;

public class class_1309 extends class_1297 {
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private class_1268 activeHand = class_1268.field_5808;
    private class_1799 activeItem = class_1799.field_8037;
    private int useTimeLeft;
    public class_1306 mainArm = class_1306.field_6183;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6115() {
        return !activeItem.method_7960();
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    public class_1268 method_6058() {
        return activeHand;
    }

    public int method_6014() {
        return useTimeLeft;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public class_1306 method_6068() {
        return mainArm;
    }

    /** Handles an entity status the server sent; the game plays its sound or particles, which this stand-in has none of. */
    public void method_5711(byte status) {
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    /** Starts using the stack in that hand for its full use duration. */
    public void startUsing(class_1268 hand) {
        activeHand = hand;
        activeItem = method_5998(hand);
        useTimeLeft = activeItem.method_7935(this);
    }

    public void stopUsing() {
        activeItem = class_1799.field_8037;
        useTimeLeft = 0;
    }

    /** The use counts down, and ends when it runs out or the hand no longer holds the used stack. */
    @Override
    public void tick() {
        super.tick();
        if (method_6115()) {
            if (method_5998(activeHand) != activeItem || --useTimeLeft <= 0) {
                // Here the use just stops; the game instead finishes the item's use, as in eating,
                // when the time runs out.
                stopUsing();
            }
        }
    }
}
