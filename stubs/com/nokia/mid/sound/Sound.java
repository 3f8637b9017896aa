// Stand-in for the Nokia phones' tone player, a device API that no registry serves:
// it plays no audio, it keeps whether it is playing and says so in one line.
package com.nokia.mid.sound;

public class Sound
{
    public boolean playing;

    public Sound(final byte[] data, final int type) {
    }

    public void play(final int loop) {
        this.playing = true;
        System.out.println("Sound: play (loop " + loop + ")");
    }

    public void stop() {
        if (this.playing) {
            this.playing = false;
            System.out.println("Sound: stop");
        }
    }
}
