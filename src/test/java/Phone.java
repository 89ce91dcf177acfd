/*
 * Runs the game in MicroEmulator's headless mode inside the test JVM, in a class loader of its
 * own, and gives tests a small set of actions on it: keys, frame waits, field and method access by
 * name, the current screen and menu, the display image, and a board set up one turn short of
 * solved. The game's classes exist only in that loader, so everything goes through reflection. A
 * String owner names a class and its statics, and any other owner is an instance. Every wait polls
 * through await, which fails the test after 60 seconds.
 */
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A new phone for each test: MicroEmulator, in a class loader of its own, starts the game
 * headless in this JVM as it does on the command line. The game is driven through
 * AppCore.onKeyPressed and read through reflection, since its classes live in that loader.
 */
public final class Phone {

    /**
     * MIDP's KEY_NUM codes for 2, 8, 4, 6 and 5, plus the menu soft key.
     */
    public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, MENU = -7;

    /**
     * The running MIDlet object, loaded through this phone's own class loader.
     */
    public final Object game;

    /** The full game, with the resources and the classes it asks for named in hidden left out. */
    public static Phone full(String... hidden) throws Exception {
        // Each hidden entry is either a class name that AppCore asks for with Class.forName, or a
        // resource path without a leading slash.
        return new Phone(Arrays.asList(hidden), "--appclassloader", "system", "AppCore");
    }

    /** The full game with its record store in files, so that it outlives the phone. */
    public static Phone withFiles() throws Exception {
        return new Phone(new ArrayList<String>(), "--rms", "file", "--appclassloader", "system",
                "AppCore");
    }

    /** The demo suite, opened from the JAD as MicroEmulator opens it. */
    public static Phone demo() throws Exception {
        // The path is relative to the working directory, so the demo JAD must already be built
        // under target.
        File jad = new File("target/cube-puzzle-demo.jad");
        return new Phone(new ArrayList<String>(), jad.toURI().toString());
    }

    private Phone(final List<String> hidden, String... args) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        // Keeps the emulator's jars and every directory ending in classes; the rest of the test
        // class path, JUnit included, stays out.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("microemulator") || entry.endsWith("classes")) {
                urls.add(new File(entry).toURI().toURL());
            }
        }
        ClassLoader phone = new URLClassLoader(urls.toArray(new URL[0]),
                ClassLoader.getSystemClassLoader().getParent()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // A hidden class fails only when AppCore asks for it by name, so the emulator can
                // still load it.
                if (hidden.contains(name) && asksTheGame()) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }

            public URL getResource(String name) {
                // A hidden resource looks absent whether it is asked for with or without a leading
                // slash.
                return hidden.contains(name.replaceFirst("^/", "")) ? null : super.getResource(name);
            }
        };
        phone.loadClass("org.microemu.app.Headless").getMethod("main", String[].class)
                .invoke(null, (Object) args);
        game = phone.loadClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null);
        // Waits two frames, so the game's loop is running before a test presses keys.
        frames(2);
    }

    /** Whether the game, not the emulator, looks a class up by its name. */
    private static boolean asksTheGame() {
        // Frame i-1 is a forName call and frame i is its caller; a match means AppCore itself
        // called Class.forName.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 1; i < stack.length; i++) {
            if (stack[i - 1].getMethodName().equals("forName") && stack[i].getClassName().equals("AppCore")) {
                return true;
            }
        }
        return false;
    }

    public Class<?> type(String name) throws Exception {
        // Loads and initializes the class in the game's loader, so its statics are the game's own.
        return Class.forName(name, true, game.getClass().getClassLoader());
    }

    private Field field(Object owner, String name) throws Exception {
        // A String owner names a class, whose fields are then read as static.
        Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
        // Walks up the superclasses, so inherited fields are found too; the first field with that
        // name wins.
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field of owner, an object or (by class name) a class. */
    public Object get(Object owner, String name) throws Exception {
        // A null receiver reads a static field.
        return field(owner, name).get(owner instanceof String ? null : owner);
    }

    public int num(Object owner, String name) throws Exception {
        // Any numeric field, byte through long, comes back as an int.
        return ((Number) get(owner, name)).intValue();
    }

    public boolean flag(Object owner, String name) throws Exception {
        return (Boolean) get(owner, name);
    }

    public void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof String ? null : owner, value);
    }

    /** Calls the method of owner (an object, or a class by name) that takes args.length values. */
    public Object call(Object owner, String name, Object... args) throws Exception {
        // Matches by name and argument count only and takes the first such method up the class
        // chain; Method.invoke unboxes the arguments.
        Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof String ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public String text(int id) throws Exception {
        // Texts come from the game's LangLoader by id; texts of several lines use | between lines,
        // as the tests split them.
        return (String) call("LangLoader", "getString", id);
    }

    public Object screen() throws Exception {
        return get(game, "currentScreen");
    }

    public String screenName() throws Exception {
        return screen().getClass().getName();
    }

    /** SelectMenu's mode and cursor. */
    public String menu() throws Exception {
        // For example 6/0: mode 6, cursor on row 0.
        return num("SelectMenu", "mode") + "/" + num("SelectMenu", "cursor");
    }

    /** The text of the menu row under the cursor. */
    public String row() throws Exception {
        int cursor = num("SelectMenu", "cursor");
        int[][] table = (int[][]) get("SelectMenu", "optionTable");
        // optionIndex[cursor] picks which of the row's texts is showing; MenuTest's sound row
        // moves from text 4 to text 5 this way.
        return text(table[cursor][((int[]) get("SelectMenu", "optionIndex"))[cursor]]);
    }

    /** Presses and releases keys as the canvas hands them on, each followed by two frames. */
    public void key(int... codes) throws Exception {
        for (int code : codes) {
            // The handlers run on the test thread, not on the emulator's event thread.
            call(game, "onKeyPressed", code);
            call(game, "onKeyReleased", code);
            // Frames are not awaited once running is false, as after Yes to Exit's question in
            // MenuTest.
            if (flag(game, "running")) {
                frames(2);
            }
        }
    }

    public void frames(int n) throws Exception {
        // Counts from frameCount now, so with 40 frames so far and n = 2 it waits for frame 42.
        final int end = num("AppCore", "frameCount") + n;
        await("frame " + end, () -> num("AppCore", "frameCount") >= end);
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to 60 s for check to hold. */
    public void await(String what, Check check) throws Exception {
        // An exception thrown by check counts as not yet, and the last one is named in the failure
        // message.
        long end = System.currentTimeMillis() + 60000;
        Exception last = null;
        while (true) {
            try {
                if (check.holds()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            assertTrue("timed out waiting for " + what + " " + last, System.currentTimeMillis() < end);
            // Polls every 10 ms.
            Thread.sleep(10);
        }
    }

    /** What the phone's screen shows now. */
    public BufferedImage display() throws Exception {
        Class<?> bridge = type("org.microemu.MIDletBridge");
        Object emulator = bridge.getMethod("getMicroEmulator").invoke(null);
        Object context = get(emulator, "emulatorContext");
        Object component = call(context, "getDisplayComponent");
        Object image = call(component, "getDisplayImage");
        return (BufferedImage) call(image, "getImage");
    }

    /**
     * Once the board is revealed, sets it so that every cube shows picture upright but cube 0,0,
     * which was turned further by turns (key directions); each is a cube of six pictures, made
     * with the game's own turns.
     */
    public void nearlySolved(int picture, int... turns) throws Exception {
        Object live = screen();
        await("the board", () -> num(live, "state") == 0);
        // A scratch PuzzleScreen of the same difficulty builds the cubes, so labels and colours
        // come from the game's own rotateFace.
        Object scratch = type("PuzzleScreen").getConstructor(boolean.class)
                .newInstance(flag("AppCore", "hardMode"));
        int[][][] colors = (int[][][]) get(scratch, "boardColors");
        // Indexed by picture: the rotateFace turns that bring that face to the top from the
        // starting order below.
        int[][] tops = {{}, {3}, {2}, {1}, {4}, {1, 1}};
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                colors[row][col] = new int[] {0, 1, 2, 4, 3, 5};
                for (int k : tops[picture]) {
                    // rotateFace takes column then row, while boardColors is indexed row first.
                    call(scratch, "rotateFace", col, row, k);
                }
            }
        }
        // The extra turns go to cube 0,0 alone.
        for (int k : turns) {
            call(scratch, "rotateFace", 0, 0, k);
        }
        set(live, "boardLabels", get(scratch, "boardLabels"));
        set(live, "boardColors", colors);
    }

    /** Skips the logo and the splash picture and answers Sound? with Yes. */
    public void toMainMenu() throws Exception {
        key(FIRE, FIRE, FIRE);
        // painted ensures the menu has been drawn at least once before tests read it.
        await("the main menu", () -> "SelectMenu".equals(screenName()) && flag(screen(), "painted"));
    }

    /**
     * Only clears running; key() then stops waiting for frames, and nothing else of the emulator
     * is shut down here.
     */
    public void close() throws Exception {
        set(game, "running", false);
    }
}
