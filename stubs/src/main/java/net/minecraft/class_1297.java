// Stand-in for Minecraft's Entity (class_1297): position, world, air, glow and the block it looks at.
package net.minecraft;

public class class_1297 {
    public class_1937 world;
    public double x, y, z;
    public int air = 300;
    public boolean glowing;
    /** The block this entity looks at (null: none). */
    public class_2338 lookingAt;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public class_1937 method_37908() { return world; }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int method_5669() { return air; }

    public int method_5748() { return 300; }

    public boolean method_5851() { return glowing; }

    /** The colour of its team; white without one. */
    public int method_22861() { return 0xFFFFFF; }

    /** The looked-at block if it is solid and within {@code maxDistance} of the eyes, else a miss. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_2338 p = lookingAt;
        if (p == null) return new class_3965(method_24515(), true);
        class_2680 state = world.method_8320(p);
        boolean solid = !state.method_26215() && (includeFluids || state.method_26227().method_15769());
        double eyeY = y + 1.62;
        double dx = x - Math.max(p.method_10263(), Math.min(x, p.method_10263() + 1));
        double dy = eyeY - Math.max(p.method_10264(), Math.min(eyeY, p.method_10264() + 1));
        double dz = z - Math.max(p.method_10260(), Math.min(z, p.method_10260() + 1));
        return new class_3965(p, !solid || Math.sqrt(dx * dx + dy * dy + dz * dz) > maxDistance);
    }
}
