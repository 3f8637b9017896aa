// Stand-in for the outside wrapper SDK that ScreenManager adapts: a dialog is a blank placeholder
// screen shown for its seconds; the exit dialog then ends the MIDlet.
package app.core;

import javax.microedition.lcdui.Form;

public class Dialogs
{
    public static void show(final int id, final int seconds, final boolean exit) {
        ScreenManager.pushScreen(new Form(""));
        try {
            Thread.sleep(seconds * 1000L);
        }
        catch (InterruptedException ex) {}
        ScreenManager.popScreen();
        if (exit) {
            ScreenManager.midlet.notifyDestroyed();
        }
    }
}
