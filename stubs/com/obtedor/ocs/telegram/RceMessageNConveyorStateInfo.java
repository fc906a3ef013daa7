// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE info N4/N5/N6: state of a circulation conveyor, the second code character is the constructor's.
package com.obtedor.ocs.telegram;

public class RceMessageNConveyorStateInfo extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private TrackState trackState = new TrackState();

	public RceMessageNConveyorStateInfo(char param) {
		super("N" + param, EVENT);
	}

	RceMessageNConveyorStateInfo() {
		this('4');
	}

	public TrackState getTrackState() {
		return trackState;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		trackState.fields(f);
	}
}
