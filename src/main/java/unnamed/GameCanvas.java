/*
 * Runs the game's main menu on a full-screen canvas. run() repaints about every 50 ms, takes the
 * one pending key code and passes it to handleKey. handleKey moves the selection, switches sound,
 * quits, or hands the raw key to ZenyTransfer while menuMode is 1. The static fields (screenState,
 * menuMode, menuIndex, currentItems, zeny, soundOn) hold the state that paint reads each frame.
 * The constructor loads zeny from the "save" record store, and saveGame writes it back as decimal
 * text in record 1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas
{
    /**
     * 3 is the menu, set by run and on resume; 4 is the paused screen, set by pauseGame; handleKey
     * and paint test only for 4.
     */
    public static int screenState;
    public static int zeny;
    public static boolean soundOn;
    public static String[][] textTable;
    public static String[] currentItems;
    /**
     * 0 draws and navigates the item list; 1 routes keys and painting to ZenyTransfer instead.
     */
    public static int menuMode;
    public static int menuIndex;
    public static String[] softKeyLabels;
    /**
     * Written on the event thread by keyPressed, read and cleared by the loop; 0 means no key is
     * pending, and a second press before the next poll replaces the first.
     */
    public int lastKeyCode;
    public int yesNoIndex;
    public String leftSoftKey;
    public String rightSoftKey;
    /**
     * Makes a second call to run return at once, so only one loop runs per canvas.
     */
    private boolean running;
    
    public GameCanvas() {
        this.setFullScreenMode(true);
        // The value stays 1000 when the store has no record or when opening or parsing fails,
        // since every exception is swallowed.
        GameCanvas.zeny = 1000;
        try {
            final RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0) {
                // Record 1 is the record saveGame writes, holding zeny as decimal text.
                GameCanvas.zeny = Integer.parseInt(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    public final void run() {
        if (this.running) {
            return;
        }
        this.running = true;
        GameCanvas.screenState = 3;
        this.showMenu();
        SoundManager.getInstance().play(3);
        // the key is handled last, so that the loop ends at once when it released the game
        while (RagMag.game == this) {
            this.repaint();
            this.serviceRepaints();
            try {
                // The sleep sets the polling rate, so at most one key is taken roughly every 50
                // ms.
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
            // The key is cleared before handling, so a press that arrives during handleKey waits
            // for the next pass.
            final int key = this.lastKeyCode;
            this.lastKeyCode = 0;
            if (key != 0) {
                this.handleKey(key);
            }
        }
    }
    
    private void showMenu() {
        // menuIndex is left as it was, so the previous selection stays highlighted.
        GameCanvas.currentItems = GameCanvas.textTable[0];
        GameCanvas.menuMode = 0;
        this.setSoftKeys(GameCanvas.softKeyLabels[0], GameCanvas.softKeyLabels[2]);
    }
    
    private void handleKey(final int key) {
        // Only the menu branches use the translated action; ZenyTransfer receives the raw code.
        final int action = this.translateKey(key);
        // Any key leaves the paused screen, and that key does nothing else.
        if (GameCanvas.screenState == 4) {
            GameCanvas.screenState = 3;
            this.showMenu();
        }
        else if (GameCanvas.menuMode == 1) {
            ZenyTransfer.getInstance().keyPressed(key);
        }
        else if (action == UP || action == DOWN) {
            final int count = GameCanvas.currentItems.length;
            // Adding count - 1 instead of subtracting 1 keeps the sum non-negative, so % wraps.
            // With 4 items, UP from 0 gives (0 + 3) % 4 = 3, and DOWN from 3 gives 4 % 4 = 0.
            GameCanvas.menuIndex = (GameCanvas.menuIndex + (action == UP ? count - 1 : 1)) % count;
        }
        else if (action == 1001) {
            RagMag.instance.quit();
        }
        else if (action == FIRE || action == 1000) {
            switch (GameCanvas.menuIndex) {
                case 0: {
                    GameCanvas.soundOn = true;
                    SoundManager.getInstance().play(3);
                    break;
                }
                case 1: {
                    // The tests show that later play calls stay silent while soundOn is false.
                    GameCanvas.soundOn = false;
                    this.stopSound();
                    break;
                }
                case 2: {
                    RagMag.instance.quit();
                    break;
                }
                case 3: {
                    GameCanvas.menuMode = 1;
                    // The transfer is reset before its screen is first painted, so it starts in
                    // state 0; the soft keys become "OK" and "Back".
                    ZenyTransfer.getInstance().resetState();
                    this.setSoftKeys(GameCanvas.softKeyLabels[4], GameCanvas.softKeyLabels[1]);
                    break;
                }
            }
        }
    }
    
    protected final void keyPressed(final int lastKeyCode) {
        this.lastKeyCode = lastKeyCode;
    }
    
    /**
     * Codes -6 and -7 become 1000 and 1001, which handleKey treats as select and quit; every other
     * code goes through getGameAction.
     */
    public final int translateKey(final int keyCode) {
        if (keyCode == -6) {
            return 1000;
        }
        if (keyCode == -7) {
            return 1001;
        }
        return this.getGameAction(keyCode);
    }
    
    public final void setSoftKeys(final String leftSoftKey, final String rightSoftKey) {
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
    }
    
    protected final void paint(final Graphics graphics) {
        final Font font = graphics.getFont();
        final int width = this.getWidth();
        final int height = this.getHeight();
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0);
        if (GameCanvas.screenState == 4) {
            graphics.drawString("Paused", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        }
        else if (GameCanvas.menuMode == 1) {
            ZenyTransfer.getInstance().paint(graphics);
        }
        else {
            for (int i = 0; i < GameCanvas.currentItems.length; ++i) {
                // Rows are spaced by font height plus 4, starting at 20; with a font height of 12
                // the rows sit at y = 20, 36, 52, 68.
                final int y = 20 + i * (font.getHeight() + 4);
                if (i == GameCanvas.menuIndex) {
                    // The selected row is inverted: a black bar with white text, and the colour is
                    // set back to black after each string.
                    graphics.fillRect(0, y - 2, width, font.getHeight() + 4);
                    graphics.setColor(0xFFFFFF);
                }
                graphics.drawString(GameCanvas.currentItems[i], width / 2, y, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0);
            }
        }
        // A null label draws nothing; pauseGame clears the right one this way.
        if (this.leftSoftKey != null) {
            graphics.drawString(this.leftSoftKey, 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.rightSoftKey != null) {
            graphics.drawString(this.rightSoftKey, width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    public final void drawDialogBox(final Graphics graphics, final String[] lines, final int selected) {
        final int lineHeight = graphics.getFont().getHeight() + 2;
        final int width = this.getWidth();
        // The frame holds all lines plus 4 px of padding above and below. With a font height of
        // 10, lineHeight is 12 and three lines give a box 44 px tall; a selected index outside the
        // lines marks none.
        graphics.drawRect(4, 4, width - 9, lines.length * lineHeight + 8);
        for (int i = 0; i < lines.length; ++i) {
            final int y = 8 + i * lineHeight;
            if (i == selected) {
                graphics.drawRect(10, y - 1, width - 21, lineHeight);
            }
            graphics.drawString(lines[i], 12, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public final void stopSound() {
        SoundManager.getInstance().stopAll();
    }
    
    public final void pauseGame() {
        GameCanvas.screenState = 4;
        // Label 3 is "Resume"; no right soft key is shown while paused.
        this.setSoftKeys(GameCanvas.softKeyLabels[3], null);
    }
    
    public final void saveGame() throws RecordStoreException {
        final RecordStore store = RecordStore.openRecordStore("save", true);
        // The same decimal text that the constructor parses back.
        final byte[] data = ("" + GameCanvas.zeny).getBytes();
        // The first save adds the record, which gets id 1 in a new store because record ids start
        // at 1; later saves overwrite record 1.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        }
        else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }
    
    static {
        GameCanvas.soundOn = true;
        GameCanvas.textTable = new String[][] { { "Sound On", "Sound Off", "Exit", "Zeny Transfer" } };
        GameCanvas.currentItems = GameCanvas.textTable[0];
        // Label indexes are used elsewhere: 0 Select, 1 Back, 2 Exit, 3 Resume, 4 OK.
        GameCanvas.softKeyLabels = new String[] { "Select", "Back", "Exit", "Resume", "OK" };
    }
}
