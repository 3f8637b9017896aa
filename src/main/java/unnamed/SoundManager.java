/*
 * Holds four tone clips loaded once from jar resources into Nokia Sound objects, reached through a
 * lazily created shared instance. play maps an id to a clip and does nothing while
 * GameCanvas.soundOn is false, and stopAll stops every loaded clip.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public final class SoundManager {

    public static SoundManager instance = null;
    public Sound sounds[];
    public byte soundData[][];

    public static final SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public SoundManager() {
        sounds = new Sound[4];
        soundData = new byte[4][];
        // Loading runs once, when the shared instance is first created.
        loadSounds();
    }

    public final void loadSounds() {
        try {
            // Each clip is read into an array of this fixed length.
            soundData[0] = new byte[85];
            soundData[1] = new byte[24];
            soundData[2] = new byte[27];
            soundData[3] = new byte[31];

            String files[] = {"/ragmom_open.ott", "/ragmom_attack.ott", "/ragmom_casting.ott", "/ragmom_lvup.ott"};

            for (int i = 0; i < 4; i++) {
                // Absolute paths resolve from the root of the application's resources.
                InputStream inputstream = Runtime.getRuntime().getClass().getResourceAsStream(files[i]);
                // A missing resource gives a null stream. The exception then ends loading, leaving
                // this clip and all later ones without a Sound.
                inputstream.read(soundData[i]);
                inputstream.close();
            }
            sounds[0] = new Sound(soundData[0], 1);
            sounds[1] = new Sound(soundData[1], 1);
            sounds[2] = new Sound(soundData[2], 1);
            sounds[3] = new Sound(soundData[3], 1);

        } catch (Exception exception) {

        }
    }

    /**
     * Ids 0 to 2 play clips 0 to 2 once, and id 5 plays clip 3 once. Any other id does nothing,
     * and exceptions from a missing Sound are swallowed.
     */
    public final void play(int iId) {
        if (!GameCanvas.soundOn) return;
        try {
            switch (iId) {
                case 0:
                    sounds[0].play(1);
                    break;

                case 1:
                    sounds[1].play(1);
                    break;

                case 2:
                    sounds[2].play(1);
                    break;

                case 3:
                    // loop the opening tune
                    sounds[0].play(0);
                    break;
                case 5:
                    sounds[3].play(1);
                    break;
            }
        } catch (Exception exception) {
        }
    }

    public final void stopAll() {
        for (int i = 0; i < 4; i++) {
            // a clip that failed to load has no Sound
            if (sounds[i] != null) {
                sounds[i].stop();
            }
        }
    }
}
