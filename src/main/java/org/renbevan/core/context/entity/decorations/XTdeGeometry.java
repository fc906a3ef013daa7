package org.renbevan.core.context.entity.decorations;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.geometry.Rectangle3D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Geometry view of an entity whose values are stored as "geo:" properties on the decorated entity.
 */
public class XTdeGeometry extends AbstractXTEntityDecoration {

    /** Generated serial number. */
    private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(XTdeGeometry.class);

	/**
	 * Keys that hasCompleteGeometry requires; the geo:endX/Y/Z keys are not part of this list.
	 */
	public static final String[] GEOMETRIC_PROPERTIES = new String[]{"geo:posX", "geo:posY", 
				"geo:posZ", "geo:width", "geo:length", 
				"geo:height", "geo:rotation", "geo:level"};
    
	/** Initialize decorated entity in order to allow access to entity properties. */
	public XTdeGeometry(XTEntity decoratedEntity) {
		super(decoratedEntity);
    }

	// END
	public XTdeGeometry setEndPosition(double endX, double endY, double endZ) {
		return setEndX(endX).setEndY(endY).setEndZ(endZ);
	}

	public XTdeGeometry setEndX(double endX) {
		set("geo:endX", endX);
		return this;
	}

	public double getEndX() {
		return getDouble("geo:endX");
	}
	
	public double getEndX(double defaultValue) {
		return getDouble("geo:endX", defaultValue);
	}

	public XTdeGeometry setEndY(double endY) {
		set("geo:endY", endY);
		return this;
	}

	public double getEndY() {
		return getDouble("geo:endY");
	}
	
	public double getEndY(double defaultValue) {
		return getDouble("geo:endY", defaultValue);
	}

	public XTdeGeometry setEndZ(double endZ) {
		set("geo:endZ", endZ);
		return this;
	}

	public double getEndZ() {
		return getDouble("geo:endZ");
	}
	
	public double getEndZ(double defaultValue) {
		return getDouble("geo:endZ", defaultValue);
	}
	
	// POSITION
    /**
     * Sets entity position.
     *
     * @param posX is x position of entity.
     * @param posY is y position of entity.
     * @param posZ is z position of entity.
     */
    public XTdeGeometry setPosition(double posX, double posY, double posZ) {
        return setPosX(posX).setPosY(posY).setPosZ(posZ);
    }

    public Point3D getPosition() {
        return new Point3D(getPosX(), getPosY(), getPosZ());
    }

    public XTdeGeometry setPosX(double posX) {
        set("geo:posX", posX);
        return this;
    }

    public double getPosX() {
		return getDouble("geo:posX");
    }

    public double getPosX(double defaultValue) {
		return getDouble("geo:posX", defaultValue);
    }

    public XTdeGeometry setPosY(double posY) {
        set("geo:posY", posY);
        return this;
    }

    public double getPosY() {
		return getDouble("geo:posY");
    }

    public double getPosY(double defaultValue) {
		return getDouble("geo:posY", defaultValue);
    }

    public XTdeGeometry setPosZ(double posZ) {
        set("geo:posZ", posZ);
        return this;
    }

    public double getPosZ() {
		return getDouble("geo:posZ");
    }

    public double getPosZ(double defaultValue) {
		return getDouble("geo:posZ", defaultValue);
    }

    public XTdeGeometry shiftPosition(double shiftX, double shiftY) {
        // Z stays as it is, but it is still written back, as 0 if it was missing.
        return shiftPosition(shiftX, shiftY, 0d);
    }

    public XTdeGeometry shiftPosition(double shiftX, double shiftY, double shiftZ) {
        // Each coordinate that is missing counts as 0, so one shift assigns all three. Example:
        // posX missing and shiftX 5 gives posX 5.
        return setPosX(getPosX(0d) + shiftX)
                .setPosY(getPosY(0d) + shiftY)
                .setPosZ(getPosZ(0d) + shiftZ);
    }

    //	 DIMENSIONS
    /**
     * Sets all dimension parameters of the entity.
     * @param length is length of entity.
     * @param width is width of entity.
     * @param height is height of entity.
     */
    public XTdeGeometry setDimensions(double length, double width, double height) {
        return setLength(length).setWidth(width).setHeight(height);
    }

    /**
     * The Point3D holds length in x, width in y and height in z.
     */
    public Point3D getDimensions() {
        return new Point3D(getLength(), getWidth(), getHeight());
    }

    public XTdeGeometry setLength(double length) {
        set("geo:length", length);
        return this;
    }

    public double getLength() {
		return getDouble("geo:length");
    }

    public double getLength(double defaultValue) {
		return getDouble("geo:length", defaultValue);
    }

    public XTdeGeometry setWidth(double width) {
        set("geo:width", width);
        return this;
    }

    public double getWidth() {
		return getDouble("geo:width");
    }

    public double getWidth(double defaultValue) {
		return getDouble("geo:width", defaultValue);
    }

    public XTdeGeometry setHeight(double height) {
        set("geo:height", height);
        return this;
    }

    public Double getHeight() {
		return getDouble("geo:height");
    }

    public Double getHeight(double defaultValue) {
		return getDouble("geo:height", defaultValue);
    }

    //ELEVATION
    /**
     * Set elevation level of entity in a multi storey layout.
     * @param level is elevation level of entity.
     */
    public XTdeGeometry setLevel(int level) {
        set("geo:level", level);
        return this;
    }

    public int getLevel() {
		return getInteger("geo:level");
    }

    /**
     * The double getters take their default through getDouble, while the level is checked with
     * has() here before getInteger is called.
     */
    public int getLevel(int defaultValue) {
        if (!has("geo:level")) return defaultValue;
        return getLevel();
    }

    //	 ROTATION
    public XTdeGeometry setRotation(double rotation) {
        set("geo:rotation", rotation);
        return this;
    }

    public double getRotation() {
		return getDouble("geo:rotation");
    }

    public double getRotation(double defaultValue) {
		return getDouble("geo:rotation", defaultValue);
    }

    public Point3D calculateBoundingPosition() {
        // Opposite corner of the box, with width added along X and length along Y. Example:
        // position (10, 20, 0), width 2, length 5, height 3 gives (12, 25, 3).
        return new Point3D(getPosX() + getWidth(), getPosY() + getLength(), getPosZ() + getHeight());
    }
    
	/**
	 * @return Bounding box of this entity.
	 */
	public Rectangle3D calculateBoundingBox() {
		return new Rectangle3D(getPosition(), getDimensions());
	}

	public boolean hasCompleteGeometry() {
        for (String geoPropertyName : GEOMETRIC_PROPERTIES) {
            if (!has(geoPropertyName)) return false;
        }
        return true;
    }

	/**
	 * Sets all the values that have not yet been assigned so that nothing is missing.
	 */
	public boolean setUnassignedPropertyDefaultValues() {
		// Returns true if at least one default was assigned; values that are already present are
		// never overwritten. Once it has run, all eight GEOMETRIC_PROPERTIES exist, so
		// hasCompleteGeometry returns true.
		logger.debug("Setting unassigned geometric property values for [{}].", getId());
		
		boolean setUnassignedProperties = false;
		// Missing coordinates are set to 0 and missing sizes to 1000.
		final String[] POS_PROPERTIES = new String[]{"geo:posX", "geo:posY", "geo:posZ"};
		for (String posProperty : POS_PROPERTIES) {
			if (!has(posProperty)) {
				set(posProperty, 0d);
				setUnassignedProperties = true;
			}
		}
		final String[] SIZE_PROPERTIES = new String[]{"geo:length", "geo:width", "geo:height"};
		for (String sizeProperty : SIZE_PROPERTIES) {
			if (!has(sizeProperty)) {
				set(sizeProperty, 1000d);
				setUnassignedProperties = true;
			}
		}
		// Default rotation is zero.
		if (!has("geo:rotation")) {
			set("geo:rotation", 0d);
			setUnassignedProperties = true;
		}
		// Default level is zero.
		if (!has("geo:level")) {
			set("geo:level", 0);
			setUnassignedProperties = true;
		}
		return setUnassignedProperties;
	}

	public static boolean setUnassignedPropertyDefaultValues(XTEntity entity) {
		return entity.asGeometry().setUnassignedPropertyDefaultValues();
	}

	/**
	 * Transforms this entity using the given transform values to prepare group creation.
	 * @param groupCenter Center around which the transformations will be performed.
	 * @param groupScale Scale multiplyers by which this entity will be transformed.
	 * @param groupTranslation remaining x,y,z translation after the scale has been applied.
	 */
	public void transformWithGroup(Point3D groupCenter, Point3D groupScale, Point3D groupTranslation) {
		// The position is captured before the change so that the log shows both old and new
		// values.
		Point3D initialPoint = getPosition();
		// The position is scaled about the group center and then translated. Example: center 10,
		// posX 14, scale 2, translation 1 gives 10 + 1 + 4 * 2 = 19.
		double resultX = groupCenter.getX() + groupTranslation.getX() + (getPosX() - groupCenter.getX()) * groupScale.getX();
		double resultY = groupCenter.getY() + groupTranslation.getY() + (getPosY() - groupCenter.getY()) * groupScale.getY();
		double resultZ = groupCenter.getZ() + groupTranslation.getZ() + (getPosZ() - groupCenter.getZ()) * groupScale.getZ();
		setPosition(resultX, resultY, resultZ);
		logger.debug("Transformed enity [{}] from [{}] to [{}].", getId(), initialPoint, getPosition());
	}

	/**
	 * Returns true if the rotation of this entity is within the given boundaries.
	 * @param minRotation minimum allowed rotation (inclusive). Must be smaller than <code>maxRotation</code>.
	 * @param maxRotation maximum allowed rotation (exclusive). Must be greater than <code>minRotation</code>.
	 * @return true if rotation is within the given boundaries (<pre> rotation ∈ [minRotation, maxRotation[ </pre>).
	 */
	public boolean isRotation(double minRotation, double maxRotation) {
		double rotation = getRotation();
		// The range is half-open. Example: [0, 90) accepts 0 but not 90, so adjacent ranges such
		// as [0, 90) and [90, 180) never both match.
		return rotation >= minRotation && rotation < maxRotation;
	}


	/**
	 * Returns true if the rotation of this entity is within the given boundaries.
	 * @param defaultRotation default rotation if rotation is missing.
	 * @param minRotation minimum allowed rotation (inclusive). Must be smaller than <code>maxRotation</code>.
	 * @param maxRotation maximum allowed rotation (exclusive). Must be greater than <code>minRotation</code>.
	 * @return true if rotation is within the given boundaries (<pre> rotation ∈ [minRotation, maxRotation[ </pre>).
	 */
	public boolean isRotation(double defaultRotation, double minRotation, double maxRotation) {
		// defaultRotation is used only when no rotation is stored.
		double rotation = getRotation(defaultRotation);
		return rotation >= minRotation && rotation < maxRotation;
	}

}
