// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): the player's uses, sent to the server.
package net.minecraft;

public class class_636 {
    private final class_634 networkHandler;

    public class_636(class_634 networkHandler) {
        this.networkHandler = networkHandler;
    }

    /** Uses the item in the hand: the server is told. */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        networkHandler.method_52787(new class_2886(hand));
        return class_1269.field_5811;
    }
}
