/*
 * Plays one MIDI resource at a time through MIDP media players, driven by polling. requestTrack
 * records the wanted track and sets switchTime to the current time. tick, called repeatedly, acts
 * once that time is reached: it closes the previous player if its flag marks it as created on
 * demand, creates and realizes the new one, applies the volume and loop count, and starts it. stop
 * closes the current player and parks switchTime at Long.MAX_VALUE so tick idles until the next
 * request.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
  private static int trackCount;
  /**
   * volumes[volumeIndex] is applied; the menus set the index 0..3 and it starts at the last, 80.
   */
  private static int[] volumes = {0, 30, 50, 80};
  private static String[] trackPaths = {null, "/intromusic.mid", "/ambience1.mid", null, "/roundsummary.mid", "/passscreen.mid", "/Select.mid", "/Correct.mid", "/Wrong.mid", "/LowTime.mid"};
  private static int[] trackFlags = {3, 3, 3, 3, 1, 1, 1, 1, 1, 1}; // bit 0 = don't create or realize at start; bit 1 = loop indefinitely

  static int volumeIndex = volumes.length - 1;
  /**
   * trackCount is assigned here from trackPaths.length, so it is 10 and every loop bound follows
   * the path table.
   */
  static Player[] players = new Player[trackCount = trackPaths.length];
  static boolean busy = false;

  private static byte currentTrack;
  private static byte pendingTrack;
  private static long switchTime;
  private static boolean trackRequested;

  public static boolean musicEnabled = true;

  static void initPlayers() {
    for (int i = 0; i < trackCount; i++) {
      // With the current flags every entry has bit 0 set, so this branch leaves every slot null
      // and tick creates each player when its track is first requested.
      if ((trackFlags[i] & 1) == 0) {
        try {
          InputStream stream = Buzz.instance.getClass().getResourceAsStream(trackPaths[i]);
          players[i] = Manager.createPlayer(stream, "audio/midi");
          players[i].realize();
        } catch (Exception e) { }
      } else {
        players[i] = null;
        switchTime = Long.MAX_VALUE;
      }
    }

    trackRequested = false;
    busy = false;
  }

  static void tick() {
    busy = true;

    // switchTime stays at Long.MAX_VALUE after initPlayers and stop, so tick does nothing until
    // requestTrack sets it to the current time.
    if (System.currentTimeMillis() < switchTime) { // nothing to play yet
      busy = false;
      return;
    }

    // play new track?
    if ((musicEnabled) && (trackRequested) && ((currentTrack == -1) || (players[currentTrack] == null) || (players[currentTrack].getState() != Player.STARTED))) {
      // flush current track
      if (currentTrack != -1) {
        // Only on-demand tracks (bit 0 set) are closed and freed here; any other track keeps its
        // player for reuse.
        if ((trackFlags[currentTrack] & 1) != 0) {
          try { 
            players[currentTrack].close();
          } catch (Exception e) { }
          players[currentTrack] = null;
        }
      }

      // start new track
      currentTrack = pendingTrack;
      if (players[currentTrack] == null) {
        try {
          InputStream stream = Buzz.instance.getClass().getResourceAsStream(trackPaths[currentTrack]);
          players[currentTrack] = Manager.createPlayer(stream, "audio/midi");
        } catch (Exception e) { }
      }

      // A player already realized is not realized again.
      if ((players[currentTrack] != null) && (players[currentTrack].getState() != Player.REALIZED)) {
        try {
          players[currentTrack].realize();
        } catch (Exception e) { }
      }

      try {
        // If creating the player failed, the slot is still null and the resulting exception is
        // swallowed here, so the track silently does not play.
        VolumeControl volumeControl = (VolumeControl) players[currentTrack].getControl("VolumeControl");
        volumeControl.setLevel(volumes[volumeIndex]);

        players[currentTrack].setLoopCount(((trackFlags[currentTrack] & 2) != 0) ? -1 : 1);
        players[currentTrack].start();
      } catch (Exception e) { }
    }

    // The request is cleared even when the current track is still STARTED, so a track requested
    // while another plays is dropped, not queued.
    trackRequested = false;
    busy = false;
  }

  /**
   * Nothing happens while music is disabled; otherwise the next tick picks up pendingTrack.
   */
  static void requestTrack(byte track, int delay) {
    if (musicEnabled) {
      pendingTrack = track;
      switchTime = System.currentTimeMillis(); // immediate play request
      trackRequested = true;
    }
  }

  static void stop() {
    if (currentTrack != -1) {
      trackRequested = false;

      // A player left in REALIZED is not closed; a player in any other state is closed, and an
      // on-demand track also loses its slot.
      if ((currentTrack != -1) && (players[currentTrack] != null) && (players[currentTrack].getState() != Player.REALIZED)) {
        try {
          players[currentTrack].close();
        }
        finally {
          if ((trackFlags[currentTrack] & 1) != 0) {
            players[currentTrack] = null;
          }
        }
      }

      switchTime = Long.MAX_VALUE;
    }
  }

}
