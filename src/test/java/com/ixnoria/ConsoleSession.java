package com.ixnoria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Starts the stand-in console in a class loader of its own, as a fresh server start would, and collects what it
 * prints (player output and the log).
 */
public final class ConsoleSession implements AutoCloseable {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream stream = new PrintStream(printed, true, StandardCharsets.UTF_8);
    private final PrintStream err = System.err;
    private final URLClassLoader loader;
    private final Consumer<String> console;
    private int read;

    /**
     * A new loader over the test class path, parented on the platform loader rather than the
     * application loader, so each session loads the console's classes and statics afresh and reads
     * its config as a new start.
     */
    @SuppressWarnings("unchecked")
    public ConsoleSession(Path root, String... mods) {
        // Surefire puts the test class path in this property; elsewhere the JVM's own class path
        // is used.
        URL[] urls = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                .split(File.pathSeparator)).map(ConsoleSession::url).toArray(URL[]::new);
        loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        // Log output goes to stderr, which is redirected so it lands in the collected text; it is
        // restored on failure and in close.
        System.setErr(stream);
        try {
            // start gets the root, the mod ids as a set (Set.of throws on a repeated id) and the
            // shared stream, and returns the line consumer.
            console = (Consumer<String>) loader.loadClass("standin.Console")
                    .getMethod("start", Path.class, Set.class, PrintStream.class).invoke(null, root, Set.of(mods), stream);
        } catch (ReflectiveOperationException e) {
            System.setErr(err);
            throw new IllegalStateException(e);
        }
    }

    private static URL url(String path) {
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Writes the default config.yml with each pair of texts replaced, the first of each pair required to be there. */
    public static void config(Path root, String... replacements) throws IOException {
        // Always starts from the packaged default, so earlier calls do not add up; each call must
        // repeat every edit it needs.
        String yaml = new String(ConsoleSession.class.getResourceAsStream("/ixnoria/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            // A missing target text fails the call, so a changed default cannot let a test run
            // without its edit.
            if (!yaml.contains(replacements[i])) throw new IllegalArgumentException("not in config.yml: " + replacements[i]);
            yaml = yaml.replace(replacements[i], replacements[i + 1]);
        }
        file(root, "config.yml", yaml);
    }

    /** Writes a file in the config folder. */
    public static void file(Path root, String name, String text) throws IOException {
        Path file = root.resolve("config/ixnoria").resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** Plays the lines and returns what they printed. */
    public String run(String... lines) {
        for (String line : lines) console.accept(line);
        String all = printed.toString(StandardCharsets.UTF_8);
        // Only text printed since the previous call is returned, by remembering how far the
        // decoded text was already read.
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /** Plays the lines again and again (at most 100 times) until what they printed holds the expected text. */
    public String runUntil(String expected, String... lines) {
        StringBuilder out = new StringBuilder();
        // Gives up after 100 rounds even if the text never appears, so callers must still check
        // the result.
        for (int i = 0; i < 100 && !out.toString().contains(expected); i++) out.append(run(lines));
        return out.toString();
    }

    @Override
    public void close() {
        // stop runs before the loader closes, letting the console save its state, such as
        // prefs.json.
        run("stop");
        System.setErr(err);
        try {
            loader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
