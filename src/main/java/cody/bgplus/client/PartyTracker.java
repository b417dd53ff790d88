/*
 * Holds the client's view of the party in static volatile fields: the roster with names, ranks and
 * head icons, the party name and membership flag, and bookkeeping for a pending read of a
 * container by id and title, with a timeout and a refresh due time. clear() resets only the roster
 * fields and leaves the pending-read and last-opened fields as they are.
 */
package cody.bgplus.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

/**
 * Tracks the current party roster and the state of pending party reads.
 */
@Environment(EnvType.CLIENT)
public class PartyTracker {

    public static class Member {
        public final String name;
        public final String rank;
        public class_1799   head;  // player head icon
        public boolean      headResolved = false;

        public Member(String name, String rank, class_1799 head) {
            this.name = name; this.rank = rank; this.head = head;
        }
    }

    public static volatile List<Member> members   = new ArrayList<>();
    public static volatile String       partyName = "";
    public static volatile boolean      inParty       = false;
    public static volatile long         lastReadMs    = 0;

    // Pending party read state
    public static volatile boolean pendingPartyRead      = false;
    public static volatile int     pendingContainerId    = -1;
    public static volatile String  pendingTitle          = "";
    public static volatile long    readTimeoutMs         = 0;

    // Last opened container
    public static volatile int  lastOpenId    = -1;
    public static volatile String lastOpenTitle = "";

    public static volatile long refreshDueMs = 0;

    /** Clears all party state. */
    public static void clear() {
        // A new list is assigned instead of clearing the old one, so code still holding the
        // previous reference isn't changed underneath it.
        members   = new ArrayList<>();
        partyName = "";
        inParty   = false;
        lastReadMs = 0;
    }
}
