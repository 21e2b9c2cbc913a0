// Example host: does Unity's part and no more. Starts UnityPlayerActivity, copies example/sdcard/
// into the device's external storage, then performs the calls of the file named by -Dcalls as
// Unity's C# would through AndroidJavaClass / AndroidJavaObject / AndroidJavaProxy, printing what
// comes back. Run: mvn -q -Pexample test -Dcalls=example/helpers.calls
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs under Robolectric, which supplies the activity, the main looper and external storage; the
 * one test plays a calls file top to bottom and stops at the first line that throws anything other
 * than an exception from the called code itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Holds results kept by lines of the form "$x = ..." under the name x; later lines read them
     * back as "$x" in a call target or an argument, and a call that threw stores its "threw ..."
     * text here too.
     */
    private final Map<String, Object> names = new HashMap<>();
    private Activity activity;

    /**
     * Order matters: the activity must exist before anything is called, and the sdcard files must
     * be in place before a call reads them.
     */
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, as Unity would have done
        // before any C# call.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        copySdcard(Paths.get(System.getProperty("example.dir"), "sdcard"));
        String file = System.getProperty("calls");
        if (file == null || file.isEmpty() || file.startsWith("$")) {
            throw new IllegalArgumentException("name a calls file: -Dcalls=example/<area>.calls");
        }
        // A relative calls path is resolved from the parent of example.dir, e.g. example.dir
        // /w/example with -Dcalls=example/helpers.calls gives /w/example/helpers.calls.
        Path path = Paths.get(file);
        if (!path.isAbsolute()) {
            path = Paths.get(System.getProperty("example.dir")).getParent().resolve(file);
        }
        // Lines run in file order, so a line may only use names kept by lines above it.
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            perform(line);
        }
    }

    /**
     * Mirrors the tree under from into external storage with the same relative paths, e.g.
     * sdcard/DCIM/a.jpg lands at DCIM/a.jpg there; a missing folder copies nothing, and files
     * already present are overwritten.
     */
    private void copySdcard(Path from) throws Exception {
        if (!Files.isDirectory(from)) {
            return;
        }
        File to = Environment.getExternalStorageDirectory();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    File target = new File(to, from.relativize(p).toString());
                    // Creates the folders the relative path needs, since Files.copy does not make
                    // parents.
                    target.getParentFile().mkdirs();
                    Files.copy(p, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * A line is "sleep N", or an optional "$x =" followed by Target.name and its arguments; the
     * result is printed and the main looper gets one turn afterwards.
     */
    private void perform(String line) throws Exception {
        List<String> words = split(line);
        if (words.get(0).equals("sleep")) {
            // Lets the looper and background threads run for N milliseconds of wall time, for work
            // an earlier call started.
            idle(Long.parseLong(words.get(1)));
            return;
        }
        String keep = null;
        if (words.size() > 2 && words.get(1).equals("=")) {
            // substring(1) drops the leading $, so "$list = ..." keeps the result under list.
            keep = words.get(0).substring(1);
            words = words.subList(2, words.size());
        }
        String call = words.get(0);
        List<String> args = words.subList(1, words.size());
        // Splits at the last dot: java.lang.Integer.valueOf gives the class java.lang.Integer and
        // the method valueOf; $x.size gives the kept object x and its method size.
        int dot = call.lastIndexOf('.');
        String target = call.substring(0, dot);
        String name = call.substring(dot + 1);
        Object self = null;
        Class<?> type;
        // A $ target means an instance call on the kept object, searched in its runtime class;
        // anything else is a class name, and only static methods or "new" can match.
        if (target.startsWith("$")) {
            self = names.get(target.substring(1));
            type = self.getClass();
        } else {
            type = Class.forName(target);
        }
        Object result;
        try {
            result = invoke(type, self, name, args);
        } catch (InvocationTargetException e) {
            // Only an exception thrown by the called method or constructor lands here; it becomes
            // the result, is kept and printed, and the run goes on.
            result = "threw " + e.getCause();
        }
        if (keep != null) {
            names.put(keep, result);
        }
        System.out.println(line + " -> " + show(result));
        // Runs work the call posted to the main looper, so its effects show before the next line.
        idle(0);
    }

    /** Finds the method by name and number of arguments; the name "new" calls a constructor. */
    private Object invoke(Class<?> type, Object self, String name, List<String> args) throws Exception {
        // Public methods, inherited ones included, and public constructors are candidates; the
        // first whose name and argument count fit and whose every argument converts is called.
        // getMethods gives no fixed order, so two same-count overloads that both accept the words
        // may be picked either way.
        List<Executable> all = new ArrayList<>(Arrays.asList(type.getMethods()));
        all.addAll(Arrays.asList(type.getConstructors()));
        for (Executable m : all) {
            boolean constructor = m instanceof Constructor;
            // Without a receiver only static methods and constructors qualify; with one, static
            // methods still do, since Method.invoke ignores the receiver for them.
            if (!(constructor ? name.equals("new") : m.getName().equals(name)) || m.getParameterCount() != args.size()
                    || (self == null && !constructor && !Modifier.isStatic(m.getModifiers()))) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                // A word that does not fit this parameter type rules out only this candidate, and
                // the search moves on.
                continue;
            }
            // Needed for public methods declared in classes that are not public themselves, such
            // as proxies or nested classes, which reflection otherwise refuses.
            m.setAccessible(true);
            return constructor ? ((Constructor<?>) m).newInstance(values) : ((Method) m).invoke(self, values);
        }
        // Reached when no candidate fits; this propagates out of perform and ends the run.
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private Object convert(String arg, Class<?> type) throws Exception {
        if (arg.equals("null")) {
            // null cannot go into a primitive parameter, so an overload taking an object is sought
            // instead.
            if (type.isPrimitive()) throw new IllegalArgumentException();
            return null;
        }
        if (arg.equals("@activity")) {
            if (!type.isInstance(activity)) throw new IllegalArgumentException();
            return activity;
        }
        // Bare @proxy fits any interface parameter; @proxy:Runnable fits only an interface whose
        // simple name is Runnable.
        if (arg.startsWith("@proxy")) {
            if (!type.isInterface() || !matches(arg, "@proxy:", type)) throw new IllegalArgumentException();
            return proxy(type);
        }
        if (arg.startsWith("$")) {
            Object value = names.get(arg.substring(1));
            // Boxing the type lets a kept Integer pass to an int parameter; a kept null passes
            // every type here.
            if (value != null && !box(type).isInstance(value)) throw new IllegalArgumentException();
            return value;
        }
        int brace = arg.indexOf('{');
        // For a String parameter the braces are passed on as plain text instead of building an
        // object.
        if (brace >= 0 && arg.endsWith("}") && !type.isPrimitive() && type != String.class) {
            // A prefix must be the simple name of the parameter type, so Point{"x":1} fits only a
            // class named Point; a bare {...} fits any non-primitive, non-String type.
            if (brace > 0 && !arg.substring(0, brace).equals(type.getSimpleName())) {
                throw new IllegalArgumentException();
            }
            return bean(new JSONObject(arg.substring(brace)), type);
        }
        if (arg.startsWith("\"")) {
            // Drops the first and last characters, the quotes that split kept around the word.
            arg = arg.substring(1, arg.length() - 1);
        }
        if (type.isArray()) {
            // Each comma-separated item is converted alone, e.g. 1,2,3 for an int[] parameter
            // gives an array of 1, 2 and 3; a word without commas gives an array of one.
            String[] items = arg.split(",");
            Object array = Array.newInstance(type.getComponentType(), items.length);
            for (int i = 0; i < items.length; i++) Array.set(array, i, scalar(items[i], type.getComponentType()));
            return array;
        }
        return scalar(arg, type);
    }

    /**
     * True when the word lacks the prefix, or when the name after it equals the type's simple
     * name.
     */
    private static boolean matches(String arg, String prefix, Class<?> type) {
        return !arg.startsWith(prefix) || arg.substring(prefix.length()).equals(type.getSimpleName());
    }

    /**
     * Takes Object so that bean can pass JSON values; everything goes through its string form, so
     * a JSON 3 fits an int setter while 3.5 fails the parse and is refused.
     */
    private static Object scalar(Object value, Class<?> type) {
        String s = String.valueOf(value);
        Class<?> t = box(type);
        try {
            // Any text fits these types unchanged, so a String overload also accepts numbers.
            if (t == String.class || t == Object.class || t == CharSequence.class) return s;
            if (t == Integer.class) return Integer.valueOf(s);
            if (t == Long.class) return Long.valueOf(s);
            if (t == Float.class) return Float.valueOf(s);
            if (t == Double.class) return Double.valueOf(s);
            if (t == Short.class) return Short.valueOf(s);
            if (t == Byte.class) return Byte.valueOf(s);
            // A char takes exactly one character; a boolean only true or false, since
            // Boolean.valueOf would read anything else as false.
            if (t == Character.class && s.length() == 1) return s.charAt(0);
            if (t == Boolean.class && (s.equals("true") || s.equals("false"))) return Boolean.valueOf(s);
        } catch (NumberFormatException e) {
            // falls through: not this type
        }
        // Any other type, and any failed parse, refuses the word.
        throw new IllegalArgumentException();
    }

    /**
     * Maps a primitive to its wrapper so that isInstance and the checks in scalar work on boxed
     * values.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == char.class) return Character.class;
        if (type == short.class) return Short.class;
        // Apart from void, byte is the only primitive left after the checks above.
        return Byte.class;
    }

    /** Builds the class with its no-argument constructor and calls setX for each key x. */
    private static Object bean(JSONObject json, Class<?> type) throws Exception {
        // The no-argument constructor must be accessible from here, since it is not made
        // accessible.
        Object bean = type.getDeclaredConstructor().newInstance();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Key x becomes setX, e.g. the key name calls setName.
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            Method found = null;
            for (Method m : type.getMethods()) {
                // Among one-parameter overloads the last listed wins, since the loop keeps going.
                if (m.getName().equals(setter) && m.getParameterCount() == 1) found = m;
            }
            if (found == null) throw new NoSuchMethodException(type.getName() + "." + setter);
            // A value the setter's type refuses raises IllegalArgumentException, which invoke
            // takes as this candidate not fitting; a missing setter instead ends the run.
            found.invoke(bean, scalar(json.get(key), found.getParameterTypes()[0]));
        }
        return bean;
    }

    /** What AndroidJavaProxy does: prints each call with its arguments and returns a default. */
    private static Object proxy(Class<?> type) {
        // The handler serves every method of the one interface; call lines are indented by two
        // spaces to set them apart from the host's own lines.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Object's own methods answer without printing: equals is identity, hashCode the
            // identity hash, and toString a fixed label, so the proxy can sit in maps and logs.
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return "proxy " + type.getSimpleName();
                }
            }
            StringBuilder b = new StringBuilder("  proxy " + type.getSimpleName() + "." + m.getName() + "(");
            for (int i = 0; a != null && i < a.length; i++) {
                b.append(i > 0 ? ", " : "").append(show(a[i]));
            }
            System.out.println(b.append(")"));
            Class<?> r = m.getReturnType();
            // Object and void returns give null; a primitive return must get its wrapper, as a
            // value of another type would fail the cast the proxy makes.
            if (!r.isPrimitive() || r == void.class) return null;
            if (r == boolean.class) return false;
            if (r == char.class) return '\0';
            // The remaining numeric types get their zero through scalar, e.g. 0 for int and 0.0
            // for double.
            return scalar("0", r);
        });
    }

    /**
     * Arrays print item by item, nested ones too, capped at 16: a 20-element array shows 16 items,
     * then "... 20 in all". Everything else prints by String.valueOf, so null prints as null.
     */
    private static String show(Object value) {
        if (value != null && value.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            int length = Array.getLength(value);
            for (int i = 0; i < Math.min(length, 16); i++) items.add(show(Array.get(value, i)));
            if (length > 16) items.add("... " + length + " in all");
            return items.toString();
        }
        return String.valueOf(value);
    }

    /** Lets the main looper and other threads run for ms milliseconds. */
    private static void idle(long ms) throws InterruptedException {
        // Each round advances the main looper's clock by 10 ms, running what is due; with ms above
        // zero it also sleeps 10 ms of real time so other threads progress. idle(0) runs exactly
        // one round, idle(100) about ten.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            if (ms > 0) Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Words, "quoted text" and {json} (with an optional Type prefix) are one argument each. */
    private static List<String> split(String line) {
        // Example: a.B.c Point{"x": 1} "hi there" gives three words, a.B.c, Point{"x": 1} and "hi
        // there", the quoted word keeping its quotes for convert to strip.
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A # at the start of a word ends the line, so comments may follow the arguments; a #
            // inside a word or quotes is kept.
            if (c == '#') break;
            int start = i;
            if (c == '"') {
                // A quoted word runs to the next quote, spaces included, and ends there.
                i = line.indexOf('"', i + 1) + 1;
            } else {
                int depth = 0;
                boolean quoted = false;
                // Inside braces whitespace does not end the word; quotes within the braces switch
                // brace counting off, so a brace inside a JSON string is not counted.
                while (i < line.length() && (depth > 0 || !Character.isWhitespace(line.charAt(i)))) {
                    char d = line.charAt(i);
                    if (d == '"' && depth > 0) quoted = !quoted;
                    if (!quoted && d == '{') depth++;
                    if (!quoted && d == '}') depth--;
                    i++;
                }
            }
            out.add(line.substring(start, i));
        }
        return out;
    }
}
