// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE info: fill state of a unit at a level.
package com.obtedor.ocs.telegram;

public class RceMessageS6FullStateInfo extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public enum State {
		EMPTY, OCCUPIED, FULL
	}

	private int levelNumber;
	private State state = State.EMPTY;

	public RceMessageS6FullStateInfo() {
		super("S6", EVENT);
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		levelNumber = f.i32("levelNumber", levelNumber);
		state = f.en("state", state, State.values());
	}
}
