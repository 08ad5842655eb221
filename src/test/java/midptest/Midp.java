package midptest;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.*;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.*;
import org.microemu.*;
import org.microemu.app.*;
import org.microemu.device.impl.*;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Windowless MicroEmulator (352x416 device, in-memory RMS) and a runner that runs each test method
 * in fresh copies of the game and test classes, loaded by a loader that serves fed resource bytes.
 * Use: {@code @RunWith(Midp.Runner.class)} on a default-package test class.
 */
public final class Midp {
    /**
     * Keys carry no leading slash; each open removes the head of its queue.
     */
    private static final Map<String, Deque<byte[]>> FED = new HashMap<String, Deque<byte[]>>();
    /** Resolved names asked for through the game's classes, in order ("/" and "" give "", "/a" gives "a"). */
    public static final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    private static EmulatorContext context;
    private static Common emulator;
    private static Set<Thread> before;

    /** Queues bytes for a name as the game passes it: each open takes the next, then gets null. */
    public static synchronized void feed(String name, byte[]... data) {
        // Strips one leading slash so feed("/a") and feed("a") fill the queue that open looks up
        // as "a".
        String key = name.startsWith("/") ? name.substring(1) : name;
        if (!FED.containsKey(key)) FED.put(key, new ArrayDeque<byte[]>());
        FED.get(key).addAll(Arrays.asList(data));
    }

    static synchronized InputStream open(String key, ClassLoader parent) {
        requested.add(key);
        Deque<byte[]> q = FED.get(key);
        // A name never fed goes to the real resource, except "", which gives null; once fed, an
        // empty queue gives null, never the real one.
        if (q == null) return key.isEmpty() ? null : parent.getResourceAsStream(key);
        byte[] b = q.poll();
        return b == null ? null : new ByteArrayInputStream(b);
    }

    /** startApp/pauseApp/destroyApp as the emulator calls them (startApp makes m the current MIDlet). */
    public static MIDletAccess app(MIDlet m) { return MIDletBridge.getMIDletAccess(m); }

    /** The screen as last painted by the emulator's event thread (null before the first paint). */
    public static Image screen() { return (Image) context.getDisplayComponent().getDisplayImage(); }

    /** destroyApp(true), then the non-daemon threads started during the test still alive 1 s later. */
    public static List<Thread> destroy(MIDlet m) throws Exception {
        app(m).destroyApp(true);
        List<Thread> left = new ArrayList<Thread>();
        // One deadline for all threads together, so they wait about 1 s in total, not 1 s each.
        long end = System.currentTimeMillis() + 1000;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && !t.isDaemon()) {
            // At least 1 ms, since join(0) would wait for ever.
            t.join(Math.max(1, end - System.currentTimeMillis()));
            if (t.isAlive()) left.add(t);
        }
        return left;
    }

    static synchronized void reset() throws Exception {
        if (emulator == null) {
            // Must be set before AWT classes load; only the first reset builds the emulator.
            System.setProperty("java.awt.headless", "true");
            Headless headless = new Headless(); // builds the no-UI context and a Common on it
            context = (EmulatorContext) field(headless, "context");
            emulator = (Common) field(headless, "emulator");
            DeviceImpl device = DeviceImpl.create(context, Midp.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
            ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 352, 416));
            emulator.setDevice(device); // what --resizableDevice 352 416 does
        }
        FED.clear();
        requested.clear();
        // A new store for each test, so records never carry into the next one.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager()); // what --rms memory does
        MIDletBridge.clear(); // forget earlier MIDlets and the current one
        MIDletBridge.setThreadMIDletContext(null);
        // Taken after setup, so threads the emulator already runs are not reported by destroy.
        before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true); // Headless keeps both private; microemulator is pinned at 2.0.4
        return f.get(o);
    }

    /** Child-first for classes without a package and com.nokia.*; everything else from the parent. */
    static final class Loader extends ClassLoader {
        Loader(ClassLoader parent) { super(parent); }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Midp and other packaged classes come from the parent, so FED and requested are
            // shared by every copy. Game, test and Nokia stub classes are defined anew per Loader,
            // so their statics start fresh.
            if (name.indexOf('.') >= 0 && !name.startsWith("com.nokia.")) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                // Class bytes are read from the parent directly, so they never show up in
                // requested, and a class the parent cannot see fails to load.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(name);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    return defineClass(name, out.toByteArray(), 0, out.size());
                } catch (IOException e) { throw new ClassNotFoundException(name, e); }
            }
        }

        public InputStream getResourceAsStream(String name) { return open(name, getParent()); } // from Class.getResourceAsStream
    }

    /** Per test method: reset, run it in fresh copies of the classes, destroy the MIDlet it left. */
    public static final class Runner extends BlockJUnit4ClassRunner {
        public Runner(Class<?> test) throws InitializationError { super(test); }
        protected Statement classBlock(RunNotifier n) { return childrenInvoker(n); } // @BeforeClass: in the copies

        protected void runChild(FrameworkMethod method, RunNotifier notifier) {
            try {
                reset();
                Class<?> test = getTestClass().getJavaClass();
                BlockJUnit4ClassRunner copy = new BlockJUnit4ClassRunner(
                        Class.forName(test.getName(), true, new Loader(test.getClassLoader())));
                // Matches by class and method name, which the copy shares with the original.
                copy.filter(Filter.matchMethodDescription(describeChild(method)));
                copy.run(notifier);
                MIDletContext last = MIDletBridge.getMIDletContext(); // this thread's last MIDlet
                // Destroy only a MIDlet the bridge still knows about.
                if (last != null && last.getMIDlet() != null && MIDletBridge.getMIDletContext(last.getMIDlet()) != null)
                    for (Thread t : destroy(last.getMIDlet())) System.err.println("[Midp] still running: " + t);
            } catch (Exception e) {
                // Reports failures of reset or destroy; the test's own failures reach notifier
                // through copy.run.
                notifier.fireTestFailure(new Failure(describeChild(method), e));
            }
        }
    }
}
