package com.dalmelix.simulation.telegrams.ngkp;

import java.util.Arrays;

/**
 * Class representing the TT1415 telegram in data with length
 */
public abstract class TT1415 extends TT141x{
	
	private static final long serialVersionUID = 1L;

	protected int movementOptions1;
	protected int xAcceleration;
	protected int xDeceleration;
	protected int xVelocity;
	protected int zAcceleration;
	protected int zVelocity;
	
	protected int byteoffset; //for parsing only
	
	/**
	 * getNumberOfTOBlocks is called here, before any subclass constructor body runs, so overrides
	 * must return constants; subType is still 0 at this point.
	 */
	public TT1415() {
		super();
		this.telegramType = 1415;
		this.version = 0;
		this.subType = 0;
		toBlocks = new TT1415TOBlockVersion2[getNumberOfTOBlocks()];
		for( int i = 0; i < toBlocks.length; i++ ) {
			// Passed as a method reference bound to this, so the subclass override of
			// createTUDimensionBlock is the one used.
			toBlocks[i] = new TT1415TOBlockVersion2(this, this::createTUDimensionBlock);
		}
	}
	
	@Override
	public String fieldsToString() {
		String s = super.fieldsToString();
		s += " movementOptions1=" + movementOptions1 + ",";
		s += " xAcceleration=" + xAcceleration + ",";
		s += " xDeceleration=" + xDeceleration + ",";
		s += " xVelocity=" + xVelocity + ",";
		s += " zAcceleration=" + zAcceleration + ",";
		s += " zVelocity=" + zVelocity + ",";
		for( int i = 0; i < toBlocks.length; i++ ) {
			s += toBlocks[i].fieldsToString(i + 1);
		}
		return s;
	}
	
	@Override
	public String toHex() {
		String str = super.toHex();
		//cut the current total length information		
		str = str.substring(0,str.length() - 4);
		
		// Movement fields go where fromHex reads them, two bytes each at bytes 14 to 25; TO blocks
		// follow from byte 26.
		str = insertIntIntoHex(str, movementOptions1, 2);
		str = insertIntIntoHex(str, xAcceleration, 2);
		str = insertIntIntoHex(str, xDeceleration, 2);
		str = insertIntIntoHex(str, xVelocity, 2);
		str = insertIntIntoHex(str, zAcceleration, 2);
		str = insertIntIntoHex(str, zVelocity, 2);
		// Blocks are appended in array order, the order fromHex parses them back.
		for( int i = 0; i < toBlocks.length; i++ ) {
			str += toBlocks[i].toHex();
		}
		
		return str;
	}
	
	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		
		//re-create the TO blocks with this telegram's block type
		toBlocks = new TT1415TOBlockVersion2[getNumberOfTOBlocks()];
		for( int i = 0; i < toBlocks.length; i++ ) {
			toBlocks[i] = new TT1415TOBlockVersion2(this, this::createTUDimensionBlock);
		}		
		
		//set unused fields to default
		this.producerID = 0;
		
		
		movementOptions1 = extractIntFromHex(hex, 14, 2);
		xAcceleration = extractIntFromHex(hex, 16, 2);
		xDeceleration = extractIntFromHex(hex, 18, 2);
		xVelocity = extractIntFromHex(hex, 20, 2);
		zAcceleration = extractIntFromHex(hex, 22, 2);
		zVelocity = extractIntFromHex(hex, 24, 2);
		
		// The first TO block starts right after the six 2-byte movement fields: 14 + 6 × 2 = 26.
		byteoffset = 26;
		
		// Each block's fromHex returns the offset after its own bytes, so blocks are read strictly
		// in sequence.
		for( int i = 0; i < toBlocks.length; i++ ) {
			byteoffset = toBlocks[i].fromHex(hex, byteoffset);
		}
	}
	
	@Override
	public TT1415TOBlockVersion2[] getToBlocks(){
		// A toBlocks array of a wider element type is copied into a TT1415TOBlockVersion2[] so the
		// cast below succeeds; Arrays.copyOf throws ArrayStoreException if an element is of
		// another type.
		if( !( toBlocks instanceof TT1415TOBlockVersion2[] ) ) {
			toBlocks = Arrays.copyOf(toBlocks, toBlocks.length, TT1415TOBlockVersion2[].class);
		}
		return (TT1415TOBlockVersion2[]) super.getToBlocks();
	}
	
	/**
	 * @param subtype
	 * @return instance of subclass of TT1415 with the given subtype; null if no matching class available
	 */
	public static TT1415 createTelegramBySubtype(int subtype) {
		// Only subtype 1010 is known; callers must handle null for any other value.
		if( subtype == 1010 ) return new TT1415Subtype1010();
		return null;
	}

	/**
	 * @return Movement Options 1: Must be 0.
	 */
	public int getMovementOptions1() {
		return movementOptions1;
	}

	/**
	 * Movement Options 1: Must be 0.
	 * @param movementOptions1
	 */
	public void setMovementOptions1(int movementOptions1) {
		this.movementOptions1 = movementOptions1;
	}

	/**
	 * @return Transport Unit X-Accelaration
	 * Acceleration in the movement direction (moving item away from the DS).
	 * 0 .. 254 = 0 .. 0.5m/s2; 255 = undefined
	 */
	public int getxAcceleration() {
		return xAcceleration;
	}

	/**
	 * Transport Unit X-Accelaration
	 * Acceleration in the movement direction (moving item away from the DS).
	 * 0 .. 254 = 0 .. 0.5m/s2; 255 = undefined
	 * @param xAcceleration
	 */
	public void setxAcceleration(int xAcceleration) {
		this.xAcceleration = xAcceleration;
	}

	/**
	 * @return Transport Unit X-Deccelaration
	 * Acceleration in the movement direction (moving item away from the DS).
	 * 0 .. 254 = 0 .. 0.5m/s2; 255 = undefined
	 */
	public int getxDeceleration() {
		return xDeceleration;
	}

	/**
	 * Transport Unit X-Deccelaration
	 * Acceleration in the movement direction (moving item away from the DS).
	 * 0 .. 254 = 0 .. 0.5m/s2; 255 = undefined
	 * @param xDeceleration
	 */
	public void setxDeceleration(int xDeceleration) {
		this.xDeceleration = xDeceleration;
	}

	/**
	 * @return Transport Unit X-Velocity
	 * Speed in the movement direction (moving item away from the DS)
	 * 0 .. 6000 = 0 .. 6 m/s; 6001..6253 reserved 
	 * 6254 = Speed <= CPEC (anti-collision system does not allow speed greater OS) 
	 * 6255 = undefined
	 */
	public int getxVelocity() {
		return xVelocity;
	}

	/**
	 * set doc:
	 * Transport Unit X-Velocity
	 * Speed in the movement direction (moving item away from the DS).
	 * 0 .. 6000 = 0 .. 6 m/s; 6001..6253 reserved 
	 * 6254 = Speed <= CPEC (anti-collision system does not allow speed greater OS) 
	 * 6255 = undefined
	 * @param xVelocity
	 */
	public void setxVelocity(int xVelocity) {
		// Written as two bytes; 0..6000 maps to 0..6 m/s, so one unit is 1 mm/s and 1500 is 1.5
		// m/s.
		this.xVelocity = xVelocity;
	}

	/**
	 * @return Transport Unit Z-Accelaration
	 * Acceleration in direction of gravity (moving item down).
	 * 0 .. 254 = 0 .. 1 m/s2; 255 = unknown
	 */
	public int getzAcceleration() {
		return zAcceleration;
	}

	/**
	 * set doc:
	 * Transport Unit Z-Accelaration
	 * Acceleration in direction of gravity (moving item down).
	 * 0 .. 254 = 0 .. 1 m/s2; 255 = unknown
	 * @param zAcceleration
	 */
	public void setzAcceleration(int zAcceleration) {
		this.zAcceleration = zAcceleration;
	}

	/**
	 * @return Transport Unit Z-Velocity
	 * Motion in vertical direction (0 = parcel standing still; 127 = parcel moves downward with max. speed;
	 * 255 = parcel moves upward with max. speed).
	 */
	public int getzVelocity() {
		return zVelocity;
	}

	/**
	 * set doc:
	 * Transport Unit Z-Velocity
	 * Motion in vertical direction (0 = parcel standing still; 127 = parcel moves downward with max. speed;
	 * 255 = parcel moves upward with max. speed).
	 * @param zVelocity
	 */
	public void setzVelocity(int zVelocity) {
		this.zVelocity = zVelocity;
	}

	/**
	 * Override this method in subclass telegrams, which use other transport unit
	 * dimension geometry than cubic
	 * @return the dimension block for a transport unit
	 */
	protected TT14xTUDimensionBlock createTUDimensionBlock() {
		// Every TO block gets this as a bound method reference, so a subclass override changes all
		// of them.
		return new TT14xTUDimensionBlockCubic();
	}	 
	
}
