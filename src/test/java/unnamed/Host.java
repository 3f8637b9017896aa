package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Starts the MIDlet once in this JVM as the host does, and types on its canvas.
public final class Host
{
    private static boolean started;
    
    public static synchronized void start() {
        if (!started) {
            started = true;
            new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.RagMag" })).start();
        }
        waitFor(() -> RagMag.game != null && GameCanvas.screenState == 3);
    }
    
    public static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20L);
        }
    }
    
    // each key is handled by the game loop before the next one is typed
    static void keys(final int... codes) {
        for (final int code : codes) {
            final GameCanvas game = RagMag.game;
            game.keyPressed(code);
            waitFor(() -> game.lastKeyCode == 0);
            sleep(50L);
        }
    }
    
    static void sleep(final long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException ex) {}
    }
}
