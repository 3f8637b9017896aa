/*
 * Holds MIDlet-wide state and helpers: a registry of handlers keyed by int id, a stack of saved
 * screens for modal display, a scratch buffer for skipping input, and Base64 lookup tables built
 * once in the static initializer. The single static instance is the Runnable that the MIDlet's
 * startApp launches. Its first run calls initialize and then startup, and every run then hands
 * control to the MIDlet's runFrame. The midlet field must be set before any display call here,
 * because each one gets the Display from it.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.RagMag;

public class ScreenManager implements Runnable
{
    public static MIDlet midlet;
    public static int key = 18243;
    public static Preferences config;
    /**
     * Maps boxed int ids to handlers; registering an id again replaces the earlier handler, and
     * lookup of an unknown id returns null.
     */
    private static Hashtable handlers;
    /**
     * Screens saved by pushScreen, and by setScreen while a pushed screen is up; popScreen
     * restores them last-in, first-out.
     */
    private static Stack screenStack;
    public static ScreenManager instance;
    public static boolean started;
    private static Displayable currentScreen;
    /**
     * Count of pushScreen calls not yet matched by popScreen; while it is above zero, setScreen
     * queues the screen instead of showing it.
     */
    private static int screenDepth;
    private static boolean screenShown;
    /**
     * Scratch space that skipFully reads into; its contents are never read back.
     */
    private static byte[] buffer;
    public static final char[] BASE64_ALPHABET;
    public static final byte[] BASE64_DECODE;
    
    
    public static void initialize()
    {
        Bootstrap.initialize();
        Loader.load(8);
    }
        
    public static void startup()
    {
        Bootstrap.start();
        openDialog(3);
    }
    
    public static void register(final int id, final Handler handler) {
        ScreenManager.handlers.put(new Integer(id), handler);
    }
    
    public static Handler lookup(final int id) {
        return (Handler)ScreenManager.handlers.get(new Integer(id));
    }
    
    /**
     * With no pushed screen active the screen is shown at once; otherwise it is pushed so that the
     * next popScreen shows it.
     */
    public static void setScreen(final Display display, final Displayable current) {
        ScreenManager.screenShown = true;
        if (ScreenManager.screenDepth == 0) {
            ScreenManager.currentScreen = current;
            Display.getDisplay(ScreenManager.midlet).setCurrent(current);
        }
        else {
            ScreenManager.screenStack.push(current);
        }
    }
    
    /**
     * Blocks in half-second steps while an Alert is current, so the screen saved on the stack is
     * the one under the alert rather than the alert itself. Each call must be matched by popScreen
     * to keep screenDepth balanced.
     */
    public static void pushScreen(final Displayable currentScreen) {
        final Display display = Display.getDisplay(ScreenManager.midlet);
        Displayable current;
        while ((current = display.getCurrent()) instanceof Alert) {
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ex) {}
        }
        if (current != null) {
            ScreenManager.screenStack.push(current);
        }
        display.setCurrent(ScreenManager.currentScreen = currentScreen);
        ++ScreenManager.screenDepth;
    }
    
    /**
     * With an empty stack nothing is shown and currentScreen stays null; the depth is decremented
     * in every case.
     */
    public static void popScreen() {
        final Display display = Display.getDisplay(ScreenManager.midlet);
        ScreenManager.currentScreen = null;
        if (!ScreenManager.screenStack.empty()) {
            ScreenManager.currentScreen = (Displayable)ScreenManager.screenStack.pop();
            // an alert on the stack is shown over the screen beneath it
            if (ScreenManager.currentScreen instanceof Alert) {
                final Alert alert = (Alert)ScreenManager.currentScreen;
                ScreenManager.currentScreen = (Displayable)ScreenManager.screenStack.pop();
                display.setCurrent(alert, ScreenManager.currentScreen);
            }
            else {
                display.setCurrent(ScreenManager.currentScreen);
            }
        }
        --ScreenManager.screenDepth;
    }
    
    public static boolean isPaused(final Canvas canvas) {
        return false;
    }
    
    public static boolean isBusy(final String s) {
        return false;
    }
    
    public static void showError(final String message, final Throwable error) {
        final Alert alert = new Alert("error", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(ScreenManager.midlet).setCurrent(alert);
    }
    
    public static DataInputStream wrapStream(final byte[] buf, final int off, final int len) {
        return new DataInputStream(new ByteArrayInputStream(buf, off, len));
    }
    
    /**
     * The first call starts run on a new thread; once run has set started, later calls run on the
     * caller's thread instead.
     */
    public void start() {
        if (ScreenManager.started) {
            this.run();
        }
        else {
            new Thread(this).start();
        }
    }
    
    /**
     * Only the first run initializes; each run then executes one runFrame, and the cast requires
     * midlet to be a RagMag.
     */
    public void run() {
        if (!ScreenManager.started) {
            ScreenManager.started = true;
            initialize();
            startup();
        }
        ((RagMag)ScreenManager.midlet).runFrame();
    }
    
    /**
     * Reads and discards count bytes in chunks no larger than the buffer, e.g. 70 is read as 32,
     * 32 and 6; readFully throws EOFException if the input ends first, and a zero or negative
     * count reads nothing.
     */
    public static final void skipFully(final DataInput dataInput, int count) throws IOException {
        while (count > 0) {
            final int min = Math.min(count, ScreenManager.buffer.length);
            dataInput.readFully(ScreenManager.buffer, 0, min);
            count -= min;
        }
    }
    
    /**
     * Shows the dialog with an int read from config slot 1; openDialogFlagged differs only in the
     * 300 argument and the true flag.
     */
    public static void openDialog(final int id) {
        Dialogs.show(id, (int)ScreenManager.config.getValue((short)1, 200, 2L), false);
    }
    
    public static void openDialogFlagged(final int id) {
        Dialogs.show(id, (int)ScreenManager.config.getValue((short)1, 300, 2L), true);
    }
    
    static {
        ScreenManager.handlers = new Hashtable();
        ScreenManager.screenStack = new Stack();
        ScreenManager.instance = new ScreenManager();
        ScreenManager.started = false;
        ScreenManager.screenDepth = 0;
        ScreenManager.screenShown = false;
        ScreenManager.buffer = new byte[32];
        BASE64_ALPHABET = new char[64];
        int index = 0;
        // Fills the alphabet with A–Z, a–z and 0–9 (ASCII 65–90, 97–122, 48–57), then '+' and '/',
        // for 64 entries in all.
        for (int i = 65; i <= 90; ++i) {
            BASE64_ALPHABET[index++] = (char)i;
        }
        for (int j = 97; j <= 122; ++j) {
            BASE64_ALPHABET[index++] = (char)j;
        }
        for (int k = 48; k <= 57; ++k) {
            BASE64_ALPHABET[index++] = (char)k;
        }
        BASE64_ALPHABET[index++] = '+';
        BASE64_ALPHABET[index++] = '/';
        // Reverse table over 7-bit ASCII: -1 marks characters outside the alphabet, and every
        // other entry holds its index, e.g. 'A' maps to 0 and '/' to 63.
        BASE64_DECODE = new byte[128];
        for (int l = 0; l < BASE64_DECODE.length; ++l) {
            BASE64_DECODE[l] = -1;
        }
        for (int n = 0; n < 64; ++n) {
            BASE64_DECODE[BASE64_ALPHABET[n]] = (byte)n;
        }
    }
}
