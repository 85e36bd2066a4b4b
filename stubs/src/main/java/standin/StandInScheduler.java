// Stand-in server runtime (stubs/): the tick scheduler; sync tasks on the main thread, async ones on an executor. Not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long nextTick;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override public void cancel() {
            cancelled = true;
            cancelTask(id);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                server.getLogger().log(Level.WARNING, "Plugin " + owner + " generated an exception while executing task " + id, e);
            }
        }
    }

    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger asyncThreads = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler Async Thread - " + asyncThreads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    StandInScheduler(StandInServer server) { this.server = server; }

    /** Runs on the main thread once per tick: every task due now, in the order they were scheduled. */
    void tick() {
        long now = ++currentTick;
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tasks.removeIf(t -> t.cancelled);
            for (Task task : tasks) if (task.nextTick <= now) due.add(task);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextTick).thenComparingInt(t -> t.id));
        for (Task task : due) {
            if (task.cancelled) continue;
            synchronized (this) {
                if (task.period > 0) task.nextTick = now + task.period;
                else tasks.remove(task);
            }
            if (task.sync) task.run();
            else async.execute(task::run);
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        // Paper throws IllegalPluginAccessException for a disabled plugin, where this stub throws
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, runnable, sync, delay, period);
        synchronized (this) {
            tasks.add(task);
        }
        return task;
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, true, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return schedule(p, r, true, delay, 0); }
    /**
     * A negative period becomes 1 here, in this and the async timer, so the task repeats every
     * tick; Paper turns a negative period into a task that runs once. A period of 0 becomes 1 in
     * both.
     */
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, true, delay, Math.max(1, period)); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return schedule(p, r, false, 0, 0); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, false, delay, Math.max(1, period)); }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (Task task : tasks) if (task.id == taskId) task.cancelled = true;
        tasks.removeIf(t -> t.cancelled);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : tasks) if (task.owner == plugin) task.cancelled = true;
        tasks.removeIf(t -> t.cancelled);
    }

    /** Cancels everything and waits briefly for running async tasks. */
    void shutdown() {
        synchronized (this) {
            tasks.forEach(t -> t.cancelled = true);
            tasks.clear();
        }
        async.shutdown();
        try {
            if (!async.awaitTermination(5, TimeUnit.SECONDS)) async.shutdownNow();
        } catch (InterruptedException e) {
            async.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
