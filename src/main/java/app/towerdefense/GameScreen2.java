package app.towerdefense;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Base canvas for the game screens. It owns the font atlases, the sound slots and the touch
 * overlay. The worker threads it starts call the onInput, onTick and update hooks.
 */
public class GameScreen2 extends GameCanvas {

	public boolean running = false;
	public boolean started;
	public boolean visible;
	public TowerDefense midlet;

	public Graphics graphics = null;

	/**
	 * Atlas order: 13 cells per row and 5 rows make 65 cells, matching these 65 characters. Index
	 * 10 is '-'.
	 */
	private String  charSet   = "0123456789-.:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private String[] fontNames = new String[] {"font20_yellow", "font14_yellow", "font20_orange", "font14_red"};
	private int charsPerRow = 13; 
	private int numRows = 5;
	private Image[] fonts;

	protected int level;
	protected boolean frameReady = true;
	protected boolean repaintRequested = false;

	protected int fontScale = 2;
	protected KeyState keys = new KeyState(this);

	public int width, height; // Screen dimensions
	public TileMap tileMap = new TileMap();
	protected int animFrame = 0;

	public boolean gameStarted = false; // Have we started the game yet?
	public boolean soundOn = false; // Are sound effects enabled?
	public boolean musicOn = false;    // Is music enabled?
	public boolean vibrateOn = false; // Is vibration enabled?

	public int lastKeys = 0;
	public boolean initialized = false; // Has the thread been started?
	protected boolean resized = false;  // Has the screen been resized?
	protected int keyStates = 0;

	// Sound system can handle 5 simultaneous sound effects at once (if available)
	public long[] musicStart = new long[1];
	public Player[] musicPlayers = new Player[musicStart.length];
	public long[] soundStart = new long[5];
	public Player[] soundPlayers = new Player[soundStart.length];
	public MainMenu menu;
	public long clock = 0; // Game counter

	private long lastTouchTime = 0;
	long lastReleaseTime = clock;
	long lastInputTime = clock;

	private int touchX = 0, touchY = 0;
	boolean touching = false, buttonLatched = false;

	private boolean hintShown = false;
	private  String hint = "";
	private long hintTime = 0;

	//---------------------------------
	// GameScreen constructor
	//---------------------------------
	public GameScreen2(TowerDefense midlet) 
	{
		// Suppressing key events means input is polled through getKeyStates in InputThread, not
		// delivered through keyPressed.
		super(true);
		this.midlet = midlet;
		gameStarted = false;
		soundOn = false;
		musicOn = false;
		vibrateOn = false;
		lastKeys = 0;

		// Load the graphics and determine the screen size
		initFonts();
		// graphics is still null here, so the size is always recorded. trackingParams becomes e.g.
		// "240x320".
		if (graphics == null) 
		{
			// Record the size of the display
			width = getWidth();
			height = getHeight();
			this.midlet.trackingParams = String.valueOf(width) + "x" + String.valueOf(height);
		}

		// Launch the worker threads
		new InputThread(this);
		new RepaintThread(this);
		new MemoryWatcher(this);
		new SoundThread(this);
		new SoundThread2(this);
		new TickThread(this);
	}
	//---------------------------------

	//---------------------------------
	// Record a change of the screen size
	//---------------------------------
	protected void sizeChanged(int width, int height) {
		// The screen size is now known. Record it and report it to the MIDlet
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			midlet.trackingParams = String.valueOf(this.width) + "x" + String.valueOf(this.height);
		}
		// Indicate that the screen size has changed
		resized = true;
	}
	//---------------------------------

	//---------------------------------
	// Load the font images
	//---------------------------------
	private void initFonts() 
	{
		fonts = new Image[fontNames.length];

		// Load any images specified
		for (int i = 1; i <= fontNames.length; i++) {
			fonts[i - 1] = loadImage("fonts/" + fontNames[i - 1] + ".png");
		}
		// Determine the font scaling factor
		fontScale = fonts[0].getWidth() / 130;
		
	}
	//---------------------------------

	//---------------------------------
	// Load an image from the resource
	// directory
	//---------------------------------
	public static Image loadImage(String filename) {

		Image img = null;
		try {
			img = Image.createImage("/res/" + filename);
		} catch (Exception e) {
		}
		// null when the resource cannot be created. The exception is swallowed.
		return img;
	}
	//---------------------------------

	//---------------------------------
	// Draw a string on the screen of
	// the indicated font
	//---------------------------------
	protected final void drawText(int x, int y, String text, final int font, final int align) {

		if (text.length() <= 0) return;
		final int cellWidth  = fonts[font - 1].getWidth() / charsPerRow;
		final int cellHeight = fonts[font - 1].getHeight() / numRows;
		// Characters overlap by 1/8 cell. With a 20 px cell the step is 18 px, so "ABC" is 54 px
		// wide.
		final int letterSpace = cellWidth / 8;
		final int textWidth = text.length() * (cellWidth - letterSpace);
		final int textHeight = 0;

		// Determine how to align the text
		switch (align) {
		case Graphics.HCENTER:
			x -= textWidth / 2;
			break;
		case Graphics.RIGHT:
			x -= textWidth;
			break;
		}

		// Print each character in the string
		for (int i = 1; i <= text.length(); i++) 
		{
			final char ch  = text.charAt(i - 1);
			int        pos = charSet.indexOf(ch);

			// Unknown characters are drawn as '-'
			if (ch != ' ' && pos == -1)
			{
				pos = 10;
			}
			// A space has no cell, so it is skipped but still advances x.
			if (pos != -1) 
			{
				final int dx = x + (i - 1) * (cellWidth - letterSpace);
				final int dy = y;
				// Only draw characters that are visible on the screen
				if (dx > -cellWidth && dx < width + cellWidth &&
						dy > -cellHeight && dy < height + cellHeight) 
				{
					// Anchor 0 is TOP|LEFT and transform 0 is none. The cell is cut from row
					// pos/13, column pos%13.
					graphics.drawRegion(fonts[font - 1], (pos % charsPerRow) * cellWidth, (pos / charsPerRow) * cellHeight, 
							cellWidth, cellHeight, 0, dx, dy, 0);
				}
			}
		}
	}
	//---------------------------------

	//---------------------------------
	// Draw a multi-line block of text
	// on the screen
	//---------------------------------
	protected final void drawPagedText(final int x, int y, final int indent, final int lineHt, 
			final Message message, final int color)
	{
		final int cellWidth     = fonts[1].getWidth() / charsPerRow;
		final int lineHeight    = fonts[1].getHeight() / numRows + fontScale;
		final int textWidth     = indent / (cellWidth - cellWidth / 8);
		final int text_skip_amt = lineHt / lineHeight; // Text is scrolled vertically

		// Convert the string into an array
		if (message.lines == null) {
			int index = 0, len = 0, testIndex = 0;
			String outStr = "";
			int line = 0;
			int numLines = 1;

			while (index < message.text.length()) {
				// Parse out one line of the text
				len = message.text.substring(index).lastIndexOf(' ', textWidth);
				testIndex = message.text.substring(index).lastIndexOf('|', textWidth);
				if (testIndex != -1) {
					len = testIndex;
				}

				if (len == -1 || len == 0) {
					len = Math.min(textWidth, message.text.length() - index);
				}
				// Add the text to the output string
				outStr += message.text.substring(index, index + len).trim() + "|";
				// The +1 skips the separator character.
				index += len + 1;
			}
			// With a width of 6, "Hello world" gives "Hello|world||" and lines
			// {"Hello","world","",""}. The two trailing empty entries are never drawn.
			outStr += "|";

			// Determine the number of entries needed to store the string
			numLines = 1;
			for (int i = 0; i < outStr.length(); i++)
				if (outStr.charAt(i) == '|') numLines++;

			// Convert the string into a String array
			message.text = null;
			message.lines = new String[numLines];
			line = 0;
			index = 0;
			testIndex = outStr.indexOf('|', index);

			while (testIndex >= 0) {
				message.lines[line] = outStr.substring(index, testIndex);
				index = testIndex + 1;
				testIndex = outStr.indexOf('|', index);
				line++;
			}
			message.lines[line] = outStr.substring(testIndex + 1);
		}

		// Display the text
		message.lineCount = Math.max(1, Math.min(message.lineCount,
				message.lines.length - text_skip_amt - 1));
		for (int line = message.lineCount; 
		line < Math.min(message.lines.length - 1, message.lineCount + text_skip_amt); 
		line++) {
			drawText(x, y + (line - message.lineCount) * lineHeight, message.lines[line - 1], 2, 0);
		}
	}
	//---------------------------------

	//---------------------------------
	// Generate a new sprite object from
	// the image file
	//---------------------------------
	protected final Sprite createSprite(final Image img, 
			final int frameWidth, final int frameHeight,
			final int col, final int row,
			final int frameWidth2, final int frameHeight2,
			final int[] expr) {
		// Store the one sequence
		final Sprite sprite = new Sprite(img, frameWidth, frameHeight, col, row, 0, 0);
		sprite.queue.addElement(expr);

		// Convert the Vector to an array
		sprite.frameTable = new int[sprite.queue.size()][];
		for (int j = 0; j < sprite.frameTable.length; j++) {
			sprite.frameTable[j] = (int[]) sprite.queue.elementAt(j);
		}

		// Now clear up the queue
		sprite.queue.removeAllElements();
		sprite.queue = null;

		// Start with the first sequence in the table
		sprite.setSequence(1);
		return sprite;
	}
	//---------------------------------

	//---------------------------------
	// Vibrate the controller
	//---------------------------------
	protected final void vibrate(int time)
	{
		// No-op when vibration is off. Devices that reject vibrate are ignored.
		if (vibrateOn) 
		{
			// Perform vibration if it is supported
			try {
				Display.getDisplay(midlet).vibrate(time);
			} catch (Exception e) {
			}
		}
	}
	//---------------------------------

	//---------------------------------
	// Updates the parameters of the game
	//---------------------------------
	synchronized protected void update() {
	}

	//---------------------------------
	// Initializes the game so it can run
	//---------------------------------
	protected void init() {
	}
	//---------------------------------

	//---------------------------------
	// Processes player input from the
	// key and touch state
	//---------------------------------
	protected void onInput(KeyState keys) {
	}

	//---------------------------------
	// Processes each timer tick
	//---------------------------------
	protected void onTick(int millis) {
	}

	// True when millis is a multiple of the duration
	protected static boolean isPeriod(long millis, int durationInMillis) {
		// durationInMillis must be non-zero. With InputThread's 30-step counter, 90 is true every
		// third pass and 300 every tenth.
		return (millis % durationInMillis == 0);
	}

	//---------------------------------
	// Load MIDI music from the
	// music directory, played once.
	//---------------------------------
	public final void playMusic(String music, int slot) {

		// Remove any existing music player
		Player player = musicPlayers[slot - 1];
		if (player != null) {
			try {
				musicPlayers[slot - 1].deallocate();
				musicPlayers[slot - 1].close();
				musicPlayers[slot - 1] = null;
			} catch (Exception e) {
			}
		}

		// Create the music player from the file
		try {
			player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/res/music/" + music + ".mid"), "audio/midi");
			// Play the music a single time
			player.setLoopCount(1);
			// Only prefetched here; start is not called. A start time of 0 marks the slot as not
			// started.
			player.prefetch();
			((VolumeControl)player.getControl("VolumeControl")).setLevel(40);
		} catch (Exception ex) {
		}
		// Add the player to the slot
		musicPlayers[slot - 1] = player;
		musicStart[slot - 1] = 0;
	}
	//---------------------------------

	//---------------------------------
	// Load a WAV sound from the
	// sounds directory as a single sound effect.
	//---------------------------------
	public final void playSound(String sound, int slot) {

		// Remove any existing sound player
		Player player = soundPlayers[slot - 1];
		if (player != null) {
			try {
				soundPlayers[slot - 1].deallocate();
				soundPlayers[slot - 1].close();
				soundPlayers[slot - 1] = null;
			} catch (Exception e) {
			}
		}

		// Create the sound player from the file
		try {
			player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/res/sounds/" + sound + ".wav"), "audio/x-wav");
			player.prefetch();
			// Set the sound to a moderate volume
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			volume.setLevel(40);
		} catch (Exception ex) {
		}
		// Add the player to the slot
		soundPlayers[slot - 1] = player;
		soundStart[slot - 1] = 0;
	}
	//---------------------------------

	//---------------------------------
	// Restart a sound that was played
	// in the game if it is not already
	// playing.
	//---------------------------------
	public final void restartSound(int slot) {
		// Only records the current clock as the slot's start time. The player is not touched here.
		soundStart[slot - 1] = clock;
	}
	//---------------------------------

	//---------------------------------
	// Update the display
	//---------------------------------
	public void paint(Graphics g) 
	{
		if (initialized) 
		{
			// Set before update so that drawText and drawHealthBar draw into this frame.
			this.graphics = g;
			update();
			
			// Show the hint text for five seconds
			if (hint.length() > 0 && clock - hintTime < 5000) {
				// Font 4 at the bottom left. Shown for 5000 clock units after hintTime.
				drawText(fontScale, height - 8 * fontScale, hint, 4, 0);
			}

			if (hintShown) {
				if (clock - lastTouchTime < 5000) {
					// Overlay geometry must match computeTouchZone. At 240x320, buttonSize is 40.
					// M is the square at x 40-80, y 240-280. The arrows surround the fire square
					// at x 140-180, y 240-280.
					final int buttonSize = Math.min(width / 6, height / 6);

					this.graphics.setColor(255, 255, 255);
					this.graphics.setStrokeStyle(Graphics.SOLID);
					this.graphics.drawRect(buttonSize, height - buttonSize * 2, buttonSize, buttonSize);
					this.graphics.drawRect(buttonSize +2, height - buttonSize * 2 +2, buttonSize -4, buttonSize -4);
					this.graphics.fillTriangle(
							width- (buttonSize * 5) /2, height - buttonSize * 2,
							width- (buttonSize * 3) /2, height - buttonSize * 2,
							width- (buttonSize * 2), height - buttonSize * 2 - buttonSize/4);
					this.graphics.fillTriangle(
							width- (buttonSize * 5) /2, height - buttonSize * 2,
							width- (buttonSize * 5) /2, height - buttonSize,
							width- (buttonSize * 5) /2 - buttonSize/4, height - buttonSize * 3/2);
					this.graphics.fillTriangle(
							width- (buttonSize * 5) /2, height - buttonSize,
							width- (buttonSize * 3) /2, height - buttonSize,
							width- (buttonSize * 2), height - buttonSize + buttonSize/4);
					this.graphics.fillTriangle(
							width- (buttonSize * 3) /2, height - buttonSize * 2,
							width- (buttonSize * 3) /2, height - buttonSize,
							width- (buttonSize * 3) /2 + buttonSize/4, height - buttonSize * 3/2);

					drawText(buttonSize * 3/2, height - buttonSize * 2 +5*fontScale, "M", 1, Graphics.HCENTER);
					drawText(width - buttonSize * 2, height - buttonSize * 2 +5*fontScale, "F", 1, Graphics.HCENTER);
				}
			}
		}

		// Indicate that the frame is ready for more input
		frameReady = true;
	}
	//---------------------------------

	//---------------------------------
	// Calls the Pause option if it is
	// not yet activated
	//---------------------------------
	public void hideNotify() {
		pause();
	}
	public final void pause() {
		// Only when the menu is not already up, so repeated hide events do not reset the menu.
		if (!menu.active) {
			menu.active = true;
			if (gameStarted)
				menu.currentScreen = 5;
			else menu.currentScreen = 2;

			menu.selectedItem = 1;
			menu.transitionState = 4;
		}
	}
	//---------------------------------

	//---------------------------------
	// Draw a robot health bar
	//---------------------------------
	protected final void drawHealthBar(int x, int y, int health, int color)
	{
		graphics.setStrokeStyle(Graphics.SOLID);

		// Create a black bar
		graphics.setColor(0, 0, 0);
		graphics.fillRect(x - tileMap.offsetX - 15 * fontScale/2, 
				y - tileMap.offsetY - 2 * fontScale, 15 * fontScale, 2 * fontScale);

		// Create a green bar (or red bar if the health is at most 50%)
		if (health <= 50)
		{ graphics.setColor(255, 0, 0); }
		else 
		{ graphics.setColor(0, 220, 0); }
		graphics.fillRect(x - tileMap.offsetX - 15 * fontScale/2 +1, 
				y - tileMap.offsetY - 2 * fontScale +1, (15 * fontScale -2) * health/100, fontScale);
	}
	//---------------------------------

	//---------------------------------
	// Wrapper for the eternally risky
	// Thread.sleep() method
	//---------------------------------
	protected static void sleep(long milli) 
	{
		try 
		{ 
			Thread.sleep(milli);
		} catch (Exception e) {
		}
	}
	//---------------------------------

	public void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
		touching = true;

		// hintShown is only ever set here, so the hint appears on the first touch only.
		if (!hintShown) {
			hint = "Touchpad Activated";
			hintTime = clock;
		}
		hintShown = true;
		lastTouchTime = clock;
	}

	public void pointerReleased(int x, int y) {
		touching = false;
		lastTouchTime = clock;
	}

	/**
	 * Moves the touch point without changing touching.
	 */
	public void pointerDragged(int x, int y) {
		touchX = x;
		touchY = y;
		lastTouchTime = clock;
	}

	/**
	 * Bits are distinct, so += acts as OR. At 240x320: RIGHT is x>=180,y>180. LEFT is 80<x<=140.
	 * UP is 180<y<=240. DOWN is y>=280. FIRE is the centre square.
	 */
	static int computeTouchZone(GameScreen2 game) {
		final int buttonSize = Math.min(game.width / 6, game.height / 6);
		int keyz = 0;
		if (game.touchX >= game.width - (buttonSize * 3) / 2 && game.touchY > game.height - (buttonSize * 7) / 2) {
			keyz += GameCanvas.RIGHT_PRESSED;
		}
		if (game.touchX <= game.width - (buttonSize * 5) / 2 && game.touchX > game.width - buttonSize *4 && game.touchY > game.height - (buttonSize * 7) / 2) {
			keyz += GameCanvas.LEFT_PRESSED;
		}
		if (game.touchX > game.width - buttonSize *4 && game.touchY >= game.height - buttonSize) {
			keyz += GameCanvas.DOWN_PRESSED;
		}
		if (game.touchX > game.width - buttonSize *4 && game.touchY <= game.height - buttonSize *2 && game.touchY > game.height - (buttonSize * 7)/2) {
			keyz += GameCanvas.UP_PRESSED;
		}
		// Requires fresh touches
		if (!game.buttonLatched && 
				game.touchX > game.width - (buttonSize * 5) / 2 && game.touchX < game.width - (buttonSize * 3) / 2 && 
				game.touchY > game.height - buttonSize *2 && game.touchY < game.height - buttonSize) {
			keyz += GameCanvas.FIRE_PRESSED;
		}
		// Requires fresh touches
		if (!game.buttonLatched && 
				game.touchX > buttonSize && game.touchX < buttonSize * 2 && 
				game.touchY > game.height - buttonSize *2 && game.touchY < game.height - buttonSize) {
			keyz += GameCanvas.GAME_A_PRESSED;
		}
		if (keyz > 0) {
			game.buttonLatched = true;
		}

		return keyz;
	}

	/**
	 * Mutates and returns the shared keys object. All six flags are cleared first. GAME_A maps to
	 * back.
	 */
	static KeyState updateKeys(GameScreen2 game, int keystates) {
		game.keys.up = game.keys.down = game.keys.left = game.keys.right = game.keys.fire = game.keys.back = false;
		if ((keystates & GameCanvas.LEFT_PRESSED) != 0) {
			game.keys.left = true;
		}
		if ((keystates & GameCanvas.RIGHT_PRESSED) != 0) {
			game.keys.right = true;
		}
		if ((keystates & GameCanvas.UP_PRESSED) != 0) {
			game.keys.up = true;
		}
		if ((keystates & GameCanvas.DOWN_PRESSED) != 0) {
			game.keys.down = true;
		}
		if ((keystates & GameCanvas.FIRE_PRESSED) != 0) {
			game.keys.fire = true;
		}
		if ((keystates & GameCanvas.GAME_A_PRESSED) != 0) {
			game.keys.back = true;
		}
		return game.keys;
	}

}
