package com.zm.h5rt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the lines that the runtime stand-in (stubs/h5rt) prints through System.out, and waits
 * for them while running the main looper.
 */
public class NativeCalls extends PrintStream {
    private final List<String> lines = new CopyOnWriteArrayList<>();

    private NativeCalls(PrintStream out) {
        super(out, true);
    }

    /** Starts recording afresh. */
    public static NativeCalls capture() {
        if (!(System.out instanceof NativeCalls)) {
            System.setOut(new NativeCalls(System.out));
        }
        NativeCalls calls = (NativeCalls) System.out;
        calls.lines.clear();
        return calls;
    }

    @Override
    public void println(String line) {
        if (line != null && line.startsWith("native")) {
            lines.add(line);
        }
        super.println(line);
    }

    /** The first line recorded that starts with prefix, waiting up to 5 s; null if none came. */
    public String await(String prefix) {
        return await(prefix, 5000);
    }

    public String await(String prefix, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            idle(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the main looper for about millis. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
