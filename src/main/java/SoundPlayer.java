/*
 * Plays looping MIDI music through the MIDP media API, one track at a time, from the resource
 * /<id>.mid. setEnabled turns music on or off and starts the main track when turning it on.
 * playTrack skips a track that is already playing, and skips every track while music is off.
 * stopMusic releases the player. Failures from the media API are swallowed and leave the music
 * silent.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Instantiated by name from AppCore, so that only phones with the media API load it.
public class SoundPlayer {

    /**
     * -1 means no track is playing, so the next requested track always starts.
     */
    private int currentTrack;
    private Player player;
    private boolean enabled;

    public final boolean init() {
        // Only resets state; music stays off until setEnabled(true).
        stopMusic();

        return true;
    }

    public final void playMain() {
        playTrack(0);
    }

    public final void stopMusic() {
        try {
            currentTrack = -1;
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (final Exception e) {
        }
    }

    private void playTrack(final int id) {
        try {
            // Requesting the playing track again does nothing, so repeated calls do not restart
            // it.
            if (id == this.currentTrack) {
                return;
            }
            if (!enabled) {
                return;
            }
            stopMusic();
            player =
                    Manager.createPlayer(getClass().getResourceAsStream("/" + id + ".mid"),
                            "audio/midi");
            player.prefetch();
            // A loop count of -1 repeats the track until it is stopped.
            player.setLoopCount(-1);
            player.start();
            // Set only after start succeeds, so a failed start leaves currentTrack at -1 and the
            // next request tries again.
            currentTrack = id;
        } catch (final Exception e) {
        }
    }

    public final void setEnabled(final boolean e) {
        if (e != enabled) {
            enabled = e;
            if (!e) {
                stopMusic();
            } else {
                playMain();
            }
        }
    }
}
