/*
 * Models a pallet item with a larger default footprint than a bin, tag-backed properties shared
 * with Bin through ITaggedItem, and references to telegram objects that other code sets. Drawing
 * adds a stack cross or, for paired halves, a split front line. is() extends id matching with an
 * SFX suffix rule. Forced acknowledge and error markers are kept per destination as tags, and a
 * marker counts as set as soon as its tag exists.
 */
package com.dalmelix.simulation.items;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.telegrams.ngkp.TT11Block;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Graphics;

public class Pallet extends Item implements ITaggedItem {

	private static final long serialVersionUID = 1L;

	protected TT1510 tt1510;

	protected TT0810 tt0810;

	protected TT10 tt10;
    protected TT11Block tt11;

	/**
	 * Gives every ITaggedItem tag a default; the arrived and pairedHalves tags get none here, so
	 * reading them depends on how the tag store treats a missing key.
	 */
	@SuppressWarnings(value = { "all" })
	public Pallet() {
		super();
		sizex = 1.2;
		sizey = 0.8;
		sizez = 1.0;
		tt1510 = null;
		tt0810 = null;
		tt10 = null;
		tt11 = null;
		setType(0);
		setEmpty(false);
		setStack(false);
		setCage(false);
		setOneway(false);
		setUnderlayed(false);
		setWidth(0);
		setLength(0);
		setHeight(0);
		setWeight(0);
		setAnnounced(false);
	}

	public Pallet(Core _core) {
		this();
		core = _core;
	}

	public void onDraw(Graphics g, Viewport viewport, boolean useRandomFrontDomainColor) {
		super.onDraw(g, viewport, useRandomFrontDomainColor);

		// Same stack cross as Bin: the diagonals from corner 0 to 2 and from corner 1 to 3 of the
		// current polygon points.
		if (isStack() == true) {
			g.drawLine(xpointsi[0], ypointsi[0], xpointsi[2], ypointsi[2]);
			g.drawLine(xpointsi[1], ypointsi[1], xpointsi[3], ypointsi[3]);
		}

	}

    public void onDrawFrontLine(Graphics g, Viewport viewport)
    {
        // For paired halves, the usual front line is replaced by a line from the midpoint of edge
        // 0–1 to the midpoint of edge 3–2; with xpointsi[0]=10 and xpointsi[1]=30, x1 is 10+0.5*20
        // = 20. The coordinates are whatever xpointsi and ypointsi hold at the time of the call.
        if (isPairedHalves())
        {
        	double f = 0.5;

        	int x1=(int)(xpointsi[0]+f*(xpointsi[1]-xpointsi[0]));
        	int y1=(int)(ypointsi[0]+f*(ypointsi[1]-ypointsi[0]));
        	int x2=(int)(xpointsi[3]+f*(xpointsi[2]-xpointsi[3]));
        	int y2=(int)(ypointsi[3]+f*(ypointsi[2]-ypointsi[3]));

        	g.drawLine(x1,y1,x2,y2);
        }
        else
        {
            super.onDrawFrontLine(g,viewport);
        }
    }


	@Override
	public boolean is(String _id) {
		// The SFX rule applies only when the base match fails. The prefix check runs before trim;
		// then the text after SFX must end the trimmed own id, so "SFX123" matches id "PAL000123".
		// A bare "SFX" leaves an empty suffix, and every id ends with that.
		if (super.is(_id))
			return true;
		if (_id != null && _id.startsWith("SFX")) {
			String lastDigits = _id.trim().substring("SFX".length());
			return id.trim().endsWith(lastDigits);
		}
		return false;
	}

	public int getType() {
		return getIntegerTag("type");
	}

	public void setType(int v) {
		setIntegerTag("type", v);
	}

    public boolean isEmpty () {
        return getBooleanTag("empty");
    }

    public void setEmpty (boolean v) {
        setBooleanTag("empty",v);
    }

    public boolean isStack () {
        return getBooleanTag("stack");
    }

    public boolean isPairedHalves () {
        return getBooleanTag("pairedHalves");
    }

    public void setStack(boolean v) {
        setBooleanTag("stack", v);
    }

    public boolean isCage () {
        return getBooleanTag("cage");
    }

    public void setCage (boolean v) {
        setBooleanTag("cage",v);
    }

    public boolean isOneway () {
        return getBooleanTag("oneway");
    }

    public void setOneway (boolean v) {
        setBooleanTag("oneway",v);
    }

    public boolean isUnderlayed () {
        return getBooleanTag("underlayed");
    }

    public void setUnderlayed (boolean v) {
        setBooleanTag("underlayed",v);
    }

    public int getWidth() {
        return getIntegerTag("width");
    }

    public void setWidth(int v) {
        setIntegerTag("width",v);
    }

    public int getLength() {
        return getIntegerTag("length");
    }

    public void setLength(int v) {
        setIntegerTag("length",v);
    }

    public int getHeight() {
        return getIntegerTag("height");
    }

    public void setHeight(int v) {
        setIntegerTag("height",v);
    }

    public int getWeight() {
        return getIntegerTag("weight");
    }

    public void setWeight(int v) {
        setIntegerTag("weight",v);
    }

    public boolean isAnnounced () {
        return getBooleanTag("annouced");
    }

    public void setAnnounced (boolean v) {
        setBooleanTag("annouced",v);
    }

    public boolean isArrived () {
        return getBooleanTag("arrived");
    }

    public void setArrived (boolean v) {
        setBooleanTag("arrived",v);
    }

    public TT1510 getTT1510 () {
        return tt1510;
    }

    public void setTT1510 (TT1510 v) {
        tt1510 = v;
    }

    public TT0810 getTT0810 () {
        return tt0810;
    }

    public void setTT0810 (TT0810 v) {
        tt0810 = v;
    }

    public TT10 getTT10 () {
        return tt10;
    }


    public void setTT10 (TT10 v) {
        tt10 = v;
    }

    public TT11Block getTT11() {
        return tt11;
    }

    public void setTT11(TT11Block v) {
        tt11 = v;
    }

	/**
	 * Checks whether the tag exists with hasTag and ignores the stored value, so only
	 * delForcedAck1 clears the marker. The index is appended to the key: destination 3 gives
	 * "forceAck13".
	 */
	public boolean isForcedAck1(int destinationIndex) {
		return hasTag("forceAck1" + destinationIndex);
	}

	public boolean isForcedAck2(int destinationIndex) {
		return hasTag("forceAck2" + destinationIndex);
	}

	/**
	 * The error markers use the prefixes forceError1 and forceError2, so destination 4 checks
	 * "forceError14".
	 */
	public boolean isForcedErr1(int destinationIndex) {
		return hasTag("forceError1" + destinationIndex);
	}

	public boolean isForcedErr2(int destinationIndex) {
		return hasTag("forceError2" + destinationIndex);
	}

	public void delForcedAck1(int destinationIndex) {
		delTag("forceAck1" + destinationIndex);
	}

	public void delForcedAck2(int destinationIndex) {
		delTag("forceAck2" + destinationIndex);
	}

	public void delForcedErr1(int destinationIndex) {
		delTag("forceError1" + destinationIndex);
	}

	public void delForcedErr2(int destinationIndex) {
		delTag("forceError2" + destinationIndex);
	}

	/**
	 * Stores true under the indexed key; the matching del method removes the key rather than
	 * writing false.
	 */
	public void setForcedAck1(int destinationIndex) {
		setBooleanTag("forceAck1" + destinationIndex, true);
	}
	public void setForcedAck2(int destinationIndex) {
		setBooleanTag("forceAck2" + destinationIndex, true);
	}

	public void setForcedErr1(int destinationIndex) {
		setBooleanTag("forceError1" + destinationIndex, true);
	}

	public void setForcedErr2(int destinationIndex) {
		setBooleanTag("forceError2" + destinationIndex, true);
	}
}
