package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * Length settings for ImportRobot
 *
 */
public class ImportRobotRackLength implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Rows match by type, and a row applies when min < length in metres <= max. The lower bound is
     * exclusive, so an item exactly at min falls to the row below. Example: 1000 mm is 1.00 m and
     * matches the range 0.00 to 1.00.
     */
    protected int type;
    /**
     * In metres, while item lengths arrive in millimetres and are divided by 1000 before the
     * comparison.
     */
    protected double minLength;
    protected double maxLength;
    /**
     * Returned as is on a match. 0 also means no row matched, so 0 cannot be told apart as a real
     * class.
     */
    protected int lengthClass;

    /**
     * Creates a new instance.
     */
    public ImportRobotRackLength() {
    }

    /**
     * Creates a new instance.
     *
     * @param type
     *            transport unit type
     * @param min
     *            min length
     * @param max
     *            max length
     * @param lengthClass
     *            length class
     */
    public ImportRobotRackLength(int type, double min, double max, int lengthClass) {
    	this.type = type;
    	this.minLength = min;
        this.maxLength = max;        
        this.lengthClass = lengthClass;
    }

    /**
     * Returns the transport unit type.
     *
     * @return the transport unit type
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the field value.
     *
     * @param type
     *            the transport unit type
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Returns the min length.
     *
     * @return the min length
     */
    public double getMinLength() {
        return minLength;
    }

    /**
     * Sets the field value.
     *
     * @param min
     *            the min length
     */
    public void setMinLength(double min) {
        this.minLength = min;
    }

    /**
     * Returns the max length.
     *
     * @return the max length
     */
    public double getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the field value.
     *
     * @param max
     *            the max length
     */
    public void setMaxLength(double max) {
        this.maxLength = max;
    }

    /**
     * Returns the length class.
     *
     * @return the length class
     */
    public int getLengthClass() {
        return lengthClass;
    }

    /**
     * Sets the field value.
     *
     * @param lengthClass
     *           the length class
     */
    public void setLengthClass(int lengthClass) {
        this.lengthClass = lengthClass;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ImportRobotRackLength [type=" + this.type + ", minSize=" + this.minLength + ", maxSize=" + this.maxLength
                + ", lengthClass=" + this.lengthClass + "]";
    }

    /**
     * The names must equal the field names exactly. Keep this list in step when a field is added
     * or renamed.
     */
    public static String[] getFieldNames() {
        return new String[] { "type", "minLength", "maxLength", "lengthClass" };
    }

}
