/*
 * Plays one sound at a time through the MIDP media API. A packed int holds the archive in its high
 * 16 bits, which also picks the MIME type, and the sound index in its low 16 bits. Starting a
 * sound stops the previous one. The single listener frees a player once it stops, ends or fails.
 * Nothing plays in timed mode or while sound is disabled.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
   private static SoundPlayer instance;
   private static boolean enabled = true;
   private static Player currentPlayer;

   public static void setEnabled(boolean value) {
      enabled = value;
   }

   private SoundPlayer() {
      instance = this;
   }

   static {
      // The one listener of every player.
      new SoundPlayer();
   }

   private static int lowWord(int value) {
      return value & 0xffff;
   }

   private static int highWord(int value) {
      // Example: 0x00090003 gives archive 9, which maps to audio/mpeg, and sound index 3.
      return value >> 16;
   }

   /**
    * Archive values other than 2, 9 and 10 give an empty type string.
    */
   private static String mimeTypeFor(int soundType) {
      switch(soundType) {
      case 2:
         return "audio/midi";
      case 9:
         return "audio/mpeg";
      case 10:
         return "audio/x-wav";
      default:
         return "";
      }
   }

   private static Player createPlayer(int archive, int soundIndex) {
      try {
         InputStream stream = Resources.openStream(archive, soundIndex);
         Player p = Manager.createPlayer(stream, mimeTypeFor(archive));
         p.addPlayerListener(instance);
         return p;
      } catch(Exception e) {
         // Any failure opening the stream or creating the player yields null, and play then does
         // nothing.
         return null;
      }
   }

   public static synchronized void play(int packedSound, int loops) {
      if(GameStore.timedMode) return;
      if(packedSound == 131076 || packedSound == 131077) return;
      if(enabled) {
         if(packedSound == -1) return;
         Player player = null;
         stopPlayer();
         int soundId = lowWord(packedSound);
         int archiveType = highWord(packedSound);
         player = createPlayer(archiveType, soundId);

         try {
            if(player != null) {
               // A loop count of 0 keeps the player's default.
               if(loops != 0) {
                  player.setLoopCount(loops);
               }

               player.prefetch();
               // Rewinds to the start before playing.
               player.setMediaTime(0L);
               player.start();
               currentPlayer = player;
            }
         } catch(Exception e) {
            // A player that fails to prefetch or start is closed and not kept as current.
            player.close();
            currentPlayer = null;
         }
      }
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      // Only terminal events free the sending player; other events are ignored.
      if(event == "stopped" || event == "stoppedAtTime" || event == "endOfMedia" || event == "error") {
         if(currentPlayer != null) {
            currentPlayer = null;
         }

         try {
            player.deallocate();
         } catch(Exception e) {
         }

         try {
            player.close();
         } catch(Exception e) {
         }
      }

   }

   public static void stopPlayer() {
      if(currentPlayer != null) {
         try {
            // The listener is removed first, so closing this player sends no event to
            // playerUpdate.
            currentPlayer.removePlayerListener(instance);
            currentPlayer.deallocate();
            currentPlayer.close();
            currentPlayer = null;
         } catch(Exception e) {
            currentPlayer = null;
         }
      }

   }
}
