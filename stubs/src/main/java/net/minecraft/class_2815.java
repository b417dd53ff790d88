// Stand-in for Minecraft's CloseHandledScreenC2SPacket (class_2815): the client closed a container.
package net.minecraft;

public class class_2815 implements class_2596 {
    private final int syncId;

    public class_2815(int syncId) {
        this.syncId = syncId;
    }

    @Override public String toString() { return "close_container " + syncId; }
}
