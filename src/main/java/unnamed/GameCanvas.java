/*
 * Runs a full-screen MIDP canvas: a frame loop on its own thread, painting chosen by gameState,
 * and key events decoded into bit masks for the rest of the game to read. keyPressed and
 * keyReleased set edge bits in pressedBits and releasedBits and held bits in keyState; clearInput
 * drops the edges each frame, while resetInput also drops held keys. run() enters its loop only in
 * state 1 and keeps stepping, paced to AppState.frameMillis, while its thread is still gameThread.
 * hideNotify leaves a pendingUpdate that the loop thread handles by stopping sound and possibly
 * switching to the banner state 7, which any key leaves again. All state is static and shared
 * through the one instance the constructor records.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable
{

    /**
     * Selects what paint and the key handlers do: 1 runs the frame loop and paints the game, 2
     * paints the logo and load progress and ignores keys, 7 paints the banner; any other value
     * paints nothing.
     */
    public static int gameState = 0;
    /**
     * run() compares its own thread with this on each pass, so setting it to null or to another
     * thread makes the old loop return; volatile so the loop thread sees the change.
     */
    private static volatile Thread gameThread = null;
    public static boolean paused = false;
    /**
     * Set by hideNotify and consumed once by the loop thread in updateFrame.
     */
    public static boolean pendingUpdate = false;

    public static Command leftCommand;
    public static Command rightCommand;

    /**
     * Press edges since the last clear: 1 up, 2 down, 4 left, 8 right, 0x10 fire, 1 << (5 + n) for
     * digit n, 0x8000 pound, 0x10000 star, 0x20000 a second fire within 650 ms, 0x40000 and
     * 0x80000 the soft keys.
     */
    public static int pressedBits;
    /**
     * Keys held now, in the same layout; set on press and cleared on release, so it survives
     * clearInput but not resetInput.
     */
    public static int keyState;
    /**
     * Release edges since the last clear, in the same layout as pressedBits.
     */
    public static int releasedBits;
    /**
     * Time of the last fire press for double-press detection; set 650 ms into the past when the
     * next fire must count as a single press.
     */
    private static long lastKeyTime;

   public static GameCanvas instance;

    public static int screenWidth;
    public static int screenHeight;

    public static int centerX;
    /**
     * Screen height less one HUD line, set by initHud.
     */
    public static int contentHeight;

    public static int hudLeft;
    public static int itemHeight;
    public static int itemSpan;
    /**
     * Time the previous frame was due; waitForFrame measures the frame length from it.
     */
    public static long lastTickTime;

  /**
   * When set before construction, state 1 paints into a full-screen buffer that paint then copies
   * to the screen.
   */
  public static boolean useOffscreen = false;

  /**
   * When set before construction, the timed view is painted into a 128 by 149 buffer and drawn
   * scaled to 128 by 116.
   */
  public static boolean useSmallOffscreen = false;

  /**
   * Guard for loadResources; cleared by clearCanvas.
   */
  public static boolean resourcesLoaded;

  public static Image backgroundImage;

   public static Image iconImage;

    public static Image offscreenImage;
    public static Graphics offscreenGraphics;

    /**
     * Pairs of key codes, from and to, applied in keyPressed; the loop goes on after a match, so a
     * later pair can remap the result of an earlier one.
     */
    public static int[] keyMap;

    public GameCanvas()
    {
        instance = this;
        // Full-screen mode is set before the size is read, because it changes what getWidth and
        // getHeight report.
        setFullScreenMode(true);
        screenWidth = getWidth();
        // Goes through the overridden getHeight, so AppState.canvasVariance is already taken off.
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        if(useOffscreen)
        {
            int width;
            int height;
            // The buffer takes the shorter side as width, so it is portrait in either orientation:
            // a 320 by 240 screen gives a 240 by 320 image.
            if(screenWidth > screenHeight)
            {
                width = screenHeight;
                height = screenWidth;
            } else
            {
                width = screenWidth;
                height = screenHeight;
            }
            offscreenImage = Image.createImage(width, height);
            offscreenGraphics = offscreenImage.getGraphics();
        }
        if(useSmallOffscreen)
        {
            offscreenImage = Image.createImage(128, 149);
            offscreenGraphics = offscreenImage.getGraphics();
            Image.createImage(128, 116);
        }
    }

    /**
     * Reports the canvas height less AppState.canvasVariance, so every layout built on
     * screenHeight is that much shorter.
     */
    public final int getHeight()
    {
        return super.getHeight() - AppState.canvasVariance;
    }

    public final void run()
    {
        if(gameState == 1)
        {
            Thread thread = Thread.currentThread();
            try
            {
                do
                {
                label0:
                    {
                        // dispose sets gameThread to null, and startThread makes a new thread only
                        // when it is null, so only one loop keeps stepping.
                        if(thread == gameThread)
                        {
                            if(AppState.ready && GameStore.timedMode)
                            {
                              Engine.navigateTo(6);
                              Engine.navigateTo(97);
                              GameStore.resume();
                            }
                            if(pendingUpdate)
                                updateFrame();
                            // While paused, a pass skips the frame wait and goes round again at
                            // once.
                            if(paused)
                                break label0;
                            waitForFrame();
                        } else
                        {
                            return;
                        }
                    }
                } while(true);
            }
            catch(Exception e) { }
        }
    }

    /**
     * Runs one store update, then sleeps for what remains of AppState.frameMillis since
     * lastTickTime. Example: frameMillis 50 and 20 ms elapsed, so it sleeps 30 and moves
     * lastTickTime on by 30, and the next frame is measured from the end of the sleep. A clock
     * that went backwards gives elapsed 0 through the max.
     */
    private static void waitForFrame()
    {
        if(gameState == 1)
            GameStore.update();
        long currFrameTime = System.currentTimeMillis();
        int elapsed = Math.max(0, (int)(currFrameTime - lastTickTime));
        lastTickTime = currFrameTime;
        int remaining;
        if(gameState == 1 && (remaining = AppState.frameMillis - elapsed) > 0)
            try
            {
                Thread.sleep(remaining);
                lastTickTime = lastTickTime + remaining;
            }
            catch(InterruptedException e) { }
    }

    /**
     * Deferred handling of a hide, on the loop thread: clears keys; unless the banner is already
     * up it stops sound, pauses timed game play and returns, or else switches to state 7 when a
     * wrapped banner exists.
     */
    private static void updateFrame()
    {
        pendingUpdate = false;
        resetInput();
        if(gameState != 7)
        {
            SoundPlayer.stopPlayer();
            AppState.requestSoundStop();
            if(gameState == 1 && GameStore.timedMode)
            {
                GameStore.pauseGame();
                return;
            }
            if(TextFormatter.wrappedBanner != null)
            {
                resetInput();
                // keyPressed restores this state when the banner is dismissed.
                previousState = gameState;
                gameState = 7;
            }
        }
    }

    public static int previousState;
    /**
     * Counts paints from 0 to 100, then starts again at 0.
     */
    public static int frameCounter;


    /**
     * Starts a loop only when none is running, so repeated calls do nothing; paused is cleared
     * first so the new loop steps at once.
     */
    public static void startThread()
    {
        if(gameThread == null)
        {
            paused = false;
            gameThread = new Thread(instance);
            gameThread.start();
        }
    }

    /** Cleared by the MIDlet once its start-up has shown the first screen. */
    public static boolean starting = true;

    /**
     * Loads what the screens draw and takes the commands; runs once the fonts and the string table
     * are loaded.
     */
    public static void init()
    {
        loadResources();
        instance.setCommandListener(AppState.midlet);
    }

    /**
     * Paints the current screen at once, then starts the frame loop, whose run() needs gameState 1.
     */
    public static void paintNow()
    {
        instance.repaint();
        instance.serviceRepaints();
        startThread();
    }

    /**
     * Drops all key state, held keys included, and asks for a repaint without waiting for it.
     */
    public static void refreshCanvas()
    {
        resetInput();
        instance.repaint();
    }

    /**
     * The frame has used this frame's key edges; keyState keeps the keys still held.
     */
    public static void processInput()
    {
        clearInput();
    }

    public static void pauseCanvas()
    {
        pauseThread();
    }

    /**
     * Ends the frame loop: run() returns once gameThread is no longer its thread.
     */
    public static void dispose()
    {
        gameThread = null;
        SoundPlayer.stopPlayer();
    }

    /**
     * Lets loadResources run again and drops the keys.
     */
    public static void clearCanvas()
    {
        resourcesLoaded = false;
        resetInput();
    }

    public static void resetBoard()
    {
        GameController.reset();
    }

    /**
     * Blacks out the screen and centres TextFormatter.wrappedBanner. With several lines the first
     * is raised by itemHeight + 2 per extra line: itemHeight 12, 3 rows, height 200 puts it at 100
     * + 2 - 28 = 74, anchor 17 being TOP | HCENTER.
     */
    private static void drawBanner(Graphics g)
    {
        int w = screenWidth;
        int h = screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        int yc = h >> 1;
        int rows;
        if((rows = TextFormatter.countLines(TextFormatter.wrappedBanner)) > 1)
        {
            TextFormatter.drawLines(g, TextFormatter.wrappedBanner, w >> 1, yc + 2 - (itemHeight + 2) * (rows - 1), Config.normalFont(), 2, 0, rows, 17);
            return;
        }
  BitmapFont.drawString(g, Config.normalFont(), TextFormatter.wrappedBanner, w >> 1, yc, 17);
    }

    /**
     * Paints by gameState. In state 1 it may swap g for offscreenGraphics, keeping the screen
     * Graphics in savedGraphics, and copy the buffer back at the end; engine screen 150 is painted
     * straight to the screen. Any exception is swallowed, so a failing frame stays as far as it
     * was drawn.
     */
    public final void paint(Graphics g)
    {
        frameCounter++;
        if(frameCounter > 100)
            frameCounter = 0;
        try
        {
            if(gameState == 1)
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                if(useOffscreen && Engine.screenId != 150)
                {
                    savedGraphics = g;
                    g = offscreenGraphics;
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                if(GameStore.timedMode)
                {
                    // The timed view goes into the 128 by 149 buffer, then drawStretched scales it
                    // to 128 by 116 on the earlier target.
                    if(useSmallOffscreen)
                    {
                        savedGraphics = g;
                        g = offscreenGraphics;
                        g.setClip(0, 0, screenWidth, 149);
                    }
                    GameController.paint(g);
                    if(useSmallOffscreen)
                        drawStretched(savedGraphics, offscreenImage, 128, 116);
                } else
                {
                    Engine.paint(g);
                }
                if(useOffscreen && Engine.screenId != 150)
                    savedGraphics.drawImage(offscreenImage, 0, 0, 20);
                return;
            }
            if(gameState == 7)
            {
                drawBanner(g);
                return;
            }
            if(gameState != 2)
                return;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            Image logo;
            if((logo = Loader.loadImage(2, 0)) != null)
            {
                int top = screenHeight;
                // Shift binds looser than +: screen 320 and logo 60 give (380 >> 1) + 10 = 200 for
                // the bar top, and the logo centre at 100, anchor 3 being HCENTER | VCENTER.
                int barY = (top + logo.getHeight() >> 1) + 10;
                g.drawImage(logo, centerX, barY / 2, 3);
                // A 10 px tall bar, inset 10 px on each side, drawn from GameController.loadStage.
                AppState.drawProgressBar(g, 10, barY, screenWidth - 20, 10, GameController.loadStage);
            }
        }
        catch(Exception e) { }
    }

    /**
     * Screen Graphics kept while paint draws into a buffer; only meaningful during paint.
     */
    public Graphics savedGraphics;

    public static void resumeThread()
    {
        paused = false;
    }

    public final void hideNotify()
    {
        // A hide while the canvas is still the current screen is no hide: the host sends one
        // when the MIDlet sets the canvas current again.
        if(AppState.ignoreNotify || isShown())
            return;
        // The stop work is left to the loop thread through pendingUpdate.
        pendingUpdate = true;
        pauseThread();
    }

    /**
     * Unpauses and redraws the store unless AppState.ignoreNotify is set.
     */
    public final void showNotify()
    {
        if(AppState.ignoreNotify)
            return;
        resumeGame();
    }

    public static void pauseThread()
    {
        resetInput();
        paused = true;
    }

    private static void resumeGame()
    {
        paused = false;
        GameStore.redraw();
    }

    /**
     * Decodes one press into bits. State 2 ignores keys; in state 7 any code but 999 restores
     * previousState. Soft keys come next and work in every other state; the rest only in state 1
     * when not paused. Codes are remapped by keyMap, turned into a game action, and set direction
     * or fire bits; digits, pound and star also set their own bits.
     */
    public final void keyPressed(int keyCode)
    {
        if(gameState == 2)
            return;
        if(gameState == 7)
        {
            if(keyCode == 999)
            {
                return;
            } else
            {
                gameState = previousState;
                resumeGame();
                repaint();
                serviceRepaints();
                return;
            }
        }
        if(handleSoftKey(keyCode))
        {
            repaint();
            return;
        }
        if(gameState != 1)
            return;
        if(paused)
            return;
        // Starting value in case getGameAction throws for this code; it matches none of the action
        // cases below.
        int gameAction = 131072;
        try
        {
            gameAction = getGameAction(keyCode);
        }
        catch(Exception e) { }
        if(keyMap != null)
        {
            for(int i = 0; i < keyMap.length; i += 2)
                if(keyMap[i] == keyCode)
                    keyCode = keyMap[i + 1];
        }
        int action;
        // Any non-fire key sets lastKeyTime back 650 ms, so fire, another key, fire is never a
        // double press.
        if((action = mapGameAction(keyCode, gameAction)) != FIRE)
            lastKeyTime = System.currentTimeMillis() - 650L;
        // Where the engine has selectable items outside timed mode, digits lose their direction
        // meaning; their own digit bit below is still set.
        if(!GameStore.timedMode && Engine.hasSelectableItems() && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            action = 0;
        switch(action)
        {
            default:
                break;
            case UP:
                pressedBits |= 1;
                keyState |= 1;
                break;
            case LEFT:
                pressedBits |= 4;
                keyState |= 4;
                break;
            case RIGHT:
                pressedBits |= 8;
                keyState |= 8;
                break;
            case DOWN:
                pressedBits |= 2;
                keyState |= 2;
                break;
            case FIRE:
                long nowMs;
                // a second press within 650 ms counts as a double press
                if(System.currentTimeMillis() - lastKeyTime < 650L)
                {
                    pressedBits |= 0x20000;
                    // After a double press the time is set back 650 ms, so a third quick press
                    // starts over instead of counting as another double.
                    nowMs = System.currentTimeMillis() - 650L;
                } else
                {
                    nowMs = System.currentTimeMillis();
                }
                lastKeyTime = nowMs;
                pressedBits |= 0x10;
                keyState |= 0x10;
                break;
        }
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            // Digit n gives bit 5 + n, since + binds tighter than <<: KEY_NUM0 gives 0x20 and
            // KEY_NUM9 gives 0x4000, just below the pound bit.
            int bit = 1 << 5 + (keyCode - KEY_NUM0);
            pressedBits |= bit;
            keyState |= bit;
            return;
        }
        switch(keyCode)
        {
        default:
            return;

        case KEY_POUND:
            pressedBits |= 0x8000;
            keyState |= 0x8000;
            break;

        case KEY_STAR:
            pressedBits |= 0x10000;
            keyState |= 0x10000;
            break;
        }
    }

    /**
     * Keypad 2, 4, 5, 6 and 8 become up, left, fire, right and down whatever the device reports;
     * every other code keeps getGameAction's result.
     */
    private static int mapGameAction(int keyCode, int gameAction)
    {
        int act;
        switch(keyCode)
        {
        default:
            return gameAction;

        case KEY_NUM2:
            act = UP;
            break;

        case KEY_NUM4:
            act = LEFT;
            break;

        case KEY_NUM5:
            act = FIRE;
            break;

        case KEY_NUM6:
            act = RIGHT;
            break;

        case KEY_NUM8:
            act = DOWN;
            break;
        }
        gameAction = act;
        return gameAction;
    }

    /**
     * Mirrors keyPressed for releases in state 1: sets the release edge and clears the held bit,
     * the masks -2, -3, -5, -9 and -17 being ~1, ~2, ~4, ~8 and ~0x10. With
     * AppState.releaseAllKeys set, it drops all edges after each release.
     */
    public final void keyReleased(int keyCode)
    {
        if(gameState != 1)
            return;
        int gameAction = 131072;
        try
        {
            gameAction = getGameAction(keyCode);
        }
        catch(Exception e) { }
        int action = mapGameAction(keyCode, gameAction);
        if(!GameStore.timedMode && Engine.hasSelectableItems() && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            action = 0;
        switch(action)
        {
        default:
            break;

        case UP:
            releasedBits |= 1;
            keyState &= -2;
            break;

        case LEFT:
            releasedBits |= 4;
            keyState &= -5;
            break;

        case RIGHT:
            releasedBits |= 8;
            keyState &= -9;
            break;

        case DOWN:
            releasedBits |= 2;
            keyState &= -3;
            break;

        case FIRE:
            releasedBits |= 0x10;
            keyState &= -17;
            break;
        }
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            int bit = 1 << 5 + (keyCode - KEY_NUM0);
            releasedBits |= bit;
            keyState &= ~bit;
            return;
        }
        switch(keyCode)
        {
        default:
            break;

        case KEY_POUND:
            releasedBits |= 0x8000;
            keyState &= -32769;
            break;

        case KEY_STAR:
            releasedBits |= 0x10000;
            keyState &= -65537;
            break;
        }
        if(AppState.releaseAllKeys)
            clearInput();
    }

    /**
     * Returns true and sets a soft-key bit when the code or its negation equals an AppState
     * soft-key code: the left key gives 0x40000 and the right 0x80000, swapped when softkeyReverse
     * is set.
     */
    private static boolean handleSoftKey(int keyCode)
    {
        if(keyCode != AppState.leftKeyCode && keyCode != -AppState.leftKeyCode)
        {
            if(keyCode == AppState.rightKeyCode || keyCode == -AppState.rightKeyCode)
            {
                if(AppState.softkeyReverse)
                    pressedBits |= 0x40000;
                else
                    pressedBits |= 0x80000;
                return true;
            } else
            {
                return false;
            }
        }
        if(AppState.softkeyReverse)
            pressedBits |= 0x80000;
        else
            pressedBits |= 0x40000;
        return true;
    }

    /**
     * Draws the w by h window of img starting at (sx, sy) with its top-left at (dx, dy), by
     * clipping to where that window meets the current clip and drawing the whole image offset. The
     * caller's clip is restored, and an empty overlap draws nothing. Example: clip 0,0,100,100 and
     * a 20 wide window at x 90 clip to x 90, width 10.
     */
    public static void drawImageClipped(Graphics g, Image img, int dx, int dy, int w, int h, int sx, int sy)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int ix = Math.max(cx, dx);
        int iy = Math.max(cy, dy);
        int iw = Math.min(cx + cw, dx + w) - ix;
        int ih = Math.min(cy + ch, dy + h) - iy;
        if(iw <= 0 || ih <= 0)
        {
            return;
        } else
        {
            g.setClip(ix, iy, iw, ih);
            g.drawImage(img, dx - sx, dy - sy, 20);
            g.setClip(cx, cy, cw, ch);
            return;
        }
    }

    /**
     * Draws frame frameIndex of a strip of frameCount equal frames, stacked down the image when
     * vertical and across otherwise, anchored at (x2, y2). x2 and y2 end as the frame's top-left,
     * dx and dy as the whole strip's, so clipping to the frame shows only it. Example: 4 frames
     * across 64 px, frame 2 at x2 40: hw 16, dx 8; HCENTER moves both left by 8.
     */
    public static void drawAnchoredImage(Image img, int x2, int y2, int frameIndex, int frameCount, boolean vertical, int anchor, Graphics g)
    {
        int hw, hh, dx, dy;
        if(vertical)
        {
            hw = img.getWidth();
            hh = img.getHeight() / frameCount;
            dx = x2;
            dy = y2 - frameIndex * hh;
        } else
        {
            hw = img.getWidth() / frameCount;
            hh = img.getHeight();
            dx = x2 - frameIndex * hw;
            dy = y2;
        }
        // Bottom wins over vcenter, and right over hcenter.
        if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
        {
            dy -= hh;
            y2 -= hh;
        } else
        if((anchor & Graphics.VCENTER) == Graphics.VCENTER)
        {
            dy -= hh >> 1;
            y2 -= hh >> 1;
        }
        if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
        {
            dx -= hw;
            x2 -= hw;
        } else
        if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
        {
            dx -= hw >> 1;
            x2 -= hw >> 1;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int ix = Math.max(cx, x2);
        int iy = Math.max(cy, y2);
        int iw = Math.min(cx + cw, x2 + hw) - ix;
        int ih = Math.min(cy + ch, y2 + hh) - iy;
        if(iw <= 0 || ih <= 0)
        {
            return;
        } else
        {
            g.setClip(ix, iy, iw, ih);
            g.drawImage(img, dx, dy, 20);
            g.setClip(cx, cy, cw, ch);
            return;
        }
    }

    public static void resetInput()
    {
        // Set 650 ms back so the next fire cannot count as a double press.
        lastKeyTime = System.currentTimeMillis() - 650L;
        releasedBits = 0;
        pressedBits = 0;
        keyState = 0;
    }

    /**
     * Drops only this frame's edges; keyState still shows held keys.
     */
    public static void clearInput()
    {
        releasedBits = 0;
        pressedBits = 0;
    }

    public static void loadIcon()
    {
        iconImage = Loader.loadImage(42, 0);
        iconImage.getHeight();
        Resources.release(1, 42);
    }

    /**
     * Sizes the HUD from the bitmap font after Config.applyLayout: hudLeft is the width of '4',
     * itemSpan one line plus a pixel, contentHeight the screen less one span. Example: char height
     * 10 on a 200 px screen gives itemSpan 11 and contentHeight 189.
     */
    public static void initHud()
    {
        Config.applyLayout();
        int digit = BitmapFont.getCharWidth('4');
        BitmapFont.getCharWidth(':');
        int height = BitmapFont.getCharHeight();
        hudLeft = digit;
        itemHeight = height;
        itemSpan = height + 1;
        contentHeight = screenHeight - itemSpan;
    }

    public static void loadResources()
    {
        if(resourcesLoaded)
            return;
        // Asks the VM to collect garbage before the images are loaded.
        System.gc();
        Cursor.loadImages();
        Engine.loadLogo();
        Config.loadAssets();
        if(!AppState.multiLanguage)
            TextFormatter.expandPlaceholders();
        Cursor.layout();
        // Set only after every step has finished, so a throw in any step leaves it false and a
        // later call runs again.
        resourcesLoaded = true;
    }

    // Nearest-neighbour scaling in two passes (columns, then rows) with 16.16 fixed-point steps
    private static void drawStretched(Graphics g, Image src, int outWidth, int outHeight)
    {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Image tmp;
        // tmp receives the horizontal pass: outWidth wide, full source height.
        Graphics tmpGraphics = (tmp = Image.createImage(outWidth, srcHeight)).getGraphics();
        int hstep;
        int hacc = (hstep = srcWidth * 65536 / outWidth) / 2;
        for(int i = 0; i < outWidth; i++)
        {
            tmpGraphics.setClip(i, 0, 1, srcHeight);
            // A one-column clip with the source shifted puts source column hacc >> 16 at column i.
            tmpGraphics.drawImage(src, i - (hacc >> 16), 0, 20);
            hacc += hstep;
        }

        int vstep;
        // Steps start at half a step so each sample falls mid-span: 149 rows to 116 gives vstep
        // 84179 and vacc 42089, row 0 reads source row 0 and row 115 reads row 148.
        int vacc = (vstep = srcHeight * 65536 / outHeight) / 2;
        for(int i = 0; i < outHeight; i++)
        {
            g.setClip(0, i, outWidth, 1);
            g.drawImage(tmp, 0, i - (vacc >> 16), 20);
            vacc += vstep;
        }

        // Leaves the clip set to the whole output area.
        g.setClip(0, 0, outWidth, outHeight);
    }

}
