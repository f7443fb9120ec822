/*
 * Holds a mutable grid coordinate plus a frame field that starts at zero.
 */
package app.towerdefense;

public final class GridPoint {

	public int x, y;
	public int frame = 0;
	
	public GridPoint(int x, int y) {
		this.x = x;
		this.y = y;
		this.frame = 0;
	}
}
