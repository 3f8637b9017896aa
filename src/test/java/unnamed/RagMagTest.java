/*
 * Tests the MIDlet end to end in the headless emulator, each test starting from the state the one
 * before left. Keys go through Host.keys, which waits for the loop to take each one, so assertions
 * see the key already handled. The Sound stub keeps only a playing flag, which sounds() and
 * nonePlaying read from SoundManager's slots.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

// One MIDlet for the whole class, in the order a player meets the game; the exit comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RagMagTest
{
    @BeforeClass
    public static void start() {
        Host.start();
    }
    
    private static Sound[] sounds() {
        return SoundManager.getInstance().sounds;
    }
    
    private static boolean nonePlaying() {
        for (final Sound sound : sounds()) {
            if (sound.playing) {
                return false;
            }
        }
        return true;
    }
    
    @Test
    public void test1StartShowsMainMenuWithOpeningTune() {
        // run starts the tune after setting up the menu, so the test waits for it.
        Host.waitFor(() -> SoundManager.instance != null && sounds()[0].playing);
        assertSame(RagMag.game, RagMag.display.getCurrent());
        assertEquals(3, GameCanvas.screenState);
        assertEquals(0, GameCanvas.menuMode);
        assertSame(GameCanvas.textTable[0], GameCanvas.currentItems);
        assertEquals("Select", RagMag.game.leftSoftKey);
        assertEquals("Exit", RagMag.game.rightSoftKey);
    }
    
    @Test
    public void test2MainMenuSoundAndZenyTransfer() {
        // From index 0, -2 moves to row 1 (Sound Off) and -5 selects it.
        Host.keys(-2, -5);
        assertFalse(GameCanvas.soundOn);
        assertTrue(nonePlaying());
        // While sound is off, a play call starts nothing.
        SoundManager.getInstance().play(0);
        assertTrue(nonePlaying());
        Host.keys(-1, -5);
        assertTrue(GameCanvas.soundOn);
        assertTrue(sounds()[0].playing);
        // From row 0, -1 wraps to row 3 (Zeny Transfer), which opens the transfer.
        Host.keys(-1, -5);
        assertEquals(1, GameCanvas.menuMode);
        assertEquals(0, ZenyTransfer.getInstance().state);
        assertEquals("OK", RagMag.game.leftSoftKey);
        assertEquals("Back", RagMag.game.rightSoftKey);
        // With menuMode 1, ZenyTransfer handles the -7 key, and it returns to the menu.
        Host.keys(-7);
        assertEquals(0, GameCanvas.menuMode);
    }
    
    @Test
    public void test3SoundPlaysByIdAndStops() {
        final int[] ids = { 0, 1, 2, 5, 3 };
        // Each id maps to the slot it plays: ids 3 and 0 share slot 0, and id 5 uses slot 3.
        final int[] slots = { 0, 1, 2, 3, 0 };
        for (int i = 0; i < ids.length; ++i) {
            SoundManager.getInstance().stopAll();
            SoundManager.getInstance().play(ids[i]);
            assertTrue("id " + ids[i], sounds()[slots[i]].playing);
        }
        // a clip that failed to load leaves its slot null
        final Sound loaded = sounds()[1];
        // stopAll skips a null slot and still stops the others.
        sounds()[1] = null;
        SoundManager.getInstance().stopAll();
        sounds()[1] = loaded;
        assertTrue(nonePlaying());
        // Id 4 starts no slot.
        SoundManager.getInstance().play(4);
        assertTrue(nonePlaying());
    }
    
    @Test
    public void test4PauseStopsTunesAndKeyResumes() {
        SoundManager.getInstance().play(3);
        // pauseApp both stops the sounds and switches to the paused screen.
        RagMag.instance.pauseApp();
        assertTrue(nonePlaying());
        assertEquals(4, GameCanvas.screenState);
        assertEquals("Resume", RagMag.game.leftSoftKey);
        // the host's startApp on resuming returns at once: the game loop already runs
        RagMag.instance.startApp();
        // 53 is the code for '5'; any key leaves the paused screen.
        Host.keys(53);
        assertEquals(3, GameCanvas.screenState);
        assertSame(GameCanvas.textTable[0], GameCanvas.currentItems);
        assertEquals("Select", RagMag.game.leftSoftKey);
    }
    
    @Test
    public void test5SavedGameIsReadBack() throws Exception {
        GameCanvas.zeny = 4321;
        RagMag.game.saveGame();
        GameCanvas.zeny = 0;
        // A new canvas only runs the constructor, which reloads the saved value into the static
        // field.
        new GameCanvas();
        assertEquals(4321, GameCanvas.zeny);
    }
    
    @Test
    public void test6ExitEndsTheMidlet() {
        final RagMag midlet = RagMag.instance;
        Thread loop = null;
        // Finds the loop thread by a GameCanvas.run frame on its stack, before exiting.
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            for (final StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    loop = thread;
                }
            }
        }
        final Throwable[] thrown = new Throwable[1];
        // Records any exception a thread throws while the MIDlet shuts down.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> thrown[0] = throwable);
        SoundManager.getInstance().play(3);
        // The right soft key becomes 1001, which quits while the tune is playing.
        RagMag.game.keyPressed(-7);
        Host.waitFor(() -> RagMag.game == null);
        assertTrue(nonePlaying());
        final Thread ended = loop;
        // The loop ends once RagMag.game no longer refers to its canvas.
        Host.waitFor(() -> !ended.isAlive());
        assertNull(thrown[0]);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
