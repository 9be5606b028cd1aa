/*
 * Runs the MIDlet lifecycle for the chess game. The constructor registers the instance in AppState
 * and loads properties. The first startApp creates the canvas and starts a thread whose run loads
 * resources and shows the canvas, while later calls only unpause the running game. Soft-key
 * commands become bits in GameCanvas.pressedBits, and the static helpers redraw a loading bar in a
 * throttled way or open a level.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppState;
import unnamed.Engine;
import unnamed.GameCanvas;
import unnamed.GameController;
import unnamed.GameStore;
import unnamed.Loader;
import unnamed.TextFormatter;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {

   private static int repaintCounter = 0;

   public GameMIDletChess() {
      AppState.midlet = this;
      AppState.loadProperties();
   }

   public final void startApp() {
      if(GameCanvas.instance == null) {
         GameCanvas.instance = new GameCanvas();
         // Backdating the last tick by one frame length makes the first frame due at once.
         GameCanvas.lastTickTime = System.currentTimeMillis() - AppState.frameMillis;
         (new Thread(AppState.midlet)).start();
      } else if(AppState.running) {
         // The resume only applies when a game is running; otherwise the canvas stays as it was
         // left.
         Loader.setPaused(false);
      }

   }

   public final void pauseApp() {
      if(AppState.running) {
         Loader.setPaused(true);
      } else {
         GameCanvas.pauseCanvas();
      }

      GameCanvas.refreshCanvas();
   }

   public final void destroyApp(boolean unconditional) {
      AppState.disposeCurrentScreen();
      // The shared reference is cleared after notifyDestroyed, so nothing may use AppState.midlet
      // after this.
      AppState.midlet.notifyDestroyed();
      AppState.midlet = null;
   }

   public final void setScreen(Displayable s) {
      // Falls back to looking up the Display when AppState has not stored one yet.
      Display disp = AppState.display == null?Display.getDisplay(AppState.midlet):AppState.display;
      disp.setCurrent(s);
      GameStore.redraw();
   }

   public final void commandAction(Command c, Displayable d) {
      // The default commands are ignored. The left and right canvas commands set bits 1<<18 and
      // 1<<19, for the input handling to read later.
      if(c != AppState.defaultRightCommand && c != AppState.defaultLeftCommand) {
         if(c == GameCanvas.leftCommand) {
            GameCanvas.pressedBits |= 262144;
         }

         if(c == GameCanvas.rightCommand) {
            GameCanvas.pressedBits |= 524288;
         }
      }

   }

   public final void run() {
      try {
         // A null display marks the first run; AppState.start is expected to set it, so loading
         // happens once.
         if(AppState.display == null) {
            AppState.start();
            if(!GameController.ready) {
               GameController.ready = true;
               GameController.loadResources();
            }

            Loader.loadAssets();
            AppState.loadLanguage();
            GameCanvas.init();
            int activations;
            // The demo counter is only incremented in demo mode, by short-circuit. The limit
            // applies only when it is positive: with a limit of 3, the fourth start sets
            // AppState.ready.
            if(AppState.demoMode && (activations = AppState.incrementDemoCounter()) > AppState.demoMaxActivations && AppState.demoMaxActivations > 0) {
               AppState.ready = true;
            }

            this.setScreen(GameCanvas.instance);
            AppState.yieldAndRender();
            GameCanvas.starting = false;
         }
      } catch (Exception e) {
         // Only the message of the original exception is kept.
         throw new RuntimeException(e.toString());
      }
   }

   /**
    * Both progress helpers share repaintCounter, so a repaint happens on the 12th call and then on
    * every 11th call. This phase maps to 5..40: current 50 of max 100 gives 5 + 1750/100 = 22. max
    * must be nonzero when the repaint branch runs.
    */
   public static final void updateProgressFast(int current, int max) {
      if(repaintCounter > 10) {
         AppState.barProgress = 5 + 35 * current / max;
         AppState.barScale = 100;
         GameCanvas.instance.repaint();
         GameCanvas.instance.serviceRepaints();
         repaintCounter = 0;
      }

      ++repaintCounter;
   }

   public static final void updateProgressSlow(int current, int max) {
      if(repaintCounter > 10) {
         // The slow phase continues from 40 up to 100: current 50 of max 100 gives 40 + 3000/100 =
         // 70.
         AppState.barProgress = 40 + 60 * current / max;
         AppState.barScale = 100;
         GameCanvas.instance.repaint();
         GameCanvas.instance.serviceRepaints();
         repaintCounter = 0;
      }

      ++repaintCounter;
   }

   public static void startLevel(int levelIndex) {
      // running is cleared before either branch, so Loader pause and resume calls are skipped
      // until a game sets it again.
      AppState.running = false;
      if(levelIndex == 0) {
         GameCanvas.clearCanvas();
         GameCanvas.resetBoard();
         AppState.pauseMidlet();
      } else {
         int textId;
         // Levels 1, 3 and 4 use text 3, level 2 uses text 4, and any other nonzero level uses
         // text 2.
         switch(levelIndex) {
         case 1:
            textId = 3;
            break;
         case 2:
            textId = 4;
            break;
         case 3:
            textId = 3;
            break;
         case 4:
            textId = 3;
            break;
         default:
            textId = 2;
         }

         Engine.titleText = TextFormatter.getString(textId);
         AppState.switchScreen(2);
      }

   }
}
