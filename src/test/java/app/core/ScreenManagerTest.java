/*
 * Tests ScreenManager inside the running MIDlet: the screen stack defers an alert until the pushed
 * screen is popped, handlers are looked up by number, errors show as alerts, and byte windows are
 * wrapped and skipped. Host.start launches the emulator once and waits for the menu. All tests
 * share the display of ScreenManager.midlet, and those that change the screen end with the game
 * canvas current.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Host;
import unnamed.RagMag;

public class ScreenManagerTest
{
    private static Display display;
    
    @BeforeClass
    public static void start() {
        Host.start();
        display = Display.getDisplay(ScreenManager.midlet);
    }
    
    private static void waitForCurrent(final Object screen) {
        // Polls until the screen is current, failing after Host's 10 s limit.
        Host.waitFor(() -> display.getCurrent() == screen);
    }
    
    @Test
    public void screenStackDefersAndShowsAlertOverScreenBeneath() throws InterruptedException {
        final Form dialog = new Form("dialog");
        ScreenManager.pushScreen(dialog);
        waitForCurrent(dialog);
        final Alert alert = new Alert("alert");
        // The 500 ms timeout lets the alert close by itself and return to the game.
        alert.setTimeout(500);
        ScreenManager.setScreen(display, alert);
        // 100 ms is well inside the alert's timeout, so the dialog still being current shows the
        // alert was held back, not shown over it.
        Thread.sleep(100L);
        assertSame(dialog, display.getCurrent());
        ScreenManager.popScreen();
        // Popping shows the deferred alert, and its timeout then brings back the game canvas.
        waitForCurrent(alert);
        waitForCurrent(RagMag.game);
    }
    
    @Test
    public void handlersAreFoundByNumber() {
        final Handler handler = new Handler() {};
        ScreenManager.register(7, handler);
        assertSame(handler, ScreenManager.lookup(7));
        // A number that was never registered looks up as null.
        assertNull(ScreenManager.lookup(8));
    }
    
    @Test
    public void showErrorShowsAnAlertUntilDismissed() {
        ScreenManager.showError("broken", new Exception());
        Host.waitFor(() -> display.getCurrent() instanceof Alert);
        final Alert alert = (Alert)display.getCurrent();
        assertEquals("broken", alert.getString());
        assertSame(AlertType.ERROR, alert.getType());
        assertEquals(Alert.FOREVER, alert.getTimeout());
        // A FOREVER alert never closes by itself, so the test puts the canvas back.
        display.setCurrent(RagMag.game);
    }
    
    @Test
    public void streamsAreWrappedAndSkipped() throws Exception {
        final byte[] data = new byte[100];
        for (int i = 0; i < data.length; ++i) {
            data[i] = (byte)i;
        }
        // Offset 10 and length 80 expose bytes 10 to 89. Skipping 70 lands on byte 80, and the
        // nine bytes after it are the end of the window.
        final DataInputStream in = ScreenManager.wrapStream(data, 10, 80);
        ScreenManager.skipFully(in, 70);
        assertEquals(80, in.readByte());
        final byte[] rest = new byte[9];
        in.readFully(rest);
        assertArrayEquals(new byte[] { 81, 82, 83, 84, 85, 86, 87, 88, 89 }, rest);
        try {
            // With a 40-byte window, skipping 41 must throw EOFException instead of stopping
            // short.
            ScreenManager.skipFully(ScreenManager.wrapStream(data, 0, 40), 41);
            fail("skipped past the end");
        }
        catch (EOFException expected) {}
    }
}
