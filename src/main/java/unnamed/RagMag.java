/*
 * The MIDlet, whose startApp hands control to the ScreenManager thread. Each runFrame creates the
 * game canvas and makes it current on first use, then runs one step of the game. Pausing stops
 * sound and pauses play only in game state 3, and destroying stops sound, clears the static
 * references and opens dialog 4.
 */
package unnamed;

import app.core.ScreenManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RagMag extends MIDlet
{
    public static Display display = null;
    public static GameCanvas game = null;
    public static RagMag instance = null;
    public boolean needsInit;
    private boolean initialized;
    
    public void markNeedsInit() {
        this.needsInit = true;
    }
    
    /**
     * The first call marks the canvas as needed, so needsInit is what decides creation; setting it
     * again later rebuilds the canvas on the next frame.
     */
    public void runFrame() {
        if (!this.initialized) {
            this.initialized = true;
            markNeedsInit();
        }
        if (this.needsInit) {
            display = Display.getDisplay(this);
            game = new GameCanvas();
            ScreenManager.setScreen(display, game);
            instance = this;
            this.needsInit = false;
        }
        game.run();
    }
    
    public final void pauseApp() {
        game.stopSound();
        if (GameCanvas.screenState == 3) {
            System.out.println("Pause pressed");
            game.pauseGame();
        }
    }
    
    public final void destroyApp(final boolean unconditional) {
        game.stopSound();
        game = null;
        display = null;
        instance = null;
        System.gc();
        ScreenManager.openDialogFlagged(4);
    }

    public final void quit() {
        this.destroyApp(true);
    }

    public void startApp() {
        ScreenManager.instance.start();
    }

    /**
     * Registers itself with ScreenManager before startApp, since ScreenManager gets the Display
     * and calls runFrame through that field.
     */
    public RagMag() {
        this.needsInit = false;
        this.initialized = false;
        ScreenManager.midlet = this;
    }
}
