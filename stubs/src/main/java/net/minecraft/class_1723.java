// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own inventory (sync id 0).
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723() {
        super(0);
        for (int i = 0; i < 9; i++) field_7761.add(new class_1735(8 + i * 18, 8)); // crafting and armour
        addPlayerSlots(84);
        field_7761.add(new class_1735(77, 62)); // offhand
    }
}
