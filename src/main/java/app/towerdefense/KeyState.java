package app.towerdefense;

//---------------------------------
// The keys held in the current
// frame, filled by updateKeys
//---------------------------------
public final class KeyState {

	public boolean up, down, left, right, fire, back;

	public KeyState(GameScreen2 game) {
	}
}
