/*
 * Runs one tower-defence level: loadStage builds the map and sprites, and pressing fire on the
 * loading view traces the enemy road into a waypoint path and resets the level. After that, onTick
 * moves the camera and cursor, starts timed tank waves, steps tanks along the path, counts base
 * hits and awards tower credits, while onInput drives cursor movement and the tower menu. update
 * paints whatever state those two methods leave in the shared fields. The phase field holds the
 * level outcome: 0 while playing, 1 once the base has taken five hits and 2 once every wave is
 * spent, and a fire press after that ends the level through advanceLevel.
 */
package app.towerdefense;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map cells are 15*fontScale pixels square, and most positions in this class are map pixels
 * derived from cell indexes with that factor.
 */
public final class GameScreen extends GameScreen2
{
	private Image flagImage, tankImage, tower1Image, tower2Image, tower3Image, tower4Image,
	cursorImage, towersImage, menuCursorImage, blastImage, playImage,
	explosionImage, baseImage, bulletsImage, flameImage;
	private Sprite cursorSprite, baseSprite, flagSprite, tankSprite, flameSprite, enemyExplosionSprite,
	menuCursorSprite, menuItemSprite, bulletSprite, tower1Sprite, tower2Sprite, tower3Sprite, 
	tower4Sprite, blastSprite, baseExplosionSprite, shotExplosionSprite;
	/**
	 * Waypoints in map pixels, one per traced road cell plus the finish cell, each at the centre
	 * of its cell.
	 */
	private int[][] path;
	private StatusBadge[] tanks;
	/**
	 * Five fixed spots around the base, used in hit order: hit n burns at flamePoints[n-1].
	 */
	private GridPoint[] flamePoints;
	private int baseX, baseY, cellX, cellY, baseHits, cursorX, cursorY;
	/**
	 * nextWaveTime is the reference for the countdown: a wave starts once clock is more than
	 * waveInterval past it, so moving it back brings the next wave closer.
	 */
	private long lastSpawnTime, nextWaveTime; 
	private int spawnIndex, waveIndex;
	/**
	 * One row per level with five waves each; the value is how many tanks that wave spawns.
	 */
	private int[][] waveSizes = {{2,3,5,6,8},{3,5,7,9,10},{3,6,8,10,11}, {4,6,8,9,12},{5,6,8,10,12},
							{6,8,10,11,12},{7,8,10,11,12},{8,9,10,11,12},{9,10,11,12,13},{10,11,12,13,14}};
	/**
	 * towerCosts is indexed by tower type minus one. levelCredits holds the starting credits per
	 * level, and its length also serves as the number of levels.
	 */
	private int[] towerCosts = new int[]{50,100,200,300}, levelCredits = 
			new int[]{200,200,150,300,300,350,350,300,300,250};
	/**
	 * Kept sorted by y so that lower towers draw over higher ones; placeTower keeps this order.
	 */
	private Tower[] towers = new Tower[100];
	private boolean waveActive, placingTower, spawnScheduled = false, running;
	private int selectedTower, credits, towerCount;
	private String topMessage, centerMessage, hudText;
	private int waveInterval = 60000, cursorAngle, phase, phaseTimer;
	private boolean actionPending;
	private LoadingScreen loadingScreen;

	/**
	 * SLOT_SPAWN and SLOT_WAVE share slot 1, so the wave warning and the spawn start use the same
	 * sound slot.
	 */
	public static int SLOT_SPAWN = 1, SLOT_WAVE = 1, SLOT_HIT = 2, SLOT_BLAST = 3, 
			SLOT_LASER = 4, SLOT_CREDIT = 5;
	
	public GameScreen(TowerDefense runtime)
	{
		super(runtime);
	}
	
	public final void init()
	{
		visible = false;
		level = 1;
		menu = new MainMenu(this);
		loadingScreen = new LoadingScreen();
	}

	/**
	 * Each step calls waitFrame so the loading screen can show progress against total. Images are
	 * loaded only while their field is null and are reused on later levels, while most sprites are
	 * rebuilt each time. On exit started is cleared so onTick does not load again, running is set
	 * so the next fire press can start play, and visible stays true so the loading view remains up
	 * until then.
	 */
	private void loadStage()
	{
		running=false;
		visible = true;
		loadingScreen.total = 20; loadingScreen.loaded = 0;
		tileMap.viewWidth = width; tileMap.viewHeight = height;
		
		tileMap.addLayer(level,1,100,0);
		waitFrame(); tileMap.addLayer(level,2,100,0);
		waitFrame(); tileMap.addLayer(level,3,100,0);
		waitFrame(); tileMap.addLayer(level,4,100,0);
		waitFrame(); tileMap.loadTileset(this,1,15*fontScale,15*fontScale);
		waitFrame(); tileMap.finishLoad(4,20,20,width/2-50*fontScale,height/2-50*fontScale);
		waitFrame(); if(cursorImage==null) cursorImage = loadImage("sprites/cursor.png"); 
		cursorSprite = createSprite(cursorImage,cursorImage.getWidth()/2,cursorImage.getHeight(),cursorImage.getWidth()/4,cursorImage.getHeight()/2,0,0,new int[]{0,1});
		
		waitFrame(); 
		if(baseImage==null) baseImage = loadImage("sprites/base.png"); 
		baseSprite = createSprite(baseImage,baseImage.getWidth()/2,baseImage.getHeight(),baseImage.getWidth()/4,baseImage.getHeight()/2,0,0,new int[]{0,1});
		waitFrame(); 
		if(bulletsImage==null) bulletsImage = loadImage("sprites/bullets.png"); 
		bulletSprite = createSprite(bulletsImage,bulletsImage.getWidth()/8,bulletsImage.getHeight()/4,bulletsImage.getWidth()/16,bulletsImage.getHeight()/8,0,0,new int[]{0,1,2,3,4,5,6,7});
		waitFrame(); 
		
		if(explosionImage==null) explosionImage = loadImage("sprites/explosion.png"); 
		baseExplosionSprite = createSprite(explosionImage,explosionImage.getWidth()/7,explosionImage.getHeight()/2,explosionImage.getWidth()/14,explosionImage.getHeight()/4,0,0,new int[]{13,0,1,2,3,4,5,6,7,8,9,10,11,12,13});
		enemyExplosionSprite = createSprite(explosionImage,explosionImage.getWidth()/7,explosionImage.getHeight()/2,explosionImage.getWidth()/14,explosionImage.getHeight()/4,0,0,new int[]{13,0,1,2,3,4,5,6,7,8,9,10,11,12,13});
		shotExplosionSprite = createSprite(explosionImage,explosionImage.getWidth()/7,explosionImage.getHeight()/2,explosionImage.getWidth()/14,explosionImage.getHeight()/4,0,0,new int[]{13,0,1,2,3,4,5,6,7,8,9,10,11,12,13});
		
		waitFrame(); if(blastImage==null) blastImage = loadImage("sprites/blast.png"); 
		blastSprite = createSprite(blastImage,blastImage.getWidth()/9,blastImage.getHeight(),blastImage.getWidth()/18,blastImage.getHeight()/2,0,0,new int[]{0,1,2,3,4,5,6,7,8});
		waitFrame(); if(flagImage==null) flagImage = loadImage("sprites/flag.png"); 
		flagSprite = createSprite(flagImage,flagImage.getWidth()/5,flagImage.getHeight(),flagImage.getWidth()/10,flagImage.getHeight()/2,0,0,new int[]{0,1,2,3,4,3,2,1});
		waitFrame(); if(flameImage==null) flameImage = loadImage("sprites/flame.png"); 
		flameSprite = createSprite(flameImage,flameImage.getWidth()/5,flameImage.getHeight(),flameImage.getWidth()/10,flameImage.getHeight()/2,0,0,new int[]{0,1,2,3,4});
		waitFrame(); if(tankImage==null){
			tankImage = loadImage("sprites/tank.png");
			// The tank sprite is only built together with its image, so it is created once and
			// shared by all tanks on every level.
			tankSprite = createSprite(tankImage,tankImage.getWidth()/8,tankImage.getHeight(),tankImage.getWidth()/16,tankImage.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
		}
		waitFrame();  if(towersImage==null) towersImage = loadImage("menu/towers.png"); 
		waitFrame();  if(playImage==null) playImage = loadImage("sprites/play.png"); 
		waitFrame();  if(menuCursorImage==null) menuCursorImage = loadImage("menu/menu_cursor.png"); 
		menuCursorSprite = createSprite(menuCursorImage,menuCursorImage.getWidth()/4,menuCursorImage.getHeight()/2,0,0,0,0,new int[]{0,1});
		menuItemSprite = createSprite(menuCursorImage,menuCursorImage.getWidth(),menuCursorImage.getHeight()/2,0,0,0,0,new int[]{0,1});
		waitFrame(); if(tower1Image==null) tower1Image = loadImage("sprites/tower1.png"); 
		tower1Sprite = createSprite(tower1Image,tower1Image.getWidth()/8,tower1Image.getHeight(),tower1Image.getWidth()/16,tower1Image.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});
		waitFrame(); if(tower2Image==null) tower2Image = loadImage("sprites/tower2.png"); 
		tower2Sprite = createSprite(tower2Image,tower2Image.getWidth()/8,tower2Image.getHeight(),tower2Image.getWidth()/16,tower2Image.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});
		waitFrame(); if(tower3Image==null) tower3Image = loadImage("sprites/tower3.png"); 
		tower3Sprite = createSprite(tower3Image,tower3Image.getWidth()/8,tower3Image.getHeight(),tower3Image.getWidth()/16,tower3Image.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});
		waitFrame(); if(tower4Image==null) tower4Image = loadImage("sprites/tower4.png"); 
		tower4Sprite = createSprite(tower4Image,tower4Image.getWidth()/8,tower4Image.getHeight(),tower4Image.getWidth()/16,tower4Image.getHeight(),0,0,new int[]{0,1,2,3,4,5,6,7});
		// An empty tank array lets the draw and update loops run before the first wave.
		waitFrame(); spawnTanks(0);

		started=false;
		running=true;
	}
	
	private void waitFrame()
	{
		loadingScreen.loaded++;
		sleep(10);
		repaintRequested = true;
	}

	/**
	 * Replaces the whole wave with new badges, none moving or spawned, so tanks from the previous
	 * wave are dropped.
	 */
	private void spawnTanks(int count)
	{
		tanks = new StatusBadge[count];
		for(int index = 0; index < count; index ++){
			tanks[index] = new StatusBadge();
		}
	}

	/**
	 * Does nothing if credits are short. Otherwise it pays, clears the cell so it is no longer
	 * buildable, and inserts a Tower at that cell's pixel spot. Example with fontScale 1 and cell
	 * (4,6): the tower sits at x=4*15+6=66, y=6*15+13=103.
	 */
	private void placeTower(int gridX, int gridY, int towerType)
	{
		if(credits>=towerCosts[towerType-1]){
			credits -= towerCosts[towerType-1];
			// The credit sound plays only if the cheapest tower is still affordable after paying.
			if(credits>=towerCosts[0]) restartSound(SLOT_CREDIT);
			Sprite towerSprite = null;
			switch(towerType){
			case 1: towerSprite = tower4Sprite; break;
			case 2: towerSprite = tower1Sprite; break;
			case 3: towerSprite = tower3Sprite; break;
			case 4: towerSprite = tower2Sprite; break;
			}
			// These loops cover just one cell; setting it to 0 stops it reading as 192, which both
			// the cursor highlight and tower placement check for.
			for(int t = 0; t < 1; t++)
				for(int j = 0; j < 1; j++)
					tileMap.setTile(gridX+j,gridY-t,(byte)0);
			// keep the towers ordered by their y position
			int insert = towerCount;
			// Insertion point is the first tower lower on screen than the new one; the later
			// entries shift up one slot to make room.
			for(int index = 0; index < towerCount; index ++ )
				if(towers[index].y>gridY*15*fontScale+13*fontScale){
					for(int t = towerCount-1; t >= index; t--) towers[t+1]=towers[t];
					insert = index; break;
				}
			towers[insert] = new Tower(gridX*15*fontScale+6*fontScale, gridY*15*fontScale + 13*fontScale, towerType, towerSprite, bulletSprite, blastSprite, clock);
			towerCount++;
			// With fewer than 50 credits left, the countdown is moved so the wave warning fires on
			// the next tick and the wave starts about 1.5 s later.
			if(credits<50) nextWaveTime = clock-waveInterval+1500;
		}
	}

	public final void onTick(int tick)
	{
		// actionPending is only re-armed while no key is held, so menu and fire actions run once
		// per press rather than every tick a key is down.
		if(keyStates==0) actionPending = true;
		if(!menu.active && menu.transitionState == 0){
			// loadStage runs here once the menu has closed, and clears started itself.
			if(started)
				loadStage();
			if(gameStarted)
			{
				// The cursor eases toward its cell, moving an eighth of the gap per tick, clamped
				// between 1 and 60 pixels. Example: target 90, cursor 10 gives a step of 10, so
				// the cursor moves to 20.
				if( cursorX < cellX*15*fontScale ) cursorX += Math.max(1,Math.min((cellX*15*fontScale-cursorX)/8, 60));
				if( cursorX > cellX*15*fontScale ) cursorX += Math.min(-1,Math.max((cellX*15*fontScale-cursorX)/8, -60));

				if( cursorY < cellY*15*fontScale ) cursorY += Math.max(1,Math.min((cellY*15*fontScale-cursorY)/8, 60));
				if( cursorY > cellY*15*fontScale ) cursorY += Math.min(-1,Math.max((cellY*15*fontScale-cursorY)/8, -60));

				int actionToken=0;
				// The warning sound fires once, 1.5 s before the wave is due; spawnScheduled
				// blocks repeats until the wave starts.
				if(!waveActive && !spawnScheduled && clock-nextWaveTime>waveInterval-1500){
					spawnScheduled = true;
					restartSound(SLOT_WAVE);
				}
				// A wave starts only while the base survives and waves remain. waveIndex is
				// incremented here, so later code sees the count of waves already begun.
				if(baseHits<5 && !waveActive && clock-nextWaveTime>waveInterval&&waveIndex<=waveSizes[level-1].length-1){
					spawnTanks(waveSizes[level-1][waveIndex]);
					actionToken=1;
					spawnScheduled = false;
					waveIndex ++;
					spawnIndex = 0; waveActive = true; placingTower = false;
					musicStart[SLOT_SPAWN-1] = clock;
				}
				// actionToken releases the first tank in the same tick the wave starts. Later
				// tanks follow at max(800, 5000-waveIndex*(800+level*60)): on level 1 the first
				// wave spaces them 4140 apart, and from the fifth wave the 800 floor applies.
				if(waveActive)
					if(actionToken==1 || clock-lastSpawnTime > Math.max(800,5000-waveIndex*(800+level*60)))
						if(spawnIndex<tanks.length){
							tanks[spawnIndex].moving=true;
							tanks[spawnIndex].spawned=true;
							lastSpawnTime=clock;
							spawnIndex++;
						}
				// any stays false when no wave is active, which lets the victory check below fire
				// between waves.
				boolean any=false;
				if(waveActive){
					for(int index=0;index<tanks.length;index++){
						any|=tanks[index].moving | !tanks[index].spawned;
					}
					if(!any){
						waveActive=false;
						nextWaveTime = clock;
						// Short of credits, the next wave is set 10 s out instead of the full
						// interval.
						if(credits<50){
							nextWaveTime = clock-waveInterval+10000;
						}
					}
				}
				// Victory needs every wave spent and no tank left. Phase 2 leaves phaseTimer at
				// its current value, which the HUD reads as 0 for the result text.
				if(!any&&waveIndex>=waveSizes[level-1].length && phase==0){
					phase=2;
				}
				// phaseTimer counts down from 100 to drive the base explosion drawn in update.
				if(baseHits>=5 && phase==0){
					phase=1;
					phaseTimer=100;
				}
				if(phaseTimer>0) phaseTimer--;
				int spawnStart=-1;
				for(int index=0;index<tanks.length;index++)
					if(tanks[index].moving){
						spawnStart=index;
						break;
					}
				// In defeat the camera goes to the base. After a second with no input it follows
				// the first moving tank, holding still while a hit explosion plays. Otherwise it
				// follows the cursor cell.
				if(phase==1)
					tileMap.scrollToward(baseX, baseY,fontScale);
				else if(clock-lastInputTime>1000&&(spawnStart>=0||enemyExplosionSprite.sequenceIndex<13))
				{
					// When sequenceIndex is 13 the condition above could only pass with spawnStart
					// at 0 or above, so the index is valid here.
					if(enemyExplosionSprite.sequenceIndex==13)
						tileMap.scrollToward(
								tanks[spawnStart].positionX+8*fontScale, 
								tanks[spawnStart].positionY+8*fontScale,fontScale);
				}else
					tileMap.scrollToward(cellX*15*fontScale+8*fontScale, cellY*15*fontScale+8*fontScale,fontScale);
				// Every moving tank advances one pixel per axis toward its current waypoint. On
				// its first step it snaps to the path start.
				if(isPeriod(tick,60/fontScale)){
					for(int index=0;index<tanks.length;index++) {
						StatusBadge tank = tanks[index];
						boolean reachedBase = false;
						{				
							int dx=0, dy=0;
							if(tank.moving){
								if(tank.pathIndex==0){
									tank.positionX=path[tank.pathIndex][0];
									tank.positionY=path[tank.pathIndex][1];
									tank.pathIndex++;
								}
								// dx and dy are the signs of the remaining offset, -1, 0 or 1, so
								// diagonal legs move both axes at once.
								if(path[tank.pathIndex][0]-tank.positionX!=0)
									dx=(path[tank.pathIndex][0]-tank.positionX)/Math.abs(path[tank.pathIndex][0]-tank.positionX);
								if(path[tank.pathIndex][1]-tank.positionY!=0)
									dy=(path[tank.pathIndex][1]-tank.positionY)/Math.abs(path[tank.pathIndex][1]-tank.positionY);

								tank.positionX+=dx;
								tank.positionY+=dy;
								// Directions run clockwise from 0 (up) through 2 (right), 4 (down)
								// and 6 (left), with odd values for the diagonals.
								if(dx==0 && dy==-1) tank.direction  = 0;
								if(dx==1 && dy==-1) tank.direction  = 1;
								if(dx==1 && dy==0) tank.direction  = 2;
								if(dx==1 && dy==1) tank.direction  = 3;
								if(dx==0 && dy==1) tank.direction  = 4;
								if(dx==-1 && dy==1) tank.direction  = 5;
								if(dx==-1 && dy==0) tank.direction  = 6;
								if(dx==-1 && dy==-1) tank.direction  = 7;

								// On reaching the last waypoint the tank stops for good and counts
								// as having hit the base.
								if(tank.positionX==path[tank.pathIndex][0] && tank.positionY==path[tank.pathIndex][1]){
									if(tank.pathIndex>=path.length-1){
										tank.moving = false;
										reachedBase = true;
									}else
										tank.pathIndex++;
								}
							}
						}
						// Starts the hit explosion at the flame spot for the next hit, clamped to
						// the last spot. baseHits itself is only raised later, as the explosion
						// plays.
						if(reachedBase) {
							enemyExplosionSprite.sequenceIndex = 0; enemyExplosionSprite.frame = 0;
							enemyExplosionSprite.posX = flamePoints[Math.min(flamePoints.length-1,baseHits)].x;
							enemyExplosionSprite.posY = flamePoints[Math.min(flamePoints.length-1,baseHits)].y+4*fontScale;
							restartSound(SLOT_HIT); vibrate(500);
						}
					}
				}
				if(isPeriod(tick, 120)) {
					for(int index=1;index<=baseHits;index++){
						flamePoints[index-1].frame=(flamePoints[index-1].frame+1)%5;
					}
					// Sequence index 13 means idle. A hit is counted when the explosion passes
					// index 8, and no more than five are counted.
					if(enemyExplosionSprite.sequenceIndex<13) {
						if(enemyExplosionSprite.sequenceIndex==8 && baseHits<5)
							baseHits++;
						enemyExplosionSprite.advance();
					}
				}
				cursorSprite.setPosition(cursorX+7*fontScale,cursorY+7*fontScale);
				// Tile 192 marks a buildable cell, shown by cursor frame 1.
				if(tileMap.getTile(cellX,cellY)==192) cursorSprite.frame = 1; else cursorSprite.frame = 0;
				if(isPeriod(tick, 120)) flagSprite.advance();
				// Each tower's payout is reduced by twice the waves begun and floored at 0.
				// Example: a return of 10 during the third wave adds 10-6=4.
				if(isPeriod(tick, 30))
					for(int index=0;index<towerCount;index++) 
						credits+=Math.max(0,towers[index].attackEnemies(this,waveActive, tanks, cellX, cellY)-(waveIndex<<1));
				if(isPeriod(tick, 10*60)){
					hudText = "CREDITS:"+String.valueOf(credits);
					switch(phase){
					case 0:
						if(!waveActive){
							if(waveIndex<waveSizes[level-1].length)
								topMessage = String.valueOf(waveSizes[level-1][waveIndex])+" TANKS ATTACK "+String.valueOf((nextWaveTime+waveInterval-clock)/1000)+"s";
						}else{
							topMessage = "BASE UNDER ATTACK";
						}
						break;
					case 1:
						if(phaseTimer==0){
							centerMessage = "DEFEATED";
							topMessage = "";
						}
						break;
					case 2:
						if(phaseTimer==0){
							// On the last level, victory shows the game-completed text instead of
							// the plain victory text.
							if(level==levelCredits.length){
								centerMessage = "WAR FINISHED";
								topMessage = "GAME COMPLETED";
							}else{
								centerMessage = "VICTORY"; topMessage = "";
							}
						}
						break;
					}
				}
			}
		}else{
			// While the menu is open or transitioning, only the menu is updated and the game state
			// is left as it is.
			if(isPeriod(tick, 60))
			menu.update(this);
		}
	}

	public final synchronized void update()
	{
		// visible marks the loading view, which stays up from loadStage until a fire press starts
		// play.
		if(visible) {
			loadingScreen.render(this, level);
		}else{
			if(!tileMap.loaded){
				graphics.setColor(82,97,82);
				graphics.fillRect(0, 0, width, height);
			}else{
				tileMap.drawLayers(this, animFrame,false);
				// Draw order sets layering: map, tanks, base and health bar, flag, fire or base
				// explosion, hit explosion, towers (sorted by y), cursor, then menus and text.
				for(int index=0;index<tanks.length;index++) tanks[index].draw(this, tankSprite,shotExplosionSprite);
				baseSprite.draw(this);
				// Health runs in steps of 20 per hit: with 2 hits the bar shows 100*3/5=60.
				drawHealthBar(baseSprite.posX+8*fontScale,baseSprite.posY-24*fontScale, 100*(5-baseHits)/5, 15);
				flagSprite.draw(this);
				for(int index=1;index<=baseHits;index++){
					// During defeat, every burning spot shows the same explosion frame,
					// 13-phaseTimer/4. It starts at frame 0 when phaseTimer is 52 and ends at 13
					// when it reaches 0, and the base switches to its wrecked frame from
					// phaseTimer 36.
					if(phase==1&&phaseTimer<=52){
						baseExplosionSprite.posX=flamePoints[index-1].x;
						baseExplosionSprite.posY=flamePoints[index-1].y;
						baseExplosionSprite.frame=13-phaseTimer/4;
						baseExplosionSprite.sequenceIndex=13-phaseTimer/4;
						if(baseExplosionSprite.frame==0) {
							restartSound(SLOT_BLAST); vibrate(800);}
						baseExplosionSprite.draw(this);
						if(phaseTimer<=36){
							baseSprite.frame=1;
							baseSprite.sequenceIndex = 1;
						}
					}else{
						GridPoint p = flamePoints[index-1];
						flameSprite.setPosition(p.x,p.y);
						flameSprite.frame = p.frame;
						flameSprite.draw(this);
					}
				}
				enemyExplosionSprite.draw(this);
				for(int index=0;index<towerCount;index++) towers[index].render(this); 
				cursorSprite.draw(this);
				// Types 1 to 4 show the tower strip with rings if the tower is affordable, or the
				// alternate menu cursor frame if not. Selections 0 and 5 highlight rows of the
				// menu image instead.
				if(placingTower && selectedTower > 0 && selectedTower < 5){
					// Centre of the selected cell on screen, clamped to the view.
					int cx=Math.min(width,Math.max(0,cellX*15*fontScale+8*fontScale-tileMap.offsetX));
					int cy=Math.min(height,Math.max(0,cellY*15*fontScale-tileMap.offsetY));
					int startAngle=0;
					if(credits>=towerCosts[selectedTower-1]){
						menuCursorSprite.frame = 0; menuCursorSprite.sequenceIndex=0;
						graphics.setStrokeStyle(Graphics.SOLID);
						// Draws a few concentric rings just inside radius cursorAngle, brighter
						// outward. Example: at 50, t runs -5, -3, -1, giving radii 45, 47 and 49
						// with red and green at 180, 195 and 210.
						for(int t=-(100-cursorAngle)/10;t<0;t+=Math.max(2,(100-cursorAngle)/50)){
							if(cursorAngle+t>0&&cursorAngle+t<=100){
								graphics.setColor(190-(cursorAngle)/5+startAngle*15,
										190-(cursorAngle)/5+startAngle*15,0);
								graphics.drawArc(cx-(cursorAngle+t)*fontScale,cy-(cursorAngle+t)*fontScale, 
								2*(cursorAngle+t)*fontScale, 2*(cursorAngle+t)*fontScale, 0, 360);
							}
							startAngle++;
						}
					}else{
						menuCursorSprite.frame = 1; menuCursorSprite.sequenceIndex=1;
					}
					// Pulses the ring radius from 15 up to 99. After 98 the modulo gives 0 and the
					// max puts it back to 15.
					cursorAngle=Math.max(15, (cursorAngle+2)%100);
					// The tower strip sits above the cursor cell, clamped to fit on screen; the
					// sprite position adds the scroll offset back because sprites are placed in
					// map pixels.
					int mx = Math.min(width-towersImage.getWidth(),Math.max(0,cellX*15*fontScale+8*fontScale-towersImage.getWidth()/2-tileMap.offsetX));
					int my = Math.min(height-towersImage.getHeight(),Math.max(0,cellY*15*fontScale-15*fontScale-tileMap.offsetY));
					graphics.drawImage(towersImage, mx, my, 0);
					menuCursorSprite.setPosition(mx+(selectedTower-1)*20*fontScale+tileMap.offsetX,my+tileMap.offsetY+7*fontScale);
					menuCursorSprite.draw(this);
				}else if(placingTower){
					int tx=Math.min(width-towersImage.getWidth(),Math.max(0,cellX*15*fontScale+8*fontScale-towersImage.getWidth()/2-tileMap.offsetX));
					int ty=Math.min(height-towersImage.getHeight(),Math.max(0,cellY*15*fontScale-15*fontScale-tileMap.offsetY));
					graphics.drawImage(towersImage, tx, ty, 0);
					menuItemSprite.frame=1;menuItemSprite.sequenceIndex=1;
					// Selection 0 highlights the top row of the menu image and selection 5 the row
					// 43*fontScale lower.
					if(selectedTower==0)
						menuItemSprite.setPosition(tx+tileMap.offsetX,ty+tileMap.offsetY);
					else
						menuItemSprite.setPosition(tx+tileMap.offsetX,ty+tileMap.offsetY+43*fontScale);
					menuItemSprite.draw(this);
				}
				// Blinks the wave icon while a wave is active, toggling every 480 clock units.
				if(waveActive&&clock/16/30%2==0)
					graphics.drawImage(playImage, width-playImage.getWidth()-2*fontScale, 2*fontScale, 0);
				drawText(1*fontScale, 2*fontScale, hudText, 4, 0);
				drawText(1*fontScale, height-9*fontScale, topMessage, 4, 0);
				if(centerMessage.length()>0)
					drawText(width/2, height/2-10*fontScale, centerMessage, 1, Graphics.HCENTER);
			}
		}
		menu.draw(this);
	}

	/**
	 * With gameStarted set, menu screen 5 is opened, otherwise screen 2; transitionState 4 starts
	 * the menu's opening transition.
	 */
	private void endLevel()
	{
		menu.active=true;
		if(gameStarted) menu.currentScreen = 5; else menu.currentScreen = 2;
		menu.selectedItem = 1;
		menu.transitionState = 4;
	}

	/**
	 * Tears down the level state first. Because gameStarted is cleared before any call to
	 * endLevel, that call always picks menu screen 2. A true flag returns to the menu. A false
	 * flag loads the next level, or after the last level resets to level 1 and returns to the
	 * menu.
	 */
	private void advanceLevel(boolean won)
	{
		gameStarted=false;
		phase = 0; phaseTimer = 0;
		visible = false; started = false; tileMap.loaded = false;
		loadingScreen.loaded = 0; running=false;
		if(won)
			endLevel();
		else
		{
			if(level<levelCredits.length){
				level++;
				loadStage();
			}
			else {
				level = 1;
				endLevel();
			}
		}
	}

	public final void onInput(KeyState input)
	{
		// The first fire press on the loaded stage resets the level: credits, waves, hits and
		// towers, base and cursor at the finish tile (189), and the tank path traced from the
		// start tile (190).
		if(visible&&running){
			if(input.fire){
				credits=levelCredits[level-1];
				waveActive = false; placingTower = false;
				topMessage = ""; centerMessage = ""; hudText = "";
				phase = 0; phaseTimer = 0;
				towerCount = 0;
				nextWaveTime = clock; lastSpawnTime=clock;
				baseHits = 0; waveIndex = 0;
				int[] startTile = tileMap.findTile(190);
				// Initial scroll offset in map pixels, before onTick starts easing the camera.
				tileMap.offsetX=150*fontScale;
				tileMap.offsetY=150*fontScale;
				int[] finish = tileMap.findTile(189);
				baseX = finish[0]*15*fontScale+8*fontScale;
				baseY = finish[1]*15*fontScale+8*fontScale;
				cellX = finish[0];
				cellY = finish[1];
				cursorX = baseX;
				cursorY = baseY;
				baseSprite.setPosition(baseX, baseY);
				flagSprite.setPosition(baseX-5*fontScale, baseY-24*fontScale);
				int startX = 0;
				int startY = 0;

				startX = startTile[0];
				startY = startTile[1];

				int finishX = finish[0];
				int finishY = finish[1];
				
				int currentX = startX, currentY = startY, found = 0;
				boolean first = true;

				Vector points = new Vector();

				// follow the road tiles (191) from the start tile, clearing each visited tile
				while(true){
					points.addElement(new int[]{currentX,currentY});
					if(!first)
						tileMap.setTile(currentX,currentY,(byte)0);
					first = false;
					found = 1;

					if(tileMap.getTile(currentX+1,currentY)==191){ found = 0; currentX++;}
					if(found!=0 && tileMap.getTile(currentX-1,currentY)==191){ found = 0; currentX--;}
					if(found!=0 && tileMap.getTile(currentX,currentY+1)==191){ found = 0; currentY++;}
					if(found!=0 && tileMap.getTile(currentX,currentY-1)==191){ found = 0; currentY--;}

					if(found!=0 && tileMap.getTile(currentX+1,currentY+1)==191){ found = 0; currentX++;currentY++;}
					if(found!=0 && tileMap.getTile(currentX-1,currentY+1)==191){ found = 0; currentX--;currentY++;}
					if(found!=0 && tileMap.getTile(currentX-1,currentY-1)==191){ found = 0; currentX--;currentY--;}
					if(found!=0 && tileMap.getTile(currentX+1,currentY-1)==191){ found = 0; currentX++;currentY--;}

					if(found!=0) break;
				}

				points.addElement(new int[]{finishX,finishY});

				this.path = new int[points.size()][2]; 
				for(int i = 0; i < points.size(); i++){
					// Cell indexes become pixel centres. Example with fontScale 2: cell (3,4)
					// becomes (3*30+16, 4*30+16) = (106,136).
					path[i][0] = ((int[])points.elementAt(i))[0]*15*fontScale+8*fontScale;
					path[i][1] = ((int[])points.elementAt(i))[1]*15*fontScale+8*fontScale;
				}
				points.removeAllElements();
				int sx = this.baseX; int sy = this.baseY;
				this.flamePoints = new GridPoint[]{
					new GridPoint(sx-15*fontScale,sy-10*fontScale),
					new GridPoint(sx+10*fontScale,sy),
					new GridPoint(sx-6*fontScale,sy+10*fontScale),
					new GridPoint(sx-2*fontScale,sy-17*fontScale),
					new GridPoint(sx+13*fontScale,sy-14*fontScale)};
				enemyExplosionSprite.posX = sx-7*fontScale;enemyExplosionSprite.posY = sy-3*fontScale;
				// Index 13 leaves the hit explosion idle until a tank reaches the base.
				enemyExplosionSprite.sequenceIndex=13; enemyExplosionSprite.frame = 13;
				gameStarted=true; visible = false;
			}
		}
		if(menu.active){
			if(actionPending) 
				menu.handleInput(this);
		}else{
			if(input.back) endLevel();
			// Cursor moves are clamped to cells 0 to 19 and repeat while held, since they ignore
			// actionPending.
			if(!placingTower){
				if(input.left&&cellX>0) cellX--;
				if(input.right&&cellX<19) cellX++;
				if(input.up&&cellY>0) cellY--;
				if(input.down&&cellY<19) cellY++;
			}else{
				// Up from 5 goes to 1 and otherwise to 0; down from 0 goes to 1 and otherwise to
				// 5; left and right move only within types 1 to 4.
				if(input.up&&actionPending) if(selectedTower==5) selectedTower=1;else selectedTower=0;
				if(input.down&&actionPending) if(selectedTower==0) selectedTower=1;else selectedTower=5;
				if(input.left&&selectedTower>1&&selectedTower<=4&&actionPending) selectedTower--;
				if(input.right&&selectedTower>=1&&selectedTower<4&&actionPending) selectedTower++;
				if(input.fire&&actionPending){
					placingTower = false;
					actionPending = false;
					// Selection 0 just closes the menu. Selection 5 brings the wave 1.5 s closer
					// unless the warning has already fired. Types 1 to 4 try to buy a tower.
					if(selectedTower!=0)
						if(selectedTower==5){
							if(!spawnScheduled)
								nextWaveTime = clock-waveInterval+1500;
						}else
							placeTower(cellX,cellY,selectedTower);
				}
			}
			// Phase 1 (defeat) calls advanceLevel with true and phase 2 (victory) calls it with
			// false, once the phase timer has run out.
			if(phase!=0&&phaseTimer==0&&input.fire){
				if(phase==1) advanceLevel(true);
				if(phase==2) advanceLevel(false); 
			}
			if(phase==0&&input.fire&&!waveActive){
				// The tower menu opens only between waves and only on a buildable (192) cell.
				if(actionPending&&tileMap.getTile(cellX,cellY)==192){
					placingTower = true; selectedTower = 1; cursorAngle=15;
				}
			}
		}
		// Consumes the press, so nothing that needs actionPending fires again until onTick sees
		// all keys released.
		actionPending = false;
	}
}
