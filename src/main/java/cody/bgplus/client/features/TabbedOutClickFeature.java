/*
 * Installs a Windows low-level keyboard hook on its own thread so that one configured key is
 * caught even while the game window lacks focus. install starts a daemon thread that records its
 * Win32 thread id, registers the hook and then pumps messages until WM_QUIT arrives. uninstall
 * removes the hook and posts that WM_QUIT to the recorded id. The callback matches key-down
 * messages against the vk code from the config and passes a match to onHotkey. onHotkey defers
 * every game check and the final action to the client's execute queue. One shared instance keeps
 * the hook handle, thread id and callback reference between these calls.
 */
package cody.bgplus.client.features;

import cody.bgplus.BlockgamePlus;
import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.win32.StdCallLibrary;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1787;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class TabbedOutClickFeature {

    private static TabbedOutClickFeature instance;

    /**
     * Creates the shared instance lazily on the first call and returns that same object on later
     * calls.
     */
    public static TabbedOutClickFeature get() {
        if (instance == null) instance = new TabbedOutClickFeature();
        return instance;
    }

    // ── Win32 constants ────────────────────────────────────────────────────────
    private static final int WH_KEYBOARD_LL    = 13;
    private static final int WM_KEYDOWN        = 0x0100;
    private static final int WM_SYSKEYDOWN     = 0x0104;
    private static final int WM_QUIT           = 0x0012;
    /**
     * nCode values below HC_ACTION must be passed on without being read, so the callback only
     * builds the struct when nCode >= 0.
     */
    private static final int HC_ACTION         = 0;

    // ── JNA interfaces for Win32 ───────────────────────────────────────────────

    /** Holds the process-wide kernel32 native binding. */
    @Environment(EnvType.CLIENT)
    private static final class Kernel32Holder {
        /**
         * The library loads on first access to this holder, so a client that never gets past
         * install's Windows check never loads kernel32.
         */
        static final API INSTANCE = Native.load("kernel32", API.class);

        @Environment(EnvType.CLIENT)
        interface API extends StdCallLibrary {
            int GetCurrentThreadId();
        }
    }

    /** Holds the process-wide user32 native binding. */
    @Environment(EnvType.CLIENT)
    private static final class User32Holder {
        /**
         * Like the kernel32 holder, user32 loads only when install or uninstall first touches it.
         */
        static final API INSTANCE = Native.load("user32", API.class);

        @Environment(EnvType.CLIENT)
        interface API extends StdCallLibrary {
            Pointer SetWindowsHookExW(int idHook, HookProc lpfn, Pointer hMod, int dwThreadId);
            boolean UnhookWindowsHookEx(Pointer hhk);
            Pointer CallNextHookEx(Pointer hhk, int nCode, NativeLong wParam, Pointer lParam);
            int GetMessageW(Pointer lpMsg, Pointer hWnd, int wMsgFilterMin, int wMsgFilterMax);
            boolean PostThreadMessageW(int idThread, int msg, NativeLong wParam, Pointer lParam);
        }
    }

    @Environment(EnvType.CLIENT)
    private interface HookProc extends StdCallLibrary.StdCallCallback {
        Pointer callback(int nCode, NativeLong wParam, Pointer lParam);
    }

    @Environment(EnvType.CLIENT)
    public static class KBDLLHOOKSTRUCT extends Structure {
        public int vkCode;
        public int scanCode;
        public int flags;
        public int time;
        public Pointer dwExtraInfo;

        /**
         * Maps the struct at p and reads it at once, so the Java fields hold that event's values
         * from construction on.
         */
        public KBDLLHOOKSTRUCT(Pointer p) {
            super(p);
            read();
        }

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays fields out in this order, so it must match the native struct layout.
            return Arrays.asList("vkCode", "scanCode", "flags", "time", "dwExtraInfo");
        }
    }

    // ── State ──────────────────────────────────────────────────────────────────
    private volatile Pointer hookHandle   = null;
    /**
     * Win32 id of the pumping thread, or 0 when there is none; uninstall needs it to post WM_QUIT.
     */
    private volatile int     hookThreadId = 0;
    private HookProc         hookProcRef  = null;   // keep from GC
    private Thread           shutdownHook = null;   // registered once, on the first install

    // ── Key map — keys that make sense as a system-wide trigger ───────────────
    public static final Map<String, Integer> AVAILABLE_KEYS;
    static {
        Map<String, Integer> m = new LinkedHashMap<>();
        // LinkedHashMap keeps these names in insertion order for anyone who iterates the map, and
        // the wrapper below makes the map read-only.
        m.put("RIGHT_ALT",        0xA5);
        m.put("INSERT",           0x2D);
        m.put("SCROLL_LOCK",      0x91);
        m.put("PAUSE_BREAK",      0x13);
        m.put("RIGHT_CTRL",       0xA3);
        m.put("NUMPAD_0",         0x60);
        m.put("NUMPAD_MULTIPLY",  0x6A);
        m.put("NUMPAD_DIVIDE",    0x6F);
        AVAILABLE_KEYS = Collections.unmodifiableMap(m);
    }

    public static int resolveVkCode(String name) {
        // A null name falls back to RIGHT_ALT, and an unknown name such as "F5" also gives 0xA5,
        // so every input resolves to a code.
        return AVAILABLE_KEYS.getOrDefault(name != null ? name : "RIGHT_ALT", 0xA5);
    }

    // ── Install / uninstall ───────────────────────────────────────────────────

    public synchronized void install() {
        // Does nothing off Windows, or once a hook handle has been stored.
        if (!isWindows() || hookHandle != null) return;

        HookProc proc = (nCode, wParam, lParam) -> {
            if (nCode >= HC_ACTION) {
                int msg = wParam.intValue();
                if (msg == WM_KEYDOWN || msg == WM_SYSKEYDOWN) {
                    KBDLLHOOKSTRUCT kbd = new KBDLLHOOKSTRUCT(lParam);
                    // The key is read from the config on every key-down, so changing it takes
                    // effect without reinstalling the hook.
                    if (kbd.vkCode == resolveVkCode(ModConfig.get().tabbedOutClickKey)) {
                        onHotkey();
                    }
                }
            }
            // Every event, matched or not, is forwarded to the next hook, so other programs still
            // receive the key.
            return User32Holder.INSTANCE.CallNextHookEx(hookHandle, nCode, wParam, lParam);
        };
        hookProcRef = proc;

        Thread hookThread = new Thread(() -> {
            // The id is stored before hooking so uninstall can stop this thread; it is reset to 0
            // if the hook fails.
            hookThreadId = Kernel32Holder.INSTANCE.GetCurrentThreadId();
            // A null module with thread id 0 makes this a global low-level hook whose callback
            // runs on this thread, which is why the thread pumps messages below.
            Pointer h = User32Holder.INSTANCE.SetWindowsHookExW(WH_KEYBOARD_LL, proc, null, 0);
            if (h == null || Pointer.nativeValue(h) == 0) {
                BlockgamePlus.LOGGER.warn("[Blockgame+] SetWindowsHookExW failed — tabbed-out right click unavailable");
                hookThreadId = 0;
                return;
            }
            hookHandle = h;
            BlockgamePlus.LOGGER.info("[Blockgame+] Tabbed-out right click hook installed (win32 thread {})", hookThreadId);

            // Win32 message pump — required for low-level hooks
            Memory msgBuf = new Memory(64);
            // Messages are only pulled and never dispatched; the callback runs inside GetMessageW,
            // and the loop ends when WM_QUIT makes it return 0. The 64-byte buffer only receives
            // each message.
            while (User32Holder.INSTANCE.GetMessageW(msgBuf, null, 0, 0) != 0) { }

            BlockgamePlus.LOGGER.info("[Blockgame+] Tabbed-out right click hook thread exited");
        }, "bgplus-tabredclick-hook");
        // As a daemon, the thread does not keep the JVM alive while it blocks in the pump.
        hookThread.setDaemon(true);
        hookThread.start();

        // The shutdown hook is registered on the first install only, and later installs reuse it.
        if (shutdownHook == null) {
            shutdownHook = new Thread(this::uninstall, "bgplus-tabredclick-shutdown");
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }

    /**
     * Each step has its own guard, so a second call, or a call after a failed install, does
     * nothing more.
     */
    public synchronized void uninstall() {
        if (hookHandle != null) {
            User32Holder.INSTANCE.UnhookWindowsHookEx(hookHandle);
            hookHandle = null;
            hookProcRef = null;
            BlockgamePlus.LOGGER.info("[Blockgame+] Tabbed-out right click hook removed");
        }
        if (hookThreadId != 0) {
            // WM_QUIT makes the hook thread's GetMessageW return 0, which ends the pump and the
            // thread.
            User32Holder.INSTANCE.PostThreadMessageW(hookThreadId, WM_QUIT, new NativeLong(0), null);
            hookThreadId = 0;
        }
    }

    public boolean isInstalled() { return hookHandle != null; }

    // ── Hotkey handler (called from hook thread → marshalled to render thread) ─

    private void onHotkey() {
        class_310 mc = class_310.method_1551();
        // The hook thread only queues this work; every check and the action itself run on the
        // client thread.
        mc.execute(() -> {
            long hwnd = mc.method_22683().method_4490();
            // Acts only while the game window is unfocused; presses made while it has focus are
            // ignored here.
            if (GLFW.glfwGetWindowAttrib(hwnd, GLFW.GLFW_FOCUSED) != 0)   return;
            if (mc.field_1755 != null) return;   // no screen open
            if (!ModConfig.get().fishingTabbedOutRightClick) return;
            if (!ServerGuard.isAllowed())   return;
            if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1761 == null) return;
            // Requires the item from method_6047 to be a class_1787 before calling method_2919
            // with class_1268.field_5808.
            if (!(mc.field_1724.method_6047().method_7909() instanceof class_1787)) return;
            mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public static boolean isWindows() {
        // Matches any os.name that contains "windows" in any case; a missing property becomes ""
        // and yields false.
        return System.getProperty("os.name", "").toLowerCase().contains("windows");
    }
}
