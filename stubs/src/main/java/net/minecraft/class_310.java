// Stand-in for Minecraft's MinecraftClient (class_310): the game client, its player, world, screen, HUD and tasks.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class class_310 implements Executor {
    /** Called when a server was joined / is being left, and after each tick (where Fabric API hooks in). */
    public static final List<Consumer<class_634>> joinHooks = new CopyOnWriteArrayList<>();
    public static final List<Consumer<class_634>> disconnectHooks = new CopyOnWriteArrayList<>();
    public static final List<Consumer<class_310>> endTickHooks = new CopyOnWriteArrayList<>();

    private static final class_310 instance = new class_310();

    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public final class_329 field_1705 = new class_329(this);
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_636 field_1761;
    public class_239 field_1765;
    public class_320 session = new class_320("Player");
    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_324 blockColors = new class_324();
    private final class_776 blockRenderManager = new class_776();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean runningTasks;
    private class_634 networkHandler;
    private class_642 serverInfo;

    private class_310() {
        method_15993();
    }

    public static class_310 method_1551() { return instance; }

    /** Runs the task now on the client thread, else queues it for the next tick. */
    @Override public void execute(Runnable task) {
        if (Thread.currentThread() == thread && !runningTasks) task.run();
        else tasks.add(task);
    }

    /** Queues the task for the next tick, even on the client thread (ThreadExecutor's send). */
    public void method_18858(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks. */
    public void runTasks() {
        runningTasks = true;
        try {
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        } finally {
            runningTasks = false;
        }
    }

    /** One client tick: queued tasks, the HUD timers, the crosshair target, then the end-of-tick hooks. */
    public void method_1574() {
        runTasks();
        field_1705.tick();
        if (field_1724 != null) field_1765 = field_1724.method_5745(4.5, 1f, false);
        for (Consumer<class_310> hook : endTickHooks) hook.accept(this);
    }

    /** Shows a screen (null: back to the game); the old one is told it was removed. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** Applies the GUI scale option to the window and lays the open screen out again. */
    public void method_15993() {
        window.method_15997(window.method_4476(field_1690.field_1868.method_41753(), false));
        if (field_1755 != null) field_1755.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** Joins a server: a fresh overworld with the session's player in it. */
    public void joinServer(String address) {
        networkHandler = new class_634(this, new class_2535());
        serverInfo = new class_642("Minecraft Server", address);
        field_1687 = new class_638(class_1937.field_25179);
        String name = session.method_1676();
        field_1724 = new class_746(this, field_1687, networkHandler,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        field_1687.method_18456().add(field_1724);
        field_1761 = new class_636(networkHandler);
        for (Consumer<class_634> hook : joinHooks) hook.accept(networkHandler);
    }

    /** Leaves the server: world, player and connection are dropped. */
    public void disconnect() {
        if (networkHandler == null) return;
        for (Consumer<class_634> hook : disconnectHooks) hook.accept(networkHandler);
        networkHandler = null;
        serverInfo = null;
        field_1724 = null;
        field_1687 = null;
        field_1761 = null;
        field_1765 = null;
        method_1507(null);
    }

    public class_634 method_1562() { return networkHandler; }

    public class_642 method_1558() { return serverInfo; }

    public class_320 method_1548() { return session; }

    public class_1041 method_22683() { return window; }

    public class_1144 method_1483() { return soundManager; }

    public class_324 method_1505() { return blockColors; }

    public class_776 method_1541() { return blockRenderManager; }
}
