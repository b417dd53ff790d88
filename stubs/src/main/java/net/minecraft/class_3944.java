// Stand-in for Minecraft's OpenScreenS2CPacket (class_3944): the server opens a container of some rows.
package net.minecraft;

public class class_3944 implements class_2596 {
    private final int syncId;
    private final int rows;
    private final class_2561 name;

    public class_3944(int syncId, int rows, class_2561 name) {
        this.syncId = syncId;
        this.rows = rows;
        this.name = name;
    }

    public int method_17592() { return syncId; }

    public class_2561 method_17594() { return name; }

    public int rows() { return rows; }
}
