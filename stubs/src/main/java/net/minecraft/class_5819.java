// Stand-in for Minecraft's Random (class_5819): a random source, seeded or not.
package net.minecraft;

public interface class_5819 {
    static class_5819 method_43047() { return new class_5819() {}; }

    /**
     * The seed is ignored here; the game's seeded source gives a repeatable sequence.
     */
    static class_5819 method_43049(long seed) { return new class_5819() {}; }
}
