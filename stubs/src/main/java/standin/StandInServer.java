// Stand-in server runtime (stubs/): the server process: main thread and ticks, worlds, plugins, console
// lines, and the in-process API that tests use. Not Paper's code.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {
    public static final List<String> OPTIONAL_PLUGINS =
            List.of("PlaceholderAPI", "WorldGuard", "GriefPrevention", "ItemsAdder", "CustomCrops");
    private static final List<String> WORLD_NAMES = List.of("world", "world_nether", "world_the_end");
    private static final long TICK_NANOS = 50_000_000L;
    private static final int START_HISTORY = 6001;
    private static final int DURATION_HISTORY = 100;
    private static final SimpleFormatter FORMATTER = new SimpleFormatter();
    private static final Object BOOT_LOCK = new Object();
    private static volatile StandInServer current;

    private final Path folder;
    private final Set<String> optionalPlugins = new LinkedHashSet<>();
    private final Logger logger = newLogger("");
    private final Map<String, StandInWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServices services = new StandInServices();
    private final Map<String, LineHandler> lines = new ConcurrentHashMap<>();
    private final LinkedBlockingQueue<FutureTask<?>> work = new LinkedBlockingQueue<>();
    private final List<List<String>> captures = new CopyOnWriteArrayList<>();
    private final ConsoleCommandSender console = new Console();
    private final Object tickLock = new Object();
    private final long[] tickStarts = new long[START_HISTORY];
    private final long[] tickDurations = new long[DURATION_HISTORY];
    private long ticks;
    private volatile long lagMillis;
    private volatile boolean running;
    private volatile boolean stopped;
    private Thread mainThread;

    private StandInServer(Path folder, String... optional) {
        this.folder = folder.toAbsolutePath();
        for (String name : optional) {
            String known = OPTIONAL_PLUGINS.stream().filter(n -> n.equalsIgnoreCase(name)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("unknown optional plugin: " + name
                            + " (known: " + String.join(", ", OPTIONAL_PLUGINS) + ")"));
            optionalPlugins.add(known);
        }
    }

    // ----- starting and stopping -----

    /** Runs a server in the current folder: args name optional stand-in plugins; console lines come from stdin. */
    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server;
        try {
            server = new StandInServer(Path.of(""), args);
            server.start(null);
        } catch (RuntimeException e) {
            System.out.println("error: " + message(e));
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) server.execute(line);
        server.stop();
        System.out.flush();
        System.exit(0);
    }

    /** Starts a server in that folder with the plugin whose plugin.yml is on the class path; returns once it is enabled. */
    public static StandInServer boot(Path folder, String... optionalPlugins) {
        ClassLoader classPath = Thread.currentThread().getContextClassLoader();
        StandInServer server = new StandInServer(folder, optionalPlugins);
        server.start(classPath != null ? classPath : StandInServer.class.getClassLoader());
        return server;
    }

    private void start(ClassLoader classPathPlugin) {
        synchronized (BOOT_LOCK) {
            if (current != null && !current.stopped) throw new IllegalStateException("a stand-in server is already running");
            current = this;
        }
        Bukkit.setServer(this);
        HandlerList.unregisterAll();
        CompletableFuture<Void> started = new CompletableFuture<>();
        running = true;
        mainThread = new Thread(() -> {
            try {
                startup(classPathPlugin);
                started.complete(null);
            } catch (Throwable e) {
                started.completeExceptionally(e);
                stopped = true;
                running = false;
            }
            try {
                loop();
            } finally {
                scheduler.shutdown();
                pluginManager.closeLoaders();
            }
        }, "Server thread");
        mainThread.start();
        try {
            started.join();
        } catch (CompletionException e) {
            throw new IllegalStateException("the stand-in server could not start: " + message(e.getCause()), e.getCause());
        }
    }

    private void startup(ClassLoader classPathPlugin) throws Exception {
        for (String name : WORLD_NAMES) {
            StandInWorld world = new StandInWorld(name);
            world.load(worldFile(name), this);
            worlds.put(name, world);
        }
        Players.install(this);
        OptionalPlugins.install(this);
        if (classPathPlugin != null) pluginManager.loadFromClassPath(classPathPlugin);
        pluginManager.loadJars(folder.resolve("plugins").toFile());
        pluginManager.enableAll();
    }

    /** Same as the console line stop: disables plugins, saves the worlds and ends the main thread. Idempotent. */
    public void stop() {
        FutureTask<Void> shutdown = new FutureTask<>(this::shutdown, null);
        synchronized (this) {
            if (stopped) return;
            stopped = true;
            if (isPrimaryThread()) {
                shutdown.run();
                return;
            }
            work.add(shutdown);
        }
        try {
            shutdown.get();
            mainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException | CancellationException e) {
            logger.log(Level.SEVERE, "Error while stopping", e);
        }
    }

    private void shutdown() {
        try {
            pluginManager.disableAll();
            synchronized (worlds) {
                for (StandInWorld world : worlds.values()) saveWorld(world);
            }
        } finally {
            running = false;
        }
    }

    private Path worldFile(String name) { return folder.resolve("worlds").resolve(name + ".txt"); }

    private void saveWorld(StandInWorld world) {
        try {
            world.save(worldFile(world.getName()));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save world " + world.getName(), e);
        }
    }

    // ----- main thread -----

    /** 20 ticks a second; work (console lines, call) runs between ticks. */
    private void loop() {
        while (running) {
            long start = System.nanoTime();
            scheduler.tick();
            long lag = lagMillis;
            if (lag > 0) sleepUntil(start + lag * 1_000_000L);
            long end = System.nanoTime();
            synchronized (tickLock) {
                tickStarts[(int) (ticks % START_HISTORY)] = start;
                tickDurations[(int) (ticks % DURATION_HISTORY)] = end - start;
                ticks++;
                tickLock.notifyAll();
            }
            FutureTask<?> task;
            while (running && (task = work.poll()) != null) task.run();
            long next = start + TICK_NANOS;
            try {
                while (running) {
                    long remaining = next - System.nanoTime();
                    if (remaining <= 0) break;
                    task = work.poll(remaining, TimeUnit.NANOSECONDS);
                    if (task != null) task.run();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                running = false;
            }
        }
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
        FutureTask<?> left;
        while ((left = work.poll()) != null) left.cancel(false);
    }

    private static void sleepUntil(long nanoTime) {
        long remaining;
        while ((remaining = nanoTime - System.nanoTime()) > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void waitTicks(long count) throws InterruptedException {
        if (isPrimaryThread()) throw new IllegalStateException("wait cannot run on the main thread");
        synchronized (tickLock) {
            long target = ticks + count;
            while (ticks < target && running) tickLock.wait();
        }
    }

    /** TPS over the last `window` tick intervals, at most 20. */
    private double tps(int window) {
        synchronized (tickLock) {
            long n = Math.min(window, ticks - 1);
            if (n <= 0) return 20.0;
            long newest = tickStarts[(int) ((ticks - 1) % START_HISTORY)];
            long oldest = tickStarts[(int) ((ticks - 1 - n) % START_HISTORY)];
            return Math.min(20.0, n * 1e9 / Math.max(1, newest - oldest));
        }
    }

    /**
     * The windows are 20, 1200 and 6000 tick intervals, about 1 second, 1 minute and 5 minutes at
     * 20 ticks a second, whereas Paper reports averages over 1, 5 and 15 minutes.
     */
    @Override public double[] getTPS() { return new double[] {tps(20), tps(1200), tps(START_HISTORY - 1)}; }

    @Override
    public double getAverageTickTime() {
        synchronized (tickLock) {
            int n = (int) Math.min(DURATION_HISTORY, ticks);
            if (n == 0) return 0.0;
            long total = 0;
            for (int i = 0; i < n; i++) total += tickDurations[i];
            return total / 1e6 / n;
        }
    }

    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    // ----- in-process API -----

    /** Runs console lines in order as the console would; returns every line printed meanwhile. */
    public List<String> run(String... consoleLines) {
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        captures.add(out);
        try {
            for (String line : consoleLines) {
                if (stopped) break;
                execute(line);
            }
        } finally {
            captures.remove(out);
        }
        synchronized (out) {
            return List.copyOf(out);
        }
    }

    /** Runs the task on the main thread (between ticks) and returns its result. */
    public <T> T call(Callable<T> task) {
        if (isPrimaryThread()) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        synchronized (this) {
            if (stopped) throw new IllegalStateException("the stand-in server has stopped");
            work.add(future);
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (CancellationException e) {
            throw new IllegalStateException("the stand-in server stopped before the task ran");
        }
    }

    public void registerLine(String verb, LineHandler handler) { lines.put(verb.toLowerCase(Locale.ROOT), handler); }

    public boolean isOptionalPluginPresent(String name) {
        return optionalPlugins.stream().anyMatch(n -> n.equalsIgnoreCase(name));
    }

    public Path folder() { return folder; }

    /** The loaded world of that name, or null. */
    public World world(String name) { return worlds.get(name); }

    public void callEvent(Event event) { pluginManager.callEvent(event); }

    public BlockData parseBlock(String text) { return BlockText.parse(text); }

    /** Prints output lines to stdout and to every running capture. */
    public void print(String text) {
        List<String> split = Arrays.asList(String.valueOf(text).split("\\R"));
        PrintStream out = System.out;
        synchronized (out) {
            split.forEach(out::println);
            out.flush();
        }
        for (List<String> capture : captures) capture.addAll(split);
    }

    /** Prints a stack trace, one output line per line. */
    public void printStackTrace(Throwable e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        print(text.toString().stripTrailing());
    }

    /** A logger whose records print as "[LEVEL] prefix message", followed by any stack trace. */
    Logger newLogger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.setLevel(Level.INFO);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                print("[" + record.getLevel().getName() + "] " + prefix + FORMATTER.formatMessage(record));
                if (record.getThrown() != null) printStackTrace(record.getThrown());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return log;
    }

    private static String message(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    // ----- console lines -----

    /** One console line, run as the console would: wait and stop here, anything else on the main thread. */
    private void execute(String raw) {
        String line = stripComment(raw).trim();
        if (line.isEmpty()) return;
        String[] parts = line.split("\\s+");
        String verb = parts[0].toLowerCase(Locale.ROOT);
        try {
            if (verb.equals("stop")) {
                stop();
            } else if (verb.equals("wait")) {
                need(parts.length == 2, "usage: wait <ticks>");
                waitTicks(number(parts[1]));
            } else {
                call(() -> {
                    handleLine(verb, Arrays.copyOfRange(parts, 1, parts.length), line);
                    return null;
                });
            }
        } catch (Exception e) {
            print("error: " + message(e));
        }
    }

    /** '#' at the start or after a space starts a comment. */
    private static String stripComment(String line) {
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '#' && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))) return line.substring(0, i);
        }
        return line;
    }

    private void handleLine(String verb, String[] args, String line) {
        try {
            switch (verb) {
                case "lag" -> {
                    need(args.length == 1, "usage: lag <ms>");
                    lagMillis = Math.max(0, number(args[0]));
                }
                case "setblock" -> {
                    need(args.length == 5, "usage: setblock <world> <x> <y> <z> <block>");
                    StandInBlock block = block(args);
                    BlockData data = parseBlock(args[4]);
                    BlockData before = block.getBlockData();
                    block.setBlockData(data);
                    // The changed data is what stood there before, so a removed block is seen too.
                    callEvent(new BlockPhysicsEvent(block, before));
                }
                case "block" -> {
                    need(args.length == 4, "usage: block <world> <x> <y> <z>");
                    print(BlockText.format(block(args).getBlockData()));
                }
                case "power" -> {
                    need(args.length == 5 && (args[4].equals("on") || args[4].equals("off")), "usage: power <world> <x> <y> <z> on|off");
                    StandInBlock block = block(args);
                    block.world().setPowered(block.x(), block.y(), block.z(), args[4].equals("on"));
                    callEvent(new BlockPhysicsEvent(block, block.getBlockData()));
                }
                case "complete" -> {
                    need(args.length >= 2, "usage: complete <player|console> <command line>");
                    CommandSender sender = args[0].equalsIgnoreCase("console") ? console : Players.get(args[0]);
                    need(sender != null, "no player " + args[0]);
                    PluginCommand command = pluginManager.findCommand(args[1]);
                    need(command != null, "unknown command: " + args[1]);
                    List<String> found = command.tabComplete(sender, args[1], Arrays.copyOfRange(args, 2, args.length));
                    print(found.isEmpty() ? "no completions" : String.join(" ", found));
                }
                case "grow", "spread", "bonemeal" -> growth(verb, args);
                case "chunk" -> chunk(args);
                case "unload" -> unload(args);
                case "items" -> {
                    need(args.length == 1, "usage: items <world>");
                    List<String> items = loadedWorld(args[0]).takeDrops();
                    if (items.isEmpty()) print("no items");
                    items.forEach(this::print);
                }
                default -> {
                    LineHandler handler = lines.get(verb);
                    if (handler != null) handler.handle(args);
                    else dispatchCommand(console, line);
                }
            }
        } catch (Exception e) {
            print("error: " + message(e));
        }
    }

    /** BlockGrowEvent / BlockSpreadEvent / BlockFertilizeEvent; the new state is applied unless cancelled. */
    private void growth(String verb, String[] args) {
        need(args.length == 5, "usage: " + verb + " <world> <x> <y> <z> <block>");
        StandInBlock block = block(args);
        BlockState newState = new StandInBlock.State(block, parseBlock(args[4]));
        Event event = switch (verb) {
            case "grow" -> new BlockGrowEvent(block, newState);
            case "spread" -> new BlockSpreadEvent(block, newState);
            default -> new BlockFertilizeEvent(block, new ArrayList<>(List.of(newState)));
        };
        callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        if (!cancelled) {
            List<BlockState> changes = event instanceof BlockFertilizeEvent fertilize ? fertilize.getBlocks() : List.of(newState);
            for (BlockState state : changes) state.getBlock().setBlockData(state.getBlockData());
        }
        print(verb + " " + String.join(" ", Arrays.copyOf(args, 4)) + (cancelled ? " cancelled" : " applied"));
    }

    private void chunk(String[] args) {
        need(args.length == 4 && (args[3].equals("load") || args[3].equals("unload")), "usage: chunk <world> <cx> <cz> load|unload");
        StandInWorld world = loadedWorld(args[0]);
        int cx = number(args[1]), cz = number(args[2]);
        if (args[3].equals("load")) {
            world.setChunkLoaded(cx, cz, true);
            callEvent(new ChunkLoadEvent(world.getChunkAt(cx, cz)));
        } else {
            callEvent(new ChunkUnloadEvent(world.getChunkAt(cx, cz)));
            world.setChunkLoaded(cx, cz, false);
        }
    }

    /** WorldUnloadEvent; unless cancelled the world is saved and removed. The main world cannot be unloaded. */
    private void unload(String[] args) {
        need(args.length == 1, "usage: unload <world>");
        StandInWorld world = loadedWorld(args[0]);
        // Paper also refuses to unload a world that still has players in it; this stub makes no
        // such check.
        need(!world.getName().equals(WORLD_NAMES.get(0)), "the main world cannot be unloaded");
        WorldUnloadEvent event = new WorldUnloadEvent(world);
        callEvent(event);
        if (!event.isCancelled()) {
            saveWorld(world);
            worlds.remove(world.getName());
            world.markUnloaded();
        }
        print("unload " + world.getName() + (event.isCancelled() ? " cancelled" : " applied"));
    }

    private StandInWorld loadedWorld(String name) {
        StandInWorld world = worlds.get(name);
        need(world != null, "unknown world: " + name);
        return world;
    }

    private StandInBlock block(String[] args) {
        StandInWorld world = loadedWorld(args[0]);
        int x = number(args[1]), y = number(args[2]), z = number(args[3]);
        need(StandInWorld.inHeight(y), "y out of range " + StandInWorld.MIN_HEIGHT + ".." + (StandInWorld.MAX_HEIGHT - 1) + ": " + y);
        return new StandInBlock(world, x, y, z);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }

    private static void need(boolean ok, String message) {
        if (!ok) throw new IllegalArgumentException(message);
    }

    // ----- commands -----

    /** Runs a command line (no leading '/') as the sender, on the main thread. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Called off the main thread, this stub hands the command to the main thread and waits for
        // its result; Paper throws an IllegalStateException for a command dispatched
        // asynchronously.
        if (!isPrimaryThread()) return call(() -> dispatchCommand(sender, commandLine));
        String line = commandLine.strip();
        if (line.startsWith("/")) line = line.substring(1);
        if (line.isEmpty()) return false;
        String[] parts = line.split("\\s+");
        String label = parts[0];
        PluginCommand command = pluginManager.findCommand(label);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        try {
            return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin(), e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
            return false;
        }
    }

    private final class Console implements ConsoleCommandSender {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(Component message) { print(PlainTextComponentSerializer.plainText().serialize(message)); }
        /**
         * Answers true for every permission, unlike Paper's console, which as an operator still
         * lacks a permission whose default is false.
         */
        @Override public boolean hasPermission(String permission) { return true; }
    }

    // ----- Server -----

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }
    /**
     * The name is matched case-sensitively; Paper looks worlds up by the lower-cased name, so
     * "World" finds "world" there but gives null here.
     */
    @Override public World getWorld(String name) { return worlds.get(name); }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return Players.online(); }
    @Override public Player getPlayerExact(String name) { return Players.get(name); }
}
