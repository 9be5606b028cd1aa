package unnamed;

import com.ixvovio.game.GameMIDletChess;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class AppState {
	/** Idle threshold. */
	public static int idleThreshold = 2000;
	
	/** Target milliseconds per frame. */
	public static int frameMillis = 100;
	
	/** Frames per second target. */
	public static int frameRate = 1000 / frameMillis;
	
	/** Flag indicating if soft keys should be swapped. */
	public static boolean softkeyReverse = false;
	
	/** Reference to the main MIDlet instance. */
	public static GameMIDletChess midlet;
	
	/** Display manager for the application. */
	public static Display display;

	/** MIDlet version string. */
	public static String appVersion;

	/** Whether cheats are enabled. */
	public static boolean cheatsEnabled = false;

	/** Command type for left soft key. */
	public static int leftCommandType = 1;

	/** Command type for right soft key. */
	public static int rightCommandType = 2;

	/** Key code for left soft key. */
	public static int leftKeyCode = -21;

	/** Key code for right soft key. */
	public static int rightKeyCode = -22;

	/** Default left soft key command. */
	public static Command defaultLeftCommand;

	/** Left soft key menu command. */
	public static Command leftMenuCommand;

	/** Left soft key back command. */
	public static Command leftBackCommand;

	/** Left soft key exit command. */
	public static Command leftExitCommand;

	/** Default right soft key command. */
	public static Command defaultRightCommand;

	/** Right soft key menu command. */
	public static Command rightMenuCommand;

	/** Right soft key back command. */
	public static Command rightBackCommand;

	/** Right soft key help command. */
	public static Command rightHelpCommand;

	/** Right soft key OK command. */
	public static Command rightOkCommand;

	/** Current left soft key label. */
	public static String leftLabel;

	/** Current right soft key label. */
	public static String rightLabel;

	/** Multi-language support flag. */
	public static boolean multiLanguage;

	/** Current language code. */
	public static String language;
	
	/** Demo mode flag. */
	public static boolean demoMode = false;
	
	/** Demo mode configuration value. */
	public static int demoModeValue = 0;
	
	/** Disable vibration feedback. */
	public static boolean noVibration = false;
	
	/** Disable hide notification feature. */
	public static boolean noHideNotify = false;
	
	/** Canvas variance setting. */
	public static int canvasVariance = 0;

	/** Ignore notifications flag. */
	public static boolean ignoreNotify = false;

	/** Release all keys flag. */
	public static boolean releaseAllKeys = false;
	
	/** Device id. */
	public static int deviceId;
	
	/** Timestamp of last input. */
	public static long lastInputTime;
	
	/** Application ready flag. */
	public static boolean ready = false;
	
	/** Max demo count limit. */
	public static int demoMaxActivations = 0;
	
	/** Demo timestamp. */
	public static long lastTimestamp = -1;
	
	/** Demo duration. */
	public static long demoDuration = 60L;
	
	/** Pending state value. */
	public static int pendingState = 0;
	
	/** Demo URL. */
	public static String demoUrl = "";
	
	/** Value of an additional JAD property. */
	public static int configValue;
	
	/** Upsell URL. */
	public static String upSellUrl = "";

	/** Running flag. */
	public static boolean running = true;

	/** Session timeout. */
	public static int sessionTimeout;

	/** Pending sound id, -1 if none. */
	public static int pendingSound = -1;
	
	/** Whether the current sound must be stopped. */
	public static boolean stopSoundPending = false;
	
	/**
	 * Progress bar scale constant (1 = full width).
	 */
	public static int barScale = 1;

	/**
	 * Current progress bar progress value.
	 */
	public static int barProgress;

	/** Language code identifiers. */
	public static final String[] languageTags = {"", "", "", "", "", "", ""};

	/** Image ids matching languageTags: each language's background image. */
	public static final int[] languageImages = {36, 37, 38, 39, 40, 41, 41};

	/** Theme identifier string. */
	public static String theme;

	/** Theme ID index. */
	public static int themeId = 2;
	
	public static final int[] soundIds = {131073, 131074, 131075, 131076, 131077, 131078, 131079};
	
	/**
	 * Initializes the default soft key commands.
	 */
	private static void initCommands() {
		defaultLeftCommand = new Command("", 1, leftCommandType);
		leftMenuCommand = new Command(" ", 1, leftCommandType);
		leftBackCommand = new Command(" ", 1, leftCommandType);
		leftExitCommand = new Command(" ", 1, leftCommandType);

		defaultRightCommand = new Command("", 1, rightCommandType);
		rightMenuCommand = new Command(" ", 1, rightCommandType);
		rightHelpCommand = new Command(" ", 1, rightCommandType);
		rightOkCommand = new Command(" ", 1, rightCommandType);
	}

	/**
	 * Loads a resource string data from the MIDlet jar file.
	 * 
	 */
	public static void loadResource(String str) {
		try {
			InputStream in = null;
			DataInputStream dIn = null;

			// Load the resource first
			in = midlet.getClass().getResourceAsStream("/strings" + str + ".dat");

			// Load language
			dIn = new DataInputStream(in);
			TextFormatter.load(dIn);
			dIn.close();

			for (int i = 0; i < languageImages.length; i++) 
			{
				if (languageTags[i].equals(str) && 
						languageImages[i] != -1)
				{
					GameCanvas.backgroundImage = Loader.loadImage(languageImages[i], 0);
				}
				
				Resources.release(1, languageImages[i]);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Reads the configuration properties from the JAD.
	 */
	public static void loadProperties() {
		String str = null;
		
		str = getAppProperty2("SWP-Carrier-Id");
		if (str != null) {
			Integer.parseInt(str);
		}
		
		deviceId = 283;
		str = getAppProperty2("SWP-Device-Id");
		int value;
		if (str != null &&
				(value = Integer.parseInt(str)) > 0) {
			deviceId = value;
		}
		
		str = getAppProperty2("JAD_SK_PLACEMENT");
		if (str != null &&
				Integer.parseInt(str) == 1) {
			softkeyReverse = true;
		}
		
		if (softkeyReverse) {
			leftCommandType = 2;
			rightCommandType = 1;
		}

		str = getAppProperty2("Glu-Cheats-Enable");
		cheatsEnabled = str != null && str.toLowerCase().equals("true");
		
		appVersion = midlet.getAppProperty("MIDlet-Version");
		theme = getAppProperty2("Glu-theme");
		if (theme != null) {
			themeId = Integer.parseInt(theme);		
		}
		
		// multiple language
		str = getAppProperty2("ms-multiLang");
		if (str != null) {
			if (str.equals("1")) {
				multiLanguage = true;
			} else {
				multiLanguage = false;
				language = str;
				if (str.equals("0")) {
					language = "";
				}
			}
		}
		
		sessionTimeout = 1200000; // 20 minutes in milliseconds
		Search.timeBudget = sessionTimeout;
		
		// Cheats
		str = getAppProperty2("Glu-Cheats-Enable");
		if (str != null) {
			str.toLowerCase().equals("true");
		}

		str = getAppProperty2("NO_HIDE_NOTIFY");
		noHideNotify = str != null && str.equals("true");
	
		// demo configuration
		str = getAppProperty2("ms-demoMode");
		if (str != null) {
			demoModeValue = Integer.parseInt(str);
			if (demoModeValue == 1 || demoModeValue == 2) { 
				demoMode = true;
			}
		}

		// if demo mode
		if (demoMode) {
			// demo count limit
		    str = getAppProperty2("Glu-Demo-Max-Activation-Count");
		    if (str != null) {
		        demoMaxActivations = Integer.parseInt(str);
		    }
		    
		    // Limited demo duration
		    str = getAppProperty2("ms-demoDuration");
		    if (str != null) {
		        demoDuration = Integer.parseInt(str);
		    }
		    
		    // Limited demo URL
		    str = getAppProperty2("ms-demoUrl");
		    if (str != null) {
		    	demoUrl = str;
		    }
		}
		
		str = getAppProperty2("");
		if (str != null) {
			configValue = Integer.parseInt(str);
		}
		
		// UpSell Url
		str = getAppProperty2("ms-upSellUrl");
		if (str != null) {
			upSellUrl = str;
		}
		
		str = getAppProperty2("Glu-No-Vibration");
		if (str != null) {
			if (str.equals("true")) {
				noVibration = true;
			}
		}
		
		str = getAppProperty2("Glu-Canvas-Variance");
		if (str != null) {
			canvasVariance = Integer.parseInt(str);
		}

		str = getAppProperty2("Glu-Use-Double-Buffer");
		if (str != null && str.trim().equals("true")) {
			GameCanvas.useOffscreen = true;
		}
		
		// Soft key placement reverse (old way)
		str = getAppProperty2("Glu-Softkey-Reverse");
		if (str != null) {
    		if (str.equals("true")) { 
    			softkeyReverse = true;
    		}
		}
		
		if (softkeyReverse) {
			leftCommandType = 2;
			rightCommandType = 1;
		}
		
		// Ignore notify
		str = getAppProperty2("Glu-Ignore-Notify");
		if (str != null) {
    		if (str.equals("true")) { 
    			ignoreNotify = true;
    		}
		}		
		
		// Idle threshold
		str = getAppProperty2("Glu-Idle-Threshold");
		if (str != null) {
			idleThreshold = Integer.parseInt(str);
			if (idleThreshold == 0) {
				idleThreshold = 99999999; // 1.15 days
			}
		}
		
		// Right Key Code
		str = getAppProperty2("Glu-Right-Key-Code");
		if (str != null) {
			rightKeyCode = Integer.parseInt(str);
			
		}
		
		// Back key code
		str = getAppProperty2("Glu-Back-Key-Code");
		if (str != null) {
			Integer.parseInt(str);
		}
		
		// Left Key Code
		str = getAppProperty2("Glu-Left-Key-Code");
		if (str != null) {
			leftKeyCode = Integer.parseInt(str);
		}
		
		// Key translate table
		str = getAppProperty2("Glu-Key-Translate-Table");
		if (str != null && !str.equals("")) {
			try {
				String[] strings = splitString(str, ',');
				if ((strings.length & 1) == 0) { /* Only whole pairs are accepted */
					int keys[] = new int[strings.length];
					for (int i = 0; i < keys.length; i++) {
						keys[i] = Integer.parseInt(strings[i]);
					}
					GameCanvas.keyMap = keys;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Release all keys
		str = getAppProperty2("Glu-Release-All-Keys");
		if (str != null) {
			if (str.equals("true")) {
				releaseAllKeys = true;
			}
		}
	}
	
	private static String[] splitString(String in, int sep) {
		Vector buf = new Vector();
		int begin = 0, end;
		while ((end = in.indexOf(sep, begin)) != -1) {
			buf.addElement(in.substring(begin, end).trim());
			begin = end + 1;
		}
		buf.addElement(in.substring(begin));
		return toArray(buf);
	}
	
	private static String[] toArray(Vector in) {
		String[] out = new String[in.size()];
		in.copyInto(out);
		return out;
	}

	/**
	 * Returns the JAD property value.
	 * 
	 * @param key Property key.
	 * 
	 * @return Trimmed value, or null if the property is missing.
	 */
	private static String getAppProperty2(String key) {
		String str = midlet.getAppProperty(key);
		return str != null ? str.trim() : null;
	}
	
	/**
	 * Start initiates the initialization settings of the game.
	 * 
	 */
	public static void start() {
		lastInputTime = System.currentTimeMillis();
		
		loadLanguage();
		initCommands();

		// display
		display = Display.getDisplay(midlet);
		
		Loader.init(midlet);
		GameCanvas.gameState = 2;
		midlet.setScreen(GameCanvas.instance);
		GameStore.start();
	}

	/**
	 * Based on language settings decide which resource file to load, if
	 * multi-language is used, then use the JAD property to find out which
	 * language to use.
	 * 
	 */
	public static void loadLanguage() {
		if (!multiLanguage) {
			boolean loaded = false;

			if (language != null) {
				for (int i = 0; i < languageTags.length; i++) {
					if (language.equals(languageTags[i])) {
						loadResource(languageTags[i]);
						loaded = true;
						break;
					}
				}
			}

			// Falls back to the default resource
			if (!loaded) {
				loadResource("");
			}
		}
	}

	/**
	 * Disposes the current screen.
	 * 
	 */
	public static void disposeCurrentScreen() {
		if (GameCanvas.instance != null) {
			GameCanvas.dispose();
			GameCanvas.instance = null;
		}
	}
	
	/**
	 * Sets the soft key commands and labels.
	 * 
	 * @param left Left soft key command.
	 * @param right Right soft key command.
	 */
	public static void setSoftkeys(Command left, Command right) {
		rightLabel = "";
		leftLabel = "";

		if (left != null) {
			if (left == leftMenuCommand) {
				leftLabel = Engine.screenId == 150 ? "" : TextFormatter.getString(15);
			} else if (left == leftBackCommand) {
				leftLabel = TextFormatter.getString(16);
			} else if (left == leftExitCommand) {
				leftLabel = TextFormatter.getString(17);
			}
		}
		
		if (right != null) {
			if (right == rightMenuCommand) {
				rightLabel = TextFormatter.getString(18);
			} else if (right == rightBackCommand) {
				rightLabel = TextFormatter.getString(21);
			} else if (right == rightHelpCommand) {
				rightLabel = TextFormatter.getString(19);
			} else if (right == rightOkCommand) {
				rightLabel = TextFormatter.getString(20);
			}
		}

		if (softkeyReverse) {
			String swapLabel = leftLabel;
			leftLabel = rightLabel;
			rightLabel = swapLabel;
		}
		
		GameCanvas.leftCommand = left == null ? defaultLeftCommand : left;
		GameCanvas.rightCommand = right == null ? defaultRightCommand : right;
	}

	public static void switchScreen(int screen) {
		setSoftkeys(null, null);
		Engine.changeState(screen);
		GameStore.resume();
		GameCanvas.gameState = 1;
	}

	public static void exit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
		midlet = null;
	}

	/**
	 * Paused midlet
	 * 
	 */
	public static void pauseMidlet() {
		SoundPlayer.setEnabled(true);
	}

	public static void processPendingSound() {
		// Stops the current sound
		if (stopSoundPending) {
			SoundPlayer.stopPlayer();
			stopSoundPending = false;
		}

		// Plays the pending sound
		if (History.soundEnabled && pendingSound != -1) {
			lastInputTime = System.currentTimeMillis() + 3000; // Add 3 seconds
			SoundPlayer.play(pendingSound, 0);
		}

		pendingSound = -1;
	}

	public static void scheduleSound(int sound) {
		if (noHideNotify) {
			return;
		}
		
		if (sound < 0) {
			return;
		}
		
		if (GameStore.isSupported()
				&& System.currentTimeMillis() < lastInputTime) {
			return;
		}

		stopSoundPending = true;
		pendingSound = sound;
	}

	/**
	 * Requests that the current sound be stopped.
	 * 
	 */
	public static void requestSoundStop() {
		stopSoundPending = true;
	}
	
	/**
	 * Yields, switches screen and paints.
	 * 
	 */
	public static void yieldAndRender() {
		Thread.yield();
		switchScreen(multiLanguage ? 150 : !noHideNotify ? 1 : 3);
		GameCanvas.paintNow(); // Forces the screen paint
	}
	
	/**
	 * Creates and display a progress bar.
	 * 
	 * @param g Graphics reference.
	 * @param x X offset.
	 * @param y Y offset.
	 * @param width Bar width.
	 * @param height Bar height.
	 * @param barStart Minimum width of the filled part.
	 */
	public static void drawProgressBar(Graphics g, int x, int y,
			int width, int height, int barStart) {
		int progressMeterForegroundColor = 0x222299;
		int progressMeterColor = 0xf2b700;

		g.setColor(progressMeterForegroundColor);
		g.fillRoundRect(x - 1, y - 1, width + 2, height + 2, height, height);

		int meterWidth = (barProgress * width) / barScale;
		if (meterWidth < barStart) {
			meterWidth = barStart;
		}

		g.setColor(progressMeterColor);
		g.fillRoundRect(x - 1, y - 1, meterWidth + 2, height + 2, height, height);

		if (!multiLanguage) {
			int textX = GameCanvas.centerX;
			int textY = y + height + 5;
			int textAnchor = Graphics.TOP | Graphics.HCENTER;
			String string = TextFormatter.getString(1);

			g.drawString(string, textX, textY, textAnchor);
		}
	}

	public static void openUrl(String url) {
		try {
			if (midlet.platformRequest(url)) {
				sleepSafely(100);
				exit();
				return;
			}

			sleepSafely(100);
			exit();
		} catch (Exception e) {
			sleepSafely(100);
			exit();
		}
	}

	private static void sleepSafely(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	public static int incrementDemoCounter() {
		int demoCount = 0;

		try {
			if (RecordStorage.getRecordSize2("CHESS_DEMO", 1) > 0) {
				byte[] in = RecordStorage.readRecord("CHESS_DEMO", 1);
				demoCount = in[0];
				demoCount += 1;
			} else {
				demoCount = 1;
			}

			byte[] out = new byte[1];
			out[0] = (byte) demoCount;
			RecordStorage.writeRecord("CHESS_DEMO", 1, out);
		} catch (Exception e) {
			demoCount = 1;
		}

		return demoCount;
	}
}
