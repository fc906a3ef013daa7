/*
 * Serializable record of one pile order for a box: box, station, order, type, a state that starts
 * as NEW, and the piles announced for it. setPile converts announce piles into totalPiles,
 * numbered from 1, where each pile maps a dispenser number to its piece count. pileNumber tracks
 * the highest number used, so zero means no piles have been set. toString lists the header fields
 * and every pile's channels.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.pcx.content.AnnounceDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePile;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCXAFramePileOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	public static enum OrderState {
		NEW,
		STARTED;
	}

	/**
	 * Starts as NEW and changes only through setState.
	 */
	protected OrderState state;
	protected String box;
	protected String station;
	protected String order;
	protected int pileNumber;
	protected Map<Integer, Map<String, BigInteger>> totalPiles;
	/**
	 * Not initialized by the constructor, so it is null until setType is called.
	 */
	protected String type;
	
	public PCXAFramePileOrder() {
		state = OrderState.NEW;
		box = "";
		station = "";
		order = "";
		pileNumber = 0;
		totalPiles = new HashMap<Integer, Map<String, BigInteger>>();
	}
	

	public void setPile(List<AnnouncePile> pile) {
		for (AnnouncePile p : pile) {
			Map<String, BigInteger> channels = new HashMap<String, BigInteger>();
			List<AnnounceDispenser> dispensers = p.getDispensers();
			for (AnnounceDispenser dispenser : dispensers) {
				// If a pile lists the same dispenser number twice, the later piece count
				// overwrites the earlier one.
				channels.put(dispenser.getNumber(), dispenser.getPieces());
			}
			// Numbering continues from the current pileNumber, so a second call appends; two piles
			// followed by one more gives keys 1, 2 and 3.
			pileNumber++;
			totalPiles.put(pileNumber, channels);
		}
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder("PCXPematPileOrder [");
		builder.append("box=" + box + ", station=" + station + ", order=" + order);
		builder.append(", (");
		// Iterates HashMaps, so piles and channels are not guaranteed to appear in numeric order.
		for (int pile : totalPiles.keySet()) {
			builder.append(pile + "[");
			Map<String, BigInteger> channels = totalPiles.get(pile);
			for (String channel : channels.keySet()) {
				builder.append(channel + "/" + channels.get(channel) + ", ");
			}
			builder.append("]-");
		}
		builder.append(")]");
		return builder.toString();
	}

	public String getBox() {
		return box;
	}

	public void setBox(String box) {
		this.box = box;
	}


	public String getStation() {
		return station;
	}


	public void setStation(String station) {
		this.station = station;
	}


	public String getOrder() {
		return order;
	}


	public void setOrder(String order) {
		this.order = order;
	}



	public Map<Integer, Map<String, BigInteger>> getTotalPiles() {
		return totalPiles;
	}



	/**
	 * Replaces the map without updating pileNumber.
	 */
	public void setTotalPiles(Map<Integer, Map<String, BigInteger>> totalPiles) {
		this.totalPiles = totalPiles;
	}



	public int getPileNumber() {
		return pileNumber;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public OrderState getState() {
		return state;
	}

	public void setState(OrderState state) {
		this.state = state;
	}

}
