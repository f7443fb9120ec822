package app.towerdefense;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Sprite
{
	/**
	 * Objects position
	 */
	int posX = 0;
	int posY = 0;

 	Vector queue = new Vector();
 	
	/**
	 * Image used for the sprite
	 */
	private Image image;
	
	/**
	 * Width of each sprite frame
	 */
	private int frameWidth;
	
	/**
	 * Height of each sprite frame
	 */
	private int frameHeight;
	
	/**
	 * Offset to apply to the x position when drawing the
	 * image.
	 */
	private int offsetX;
	
	/**
	 * Offset to apply to the y position when drawing the
	 * image.
	 */
	private int offsetY;

	private boolean active;

	public Sprite(Image image, int frameWidth, int frameHeight, int offsetX, int offsetY, int posX, int posY)
	{
		frame = 0;
		active = true;
		sequenceIndex = 0;
		state = STATUS_STATIC;
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Integer division: a 100-pixel-wide image with 32-pixel frames gives 3 frames per row; a
		// frameWidth of 0 throws.
		this.numberFramesInALine = image.getWidth() / frameWidth;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.posX = posX;
		this.posY = posY;
		// The sprite starts walking, so advance() steps through frameSequence directly;
		// setSequence must be called first or advance fails on a null sequence.
		state = STATUS_WALK;
	}
	
	/**
	 * Sequences used on this sprite
	 */
	int frameTable[][];
	
	/**
	 * Current sequence
	 */
	private int frameSequence[];	
	
	/**
	 * Current index in the current sequence
	 */
	int sequenceIndex;	
	
	/**
	 * Frame number in the image
	 */
	int frame;
	
	/**
	 * Number of frames in the image in a line
	 */
	private int numberFramesInALine;
	
	/**
	 * Current state
	 */
	private int state;
	
	private static final int STATUS_STATIC = 0;
	private static final int STATUS_WALK = 1;
	
	public final void advance()
	{
		if(state != STATUS_WALK)
		{
			state = STATUS_WALK;
			setSequence(1);
		}
		else
		{			
			sequenceIndex = ((sequenceIndex + 1) % frameSequence.length);
		}
		frame = this.frameSequence[sequenceIndex];	
	}
	
	public final void setPosition(int posX, int posY)
	{
		this.posX = posX;
		this.posY = posY;
	}
	
	public final void setSequence(int sequence)
	{
		// Sequence numbers start at 1, so sequence 1 selects frameTable[0].
		this.frameSequence = this.frameTable[sequence - 1];
		sequenceIndex = 0;
	}
	
	public final void draw(GameScreen2 main)
	{
		// Skip drawing until a sequence is set, and when more than 50 * fontScale pixels outside
		// the view.
		if(this.frameSequence != null && active && this.posX > main.tileMap.offsetX - (50 * main.fontScale) && this.posX < main.tileMap.offsetX + main.width + (50 * main.fontScale) && this.posY > main.tileMap.offsetY - (50 * main.fontScale) && this.posY < main.tileMap.offsetY + main.height + (50 * main.fontScale))
		{
			// With 3 frames per row, frame 4 comes from column 1, row 1.
			main.graphics.drawRegion(this.image, (frame % this.numberFramesInALine) * this.frameWidth, (frame / this.numberFramesInALine) * this.frameHeight, this.frameWidth, this.frameHeight, 0, (this.posX - main.tileMap.offsetX) - this.offsetX, (this.posY - main.tileMap.offsetY) - this.offsetY, 0);
		}
	}
}
