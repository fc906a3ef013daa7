package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class RoamingCoordinates implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("first z in this coordinate space")
	protected int firstZ;
	
	@PropertyTooltip("last z in this coordinate space")
	protected int lastZ;
	
	@PojoListPropertyDefault("false")
	@PropertyTooltip("true of the numbering of the X coordinates should be reversed")
	protected boolean invertx;

	@PojoListPropertyDefault("false")
	@PropertyTooltip("true of the numbering of the Y coordinates should be reversed")
	protected boolean inverty;
	
	@PojoListPropertyDefault("false")
	@PropertyTooltip("true of the z numbering should be reversed")
	protected boolean invertZ;
	
	public RoamingCoordinates() {
		
	}
	
	public RoamingCoordinates(int firstZ, int lastZ, boolean invertx, boolean inverty, boolean invertZ) {
		this.firstZ = firstZ;
		this.lastZ = lastZ;
		this.invertx = invertx;
		this.inverty = inverty;
		this.invertZ = invertZ;
	}

	/**
	 * @return whether z lies within firstZ and lastZ
	 */
	public boolean containsRoamingLocation(int z) {
		// Both bounds are inclusive; if firstZ > lastZ, every z is rejected.
		if (firstZ > z || z > lastZ) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return whether z lies within firstZ and lastZ; if not, error code -15 is set
	 */
	public boolean containsRoamingLocation(int z, AbstractErrorCode errorCode) {
		// Sets the error code only on rejection and leaves it unchanged otherwise.
		if (firstZ > z || z > lastZ) {
			errorCode.setErrorCode(AbstractErrorCode.WRONG_Z);
			return false;
		}
		return true;
	}

	/**
	 * @return the offset from the location as usable for getX or getY, in function of parameter z and this RoamingCoordinatesLocation
	 */
	public double getRoamingLocationOffset(int z, double sizex, double sizey, boolean rotated) {
		if (rotated) {
			double resolution = sizey / (getLastZ() - getFirstZ() + 1);
			if (isInvertZ()) {
				return resolution / 2 + (-sizey / 2) + (z - getFirstZ()) * resolution;				
			} else {
				return -(resolution / 2) + (sizey / 2) - (z - getFirstZ()) * resolution;				
			}
		}
		double resolution = sizex / (getLastZ() - getFirstZ() + 1);
		if (isInvertZ()) {
			return -(resolution / 2) + (sizex / 2) - (z - getFirstZ()) * resolution;				
		} else {
			return resolution / 2 + (-sizex / 2) + (z - getFirstZ()) * resolution;				
		}
	}
	
	/**
	 * @return the firstZ
	 */
	public int getFirstZ() {
		return firstZ;
	}

	/**
	 * @param firstZ the firstZ to set
	 */
	public void setFirstZ(int firstZ) {
		this.firstZ = firstZ;
	}

	/**
	 * @return the lastZ
	 */
	public int getLastZ() {
		return lastZ;
	}

	/**
	 * @param lastZ the lastZ to set
	 */
	public void setLastZ(int lastZ) {
		this.lastZ = lastZ;
	}

	/**
	 * @return the invertZ
	 */
	public boolean isInvertZ() {
		return invertZ;
	}

	/**
	 * @param invertZ the invertZ to set
	 */
	public void setInvertZ(boolean invertZ) {
		this.invertZ = invertZ;
	}
	
	/**
	 * Lists only the Z fields; invertx and inverty are not included.
	 */
	public static String[] getFieldNames() {
		return new String[] { "firstZ", "lastZ", "invertZ" };
	}

	@Override
	public String toString() {
		return "AbstractRoaming2Coordinates [firstZ=" + firstZ + ", lastZ=" + lastZ + ", invertZ=" + invertZ + "]";
	}
	
	
}
