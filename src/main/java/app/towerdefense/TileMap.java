package app.towerdefense;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// -----------------------------
// Draws the arena tiles
// -----------------------------
public final class TileMap 
{ 
	// Tile widths and heights
	private int tileW, tileH;
	// Viewport size
	int viewWidth, viewHeight;
	// Map size in tiles
	private int mapWidth, mapHeight;
	// Whether map has been loaded
	public boolean loaded = false; 
	// Parameters about each layer
	private int[][] layerParams;
	// Tiles in each layer
	private byte[][] layers;
	// Tileset images
	private Image tileset, tilesetShadow;
	// Camera offset
	int offsetX, offsetY;

	private Vector pendingLayers = new Vector(), pendingParams = new Vector();
	// Layer used for tile lookups
	private int activeLayer; 

	// ------------------------------------------------
	// Record the layers to add to the map
	// ------------------------------------------------
	public final void addLayer(int mapNum, int layer, int layerWidth, int layerHeight) 
	{
		int[] params = new int[5]; 

		pendingLayers.addElement(readLayerData("tiles/stage" + String.valueOf(mapNum) 
				+ "_" + String.valueOf(layer) + ".til"));
		params[0] = 100;
		params[1] = 0;

		pendingParams.addElement(params);
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Load the tileset images
	// ------------------------------------------------
	public final void loadTileset(GameScreen2 game, int stageNo, int tileWidth, int tileHeight) {

		// Record the width and height of each tile in the tileset
		tileW = tileWidth;
		tileH = tileHeight;
		// Load the tileset shared by each layer in the array
		tileset = GameScreen2.loadImage("tilesets/stage" + String.valueOf(1) + ".png");
		tilesetShadow = GameScreen2.loadImage("tilesets/stage" + String.valueOf(1) + "_s.png");
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Complete the loading process
	// ------------------------------------------------
	public final void finishLoad(int screenWidth, int screenHeight, int playerSprite, int startX, int startY) {
		// Record the starting offset and the map size
		offsetX = startX;
		offsetY = startY;
		mapWidth = 20;
		mapHeight = 20;

		activeLayer = 4;

		// Copy each layer into the right array
		layers = new byte[pendingLayers.size()][];
		layerParams = new int[pendingLayers.size()][];

		for (int i = 1; i <= pendingLayers.size(); i++) 
		{
			layers[i - 1] = (byte[]) pendingLayers.elementAt(i - 1);
			layerParams[i - 1] = (int[]) pendingParams.elementAt(i - 1);
		}

		// Now clear up the queue
		pendingLayers.removeAllElements();
		pendingParams.removeAllElements();

		// Indicate that the loading is complete
		loaded = true;
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Scroll the map contents
	// ------------------------------------------------
	public final void scrollToward(final int x, final int y, final int size) 
	{
		// Scroll left and right
		if (x < offsetX + 2 * viewWidth / 5) 
		{ 
			offsetX += Math.min(-1, Math.max((x - offsetX - 2 * viewWidth / 5)/8, -50)); 
		}
		if (x > offsetX + 3 * viewWidth / 5)  
		{ 
			offsetX += Math.max(1, Math.min((x - offsetX - 3 * viewWidth / 5)/8, 50)); 
		}

		// Scroll up and down
		if (y < offsetY + 2 * viewHeight / 5) 
		{ 
			offsetY += Math.min(-1, Math.max((y - offsetY - 2 * viewHeight / 5)/8, -50)); 
		}
		if (y > offsetY + 3 * viewHeight / 5)  
		{ 
			offsetY += Math.max(1, Math.min((y - offsetY - 3 * viewHeight / 5)/8, 50)); 
		}

		// Constrain the camera view to the map's edge
		offsetX = Math.min(mapWidth * 15 * size - viewWidth, Math.max(0, offsetX));
		offsetY = Math.min(mapHeight * 15 * size - viewHeight, Math.max(0, offsetY));
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Draw the layers using the Graphics object
	// ------------------------------------------------
	public final void drawLayers(GameScreen2 game, int time, boolean mask) 
	{
		int sizeOffset = 1;
		if (mask) {
			sizeOffset = 3;
		}
		int tileWidth = tileW / sizeOffset;
		int tileHeight = tileH / sizeOffset;

		// Initiate the position and row and col for each layer
		int vWidth = viewWidth / tileWidth + 1;
		int vHeight = viewHeight / tileHeight + 1;
		int setWidth = tileset.getWidth() / tileWidth / sizeOffset;
		// Draw each layer that needs to be drawn
		for (int layer = 0; layer < layers.length; layer++) 
		{
			// Update each layer if it is scrollable
			int layerX = Math.min(mapWidth * tileWidth - viewWidth, 
					Math.max(0, offsetX * layerParams[layer][0] / 100));
			int layerY = Math.min(mapHeight * tileHeight - viewHeight, 
					Math.max(0, offsetY * layerParams[layer][0] / 100));

			int startCol = layerX / tileWidth;
			int startRow = layerY / tileHeight;
			int startX = -(layerX % tileWidth);
			int startY = -(layerY % tileHeight);
			int col = Math.max(0, startCol);
			int row = Math.max(0, startRow);

			if (mask || layer != activeLayer - 1 && 
					(layerParams[layer][1] == 0 || time % 2 == layerParams[layer][1] -1)) 
			{
				// Loop through each visible row and column on the screen
				for (int j = row; j <= Math.min(mapHeight - 1, row + vHeight); j++) 
				{
					for (int i = col; i <= Math.min(mapWidth - 1, col + vWidth); i++) 
					{
						// Draw only if the tile is not empty
						int value = 0;
						if ((value = layers[layer][j * mapWidth + i] & 0xFF) != 0) 
						{
							// Calculate the tile's position in the tileset
							int tileX = ((value -1) % setWidth) * tileWidth;
							int tileY = ((value -1) / setWidth) * tileHeight;

							// Draw only the tile that is needed
							if (mask) {
								game.graphics.drawRegion(tilesetShadow, tileX, tileY, tileWidth, tileHeight, 
										0, offsetX + i * tileWidth, offsetY + j * tileHeight, 
										0);
							}
							else {
								game.graphics.drawRegion(tileset, tileX, tileY, tileWidth, tileHeight, 
										0, startX + (i - startCol) * tileWidth, 
										startY + (j - startRow) * tileHeight, 0);
							}

						}


					}
				}
			}
		}
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Loads a single layer file into the indicated array
	// ------------------------------------------------
	private byte[] readLayerData(String layerFile) 
	{
		byte[] data = null;

		try 
		{
			InputStream input;
			input = getClass().getResourceAsStream("/res/" + layerFile);
			data = new byte[input.available()];
			input.read(data);
		} catch (Exception e) 
		{
		}

		return data;
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Read a single tile
	// ------------------------------------------------
	public final int getTile(final int x, final int y) 
	{
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) 
		{
			return 0;
		}
		return layers[activeLayer - 1][y * mapWidth + x] & 0xFF;
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Clear a single tile
	// ------------------------------------------------
	public final void setTile(final int x, final int y, final byte value) 
	{
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) 
		{
			return;
		}
		layers[activeLayer - 1][y * mapWidth + x] = 0;
	}
	// ------------------------------------------------

	// ------------------------------------------------
	// Find a single tile
	// ------------------------------------------------
	public final int[] findTile(final int value) 
	{
		for (int y = 0; y < mapHeight; y++) 
		{
			for (int x = 0; x < mapWidth; x++) 
			{
				if (getTile(x, y) == value) 
				{
					return new int[] {
							x, y
					};				}
			}
		}
		return null;
	}
	// ------------------------------------------------
}
// ------------------------------------------------
