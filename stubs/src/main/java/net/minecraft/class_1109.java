// Stand-in for Minecraft's PositionedSoundInstance (class_1109): a sound event at a volume, pitch and place.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_2960 id;

    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
                      double x, double y, double z) {
        this.id = sound.id;
    }

    @Override public class_2960 method_4775() { return id; }
}
