/*
 * Drives the per-frame update and keeps games, backups and history in one record store. update
 * applies a finished search move, advances either GameController (timed mode) or Engine, and
 * switches modes when suspended and timedMode differ; it then repaints, even after an exception.
 * Record 1 holds a format byte, record 2 the history, and records 3 and 4 the game and backup, all
 * in one layout shared by readState and writeState. checkSaveFile must run (through start) before
 * anything is loaded, since it wipes the store when the format byte is not 13.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameStore {

   public static boolean timedMode = false;
   public static boolean suspended = false;
   public static int frameCount;
   public static long lastTickMillis;
   /**
    * Holds when a pause began, with 0 meaning no pause is pending; update uses it to shift the
    * demo timer.
    */
   public static long pauseStartMillis;

   static {
      new Object();
      pauseStartMillis = 0L;
   }

   public static void start() {
      checkSaveFile();
      GameCanvas.refreshCanvas();
      lastTickMillis = System.currentTimeMillis();
   }

   public static void update() {
      try {
         long now = System.currentTimeMillis();
         // -1 means no move is pending. The field is reset before the move is pushed, so each
         // search result is applied once.
         if(SearchThread.bestMove != -1) {
            int move = SearchThread.bestMove;
            SearchThread.bestMove = -1;
            GameController.pushMove(move, -1, true, true);
            Cursor.setEnabled(true);
         }

         // The time step is capped at 500 ms, so after a 3-second stall Engine.tick gets 500
         // rather than 3000.
         int elapsed = Math.min((int)(now - lastTickMillis), 500);
         if(timedMode) {
            if(AppState.demoMode) {
               // A negative timestamp marks the first timed frame of the demo; it is initialised
               // here.
               if(AppState.lastTimestamp < 0L) {
                  AppState.lastTimestamp = System.currentTimeMillis();
               }

               // Paused time is added to the start stamp so it doesn't count: a 4000 ms pause
               // moves the stamp 4000 ms later.
               if(pauseStartMillis > 0L) {
                  AppState.lastTimestamp += System.currentTimeMillis() - pauseStartMillis;
                  pauseStartMillis = 0L;
               }

               // demoDuration is in seconds, and a value of zero or less disables the limit.
               if(System.currentTimeMillis() - AppState.lastTimestamp > AppState.demoDuration * 1000L && AppState.demoDuration > 0L) {
                  AppState.ready = true;
               }
            }

            GameController.update();
         } else {
            Engine.tick(elapsed);
         }

         lastTickMillis = now;
         AppState.processPendingSound();
         GameCanvas.processInput();
         // Engine.pause runs when the requested flag has turned false. timedMode is updated before
         // refreshView and redraw, so those two dispatch on the new mode.
         if(suspended != timedMode) {
            if(!suspended) {
               Engine.pause();
            }

            GameCanvas.refreshCanvas();
            timedMode = suspended;
            refreshView();
            redraw();
         }

         if(Engine.phase == 2 && Engine.timer > Engine.timeLimit) {
            Cursor.timeUp = true;
         }

         // Advances the highlight phase once per frame, with 9 passed to Cursor.cyclicIndex.
         Cursor.highlightPhase = Cursor.cyclicIndex(Cursor.highlightPhase, 9, true);
      } catch (Exception ignored) {
      }

      GameCanvas.instance.repaint();
      GameCanvas.instance.serviceRepaints();
      ++frameCount;
   }

   private static void checkSaveFile() {
      // Stays -1 when the record is missing or unreadable, which sends the code into the reset
      // branch.
      int fileVer = -1;

      try {
         DataInputStream e;
         if((e = RecordStorage.openRecordStream("kasparov.dat", 1)) != null) {
            fileVer = e.readUnsignedByte();
            e.close();
         }
      } catch (Exception ignored) {
      }

      // Any format byte other than 13, including a failed read, deletes the whole store, clears
      // history and writes a fresh record 1 holding only 13.
      if(fileVer == 13) {
         loadHistory();
      } else {
         RecordStorage.deleteRecordStore("kasparov.dat");
         History.clear();

         try {
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(e)).writeByte(13);
            RecordStorage.writeRecord("kasparov.dat", 1, e.toByteArray());
         } catch (Exception ignored) {
         }
      }

      // The theme comes from History either way, whether it was loaded or just cleared.
      Config.applyTheme(History.themeIndex);
   }

   public static boolean loadGame() {
      return readState(3);
   }

   public static boolean loadBackup() {
      return readState(4);
   }

   private static boolean readState(int recordId) {
      boolean success = false;
      // The controller is reset first, so a missing, empty or failed record leaves a fresh game
      // and a false result.
      GameController.reset();

      try {
         DataInputStream e;
         if((e = RecordStorage.openRecordStream("kasparov.dat", recordId)) != null) {
            if(e.readBoolean()) {
               GameController.mode = e.readByte();
               GameController.level = e.readByte();
               // The field order here must match writeState byte for byte. ply starts equal to the
               // stored move count.
               GameController.moveCount = GameController.ply = e.readShort();
               Search.bookEndMove = e.readShort();

               int i;
               // There are moveCount + 1 hashes, one for the start position and one after each
               // move. Moves and their names number moveCount each.
               for(i = 0; i <= GameController.moveCount; ++i) {
                  GameController.positionHashes[i] = e.readLong();
               }

               for(i = 0; i < GameController.moveCount; ++i) {
                  GameController.moveStack[i] = e.readShort();
                  GameController.moveNames[i] = e.readUTF();
               }

               e.readFully(GameController.position.squares);
               // Side to move is not stored but taken from parity: a moveCount of 3 gives black to
               // move.
               GameController.position.whiteToMove = GameController.moveCount % 2 == 0;
               GameController.position.queenSideCastleWhite = e.readBoolean();
               GameController.position.kingSideCastleWhite = e.readBoolean();
               GameController.position.queenSideCastleBlack = e.readBoolean();
               GameController.position.kingSideCastleBlack = e.readBoolean();
               GameController.position.enPassantSquare = e.readInt();
               GameController.position.halfMoveClock = e.readInt();
               Cursor.whiteMarks = e.readBoolean();
               Cursor.blackMarks = e.readBoolean();
               Cursor.cursorSquare = e.readByte();
               Cursor.enabled = e.readBoolean();
               success = true;
            }

            e.close();
         }
      } catch (Exception ignored) {
      }

      return success;
   }

   public static void saveGame(boolean includeUI) {
      writeState(includeUI, 3);
   }

   public static void saveBackup(boolean includeUI) {
      writeState(includeUI, 4);
   }

   private static void writeState(boolean includeUI, int recordId) {
      try {
         ByteArrayOutputStream e = new ByteArrayOutputStream();
         DataOutputStream dos;
         // With the flag false, only a false marker is written, so a later readState on this
         // record returns false.
         if(!includeUI) {
            dos = new DataOutputStream(e);
            dos.writeBoolean(false);
         } else {
            (dos = new DataOutputStream(e)).writeBoolean(true);
            dos.writeByte(GameController.mode);
            dos.writeByte(GameController.level);
            dos.writeShort(GameController.moveCount);
            dos.writeShort(Search.bookEndMove);

            int i;
            for(i = 0; i <= GameController.moveCount; ++i) {
               dos.writeLong(GameController.positionHashes[i]);
            }

            for(i = 0; i < GameController.moveCount; ++i) {
               dos.writeShort(GameController.moveStack[i]);
               dos.writeUTF(GameController.moveNames[i]);
            }

            dos.write(GameController.position.squares);
            dos.writeBoolean(GameController.position.queenSideCastleWhite);
            dos.writeBoolean(GameController.position.kingSideCastleWhite);
            dos.writeBoolean(GameController.position.queenSideCastleBlack);
            dos.writeBoolean(GameController.position.kingSideCastleBlack);
            dos.writeInt(GameController.position.enPassantSquare);
            dos.writeInt(GameController.position.halfMoveClock);
            dos.writeBoolean(Cursor.whiteMarks);
            dos.writeBoolean(Cursor.blackMarks);
            dos.writeByte(Cursor.cursorSquare);
            dos.writeBoolean(Cursor.enabled);
         }

         // Write failures are swallowed, so a failed save leaves the previous record in place with
         // no notice.
         RecordStorage.writeRecord("kasparov.dat", recordId, e.toByteArray());
      } catch (Exception ignored) {
      }
   }

   private static void loadHistory() {
      // History is cleared before loading and again on error, so a partly read history is never
      // kept.
      History.clear();

      try {
         DataInputStream e;
         if((e = RecordStorage.openRecordStream("kasparov.dat", 2)) != null) {
            History.load(e);
            e.close();
         }

      } catch (Exception ignored) {
         History.clear();
      }
   }

   public static void saveHistory() {
      try {
         ByteArrayOutputStream e = new ByteArrayOutputStream();
         History.save(new DataOutputStream(e));
         RecordStorage.writeRecord("kasparov.dat", 2, e.toByteArray());
      } catch (Exception ignored) {
      }
   }

   public static void toggleMute() {
      History.soundEnabled = !History.soundEnabled;
      if(History.soundEnabled) {
         // The sound is only scheduled when it is switched on; switching off requests a stop.
         AppState.scheduleSound(131079);
      } else {
         AppState.requestSoundStop();
      }
   }

   public static void pauseGame() {
      if(GameController.isComputerGame()) {
         SearchThread.stop();
      }

      // In timed mode, pausing sets suspended to false, so the next update leaves timed mode. The
      // current score is folded into scoreOffset, which is marked for use.
      if(timedMode) {
         Engine.navigateTo(31);
         resume();
         Search.scoreOffset += Search.currentScore;
         Search.useScoreOffset = true;
      }
   }

   public static void suspend() {
      suspended = true;
   }

   public static void resume() {
      suspended = false;
   }

   private static void refreshView() {
      if(timedMode) {
         GameController.notifyDisplay();
      } else {
         Engine.updateCommands();
      }
   }

   public static void redraw() {
      if(timedMode) {
         GameController.requestRedraw();
      } else {
         Engine.requestRedraw();
      }
   }

   public static boolean isSupported() {
      return false;
   }
}
