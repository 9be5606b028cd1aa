/*
 * Runs a menu system of numbered screens kept entirely in static state: tick reads the pressed-key
 * bits, moves the selection and acts for the current screen, and paint draws that screen's
 * background, panel, items and soft-key labels. A screen change takes two steps. navigateTo,
 * goBack and setPendingScreen only record pendingScreen and a slide target. applyPendingScreen
 * then makes the pending screen current and calls buildScreen, which refills the parallel item
 * arrays and computes the layout; tick runs it once the slide has finished, and changeState and
 * pause run it at once. A ten-entry history stack of screen ids and selections lets goBack restore
 * an earlier screen with its selected row. Items are placed into rows whose pixel bounds go in
 * rowOffsets, and scrolling moves by whole rows through firstVisibleRow and maxScroll, while
 * screens given scroll text switch to layout mode 5 and page through lines.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Engine {
    /**
     * Set on screen 6 when key bit 32768 is pressed while AppState.cheatsEnabled is set;
     * buildScreen reads it when building screen 29 to show the wrapped string 182 instead of
     * string 114, and clears it there, so the switch lasts for one visit.
     */
    public static boolean pendingExit;
    /**
     * Label of the difficulty choice item on screen 10: as with every choice item, each character
     * is passed to TextFormatter.getString as a string index, so the number of options equals the
     * string's length.
     */
    public static String levelNames;
    /**
     * Indexed by the value of the difficulty item (id 1) when screen 10 starts a game, and the
     * entry found is passed to GameController.startGame, so the difficulty label may offer at most
     * five options.
     */
    public static int[] optionValues = new int[5];
    /**
     * Screen whose items are in the arrays; buildScreen, tick and paint each branch on it, and
     * only applyPendingScreen changes it.
     */
    public static int screenId = 0;
    /**
     * Index into the item arrays, not an item id; tick's up and down loops stop only on entries
     * whose id is not -1, and paint highlights the item with this index.
     */
    public static int selectedIndex = 0;
    private static int totalTicks;
    /**
     * Screen requested but not yet shown, 0 meaning none, so screen 0 can never be requested; tick
     * applies it only once scrollPos has reached scrollTarget.
     */
    private static int pendingScreen = 0;
    /**
     * Set by finishEdit; at the end of a tick whose slide has finished it turns menuActive on and
     * calls GameStore.suspend, then clears itself.
     */
    private static boolean menuDirty;
    /**
     * Selection the pending screen opens with, -1 making applyPendingScreen pick the first
     * selectable item; goBack restores it from history, and buildScreen overwrites it on screens
     * that add the pair of confirm buttons.
     */
    private static int savedSelection = -1;
    /**
     * Depth of the history stack below; changeState and resetToMain drop it to 0, after which
     * goBack does nothing.
     */
    private static int historyCount = 0;
    /**
     * Screen ids and selected indexes pushed by navigateTo and pushHistory and popped by goBack,
     * kept at matching positions, ten entries each.
     */
    private static int[] historyScreens = new int[10];
    private static int[] historySelections = new int[10];
    /**
     * Asks paint for a full repaint; applyPendingScreen, the slide step in tick and several
     * screens set it.
     */
    public static boolean needsRedraw;
    /**
     * One bit per item index telling paint which rows changed, -1 marking every row; indexes up to
     * 24 fit in the 32 bits of an int.
     */
    public static int dirtyMask;
    /**
     * Number of further paints that keep the repaint flags set: paint lowers it by one per full
     * repaint and clears needsRedraw and dirtyMask only once it is at or below zero.
     */
    public static int fadeTicks;
    public static String titleText;
    /**
     * Ticks since the current screen was applied, reset in applyPendingScreen; it times screen 5,
     * the result animation on screen 34 and the arrow movement in oscillate.
     */
    private static int elapsedTicks;
    /**
     * Slide position of the panel from 0 to 500; tick moves it towards scrollTarget by deltaTicks
     * each tick and holds back key handling and pending screens until the two are equal.
     */
    public static int scrollPos;
    /**
     * 500 for screens whose mode is 2 and 0 for every other screen, chosen in setPendingScreen.
     */
    public static int scrollTarget;
    /**
     * Chooses between layout modes 2 or 4 and mode 3 in getScreenMode; while it is false tick
     * snaps scrollPos to scrollTarget so no slide is shown. It also decides whether screen 15
     * offers its turnBoard row.
     */
    private static boolean menuActive = false;
    /**
     * 0 plain rows on black, 1 centred rows over the splash, 2 a panel over the game view that
     * slides with scrollPos, 3 a centred panel over tiles, 4 a centred panel over the game view, 5
     * paged text set by setScrollText.
     */
    public static int layoutMode;
    /**
     * Items added by buildScreen; a screen may add at most 25, the size of the arrays.
     */
    private static int itemCount;
    /**
     * Items whose id is not -1; only these can be selected, and up and down move the selection
     * only when there are two or more.
     */
    private static int selectableCount;
    /**
     * Label of each item, a String, an Image or an Image[]; null entries become "" in
     * buildScreen's measuring pass.
     */
    private static Object[] itemLabels = new Object[25];
    private static String[] itemHints = new String[25];
    /**
     * Placement kind read by drawItems: 0 starts a new row, 1 flows, 2, 7, 8 and 9 are centred on
     * a row of their own, 3 is right-aligned, 4 and 5 fill the rest of a row, 6 is a full-width
     * theme row.
     */
    private static int[] itemKinds = new int[25];
    /**
     * Id that tick's per-screen switch acts on, -1 marking a label that cannot be selected;
     * several items may share an id, and findItemIndex then returns the first.
     */
    public static int[] itemIds = new int[25];
    /**
     * Option index of a choice item, or -1 for a plain item; a choice's options are the characters
     * of its String label or the entries of its Image[] label.
     */
    private static int[] itemValues = new int[25];
    /**
     * Content width of each item before padding; a nonzero width set while building a screen is
     * kept by the measuring pass.
     */
    private static int[] itemWidths = new int[25];
    /**
     * Row each item lies on: addItem sets the item's own index, which modes 0, 1 and 5 keep, and
     * drawItems's layout pass overwrites it in modes 2 to 4.
     */
    private static int[] itemRows = new int[25];
    /**
     * rowOffsets[r] is the top of row r within the list and rowOffsets[r + 1] - 5 its bottom, so
     * the 5-pixel gap is stored in the next entry; one entry more than the item arrays so the last
     * row has a bottom.
     */
    private static int[] rowOffsets = new int[26];
    private static String headerText;
    private static int headerWidth;
    private static String scrollText;
    /**
     * Top of the list area, computed in modes 1 and 2 and 0 in the others.
     */
    private static int listTop;
    /**
     * Space for the title box above the items in modes 2 to 4, 0 when the screen has no header.
     */
    private static int headerHeight;
    /**
     * Height available to item rows; drawItems clamps contentHeight to it and turns on scrolling
     * when the rows are taller.
     */
    private static int listHeight;
    /**
     * Rows or text lines shown at once in mode 1, in mode 5 and on the move list; the other modes
     * go by contentHeight instead.
     */
    private static int visibleRows;
    /**
     * First row shown; in mode 5 and on the move list it counts pages rather than rows.
     */
    private static int firstVisibleRow;
    /**
     * Largest value firstVisibleRow may take; 0 means no scrolling and no scrollbar.
     */
    private static int maxScroll;
    /**
     * Widest row span found by drawItems's layout pass, from which paint sizes the panel in modes
     * 3 and 4.
     */
    private static int contentWidth;
    /**
     * Height of the window of rows; an item is drawn only if its row's bottom lies within this
     * height of the first visible row.
     */
    private static int contentHeight;
    /**
     * Text input state: applyPendingScreen empties the buffer and resets these flags on every
     * screen change, and drawItems reads them to draw the caret or the character being edited.
     */
    public static boolean textEditing;
    public static StringBuffer inputBuffer = new StringBuffer();
    public static int inputLength;
    public static int inputWidth;
    public static boolean caretVisible;
    /**
     * Image drawn on screen 33 in place of one side's piece icon.
     */
    private static Image logoImage;
    public static int logoWidth;
    /**
     * Soft-key commands for the current screen; buildScreen resets both to AppState's menu
     * commands and then clears one or both per screen, null showing no command.
     */
    public static Command leftCommand = AppState.leftMenuCommand;
    public static Command rightCommand = AppState.rightMenuCommand;
    /**
     * Options that screen 10 cycles through in demo mode on the difficulty row while
     * AppState.pendingState is between 1 and 5, wrapping at both ends.
     */
    public static String[] choices;
    public static int choiceIndex;
    /**
     * drawSplash loads the splash image on its first call and then clears this.
     */
    public static boolean splashPending = true;

    /** A timed phase: GameStore sets Cursor.timeUp once phase 2 runs past timeLimit; no screen starts one. */
    public static int phase;
    public static int timer;
    public static int timeLimit;

    /**
     * Shows the screen at once, with no history to go back to.
     */
    public static void changeState(int screen) {
        // Clearing the history leaves goBack nothing to return to, and applying at once skips the
        // wait for the slide that tick would impose.
        historyCount = 0;
        setPendingScreen(screen);
        applyPendingScreen();
    }

    /**
     * The game gives way to the menus: the screen asked for is built at once, so that its panel
     * slides in over the board.
     */
    public static void pause() {
        // With no screen pending this only refreshes inputLength and inputWidth.
        applyPendingScreen();
    }

    /**
     * Loads image 30 as the logo for the move list (screen 33) and keeps its width, which paint
     * uses to place the logo beside the side frames.
     */
    public static void loadLogo() {
        logoImage = Loader.loadImage(30, 0);
        Loader.loadImage(-1, 0);
        Resources.release(1, -1);
        Resources.release(1, 30);
        Resources.release(1, -1);
        Resources.release(1, -1);
        Resources.release(1, -1);
        Resources.release(1, -1);
        logoWidth = logoImage.getWidth();
        logoImage.getHeight();
    }

    /**
     * Fills the item arrays and header for screenId, picks its soft keys, measures each item and
     * lays the list out for layoutMode; applyPendingScreen calls it right after changing screenId,
     * and the counts and scroll fields are zeroed first so no row math from the previous screen
     * reaches the new layout.
     */
    private static void buildScreen() {
        leftCommand = AppState.leftMenuCommand;
        rightCommand = AppState.rightMenuCommand;
        boolean showBackButton = false;
        headerText = null;
        scrollText = null;
        itemCount = 0;
        selectableCount = 0;
        visibleRows = 0;
        firstVisibleRow = 0;
        maxScroll = 0;
        listHeight = 0;
        headerHeight = 0;
        listTop = 0;
        // Read before the switch, because setScrollText replaces it with 5 on text screens.
        layoutMode = getScreenMode(screenId);
        // Clearing the labels leaves unused entries null, which the measuring pass turns into "".
        for (int i = 0; i < 25; i++) {
            itemLabels[i] = null;
            itemHints[i] = null;
        }
        for (int i = 0; i < 26; i++) {
            rowOffsets[i] = 0;
        }
        // In every case an item id of -1 makes a label, the ids of selectable items are what tick
        // switches on for this screen, and the kind decides placement in drawItems.
        switch (screenId) {
            case 1:
                // A label and an empty line above the confirm pair added at the end; tick stores
                // whether the item with id 1 was chosen in History.soundEnabled.
                addTextItem(-1, 2, 22);
                addObjectItem(-1, 2, "");
                showBackButton = true;
                rightCommand = null;
                break;
            case 3:
            case 4:
            case 5:
                // Screens 3 to 5 have no items and show no soft keys.
                rightCommand = leftCommand = null;
                break;
            case 6:
                // Id 6 appears only when demoModeValue is 2 and a demo URL is set, id 7 replaces
                // id 0 in demo mode, and id 8 appears only when configValue is positive.
                if (AppState.demoModeValue == 2 && !AppState.demoUrl.equals(""))
                    addObjectItem(6, 2, TextFormatter.getString(144));
                if (AppState.demoMode)
                    addTextItem(7, 2, 145);
                else
                    addTextItem(0, 2, 34);
                addTextItem(1, 2, 42);
                addTextItem(2, 2, 44);
                addTextItem(3, 2, 56);
                if (AppState.configValue > 0) {
                    addTextItem(8, 2, 139);
                }
                addTextItem(4, 2, 19);
                break;
            case 7:
                addTextItem(0, 2, 35);
                addTextItem(1, 2, 36);
                break;
            case 8:
                addTextItem(0, 2, 38);
                addTextItem(1, 2, 39);
                break;
            case 9:
            case 12:
                // A kind-7 label above the confirm pair; tick answers id 1 by moving on to screen
                // 10 or 13.
                addTextItem(-1, 7, 130);
                showBackButton = true;
                break;
            case 10:
                headerText = TextFormatter.getString(71);
                // The side item has a two-character label and so two options, so a stored choice
                // of 2 is reset to 0 before it becomes the item's value.
                if (History.sideChoice == 2) {
                    History.sideChoice = 0;
                }
                addTextItem(-1, 0, 64);
                // Each choice follows a kind-0 label, which starts a new row; the kind-3 choice is
                // then right-aligned and shares that row if it fits.
                addItem(0, 3, "ab", History.sideChoice);
                addTextItem(-1, 0, 65);
                addItem(1, 3, levelNames, History.difficultyChoice);
                addTextItem(-1, 0, 30);
                // Boolean choices store 0 for true and 1 for false, and tick reads them back with
                // == 0.
                addItem(2, 3, "\21\24", History.showHints ? 0 : 1);
                break;
            case 11:
                addTextItem(0, 2, 40);
                addTextItem(1, 2, 41);
                break;
            case 13:
                headerText = TextFormatter.getString(71);
                addTextItem(-1, 0, 30);
                addItem(2, 3, "\21\24", History.showHints ? 0 : 1);
                addTextItem(-1, 0, 33);
                addItem(3, 3, "\21\24", History.turnBoard ? 0 : 1);
                break;
            case 14:
                headerText = TextFormatter.getString(42);
                addTextItem(0, 2, 43);
                addTextItem(1, 2, 58);
                break;
            case 15:
                headerText = TextFormatter.getString(43);
                // The row with id 0 exists only when AppState.noHideNotify is false, and tick
                // answers it by toggling mute rather than cycling the value.
                if (!AppState.noHideNotify) {
                    addTextItem(-1, 0, 31);
                    addItem(0, 3, "\21\24", History.soundEnabled ? 0 : 1);
                }
                addTextItem(-1, 0, 29);
                addItem(2, 3, "\21\24", History.altPieceSet ? 0 : 1);
                addTextItem(-1, 0, 30);
                addItem(3, 3, "\21\24", History.showHints ? 0 : 1);
                // Without this row getItemValue(4) would look up index -1, so tick checks the same
                // condition before reading it.
                if (!menuActive || GameController.mode == 3) {
                    addTextItem(-1, 0, 33);
                    addItem(4, 3, "\21\24", History.turnBoard ? 0 : 1);
                }
                leftCommand = null;
                break;
            case 16:
                headerText = TextFormatter.getString(80);
                // The three kind-6 rows all have id 0, so tick takes selectedIndex as the theme
                // number, and applyPendingScreen opens the list on History.themeIndex.
                for (int counter = 0; counter < 3; counter++) {
                    addObjectItem(0, 6, Config.themeName(counter));
                }
                break;
            case 17:
                headerText = TextFormatter.getString(81);
                showBackButton = true;
                break;
            case 18:
                headerText = TextFormatter.getString(44);
                addTextItem(0, 2, 45);
                addTextItem(2, 2, 47);
                addTextItem(3, 2, 49);
                addTextItem(4, 2, 50);
                break;
            case 19:
                headerText = TextFormatter.getString(45);
                addTextItem(0, 2, 51);
                addTextItem(1, 2, 52);
                addTextItem(2, 2, 53);
                addTextItem(3, 2, 54);
                break;
            case 20:
                headerText = TextFormatter.getString(51);
                // setScrollText turns the screen into paged text (mode 5) whatever getScreenMode
                // chose.
                setScrollText(TextFormatter.getString(115));
                leftCommand = null;
                break;
            case 21:
                headerText = TextFormatter.getString(52);
                setScrollText(TextFormatter.getString(116));
                leftCommand = null;
                break;
            case 22:
                headerText = TextFormatter.getString(53);
                setScrollText(TextFormatter.getString(117));
                leftCommand = null;
                break;
            case 23:
                headerText = TextFormatter.getString(54);
                setScrollText(TextFormatter.getString(118));
                leftCommand = null;
                break;
            case 24:
                headerText = TextFormatter.getString(47);
                addTextItem(0, 2, 35);
                addTextItem(1, 2, 36);
                break;
            case 25:
                headerText = TextFormatter.getString(35);
                setScrollText(TextFormatter.getString(119));
                leftCommand = null;
                break;
            case 26:
                headerText = TextFormatter.getString(36);
                setScrollText(TextFormatter.getString(120));
                leftCommand = null;
                break;
            case 27:
                headerText = TextFormatter.getString(49);
                String keysText = TextFormatter.getString(121);
                // String 126 or 127 is appended depending on AppState.softkeyReverse.
                keysText = keysText + (AppState.softkeyReverse ? TextFormatter.getString(126) : TextFormatter.getString(127));
                setScrollText(keysText);
                leftCommand = null;
                break;
            case 28:
                headerText = TextFormatter.getString(50);
                setScrollText(TextFormatter.getString(128));
                leftCommand = null;
                break;
            case 29:
                headerText = TextFormatter.getString(56);
                // With pendingExit set, string 182 wrapped to wrapWidth is shown once and the flag
                // is cleared.
                if (!pendingExit) {
                    setScrollText(TextFormatter.getString(114));
                } else {
                    String exitText = TextFormatter.getString(182);
                    exitText = exitText + "";
                    setScrollText(TextFormatter.wrapText(exitText, TextFormatter.wrapWidth));
                    pendingExit = false;
                }
                leftCommand = null;
                break;
            case 30:
                addTextItem(-1, 2, 89);
                showBackButton = true;
                break;
            case 31:
                headerText = TextFormatter.getString(70);
                addTextItem(4, 2, 63);
                if (!AppState.demoMode) {
                    addTextItem(1, 2, 61);
                }
                addTextItem(5, 2, 57);
                addTextItem(3, 2, 42);
                addTextItem(2, 2, 44);
                addTextItem(0, 2, 62);
                if (!GameController.busy) {
                    addTextItem(6, 2, 60);
                }
                break;
            case 32:
                // No selectable item and no right command; tick leaves this screen on either key
                // after stopping the search thread.
                addObjectItem(-1, 7, TextFormatter.wrapText(TextFormatter.getString(92), TextFormatter.wrapWidth));
                rightCommand = null;
                break;
            case 33:
                headerText = TextFormatter.getString(57);
                break;
            case 34:
                // Cursor.displayMode picks the text, the icon and whether the icon is animated
                // (kind 8) or still (kind 9); other modes add no items.
                switch (Cursor.displayMode) {
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                        addObjectItem(-1, 7, TextFormatter.getString(111));
                        // Widths written to the item just added are nonzero, so the measuring pass
                        // keeps them; the text item takes the width of string 105 rather than its
                        // own.
                        itemWidths[itemCount - 1] = BitmapFont.getStringWidth(TextFormatter.getString(105));
                        addObjectItem(-1, 9, Config.icon(47));
                        // The icon item's width comes from the icon width plus 4, since it has no
                        // text to measure.
                        itemWidths[itemCount - 1] = Config.iconWidth + 4;
                        addObjectItem(-1, 7, TextFormatter.getString(Cursor.getResultTextId()));
                        break;
                    case 1:
                    case 5:
                        addObjectItem(-1, 7, TextFormatter.getString(105));
                        itemWidths[itemCount - 1] = BitmapFont.getStringWidth(TextFormatter.getString(105));
                        addObjectItem(-1, 8, Config.icon(Cursor.displayMode == 1 ? 46 : 45));
                        itemWidths[itemCount - 1] = Config.iconWidth + 4;
                        break;
                    case 2:
                    case 6:
                        addObjectItem(-1, 7, TextFormatter.getString(106));
                        itemWidths[itemCount - 1] = BitmapFont.getStringWidth(TextFormatter.getString(105));
                        addObjectItem(-1, 9, Config.icon(47));
                        itemWidths[itemCount - 1] = Config.iconWidth + 4;
                        break;
                    case 14:
                        addObjectItem(-1, 7, TextFormatter.getString(14));
                        break;
                }
                break;
            case 35:
                addTextItem(-1, 7, 95);
                addTextItem(0, 2, 86);
                addTextItem(1, 2, 87);
                addTextItem(2, 2, 88);
                break;
            case 36:
                headerText = TextFormatter.getString(91);
                showBackButton = true;
                break;
            case 37:
                addTextItem(-1, 7, 96);
                showBackButton = true;
                break;
            case 97:
                headerText = TextFormatter.getString(146);
                String title;
                // The left command stays only when the demo URL can be opened, the same condition
                // under which tick opens it on the action key.
                if (AppState.demoModeValue == 2 && !AppState.demoUrl.equals("")) {
                    title = TextFormatter.getString(149);
                } else {
                    title = TextFormatter.getString(147);
                    leftCommand = null;
                }
                // Clearing AppState.ready sends the main menu's id 0 to screen 7 instead of screen
                // 97 until it is set again.
                AppState.ready = false;
                setScrollText(TextFormatter.wrapText(title, TextFormatter.wrapWidth));
                break;
            case 98:
                headerText = TextFormatter.getString(146);
                String longTitle;
                if (AppState.demoModeValue == 2 && !AppState.demoUrl.equals("")) {
                    longTitle = TextFormatter.getString(149);
                } else {
                    longTitle = TextFormatter.getString(147);
                    leftCommand = null;
                }
                AppState.ready = false;
                setScrollText(TextFormatter.wrapText(longTitle, TextFormatter.wrapWidth));
                break;
            case 99:
                headerText = TextFormatter.getString(168);
                setScrollText(TextFormatter.getString(147));
                leftCommand = null;
                break;
            case 100:
                headerText = TextFormatter.getString(145);
                String timeLimit = TextFormatter.getString(150);
                // The demo duration replaces each "%S" in string 150 before the text is wrapped.
                timeLimit = TextFormatter.replaceAll(timeLimit, "%S", "" + AppState.demoDuration);
                setScrollText(TextFormatter.wrapText(timeLimit, TextFormatter.wrapWidth));
                break;
            case 150:
                // Rows are added in defaultStrings order, so ids 1 and 2 are swapped against the
                // string index; tick maps id 1 to languageTags[2] and id 2 to languageTags[1],
                // giving each row the tag at its string's index.
                addObjectItem(0, 2, TextFormatter.defaultStrings[0]);
                addObjectItem(2, 2, TextFormatter.defaultStrings[1]);
                addObjectItem(1, 2, TextFormatter.defaultStrings[2]);
                addObjectItem(3, 2, TextFormatter.defaultStrings[3]);
                addObjectItem(4, 2, TextFormatter.defaultStrings[4]);
                addObjectItem(5, 2, TextFormatter.defaultStrings[5]);
                addObjectItem(6, 2, TextFormatter.defaultStrings[6]);
                // Only the left command remains; tick reacts only to the action key here.
                leftCommand = AppState.leftMenuCommand;
                rightCommand = null;
                break;
            case 151:
                // Five choices that tick acts on only while AppState.cheatsEnabled is set.
                addObjectItem(0, 2, TextFormatter.getString(105));
                addObjectItem(1, 2, TextFormatter.getString(106));
                addObjectItem(2, 2, TextFormatter.getString(108));
                addObjectItem(3, 2, TextFormatter.getString(107));
                addObjectItem(4, 2, TextFormatter.getString(109));
                break;
            case 152:
                headerText = TextFormatter.getString(139);
                String upsellText = TextFormatter.wrapText(TextFormatter.getString(140), TextFormatter.wrapWidth);
                setScrollText(upsellText);
                leftCommand = null;
                break;
            case 153:
                headerText = TextFormatter.getString(139);
                // wrapWidth leaves 8 pixels on each side, 6 more pixels and the scrollbar: a
                // 176-pixel screen with a 6-pixel scrollbar gives 176 - 16 - 6 - 6 = 148. The new
                // width stays in TextFormatter for later wrapping.
                TextFormatter.wrapWidth = GameCanvas.screenWidth - 16 - 6 - Config.scrollbarWidth;
                setScrollText(TextFormatter.wrapText(TextFormatter.getString(142), TextFormatter.wrapWidth));
                break;
            case 160:
                headerText = TextFormatter.getString(144);
                TextFormatter.wrapWidth = GameCanvas.screenWidth - 16 - 6 - Config.scrollbarWidth;
                setScrollText(TextFormatter.wrapText(TextFormatter.getString(142), TextFormatter.wrapWidth));
                break;
        }
        // The confirm pair is id 1 with string 17 and id 0 with string 20; the screen opens on the
        // id-0 item because applyPendingScreen copies savedSelection into selectedIndex after this
        // method returns, overriding any selection restored by goBack.
        if (showBackButton) {
            addTextItem(1, 2, 17);
            if (showBackButton) {
                addTextItem(0, 2, 20);
                savedSelection = itemCount - 1;
            }
            // Outside mode 1 both buttons get twice the width of string 20, so they are equally
            // wide.
            if (layoutMode != 1) {
                int buttonWidth = BitmapFont.getStringWidth(TextFormatter.getString(20)) * 2;
                itemWidths[findItemIndex(0)] = buttonWidth;
                itemWidths[findItemIndex(1)] = buttonWidth;
            }
        }
        if (headerText != null) {
            headerWidth = BitmapFont.getStringWidth(headerText);
        }
        // Choice items take the width of their widest option; other items keep a width already
        // set, or take their label's width, images staying at 0.
        for (int row = 0; row < itemCount; row++) {
            if (itemValues[row] != -1 && itemLabels[row] instanceof String) {
                // a choice item is as wide as its widest option
                String labelText = (String) itemLabels[row];
                for (int idx = 0; idx < labelText.length(); idx++) {
                    int charWidth = BitmapFont.getStringWidth(TextFormatter.getString(labelText.charAt(idx)));
                    itemWidths[row] = Math.max(itemWidths[row], charWidth);
                }
            } else {
                if (itemLabels[row] == null) {
                    itemLabels[row] = "";
                }
                if (itemWidths[row] == 0 && itemLabels[row] instanceof String) {
                    String labelText = (String) itemLabels[row];
                    // A label containing '~' takes the whole wrap width instead of its measured
                    // width.
                    if (labelText.indexOf('~') != -1) {
                        itemWidths[row] = TextFormatter.wrapWidth;
                    } else {
                        itemWidths[row] = BitmapFont.getStringWidth(labelText);
                    }
                }
            }
        }
        // Mode 1 places one item per row at fixed spacing, modes 2 to 4 run drawItems with a null
        // Graphics to assign rows, and modes 0 and 5 need nothing here.
        switch (layoutMode) {
            case 1:
                // Example: contentHeight 180 and itemHeight 12 give listTop 60, room for (180 - 60
                // + 5) / 17 = 7 rows, a contentHeight of 7 * 17 - 5 = 114 and a final listTop of
                // (180 + 60 - 114) / 2 = 63, centring the rows between 60 and 180.
                int rowSpan = GameCanvas.itemHeight;
                listTop = GameCanvas.contentHeight / 3;
                visibleRows = Math.min(itemCount, (GameCanvas.contentHeight - listTop + 5) / (rowSpan + 5));
                maxScroll = Math.max(0, itemCount - visibleRows);
                contentHeight = visibleRows * (rowSpan + 5) - 5;
                listTop = (GameCanvas.contentHeight + listTop - contentHeight) / 2;
                for (int row = 0; row < itemCount; row++) {
                    // Row r then ends at (r + 1) * 17 - 5, which is what the fit tests in tick and
                    // applyPendingScreen compare with contentHeight.
                    rowOffsets[row + 1] = (row + 1) * (rowSpan + 5);
                }
                break;
            case 2:
                listTop = GameCanvas.contentHeight / 3;
                if (headerText != null) {
                    // The header box takes the item height plus 4, and 10 pixels more of gap.
                    headerHeight = GameCanvas.itemHeight + 4 + 10;
                }
                listHeight = GameCanvas.contentHeight - listTop - headerHeight - 10 - 5;
                // The move list pages through moves with pages overlapping by one row, page p
                // starting at move p * (visibleRows - 1); with 5 visible rows and 11 moves
                // maxScroll is (11 - 2) / 4 = 2, and the list opens on its last page, moves 9 to
                // 11.
                if (screenId == 33) {
                    visibleRows = (listHeight - 4 - 10) / GameCanvas.itemHeight - 1;
                    maxScroll = Math.max(0, (GameController.getFullMoveCount() - 2) / (visibleRows - 1));
                    firstVisibleRow = maxScroll;
                } else {
                    drawItems(null, -1);
                }
                break;
            case 3:
            case 4:
                if (headerText != null) {
                    headerHeight = GameCanvas.itemHeight + 4 + 10;
                }
                // listTop stays 0 in these modes, and paint centres the panel itself.
                listHeight = GameCanvas.contentHeight - listTop - headerHeight - 20;
                drawItems(null, -1);
                break;
        }
    }

    private static void addTextItem(int itemId, int type, int textIndex) {
        addItem(itemId, type, TextFormatter.getString(textIndex), -1);
    }

    private static void addObjectItem(int itemId, int type, Object label) {
        addItem(itemId, type, label, -1);
    }

    /**
     * Appends at itemCount; the value -1 makes a plain item, anything else a choice whose options
     * come from the label.
     */
    private static void addItem(int itemId, int type, Object label, int value) {
        itemIds[itemCount] = itemId;
        itemKinds[itemCount] = type;
        itemLabels[itemCount] = label;
        itemValues[itemCount] = value;
        itemWidths[itemCount] = 0;
        itemRows[itemCount] = itemCount;
        itemCount++;
        if (itemId != -1) {
            selectableCount++;
        }
    }

    /**
     * One step of menu logic: finish any slide, move the selection and keep it in view, run the
     * current screen's key handling, and apply a pending screen once the slide is over.
     */
    public static void tick(int deltaTicks) {
        boolean actionPressed = (GameCanvas.pressedBits & 0x40010) != 0;
        boolean backActionPressed = (GameCanvas.pressedBits & 524288) != 0;
        boolean leftPressed = (GameCanvas.pressedBits & 4) != 0;
        boolean rightPressed = (GameCanvas.pressedBits & 8) != 0;
        boolean upPressed = (GameCanvas.pressedBits & 1) != 0;
        boolean downPressed = (GameCanvas.pressedBits & 2) != 0;
        elapsedTicks += deltaTicks;
        totalTicks += deltaTicks;
        // With no menu active the slide is skipped.
        if (!menuActive && scrollPos != scrollTarget) {
            scrollPos = scrollTarget;
        }
        // slide the panel towards its target position before handling input
        if (scrollPos < scrollTarget) {
            // A full slide of 500 needs deltaTicks summing to 500; each step returns early, so
            // keys pressed during a slide are dropped.
            scrollPos = Math.min(scrollPos + deltaTicks, scrollTarget);
            needsRedraw = true;
            return;
        } else if (scrollPos > scrollTarget) {
            scrollPos = Math.max(scrollTarget, scrollPos - deltaTicks);
            needsRedraw = true;
            return;
        }
        // Up and down wrap and skip ids of -1; with two or more selectable items each do-while
        // finds one. With 4 items, up from index 0 gives (0 + 4 - 1) % 4 = 3.
        if (selectableCount > 1) {
            if (upPressed) {
                // The old and new items are marked dirty so both repaint.
                dirtyMask |= 1 << selectedIndex;
                do {
                    selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
                } while (itemIds[selectedIndex] == -1);
                dirtyMask |= 1 << selectedIndex;
            } else if (downPressed) {
                dirtyMask |= 1 << selectedIndex;
                do {
                    selectedIndex = (selectedIndex + 1) % itemCount;
                } while (itemIds[selectedIndex] == -1);
                dirtyMask |= 1 << selectedIndex;
            }
            int targetRow;
            // If the selected row lies above the first visible row it becomes first; then
            // firstVisibleRow moves down one row at a time until the selected row's bottom fits
            // within contentHeight, each change marking every row dirty.
            if ((targetRow = itemRows[selectedIndex]) != -1) {
                // scroll so that the selected row is visible
                boolean adjustScroll = true;
                int newScroll = 0;
                // Example: rowOffsets 0, 17, 34, 51, 68, contentHeight 45 and row 3 selected from
                // the top: its bottom at 63 is 63 below row 0 and 46 below row 1, both over 45,
                // and 29 below row 2, so row 2 becomes first.
                if (targetRow < firstVisibleRow) {
                    newScroll = targetRow;
                    adjustScroll = false;
                }
                while (true) {
                    if (!adjustScroll) {
                        firstVisibleRow = newScroll;
                        dirtyMask = -1;
                        adjustScroll = true;
                        continue;
                    }
                    if (rowOffsets[targetRow + 1] - 5 - rowOffsets[firstVisibleRow] > contentHeight) {
                        newScroll = firstVisibleRow + 1;
                        adjustScroll = false;
                        continue;
                    }
                    break;
                }
            }
        }
        // Text pages and the move list scroll by whole pages with up and down, between 0 and
        // maxScroll.
        if (layoutMode == 5 || screenId == 33) {
            if (upPressed && firstVisibleRow > 0) {
                firstVisibleRow--;
                dirtyMask = -1;
            } else if (downPressed && firstVisibleRow < maxScroll) {
                firstVisibleRow++;
                dirtyMask = -1;
            }
        }
        // Id of the selected item, or -1 when nothing can be selected.
        int currentItemId = selectableCount > 0 ? itemIds[selectedIndex] : -1;
        // navigateTo pushes the current screen before moving on, goBack returns to the last pushed
        // one, and setPendingScreen replaces the screen without touching history; several goBack
        // calls in one tick pop several levels, and the last call decides the screen shown.
        switch (screenId) {
            case 1:
                if (actionPressed) {
                    // The answer is stored before moving on to screen 3.
                    History.soundEnabled = currentItemId == 1;
                    setPendingScreen(3);
                    break;
                } else if (backActionPressed) {
                    AppState.exit();
                }
                break;
            case 2:
                if (actionPressed || backActionPressed) {
                    AppState.exit();
                }
                break;
            case 3:
                // The pager advances with time, and the screen moves on to 5 once
                // TextPager.elapsed reaches TextPager.duration or a key is pressed.
                TextPager.advance(deltaTicks);
                needsRedraw = true;
                if (TextPager.elapsed >= TextPager.duration || actionPressed || backActionPressed) {
                    setPendingScreen(5);
                }
                break;
            case 5:
                // Leaves after 2500 ticks or on any pressed bit, not just the action and back
                // keys.
                if (elapsedTicks >= 2500 || GameCanvas.pressedBits != 0) {
                    setPendingScreen(6);
                }
                break;
            case 6:
                // Makes screen 29 show its other text the next time it is built.
                if ((GameCanvas.pressedBits & 32768) != 0 && AppState.cheatsEnabled) {
                    pendingExit = true;
                }
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            // In demo mode with AppState.ready set, screen 97 replaces the menu
                            // without a history entry.
                            if (AppState.demoMode && AppState.ready) {
                                setPendingScreen(97);
                            } else {
                                navigateTo(7);
                            }
                            break;
                        case 1:
                            navigateTo(14);
                            break;
                        case 2:
                            navigateTo(18);
                            break;
                        case 3:
                            navigateTo(29);
                            break;
                        case 4:
                            navigateTo(30);
                            break;
                        case 6:
                            navigateTo(160);
                            break;
                        case 7:
                            navigateTo(100);
                            break;
                        case 8:
                            // Screen 152 only shows text while screen 153 opens
                            // AppState.upSellUrl, so 153 is chosen only when that URL is set and
                            // configValue is not 1.
                            navigateTo(AppState.configValue == 1 || AppState.upSellUrl.equals("") ?
                                    152 : 153);
                            break;
                    }
                } else if (backActionPressed) {
                    // Back on this screen moves to screen 30, whose id-1 button exits.
                    navigateTo(30);
                }
                break;
            case 7:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            if (AppState.demoMode) {
                                navigateTo(10);
                            } else {
                                // Screen 8 is offered when GameStore.loadGame returns true,
                                // otherwise setup (screen 10) opens straight away; demo mode skips
                                // loading.
                                navigateTo(GameStore.loadGame() ? 8 : 10);
                            }
                            break;
                        case 1:
                            if (AppState.demoMode) {
                                navigateTo(13);
                            } else {
                                // The same choice with the backup store and screens 11 and 13.
                                navigateTo(GameStore.loadBackup() ? 11 : 13);
                            }
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 8:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            navigateTo(9);
                            break;
                        case 1:
                            // The two goBack calls pop screen 7 and return to the screen below it;
                            // the view is then refreshed and finishEdit sets menuDirty, popping
                            // one more level in demo mode.
                            goBack();
                            goBack();
                            GameController.refreshView();
                            finishEdit();
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 9:
                if (actionPressed && currentItemId == 1) {
                    // Setup replaces screen 9 without a history entry, so back from setup returns
                    // to screen 8.
                    setPendingScreen(10);
                } else if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 10:
                if (leftPressed || rightPressed) {
                    if (AppState.demoMode) {
                        // Index 3 is the difficulty choice, after the side label, the side choice
                        // and the difficulty label.
                        if (selectedIndex == 3) {
                            if (AppState.pendingState > 0 && AppState.pendingState < 6) {
                                if (leftPressed) {
                                    choiceIndex--;
                                    if (choiceIndex < 0) {
                                        choiceIndex = choices.length - 1;
                                    }
                                } else if (rightPressed) {
                                    choiceIndex++;
                                    if (choiceIndex > choices.length - 1) {
                                        choiceIndex = 0;
                                    }
                                }
                            } else {
                                cycleItemValue(selectedIndex, leftPressed ? -1 : 1);
                            }
                        } else {
                            cycleItemValue(selectedIndex, leftPressed ? -1 : 1);
                        }
                    } else {
                        cycleItemValue(selectedIndex, leftPressed ? -1 : 1);
                    }
                } else if (actionPressed) {
                    // Trace from 6, 7, 8, 9 to 10 with history 6, 7, 8: goBack leaves 8 pending,
                    // popIfCurrent(8) pops to 7 and the last goBack reaches 6; from 6, 7 to 10
                    // popIfCurrent does nothing and the two goBack calls also reach 6 with an
                    // empty history.
                    History.sideChoice = getItemValue(0);
                    History.difficultyChoice = getItemValue(1);
                    History.showHints = getItemValue(2) == 0;
                    GameStore.saveHistory();
                    goBack();
                    popIfCurrent(8);
                    goBack();
                    // A side value of 1 selects mode 1 and any other mode 2, and the difficulty
                    // value picks the entry of optionValues passed to startGame.
                    GameController.mode = History.sideChoice == 1 ? 1 : 2;
                    GameController.startGame(optionValues[getItemValue(1)]);
                    finishEdit();
                } else if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 11:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            navigateTo(12);
                            break;
                        case 1:
                            goBack();
                            goBack();
                            // Same path as screen 8, resuming through GameController.updateView.
                            GameController.updateView();
                            finishEdit();
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 12:
                if (actionPressed && currentItemId == 1) {
                    setPendingScreen(13);
                } else if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 13:
                if (leftPressed || rightPressed) {
                    cycleItemValue(selectedIndex, leftPressed ? -1 : 1);
                } else if (actionPressed) {
                    // Same unwinding as screen 10, with popIfCurrent(11) and mode 3.
                    History.showHints = getItemValue(2) == 0;
                    History.turnBoard = getItemValue(3) == 0;
                    GameStore.saveHistory();
                    goBack();
                    popIfCurrent(11);
                    goBack();
                    GameController.mode = 3;
                    GameController.restartGame();
                    finishEdit();
                } else if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 14:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            navigateTo(15);
                            break;
                        case 1:
                            navigateTo(16);
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 15:
                if (leftPressed || rightPressed) {
                    switch (currentItemId) {
                        case 0:
                            // After the toggle the item's value is set from History.soundEnabled,
                            // so it shows the stored state rather than cycling by itself.
                            GameStore.toggleMute();
                            setItemValue(0, History.soundEnabled ? 0 : 1);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            cycleItemValue(selectedIndex, leftPressed ? -1 : 1);
                            break;
                    }
                } else if (backActionPressed) {
                    // Settings are stored only on back; getItemValue(4) is read under the same
                    // condition that added that row.
                    History.altPieceSet = getItemValue(2) == 0;
                    History.showHints = getItemValue(3) == 0;
                    if (!menuActive || GameController.mode == 3) {
                        History.turnBoard = getItemValue(4) == 0;
                    }
                    if (menuActive) {
                        GameController.updateState();
                    }
                    goBack();
                    GameStore.saveHistory();
                }
                break;
            case 16:
                // A different theme is applied at once as a preview and screen 17 asks to keep it;
                // choosing the current theme just goes back.
                if (actionPressed && selectedIndex != History.themeIndex) {
                    Config.applyTheme(selectedIndex);
                    navigateTo(17);
                } else if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 17:
                // Confirming stores the applied theme and pops screens 16 and 14 from history, so
                // screen 14 shows again; with menuActive set two further levels are popped and
                // finishEdit is called.
                if (actionPressed && currentItemId == 1) {
                    History.themeIndex = Config.currentTheme();
                    GameStore.saveHistory();
                    goBack();
                    goBack();
                    if (menuActive) {
                        goBack();
                        goBack();
                        finishEdit();
                    }
                } else if (actionPressed || backActionPressed) {
                    // Any other answer restores the stored theme and returns to screen 16.
                    Config.applyTheme(History.themeIndex);
                    goBack();
                }
                break;
            case 18:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            navigateTo(19);
                            break;
                        case 2:
                            navigateTo(24);
                            break;
                        case 3:
                            navigateTo(27);
                            break;
                        case 4:
                            navigateTo(28);
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 19:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            navigateTo(20);
                            break;
                        case 1:
                            navigateTo(21);
                            break;
                        case 2:
                            navigateTo(22);
                            break;
                        case 3:
                            navigateTo(23);
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                // Text pages leave only on back; up and down paging happens above.
                if (backActionPressed) {
                    goBack();
                }
                break;
            case 24:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            navigateTo(25);
                            break;
                        case 1:
                            navigateTo(26);
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 30:
                if (actionPressed && currentItemId == 1) {
                    AppState.exit();
                } else if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 31:
                if (actionPressed) {
                    switch (currentItemId) {
                        case 0:
                            // Undoes a move and closes the menu.
                            GameController.undo();
                            goBack();
                            finishEdit();
                            break;
                        case 1:
                            // Replaces the menu with screen 32 without a history entry.
                            setPendingScreen(32);
                            break;
                        case 2:
                            navigateTo(18);
                            break;
                        case 3:
                            navigateTo(14);
                            break;
                        case 4:
                            goBack();
                            finishEdit();
                            // Leaving the menu through id 4 also sets Search.useScoreOffset.
                            Search.useScoreOffset = true;
                            break;
                        case 5:
                            navigateTo(33);
                            break;
                        case 6:
                            navigateTo(36);
                            break;
                    }
                } else if (backActionPressed) {
                    goBack();
                    finishEdit();
                }
                break;
            case 32:
                if (actionPressed || backActionPressed) {
                    // Either key stops the search thread and returns, turning menuActive off.
                    SearchThread.stop();
                    goBack();
                    menuActive = false;
                }
                break;
            case 33:
                if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 34:
                // Keeps repainting while a result with an icon is animating: 200 ticks for each
                // entry of the frame table that drawItems indexes for kind 8.
                if (itemCount > 1 && elapsedTicks < 200 * "\0\1\2\3\4".length()) {
                    needsRedraw = true;
                }
                if (actionPressed || backActionPressed) {
                    setPendingScreen(35);
                }
                break;
            case 35:
                if (actionPressed && currentItemId != 2) {
                    if (currentItemId == 1) {
                        // pushHistory(7) puts screen 7 under the setup screen so back from setup
                        // lands there; mode 3 uses setup screen 13, the other modes 10.
                        menuActive = false;
                        pushHistory(7);
                        if (GameController.mode == 3) {
                            setPendingScreen(13);
                        } else {
                            setPendingScreen(10);
                        }
                    } else {
                        // Id 0 goes back and calls finishEdit; id 2 reaches the last branch, which
                        // turns menuActive off and goes back without finishEdit.
                        goBack();
                        finishEdit();
                    }
                } else if (backActionPressed) {
                    goBack();
                    finishEdit();
                } else if (actionPressed) {
                    menuActive = false;
                    goBack();
                }
                break;
            case 36:
                // Id 1 saves to the backup store in mode 3 and to the game store otherwise, then
                // shows screen 37; in demo mode screen 98 is shown instead and nothing is saved.
                if (actionPressed && currentItemId == 1) {
                    goBack();
                    menuActive = false;
                    if (AppState.demoMode) {
                        setPendingScreen(98);
                    } else {
                        if (GameController.mode == 3) {
                            GameStore.saveBackup(false);
                        } else {
                            GameStore.saveGame(false);
                        }
                        setPendingScreen(37);
                    }
                } else if (actionPressed || backActionPressed) {
                    goBack();
                }
                break;
            case 37:
                if (actionPressed && currentItemId == 1) {
                    pushHistory(7);
                    if (GameController.mode == 3) {
                        setPendingScreen(13);
                    } else {
                        setPendingScreen(10);
                    }
                } else if (actionPressed || backActionPressed) {
                    goBack();
                    // When AppState.demoModeValue is positive, screen 6 replaces whatever goBack
                    // chose.
                    if (AppState.demoModeValue > 0) {
                        setPendingScreen(6);
                    }
                }
                break;
            case 97:
                if (actionPressed) {
                    // The URL is opened and the application exits only when demoModeValue is 2 and
                    // the demo URL is set; otherwise the action key does nothing here.
                    if (AppState.demoModeValue == 2 && !AppState.demoUrl.equals("")) {
                        SoundPlayer.stopPlayer();
                        AppState.openUrl(AppState.demoUrl);
                        AppState.exit();
                    }
                } else if (backActionPressed) {
                    resetToMain();
                }
                break;
            case 98:
                if (actionPressed) {
                    if (AppState.demoModeValue == 2 && !AppState.demoUrl.equals("")) {
                        SoundPlayer.stopPlayer();
                        AppState.openUrl(AppState.demoUrl);
                        AppState.exit();
                    }
                } else if (backActionPressed) {
                    resetToMain();
                }
                break;
            case 99:
                if (backActionPressed) {
                    resetToMain();
                }
                break;
            case 100:
                if (actionPressed) {
                    AppState.lastTimestamp = -1L;
                    navigateTo(7);
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 150:
                if (actionPressed) {
                    String languageCode;
                    // Maps each row's id to the language tag at its label's index in
                    // defaultStrings; any other id loads the empty tag.
                    switch (currentItemId) {
                        case 0:
                            languageCode = AppState.languageTags[0];
                            break;
                        case 1:
                            languageCode = AppState.languageTags[2];
                            break;
                        case 2:
                            languageCode = AppState.languageTags[1];
                            break;
                        case 3:
                            languageCode = AppState.languageTags[3];
                            break;
                        case 4:
                            languageCode = AppState.languageTags[4];
                            break;
                        case 5:
                            languageCode = AppState.languageTags[5];
                            break;
                        case 6:
                            languageCode = AppState.languageTags[6];
                            break;
                        default:
                            languageCode = "";
                            break;
                    }
                    // The language's strings are loaded and their placeholders expanded before any
                    // screen is built from them; screen 1 is skipped when AppState.noHideNotify is
                    // set.
                    AppState.loadResource(languageCode);
                    TextFormatter.expandPlaceholders();
                    if (!AppState.noHideNotify) {
                        setPendingScreen(1);
                    } else {
                        setPendingScreen(3);
                    }
                }
                break;
            case 151:
                // This screen reacts only while AppState.cheatsEnabled is set.
                if (AppState.cheatsEnabled) {
                    if (actionPressed) {
                        goBack();
                        menuDirty = true;
                        menuDirty = false;
                        // Here menuActive is set and the store suspended at once, instead of
                        // through menuDirty at the end of the tick as finishEdit does.
                        menuActive = true;
                        GameStore.suspend();
                        switch (currentItemId) {
                            case 0:
                                // Ids 0 and 1 set one status in mode 2 and another in mode 1, and
                                // none in other modes; ids 2 to 4 set a single status in any mode,
                                // and each then shows message 34.
                                if (GameController.mode == 2) {
                                    GameController.setStatus(1);
                                } else if (GameController.mode == 1) {
                                    GameController.setStatus(5);
                                }
                                GameController.showMessage(34);
                                break;
                            case 1:
                                if (GameController.mode == 2) {
                                    GameController.setStatus(6);
                                } else if (GameController.mode == 1) {
                                    GameController.setStatus(2);
                                }
                                GameController.showMessage(34);
                                break;
                            case 2:
                                GameController.setStatus(3);
                                GameController.showMessage(34);
                                break;
                            case 3:
                                GameController.setStatus(4);
                                GameController.showMessage(34);
                                break;
                            case 4:
                                GameController.setStatus(9);
                                GameController.showMessage(34);
                                break;
                            default:
                                goBack();
                                finishEdit();
                                break;
                        }
                    } else if (backActionPressed) {
                        goBack();
                        finishEdit();
                    }
                }
                break;
            case 152:
                if (backActionPressed) {
                    goBack();
                }
                break;
            case 153:
                if (actionPressed) {
                    SoundPlayer.stopPlayer();
                    AppState.openUrl(AppState.upSellUrl);
                    AppState.exit();
                } else if (backActionPressed) {
                    goBack();
                }
                break;
            case 160:
                if (actionPressed) {
                    SoundPlayer.stopPlayer();
                    AppState.openUrl(AppState.demoUrl);
                    AppState.exit();
                } else if (backActionPressed) {
                    goBack();
                }
                break;
        }
        // The pending screen is applied only once the slide has finished, so a slide plays over
        // the old screen before the new one is built; menuDirty waits the same way.
        if (scrollPos == scrollTarget) {
            if (pendingScreen != 0) {
                applyPendingScreen();
            }
            if (menuDirty) {
                menuDirty = false;
                menuActive = true;
                GameStore.suspend();
            }
        }
    }

    /**
     * Leaves the game for screen 6 with no history left: the game goes to the backup store in mode
     * 3 and the game store otherwise, and AppState.ready is cleared.
     */
    private static void resetToMain() {
        menuActive = false;
        if (GameController.mode == 3) {
            GameStore.saveBackup(false);
        } else {
            GameStore.saveGame(false);
        }
        AppState.ready = false;
        historyCount = 0;
        setPendingScreen(6);
    }

    /**
     * Draws in layers: the background for layoutMode, the status bar, pictures for single screens,
     * then header, panel and items, the move table for screen 33 and finally the soft-key bar.
     */
    public static void paint(Graphics graphics) {
        needsRedraw = true;
        boolean fullRedraw = needsRedraw;
        int renderMask = fullRedraw ? -1 : dirtyMask;
        // fadeTicks keeps the repaint flags set for that many more paints; only once it runs out
        // are needsRedraw and dirtyMask cleared for the next frame.
        if (fullRedraw) {
            if (fadeTicks > 0) {
                fadeTicks--;
            }
            if (fadeTicks <= 0) {
                needsRedraw = false;
                dirtyMask = 0;
            }
        }
        // Modes 0 and 1 clear to black, mode 1 adding the splash; modes 2 and 4 repaint the game
        // view with Cursor.redrawAll set first; modes 3 and 5 tile the content area.
        switch (layoutMode) {
            case 0:
                if (fullRedraw) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                break;
            case 1:
                if (fullRedraw) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    drawSplash(graphics);
                }
                break;
            case 2:
            case 4:
                if (fullRedraw) {
                    Cursor.redrawAll = true;
                    GameController.paint(graphics);
                }
                break;
            case 3:
            case 5:
                if (fullRedraw) {
                    // Centres the tile grid: for width 180 and 16-pixel tiles, 180 % 16 = 4 and (2
                    // - 16) % 16 = -14, since Java's remainder keeps the sign, so tiles start at x
                    // = -14 and 2 pixels of a tile show at each edge.
                    int tx = (GameCanvas.screenWidth % Config.tileWidth / 2 - Config.tileWidth) % Config.tileWidth;
                    int ty = (GameCanvas.contentHeight % Config.tileHeight / 2 - Config.tileHeight) % Config.tileHeight;
                    Config.fillTiles(graphics, 4, tx, ty, GameCanvas.screenWidth - tx, GameCanvas.contentHeight - ty);
                }
                break;
        }
        if (layoutMode == 2 || layoutMode == 4) {
            Cursor.drawStatusBar(graphics, false);
        }
        switch (screenId) {
            case 2:
                graphics.setColor(16777215);
                graphics.drawString(titleText, 0, 0, 0);
                break;
            case 3:
                TextPager.paint(graphics);
                break;
            case 5:
                if (fullRedraw) {
                    // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the icon image hangs from
                    // the bottom-left corner; the background image then goes on top at the origin.
                    graphics.drawImage(GameCanvas.iconImage, 0, GameCanvas.screenHeight, 36);
                    graphics.drawImage(GameCanvas.backgroundImage, 0, 0, 0);
                    if (AppState.demoMode) {
                        BitmapFont.drawString(graphics, Config.normalFont(), TextFormatter.getString(143), GameCanvas.screenWidth - 1, 1, 24);
                    }
                }
                break;
        }
        if (renderMask != 0) {
            int contentY = listTop;
            if (layoutMode == 5) {
                int headerHeight = 0;
                if (headerText != null) {
                    headerHeight = 9 + GameCanvas.itemHeight + 7;
                    if (fullRedraw) {
                        int boxHeight = GameCanvas.itemHeight + 4 + 2;
                        int boxWidth = headerWidth + 8 + 12;
                        drawPanel(graphics, GameCanvas.centerX - boxWidth / 2, (headerHeight - boxHeight) / 2, boxWidth, boxHeight, 0, true, 2, false);
                        BitmapFont.drawString(graphics, Config.normalFont(), headerText, GameCanvas.centerX, 8, 17);
                    }
                }
                // Passing !fullRedraw makes partial repaints refill only the inside of the panel
                // and leave its border as drawn.
                drawPanel(graphics, 0, headerHeight, GameCanvas.screenWidth, GameCanvas.contentHeight - headerHeight, 0, false, 3, !fullRedraw);
                TextFormatter.drawLines(graphics, scrollText, 8, headerHeight + 8, Config.normalFont(), 2, firstVisibleRow * (visibleRows - 1), visibleRows, 20);
                if (maxScroll > 0) {
                    drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Config.scrollbarWidth, headerHeight + 8, GameCanvas.contentHeight - headerHeight - 16);
                }
            } else {
                int listYOffset = 0;
                switch (layoutMode) {
                    case 2:
                        // the panel slides in from the bottom while scrolling
                        int panelHeight = GameCanvas.contentHeight - contentY;
                        if (scrollPos > scrollTarget) {
                            panelHeight = panelHeight * scrollPos * scrollPos / 250000;
                        } else {
                            panelHeight -= panelHeight * (500 - scrollPos) * (500 - scrollPos) / 250000;
                        }
                        contentY = GameCanvas.contentHeight - panelHeight;
                        drawPanel(graphics, 0, contentY, GameCanvas.screenWidth, GameCanvas.contentHeight - contentY, 0, false, 3, !fullRedraw);
                        listYOffset = 10;
                        // The move list draws its own scrollbar beside its table.
                        if (maxScroll > 0 && screenId != 33) {
                            drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Config.scrollbarWidth, contentY + 10 + headerHeight, contentHeight);
                        }
                        break;
                    case 3:
                    case 4:
                        // The panel is the content width plus 16; mode 3 widens it halfway to the
                        // screen width, so 116 on a 176-pixel screen becomes (176 + 116) / 2 =
                        // 146, and both modes centre it.
                        int panelWidth = contentWidth + 16;
                        if (panelWidth < GameCanvas.screenWidth && layoutMode == 3) {
                            panelWidth = (GameCanvas.screenWidth + panelWidth) / 2;
                        }
                        int panelX = (GameCanvas.screenWidth - panelWidth) / 2;
                        int panelHeightGrid = contentHeight + 4 + 16;
                        // Vertical centring counts the header too, so title and panel sit together
                        // in the middle.
                        contentY = (GameCanvas.contentHeight - contentHeight - 4 - 16 - headerHeight) / 2;
                        drawPanel(graphics, panelX, contentY + headerHeight, panelWidth, panelHeightGrid, 0, true, 3, !fullRedraw);
                        if (maxScroll > 0) {
                            drawScrollbar(graphics, panelX + panelWidth - 8 - Config.scrollbarWidth, contentY + 10 + headerHeight, contentHeight);
                        }
                        break;
                }
                // The title shows in mode 2 on every paint and in mode 3 only on full repaints;
                // mode 4 shows none.
                if (headerText != null && (layoutMode == 2 || fullRedraw && layoutMode == 3)) {
                    int titleWidth = headerWidth + 8;
                    int titleX = GameCanvas.centerX - titleWidth / 2;
                    int titleY = contentY + listYOffset;
                    if (layoutMode == 2) {
                        // encodeIndex(0) is negative, so mode 2 draws the title in a one-pixel
                        // bevel; mode 3 uses a small closed panel.
                        drawFrame(graphics, titleX, titleY, titleWidth, GameCanvas.itemHeight + 4, encodeIndex(0), false);
                    } else {
                        drawPanel(graphics, titleX - 6, titleY - 1, titleWidth + 6 + 6, GameCanvas.itemHeight + 4 + 2, 0, true, 2, false);
                    }
                    BitmapFont.drawString(graphics, Config.normalFont(), headerText, titleX + titleWidth / 2, titleY + 2, 17);
                }
                if (itemCount > 0) {
                    switch (layoutMode) {
                        case 0:
                            int menuItemHeight = GameCanvas.itemHeight;
                            // Rows are stacked with 2-pixel gaps and centred vertically; the
                            // selected row gets a coloured bar and the highlight font.
                            contentY = (GameCanvas.contentHeight - menuItemHeight * itemCount - 2 * (itemCount - 1)) / 2;
                            for (int counter = 0; counter < itemCount; counter++) {
                                Image itemImage = Config.normalFont();
                                int backgroundColor = 0;
                                if (counter == selectedIndex) {
                                    itemImage = Config.highlightFont();
                                    backgroundColor = 16776960;
                                }
                                graphics.setColor(backgroundColor);
                                graphics.fillRect(0, contentY - 1, GameCanvas.screenWidth, menuItemHeight + 2);
                                BitmapFont.drawString(graphics, itemImage, (String) itemLabels[counter], GameCanvas.centerX, contentY, 17);
                                contentY += menuItemHeight + 2;
                            }
                            break;
                        case 1:
                            // Only rows whose dirty bit is set are repainted, clipped to the row
                            // with the splash redrawn behind; the selected row sets its bit again
                            // so its arrows keep moving on later paints.
                            int rowHeight = Config.icon(1).getHeight();
                            contentY = listTop;
                            if (AppState.demoMode) {
                                BitmapFont.drawString(graphics, Config.normalFont(), TextFormatter.getString(143), GameCanvas.screenWidth - 1, 1, 24);
                            }
                            for (int row = firstVisibleRow; row < firstVisibleRow + visibleRows; row++) {
                                int textX = GameCanvas.centerX - itemWidths[row] / 2;
                                if ((renderMask & 1 << row) != 0) {
                                    graphics.setClip(0, contentY - 1, GameCanvas.screenWidth, rowHeight);
                                    drawSplash(graphics);
                                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    if (row == selectedIndex) {
                                        // The arrows shift by 0 to 2 pixels with oscillate; anchor
                                        // 24 (TOP | RIGHT) puts icon 1 left of the text and anchor
                                        // 20 (TOP | LEFT) puts icon 0 to its right.
                                        graphics.drawImage(Config.icon(1), textX - 1 - oscillate(2, 200), contentY - 1, 24);
                                        graphics.drawImage(Config.icon(0), textX + itemWidths[row] + 1 + oscillate(2, 200), contentY - 1, 20);
                                        dirtyMask |= 1 << row;
                                    }
                                    BitmapFont.drawString(graphics, Config.font(row == selectedIndex), (String) itemLabels[row], textX, contentY, 20);
                                }
                                contentY += rowHeight + 5;
                            }
                            if (maxScroll > 0) {
                                // The scrollbar spans the rows just drawn.
                                drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Config.scrollbarWidth, listTop, contentY - listTop - 5);
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            drawItems(graphics, contentY);
                            break;
                    }
                }
            }
            // Two framed headings with the side labels and icons, then one table row per full move
            // from page firstVisibleRow onward.
            switch (screenId) {
                case 33:
                    Image leftBorder = Config.getPieceImage(true, 1);
                    Image rightBorder = Config.getPieceImageAlt(true, 1);
                    int tableY = contentY + 10 + headerHeight;
                    int rowWidth = GameCanvas.screenWidth - 8 - 8;
                    int columnWidth = (rowWidth - 8) / 2;
                    int borderHeight = GameCanvas.itemHeight + 4;
                    int leftIconWidth = leftBorder.getWidth() * 2;
                    int rightIconWidth = leftIconWidth;
                    int leftX = 8 + (columnWidth + leftIconWidth) / 2;
                    int rightX = GameCanvas.screenWidth - 8 - (columnWidth + rightIconWidth) / 2;
                    Image leftIcon = leftBorder;
                    int leftIconWidthActual = leftIconWidth;
                    Image rightIcon = rightBorder;
                    int rightIconWidthActual = rightIconWidth;
                    // The logo replaces the left icon in mode 1 and the right icon in mode 2;
                    // other modes keep both piece icons.
                    switch (GameController.mode) {
                        case 1:
                            leftIcon = logoImage;
                            leftIconWidthActual = logoWidth;
                            break;
                        case 2:
                            rightIcon = logoImage;
                            rightIconWidthActual = logoWidth;
                            break;
                    }
                    drawFrame(graphics, 8, tableY, columnWidth, borderHeight, 2, false);
                    drawFrame(graphics, GameCanvas.screenWidth - 8 - columnWidth, tableY, columnWidth, borderHeight, 2, false);
                    graphics.drawImage(leftIcon, 8 + leftIconWidthActual, tableY + borderHeight - 2, 40);
                    graphics.drawImage(rightIcon, GameCanvas.screenWidth - 8 - rightIconWidthActual, tableY + borderHeight - 2, 36);
                    String whiteLabel = TextFormatter.getString(97);
                    String blackLabel = TextFormatter.getString(98);
                    BitmapFont.drawString(graphics, Config.normalFont(), whiteLabel, leftX, tableY + 2, 17);
                    BitmapFont.drawString(graphics, Config.highlightFont(), blackLabel, rightX, tableY + 2, 17);
                    tableY += 10 + borderHeight;
                    if (maxScroll > 0) {
                        // With a scrollbar the shaded rows are narrowed to leave room for it.
                        rowWidth -= 8 + Config.scrollbarWidth;
                        drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Config.scrollbarWidth, tableY, visibleRows * GameCanvas.itemHeight);
                    }
                    // Pages overlap by one row, as set up in buildScreen; the loop also stops
                    // after the last move.
                    int firstRow = firstVisibleRow * (visibleRows - 1);
                    int moveCount = GameController.getFullMoveCount();
                    for (int row = firstRow; row < firstRow + visibleRows && row < moveCount; row++) {
                        String moveNumber = String.valueOf(row + 1);
                        String whiteMove = GameController.getMoveName(row, true);
                        String blackMove = GameController.getMoveName(row, false);
                        int whiteMoveWidth = BitmapFont.getStringWidth(whiteMove);
                        int blackMoveWidth = BitmapFont.getStringWidth(blackMove);
                        // The white move is centred under its heading but kept at least 1 pixel
                        // right of the move number, and the black move never starts before the
                        // white move ends.
                        int whiteMoveX = Math.max(leftX - whiteMoveWidth / 2, 8 + BitmapFont.getStringWidth(moveNumber) + 1);
                        int blackMoveX = Math.max(rightX - blackMoveWidth / 2, whiteMoveX + whiteMoveWidth + 1);
                        // Even rows get a shaded band.
                        if (row % 2 == 0) {
                            graphics.setColor(5592490);
                            graphics.fillRect(8, tableY, rowWidth, GameCanvas.itemHeight);
                        }
                        graphics.setColor(Config.color(0, 2));
                        BitmapFont.drawString(graphics, Config.highlightFont(), moveNumber, 8, tableY, 0);
                        BitmapFont.drawString(graphics, Config.normalFont(), whiteMove, whiteMoveX, tableY, 20);
                        BitmapFont.drawString(graphics, Config.highlightFont(), blackMove, blackMoveX, tableY, 20);
                        tableY += GameCanvas.itemHeight;
                    }
                    break;
            }
            // The soft-key bar below contentHeight is drawn on full repaints of screens outside
            // mode 0, and on every paint of screen 1.
            if (fullRedraw && getScreenMode(screenId) != 0 || screenId == 1) {
                graphics.setColor(0);
                graphics.fillRect(0, GameCanvas.contentHeight, GameCanvas.screenWidth, GameCanvas.itemSpan);
                BitmapFont.drawString(graphics, Config.normalFont(), AppState.leftLabel, 1, GameCanvas.contentHeight + 1, 20);
                BitmapFont.drawString(graphics, Config.normalFont(), AppState.rightLabel, GameCanvas.screenWidth - 1, GameCanvas.contentHeight + 1, 24);
            }
        }
    }

    /**
     * Loads the splash image (43) on the first call and releases that resource, then draws it and
     * the background; paint uses it for the whole screen in mode 1 and clipped to single rows when
     * they repaint.
     */
    private static void drawSplash(Graphics graphics) {
        if (splashPending) {
            GameCanvas.iconImage = Loader.loadImage(43, 0);
            Resources.release(1, 43);
            splashPending = false;
        }
        graphics.drawImage(GameCanvas.iconImage, 0, GameCanvas.screenHeight, 36);
        graphics.drawImage(GameCanvas.backgroundImage, 0, 0, 0);
    }

    /**
     * Pushes a screen that was never shown, with selection -1 so it opens on its first selectable
     * item.
     */
    private static void pushHistory(int screenId) {
        historyScreens[historyCount] = screenId;
        historySelections[historyCount] = -1;
        historyCount++;
    }

    /**
     * With nothing pending the shown screen and selection are pushed; when a screen is already
     * pending in this tick, that screen and its savedSelection are pushed instead, so history
     * follows the screen that would have been shown. The second branch pushes only while fewer
     * than 9 entries are used.
     */
    public static void navigateTo(int screenId) {
        if (pendingScreen == 0) {
            historyScreens[historyCount] = Engine.screenId;
            historySelections[historyCount++] = selectedIndex;
        } else if (historyCount < 9) {
            historyScreens[historyCount] = pendingScreen;
            historySelections[historyCount++] = savedSelection;
        }
        setPendingScreen(screenId);
    }

    /**
     * Checks the pending screen first, since earlier goBack calls in the same tick may have chosen
     * one, and the shown screen only when nothing is pending.
     */
    private static void popIfCurrent(int screenId) {
        if (pendingScreen == screenId || pendingScreen == 0 && Engine.screenId == screenId) {
            goBack();
        }
    }

    /**
     * Does nothing on an empty history; savedSelection is restored after setPendingScreen because
     * that call resets it to -1.
     */
    private static void goBack() {
        if (historyCount > 0) {
            historyCount--;
            setPendingScreen(historyScreens[historyCount]);
            savedSelection = historySelections[historyCount];
        }
    }

    /**
     * Also clears savedSelection, so the screen opens on its first selectable item unless the
     * caller sets it afterwards; the slide target follows the new screen's mode, which depends on
     * menuActive at the moment of the call.
     */
    public static void setPendingScreen(int screenId) {
        pendingScreen = screenId;
        savedSelection = -1;
        scrollTarget = 0;
        if (getScreenMode(screenId) == 2) {
            scrollTarget = 500;
        }
    }

    /**
     * Makes the pending screen current: builds it, restores or picks the selection, sets soft
     * keys, resets the timer and text input, runs start actions for single screens and scrolls the
     * selection into view.
     */
    public static void applyPendingScreen() {
        if (pendingScreen != 0) {
            screenId = pendingScreen;
            buildScreen();
            // Read only after buildScreen, which sets savedSelection on screens with the confirm
            // pair.
            selectedIndex = savedSelection;
            if (selectedIndex == -1 && selectableCount > 0) {
                // Finds the first selectable item; the loop ends because selectableCount > 0
                // guarantees one exists.
                for (selectedIndex = 0; itemIds[selectedIndex] == -1; selectedIndex++) {
                }
            }
            updateCommands();
            needsRedraw = true;
            pendingScreen = 0;
            elapsedTicks = 0;
            inputBuffer.setLength(0);
            textEditing = false;
            caretVisible = true;
            switch (screenId) {
                case 3:
                    TextPager.start();
                    TextPager.setDuration(3250);
                    AppState.scheduleSound(131073);
                    break;
                case 4:
                    TextPager.stop();
                    break;
                case 5:
                    AppState.scheduleSound(131074);
                    break;
                case 16:
                    // The theme list opens on the stored theme unless a selection was restored
                    // from history.
                    if (savedSelection == -1) {
                        selectedIndex = History.themeIndex;
                    }
                    break;
                case 31:
                    // Stops the search thread when GameController.isComputerGame() is true, and
                    // records in every case when the pause began.
                    if (GameController.isComputerGame()) {
                        SearchThread.stop();
                    }
                    GameStore.pauseStartMillis = System.currentTimeMillis();
                    break;
                case 34:
                    AppState.scheduleSound(131075);
            }
            if (selectableCount > 0) {
                // The same fit test as in tick: firstVisibleRow, reset by buildScreen, moves down
                // until the selected row's bottom lies within contentHeight.
                while (rowOffsets[itemRows[selectedIndex] + 1] - 5 - rowOffsets[firstVisibleRow] > contentHeight) {
                    firstVisibleRow++;
                }
            }
        }
        // Refreshed even when nothing was pending.
        Engine.inputLength = inputBuffer.length();
        inputWidth = BitmapFont.getStringWidth(inputBuffer.toString());
    }

    public static void requestRedraw() {
        needsRedraw = true;
    }

    /**
     * Screen 6 always shows AppState's menu and help commands; every other screen shows the pair
     * buildScreen left.
     */
    public static void updateCommands() {
        Command left;
        Command right;
        switch (screenId) {
            case 6:
                left = AppState.leftMenuCommand;
                right = AppState.rightHelpCommand;
                break;
            default:
                left = leftCommand;
                right = rightCommand;
                break;
        }
        AppState.setSoftkeys(left, right);
    }

    /**
     * Draws a raised box: fill in shade 0, a two-pixel light edge (shade 1) on top and left and a
     * dark edge (shade 2) on bottom and right, two corner pixels in shade 0, then a black outline;
     * doubleFrame adds the selection ring outside.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int width, int height, int fillColor, boolean doubleFrame) {
        if (fillColor < 0) {
            // encodeIndex undoes itself, so a fillColor of -1 draws the bevel in colour set 0.
            drawBevelFrame(graphics, x, y, width, height, encodeIndex(fillColor));
            return;
        }
        graphics.setColor(Config.color(fillColor, 0));
        graphics.fillRect(x + 2 + 1, y + 2 + 1, width - 6, height - 6);
        for (int i = 0; i < 2; i++) {
            graphics.setColor(Config.color(fillColor, 1));
            graphics.fillRect(x + 1 + i, y + 1 + i, width - 3 - i * 2, 1);
            graphics.fillRect(x + 1 + i, y + 2 + i, 1, height - 4 - i * 2);
            graphics.setColor(Config.color(fillColor, 2));
            graphics.fillRect(x + width - 2 - i, y + 2 + i, 1, height - 4 - i * 2);
            graphics.fillRect(x + 2 + i, y + height - 2 - i, width - 3 - i * 2, 1);
            graphics.setColor(Config.color(fillColor, 0));
            graphics.fillRect(x + width - 2 - i, y + 1 + i, 1, 1);
            graphics.fillRect(x + 1 + i, y + height - 2 - i, 1, 1);
        }
        graphics.setColor(0);
        graphics.drawRect(x, y, width - 1, height - 1);
        if (doubleFrame) {
            drawHighlightBorder(graphics, x, y, width, height);
        }
    }

    /**
     * Draws a two-pixel ring outside the box in colour set 3: an inner rectangle in shade 0 with
     * two corner pixels, and an outer ring light on top and left, dark on right and bottom.
     */
    private static void drawHighlightBorder(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(Config.color(3, 0));
        graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
        graphics.fillRect(x + width + 2 - 1, y - 2, 1, 1);
        graphics.fillRect(x - 2, y + height + 2 - 1, 1, 1);
        graphics.setColor(Config.color(3, 1));
        graphics.fillRect(x - 2, y - 2, width + 4 - 1, 1);
        graphics.fillRect(x - 2, y - 2 + 1, 1, height + 4 - 2);
        graphics.setColor(Config.color(3, 2));
        graphics.fillRect(x + width + 2 - 1, y - 2 + 1, 1, height + 4 - 2);
        graphics.fillRect(x - 2 + 1, y + height + 2 - 1, width + 4 - 1, 1);
    }

    /**
     * A one-pixel edge with the shades swapped against drawFrame, shade 2 on top and left and
     * shade 1 on right and bottom; the inside is not filled.
     */
    private static void drawBevelFrame(Graphics graphics, int x, int y, int width, int height, int bevelType) {
        graphics.setColor(Config.color(bevelType, 2));
        graphics.fillRect(x, y, width - 1, 1);
        graphics.fillRect(x, y + 1, 1, height - 2);
        graphics.setColor(Config.color(bevelType, 1));
        graphics.fillRect(x + width - 1, y + 1, 1, height - 2);
        graphics.fillRect(x + 1, y + height - 1, width - 1, 1);
    }

    /**
     * Draws a panel with corners cut cornerDepth pixels deep: fill in shade 0, stepped light edges
     * on top and left, dark on right and bottom, and a black outline with diagonal corners. When
     * isHighlight is false the bottom stays open, the fill reaching the bottom and height growing
     * by cornerDepth + 1 so the sides run past it; when isWhite is true only the fill is drawn.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width, int height, int borderType, boolean isHighlight, int cornerDepth, boolean isWhite) {
        int cornerOffset = cornerDepth + 1;
        graphics.setColor(Config.color(borderType, 0));
        if (isHighlight) {
            graphics.fillRect(x + 1 + cornerDepth, y + 1 + cornerDepth, width - cornerDepth * 2 - 2, height - cornerDepth * 2 - 2);
        } else {
            graphics.fillRect(x + 1 + cornerDepth, y + 1 + cornerDepth, width - cornerDepth * 2 - 2, height - 1 - cornerDepth);
            height += cornerOffset;
        }
        if (!isWhite) {
            for (int i = 0; i < cornerDepth; i++) {
                graphics.setColor(Config.color(borderType, 1));
                graphics.fillRect(x + cornerOffset - i, y + 1 + i, width - cornerOffset * 2, 1);
                if (isHighlight) {
                    graphics.fillRect(x + 1 + i, y + cornerOffset, 1, height - cornerOffset * 2 - i);
                } else {
                    graphics.fillRect(x + 1 + i, y + cornerOffset - i, 1, height - cornerOffset * 2 + i);
                }
                graphics.setColor(Config.color(borderType, 0));
                if (i > 0) {
                    graphics.fillRect(x + width - cornerOffset - i, y + 1 + i, i * 2, 1);
                    if (isHighlight) {
                        graphics.fillRect(x + 1 + i, y + height - cornerOffset - i, 1, i);
                    }
                }
                graphics.fillRect(x + width - 2 - i, y + cornerOffset, 1, i + 1);
                if (isHighlight) {
                    graphics.fillRect(x + cornerOffset - i, y + height - 2 - i, i * 2 + 1, 1);
                }
                graphics.setColor(Config.color(borderType, 2));
                if (isHighlight) {
                    graphics.fillRect(x + cornerOffset + i + 1, y + height - 2 - i, width - cornerOffset * 2 - 1, 1);
                }
                graphics.fillRect(x + width - 2 - i, y + cornerOffset + 1 + i, 1, height - cornerOffset * 2 - 1);
            }
            int innerCorner = cornerDepth - 1;
            for (int i = 0; i < innerCorner; i++) {
                graphics.setColor(Config.color(borderType, 1));
                graphics.fillRect(x + cornerOffset + i, y + cornerOffset, 1, innerCorner - i);
                if (isHighlight) {
                    graphics.setColor(Config.color(borderType, 2));
                    graphics.fillRect(x + width - 1 - cornerOffset - i, y + height - cornerOffset - innerCorner + i, 1, innerCorner - i);
                }
            }
            graphics.setColor(0);
            graphics.fillRect(x + cornerOffset, y, width - cornerOffset * 2, 1);
            graphics.fillRect(x, y + cornerOffset, 1, height - cornerOffset * 2);
            graphics.fillRect(x + width - 1, y + cornerOffset, 1, height - cornerOffset * 2);
            graphics.drawLine(x + cornerOffset - 1, y + 1, x + 1, y + cornerOffset - 1);
            graphics.drawLine(x + width - cornerOffset, y + 1, x + width - 2, y + cornerOffset - 1);
            if (isHighlight) {
                graphics.fillRect(x + cornerOffset, y + height - 1, width - cornerOffset * 2, 1);
                graphics.drawLine(x + 1, y + height - cornerOffset, x + cornerOffset - 1, y + height - 2);
                graphics.drawLine(x + width - 2, y + height - cornerOffset, x + width - cornerOffset, y + height - 2);
            }
        }
    }

    /**
     * Lines fit at itemHeight + 2 each after room for the header: contentHeight 180 and itemHeight
     * 12 give (180 - 24 - 5 - 12 + 2) / 14 = 10 rows, or fewer when the text is shorter.
     */
    private static void setScrollText(String text) {
        layoutMode = 5;
        int lineCount = TextFormatter.countLines(text);
        scrollText = text;
        visibleRows = Math.min(lineCount, (GameCanvas.contentHeight - 24 - 5 - GameCanvas.itemHeight + 2) / (GameCanvas.itemHeight + 2));
        // maxScroll counts pages that overlap by one line; with a single visible row it stays 0
        // and the division by visibleRows - 1 is never made.
        if (visibleRows > 1) {
            maxScroll = Math.max(0, (lineCount - 2) / (visibleRows - 1));
        }
    }

    /**
     * Steps through 2 * range values, each held for period ticks: range 2 and period 200 give |k -
     * 1| for k = 0, 1, 2, 3, that is 1, 0, 1, 2, repeating every 800 ticks.
     */
    private static int oscillate(int range, int period) {
        return Math.abs(elapsedTicks / period % (range * 2) - (range - 1));
    }

    /**
     * Sets menuDirty, which tick turns into menuActive and GameStore.suspend once the slide ends;
     * in demo mode one more history level is popped first.
     */
    private static void finishEdit() {
        if (AppState.demoMode) {
            goBack();
        }
        menuDirty = true;
    }

    // with a null graphics this only lays out the items; otherwise it draws them
    private static void drawItems(Graphics graphics, int yOffset) {
        // Both passes walk the items with the same placement rules so rows and x positions agree:
        // the layout pass records itemRows, rowOffsets, contentWidth, contentHeight and maxScroll,
        // and the drawing pass uses them to skip rows outside the window and to align each item to
        // its row's bottom.
        int actualHeight = GameCanvas.itemHeight + 4;
        int maxWidth = 0;
        int contentRight = GameCanvas.screenWidth;
        // When the list scrolls, the scrollbar and 6 pixels are taken from the right.
        if (maxScroll != 0) {
            contentRight -= 6 + Config.scrollbarWidth;
        }
        int startX = 8;
        if (graphics != null) {
            // Drawing centres the content, while layout measures from the 8-pixel margin.
            startX = Math.max(8, (contentRight - contentWidth) / 2);
        }
        int currentX = startX;
        int rightEdge = contentRight - startX;
        int currentRow = 0;
        int rowSpacing = 0;
        if (yOffset != -1) {
            // Top of the window in pixels when drawing, 0 during layout.
            rowSpacing = yOffset + 10 + headerHeight;
        }
        for (int i = 0; i < itemCount; i++) {
            // Each item gets 8 pixels of padding, and choice items room for an arrow plus 3 pixels
            // on each side.
            int itemWidth = itemWidths[i] + 8;
            if (itemValues[i] != -1) {
                itemWidth += (Config.arrowWidth + 2 + 1) * 2;
            }
            int itemKind = itemKinds[i];
            int lastX = currentX;
            // currentRow goes up whenever an item cannot share the current row.
            switch (itemKind) {
                case 0:
                    if (currentX != startX) {
                        currentX = startX;
                        currentRow++;
                    }
                    break;
                case 1:
                    if (currentX + itemWidth > rightEdge) {
                        currentX = startX;
                        currentRow++;
                    }
                    break;
                case 2:
                case 7:
                case 8:
                case 9:
                    if (currentX != startX) {
                        currentRow++;
                    }
                    // A centred kind starts a new row unless the row is still empty, then sits in
                    // the middle of the screen.
                    currentX = GameCanvas.centerX - itemWidth / 2;
                    break;
                case 3:
                    // Right-aligned items start a new row only if the row already reaches past
                    // where the item would begin.
                    int newX = rightEdge - itemWidth;
                    if (currentX > newX) {
                        currentRow++;
                    }
                    currentX = newX;
                    break;
                case 4:
                case 5:
                    if (itemKind == 5 && currentX != startX) {
                        currentX = startX;
                        currentRow++;
                    }
                    // Fill kinds take everything up to the right edge; kind 5 starts a new row
                    // first.
                    itemWidth = rightEdge - currentX;
                    break;
                case 6:
                    if (currentX != startX) {
                        currentX = startX;
                        currentRow++;
                    }
                    itemWidth = rightEdge - startX;
                    // Theme rows are drawn one tile high plus 2.
                    actualHeight = Config.tileHeight + 2;
                    break;
            }
            // Layout: the row height is the item height, an image's own height for image labels,
            // or the theme or icon height, grown by itemHeight + 2 per extra text line;
            // rowOffsets[row + 1] keeps the tallest item plus the 5-pixel gap.
            if (graphics == null) {
                itemRows[i] = currentRow;
                int itemHeightForLayout = actualHeight;
                switch (itemKind) {
                    case 6:
                        itemHeightForLayout = Config.themeRowHeight;
                        break;
                    case 8:
                    case 9:
                        itemHeightForLayout = Config.iconHeight + 4;
                        break;
                    default:
                        Image itemImage = null;
                        if (itemLabels[i] instanceof Image) {
                            itemImage = (Image) itemLabels[i];
                        } else if (itemLabels[i] instanceof Image[]) {
                            itemImage = ((Image[]) itemLabels[i])[0];
                        } else break;
                        itemHeightForLayout = itemImage.getHeight();
                        break;
                }
                if (itemLabels[i] instanceof String && itemValues[i] == -1) {
                    int lineCount = TextFormatter.countLines((String) itemLabels[i]);
                    if (lineCount > 1) {
                        itemHeightForLayout += (GameCanvas.itemHeight + 2) * (lineCount - 1);
                    }
                }
                // Example: rowOffsets[row] 34 and an 18-pixel item give 18 + 34 + 5 = 57, so the
                // next row starts at 57 unless a taller item on the same row pushes it further.
                int rowBottom = itemHeightForLayout + (rowOffsets[currentRow] + 5);
                rowOffsets[currentRow + 1] = Math.max(rowOffsets[currentRow + 1],
                        rowBottom);
            } else {
                int drawOffset;
                // drawOffset is the row's bottom measured from the first visible row, and rows
                // whose bottom falls below the window are skipped.
                if ((drawOffset = rowOffsets[currentRow + 1] - 5 - rowOffsets[firstVisibleRow]) <= contentHeight) {
                    // The item's top is its row's bottom minus its own height, so items line up
                    // along the bottom of each row.
                    int drawY = drawOffset + (rowSpacing - actualHeight);
                    // The selected choice item gets moving arrows on both sides, and its bit is
                    // set again so they keep moving.
                    if (itemValues[i] != -1 && currentRow >= firstVisibleRow && i == selectedIndex) {
                        graphics.drawImage(Config.icon(0), currentX - 2 + oscillate(2, 200), drawY + actualHeight / 2, 6);
                        graphics.drawImage(Config.icon(1), currentX + itemWidth + 2 - oscillate(2, 200), drawY + actualHeight / 2, 10);
                        dirtyMask |= 1 << i;
                    }
                    // Rows above the first visible row are placed but not drawn.
                    if (currentRow >= firstVisibleRow) {
                        int itemLeft = currentX;
                        switch (itemKind) {
                            case 6:
                                if (i == selectedIndex) {
                                    drawHighlightBorder(graphics, currentX, drawY, itemWidth, actualHeight);
                                }
                                // A 2 by 2 block of theme i's tiles at the left, a frame holding
                                // the theme name beside it, and the selection ring round the whole
                                // row when selected.
                                drawFrame(graphics, currentX + 1 + Config.tileWidth * 2, drawY, itemWidth - 1 - Config.tileWidth * 2, actualHeight, 1, false);
                                graphics.setColor(0);
                                graphics.drawRect(currentX, drawY, Config.tileWidth * 2 + 1, Config.tileHeight + 1);
                                graphics.drawImage(Config.tileImage(i, 9), currentX + 1, drawY + 1, 0);
                                graphics.drawImage(Config.tileImage(i, 8), currentX + 1 + Config.tileWidth, drawY + 1, 0);
                                graphics.drawImage(Config.tileImage(i, 38), currentX + 1, drawY + 1 + Config.tileHeight, 36);
                                graphics.drawImage(Config.tileImage(i, 40), currentX + 1 + Config.tileWidth, drawY + 1 + Config.tileHeight, 36);
                                BitmapFont.drawString(graphics, Config.font(i == selectedIndex), (String) itemLabels[i], currentX + itemWidth / 2 + Config.tileWidth, drawY + (actualHeight - GameCanvas.itemHeight) / 2, 17);
                                break;
                            case 7:
                            default:
                                if (itemKind != 7) {
                                    // Selectable items get a raised frame and labels a bevel, the
                                    // selected item adding the selection ring; kind 7 is drawn
                                    // without a frame.
                                    drawFrame(graphics, currentX - 4, drawY, itemWidth + 8, actualHeight, itemIds[i] != -1 ? 1 : encodeIndex(0), i == selectedIndex);
                                }
                                if (isInputActive()) {
                                    BitmapFont.drawString(graphics, Config.normalFont(), (String) itemLabels[i], currentX + 4, drawY + 2, 20);
                                    if (i == selectedIndex) {
                                        graphics.setColor(Config.color(3, 0));
                                        if (textEditing) {
                                            char editChar = ((String) itemLabels[i]).charAt(inputLength - 1);
                                            int editCharWidth = BitmapFont.getCharWidth(editChar);
                                            graphics.fillRect(currentX + 4 + inputWidth - editCharWidth, drawY + 2, editCharWidth, actualHeight - 4);
                                            BitmapFont.drawString(graphics, Config.highlightFont(), String.valueOf(editChar), currentX + 4 + inputWidth - editCharWidth, drawY + 2, 20);
                                        } else if (caretVisible) {
                                            graphics.fillRect(currentX + 4 + inputWidth, drawY + 2, 1, actualHeight - 4);
                                        }
                                    }
                                } else if (itemLabels[i] instanceof String) {
                                    int lineCount = 1;
                                    if (itemValues[i] == -1) {
                                        lineCount = TextFormatter.countLines((String) itemLabels[i]);
                                    }
                                    if (lineCount > 1) {
                                        // Multi-line labels start (lineCount - 1) lines higher so
                                        // the last line sits where a single line would, matching
                                        // the height the layout pass added.
                                        TextFormatter.drawLines(graphics, (String) itemLabels[i], itemLeft + itemWidth / 2, drawY + 2 - (GameCanvas.itemHeight + 2) * (lineCount - 1), Config.normalFont(), 2, 0, lineCount, 17);
                                    } else {
                                        // A choice item shows the string whose index is the label
                                        // character at the current value.
                                        BitmapFont.drawString(graphics, Config.font(i == selectedIndex), itemValues[i] == -1 ? (String) itemLabels[i] : TextFormatter.getString(((String) itemLabels[i]).charAt(itemValues[i])), itemLeft + itemWidth / 2, drawY + 2, 17);
                                    }
                                } else if (itemLabels[i] instanceof Image) {
                                    graphics.drawImage((Image) itemLabels[i], itemLeft + itemWidth / 2, drawY + actualHeight, 33);
                                } else if (itemLabels[i] instanceof Image[]) {
                                    // An Image[] label shows the image at the item's value.
                                    graphics.drawImage(((Image[]) itemLabels[i])[itemValues[i]], itemLeft + itemWidth / 2, drawY + actualHeight, 33);
                                }
                                break;
                            case 8:
                            case 9:
                                // Icon kinds get a two-pixel black box filled with the icon
                                // background colour; kind 8 picks a frame-table entry by
                                // elapsedTicks / 200, capped at the last, and kind 9 draws the
                                // image still.
                                int iconY = drawY + actualHeight - Config.iconHeight - 4;
                                graphics.setColor(0);
                                for (int j = 0; j < 2; j++) {
                                    graphics.drawRect(currentX + j, iconY + j, itemWidth - 1 - j * 2, Config.iconHeight + 4 - 1 - j * 2);
                                }
                                graphics.setColor(Config.iconBackgroundColor());
                                graphics.fillRect(currentX + 2, iconY + 2, itemWidth - 4, Config.iconHeight);
                                if (itemKind == 8) {
                                    GameCanvas.drawAnchoredImage((Image) itemLabels[i], currentX + itemWidth / 2, iconY + 2, "\0\1\2\3\4".charAt(Math.min("\0\1\2\3\4".length() - 1,
                                                    elapsedTicks / 200)), 5, true, 17, graphics);
                                } else {
                                    graphics.drawImage((Image) itemLabels[i], currentX + itemWidth / 2, iconY + 2, 17);
                                }
                                break;
                        }
                    }
                }
            }
            // Span for contentWidth: flowing and filling items add their offset from the margin,
            // and right-aligned ones add the width used before them on the row.
            int spanWidth = itemWidth;
            switch (itemKind) {
                case 1:
                case 4:
                    spanWidth += currentX - startX;
                    break;
                case 3:
                    spanWidth += lastX - startX;
                    break;
            }
            maxWidth = Math.max(maxWidth, spanWidth);
            // Items are 4 pixels apart.
            currentX += itemWidth + 4;
        }
        // contentHeight is the bottom of the last row, clamped to listHeight when taller.
        if (graphics == null) {
            contentWidth = maxWidth;
            contentHeight = rowOffsets[currentRow + 1] - 5;
            if (contentHeight > listHeight) {
                contentHeight = listHeight;
                if (yOffset == -1 && maxScroll == 0) {
                    // maxScroll becomes the first row from which all later rows fit: with
                    // rowOffsets 0, 20, 40, 60, 80, 100 and listHeight 50, starting at row 2 needs
                    // 55 pixels and at row 3 needs 35, so maxScroll is 3.
                    maxScroll = currentRow;
                    while (maxScroll > 0 && rowOffsets[currentRow + 1] - 5 - rowOffsets[maxScroll - 1] < contentHeight) {
                        maxScroll--;
                    }
                    if (maxScroll > 0) {
                        // lay out again with room for the scrollbar, then use the tallest visible window
                        drawItems(null, yOffset);
                        contentHeight = 0;
                        for (int i = 0; i <= maxScroll; i++) {
                            int j;
                            for (j = i + 1; j <= currentRow && rowOffsets[j + 1] - rowOffsets[i] - 5 <= listHeight; j++) {
                            }
                            contentHeight = Math.max(contentHeight, rowOffsets[j] - rowOffsets[i] - 5);
                        }
                    }
                }
            }
        }
    }

    /**
     * Arrows (icons 2 and 3) at both ends with a track between; the thumb is the track divided by
     * the number of scroll positions, at least 1 pixel, placed in proportion to firstVisibleRow,
     * so a 100-pixel track with maxScroll 3 gives a 25-pixel thumb 50 pixels down at position 2.
     */
    private static void drawScrollbar(Graphics graphics, int x, int y, int height) {
        int visibleHeight = height - Config.scrollArrowHeight * 2 - 4;
        if (visibleHeight <= 0 || maxScroll == 0) {
            return;
        }
        int thumbHeight = visibleHeight / (maxScroll + 1);
        if (thumbHeight < 1) {
            thumbHeight = 1;
        }
        int thumbOffset = (visibleHeight - thumbHeight) * firstVisibleRow / maxScroll;
        graphics.drawImage(Config.icon(2), x, y, 20);
        graphics.drawImage(Config.icon(3), x, y + height, 36);
        graphics.setColor(0);
        graphics.drawRect(x, y + Config.scrollArrowHeight + 1, Config.scrollbarWidth - 1, visibleHeight + 1);
        graphics.setColor(Config.color(0, 2));
        graphics.fillRect(x + 1, y + Config.scrollArrowHeight + 2, Config.scrollbarWidth - 2, visibleHeight);
        graphics.setColor(Config.color(0, 0));
        graphics.fillRect(x + 1, y + Config.scrollArrowHeight + 2 + thumbOffset, Config.scrollbarWidth - 2, thumbHeight);
    }

    /**
     * Screens 0 to 5 get mode 0 and the screens drawn over the splash mode 1; the listed panel
     * screens get 2 while menuActive is set and 3 otherwise, and all others 4 or 3 the same way.
     * buildScreen may still switch a screen to 5.
     */
    private static int getScreenMode(int screenId) {
        switch (screenId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 0;
            case 6:
            case 7:
            case 8:
            case 11:
            case 30:
                return 1;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 33:
            case 36:
                return menuActive ? 2 : 3;
        }
        return menuActive ? 4 : 3;
    }

    public static boolean hasSelectableItems() {
        return !GameStore.timedMode && selectableCount > 0 && isInputActive();
    }

    private static boolean isInputActive() {
        return false;
    }

    /**
     * Maps 0 to -1 and -1 to 0, so drawFrame can recognise a colour set passed this way by its
     * sign and recover it.
     */
    private static int encodeIndex(int itemIndex) {
        return -(itemIndex + 1);
    }

    /**
     * Returns the first item with the id, or -1 when none has it.
     */
    private static int findItemIndex(int itemId) {
        for (int i = 0; i < itemCount; i++) {
            if (itemIds[i] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The id must exist on the current screen, since -1 would index outside itemValues.
     */
    private static int getItemValue(int itemId) {
        return itemValues[findItemIndex(itemId)];
    }

    /**
     * Marks the item dirty so the new value is repainted.
     */
    private static void setItemValue(int itemId, int value) {
        int index = findItemIndex(itemId);
        itemValues[index] = value;
        dirtyMask |= 1 << index;
    }

    /**
     * Steps a choice by item index, wrapping at both ends: value 0, delta -1 and 2 options give (0
     * - 1 + 2) % 2 = 1. Labels that are neither a String nor an Image[] have no options and are
     * left as they are.
     */
    private static void cycleItemValue(int index, int delta) {
        int options = 0;
        if (itemLabels[index] instanceof String) {
            options = ((String) itemLabels[index]).length();
        } else if (itemLabels[index] instanceof Image[]) {
            options = ((Image[]) itemLabels[index]).length;
        }
        if (options != 0) {
            itemValues[index] = (itemValues[index] + delta + options) % options;
            dirtyMask |= 1 << index;
        }
    }
}
