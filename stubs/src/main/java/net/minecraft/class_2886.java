// Stand-in for Minecraft's PlayerInteractItemC2SPacket (class_2886): use the item in a hand.
package net.minecraft;

public record class_2886(class_1268 hand) implements class_2596 {
    @Override public String toString() { return "use_item " + (hand == class_1268.field_5808 ? "main_hand" : "off_hand"); }
}
