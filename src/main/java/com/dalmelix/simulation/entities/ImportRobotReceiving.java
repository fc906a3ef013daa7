/*
 * Periodically pulls transport unit rows from a JDBC database and feeds them as Bin or Pallet
 * items into the item buffer connected to output 0. onReset finds the buffer and clears the import
 * cache, onSynchRobotStart opens the connection and statement, the IMPORT timer runs
 * importFromDatabase on a pooled thread, and onSynchRobotStop closes them again. Each row becomes
 * an item whose length, width and height are looked up as class numbers in editable range tables,
 * whose rotation comes from a rotation table, and whose color comes either from a material hash or
 * from a color table. The imported map, changed only under the core mutex, stops an id from being
 * added again while the earlier item is still held by an entity.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.JdbcDriverUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**	
 *  import transport unit robot
 */
public class ImportRobotReceiving extends Robot {

// Instance
	
	private static final long serialVersionUID = 1L;

// Protected Attributes
	
	protected String driver;
	protected String url;
	protected String username;
	protected String password;
	/**
	 * Range tables are keyed by transport unit type, and each lookup returns the first matching
	 * entry, so entry order matters if ranges overlap.
	 */
	protected List<ImportRobotRackLength> lengths;
    protected List<ImportRobotRackWidth> widths;
    protected List<ImportRackRobotHeight> heights;
    /**
     * Each entry matches a type plus inclusive ranges of length, width and height classes, and the
     * first match supplies the color string passed to Color.decode.
     */
    protected List<ImportRackRobotColor> colors;
    protected List<ImportRobotRackRotation> rotations;
	/**
	 * When true, item color comes from a hash of the material string instead of the color table,
	 * and materialColorSpectrum is both the hash modulus and the spectrum passed to
	 * MathUtils.computeColor.
	 */
	protected boolean materialColoring;
	protected int materialColorSpectrum;
	
// Private Members
	
	protected transient Entity buffer;
	/**
	 * Maps item id to item for everything added to the buffer; cleanUpImported prunes it and
	 * onReset replaces it.
	 */
	protected transient Map<String,Item> imported;
	
	/**
	 * Opened in onSynchRobotStart and closed in onSynchRobotStop; importFromDatabase does nothing
	 * while statement is null.
	 */
	protected transient Connection connection;
	protected transient Statement statement;	
	/**
	 * Set by the timer callback before handing off and cleared by the pooled worker; volatile so
	 * the worker's reset and getBackgroundColor's read see the current value across threads.
	 */
	protected transient volatile boolean executing;

// Public Methods	

    /*
     * (non-Javadoc)
     * 
     * @see com.dalmelix.simulation.core.Entity#getCategory()
     */
    public String getCategory() {
        return "Robot";
    }

	/**
	 * Create a new entity.
	 */	
	public ImportRobotReceiving() {
		this.autoStart = true;
		this.synchRobotStart= true;
		this.synchRobotStop = true;
		
		// Default connection settings, all editable in the Connection property group.
		this.driver = JdbcDriverUtils.ORACLE_DRIVER;
		this.url = "jdbc:oracle:thin:@localhost:1521:xe";
		this.username = "ssi";
		this.password = "<password>";
					
		// Example lookup with these defaults: type 101 and length 1250 give 1250/1000 = 1.25,
		// inside (0.00, 1.30], so length class 1.
		this.lengths = new ArrayList<>(); 
		this.lengths.add(new ImportRobotRackLength(1001,0.00,1.00,1));
		this.lengths.add(new ImportRobotRackLength(101,0.00,1.30,1));

        this.widths = new ArrayList<>(); 
        this.widths.add(new ImportRobotRackWidth(1001,0.00,1.00,1));
        this.widths.add(new ImportRobotRackWidth(101,0.00,1.00,1));
        
        // Type 101 heights split into four classes; a height of 1500 gives 1.5, which misses
        // (0.00, 1.20] and matches (1.20, 1.50], so class 2.
        this.heights = new ArrayList<>(); 
        this.heights.add(new ImportRackRobotHeight(1001,0.00,0.17,1));
        this.heights.add(new ImportRackRobotHeight(1001,0.17,0.27,2));
        this.heights.add(new ImportRackRobotHeight(101,0.00,1.20,1));
        this.heights.add(new ImportRackRobotHeight(101,1.20,1.50,2));
        this.heights.add(new ImportRackRobotHeight(101,1.50,1.80,3));
        this.heights.add(new ImportRackRobotHeight(101,1.80,2.00,4));
        
        this.colors = new ArrayList<>(); 
        this.colors.add(new ImportRackRobotColor(101,0,9,0,9,0,9,"#00FF00"));
        this.colors.add(new ImportRackRobotColor(201,0,9,0,9,0,9,"#FF0000"));
        this.colors.add(new ImportRackRobotColor(1001,0,9,0,9,1,1,"#FFFF00"));
        this.colors.add(new ImportRackRobotColor(1001,0,9,0,9,2,4,"#0000FF"));

        this.rotations = new ArrayList<>(); 
        this.rotations.add(new ImportRobotRackRotation(1001, 90));
        this.rotations.add(new ImportRobotRackRotation(101, 0));

		// The description field holds the SQL run on each import; its column aliases must match
		// the names read in importFromDatabase, and ROWNUM caps each run at 10 rows.
		this.description =
				"select\n" + 
				"tu.name AS \"NAME\",\n" + 
				"tutype.typesocid AS \"TYPE\",\n" + 
				"tu.c_length AS \"LENGTH\",\n" + 
				"tu.c_width AS \"WIDTH\",\n" + 
				"tu.c_height AS \"HEIGHT\",\n" + 
				"tu.weight AS \"WEIGHT\",\n" + 
				"tu.empty AS \"EMPTY\",tu.emptystack AS \"EMPTYSTACK\",\n" + 
				"tu.cage AS \"CAGE\",\n" + 
				"tu.article AS \"MATERIAL\",\n" +
				"loc.name as \"INFO\" \n" +
				"FROM SSI.transportunit tu \n" + 
				"INNER JOIN ssi.transportunittype tutype on tu.type_id = tutype.id \n" + 
				"INNER JOIN ssi.location loc on tu.location_id = loc.id \n" + 
				"WHERE loc.name like 'LOST_AND_FOUND' \n" + 
				"AND ROWNUM <= 10 \n" + 
				"ORDER BY tu.name";

				this.materialColoring = false;
		this.materialColorSpectrum = 32;
		
		// The timer name must equal the IMPORT check in onSynchTimerExecute, or no import runs.
		this.timers.add(new RobotTimerRule("IMPORT", true, 10000L)); //10000
	}

    @Override
    public void onAttributesChanged() {
        // Publishes the fields as editable properties; each name here must match the one read back
        // in onPropertiesChanged.
        super.onAttributesChanged();
        // The driver property offers the choices returned by JdbcDriverUtils::allowedValues.
        this.setStringProperty("driver", this.driver, JdbcDriverUtils::allowedValues, false, false, "Connection");
        this.setStringProperty("url", this.url, "Connection");
        this.setStringProperty("username", this.username, "Connection");
        this.setStringProperty("password", this.password, "Connection");
        this.setBooleanProperty("autoStart", this.autoStart, "Connection");
        this.setListProperty("lengths", this.lengths, "Item", this.createPojoListProperty(ImportRobotRackLength.class));
        this.setListProperty("widths", this.widths, "Item", this.createPojoListProperty(ImportRobotRackWidth.class));
        this.setListProperty("heights", this.heights, "Item", this.createPojoListProperty(ImportRackRobotHeight.class));
        this.setListProperty("colors", this.colors, "Item", this.createPojoListProperty(ImportRackRobotColor.class));
        this.setListProperty("rotations", this.rotations, "Item", this.createPojoListProperty(ImportRobotRackRotation.class));
        this.setBooleanProperty("materialColoring", this.materialColoring, "Item");
        this.setIntegerProperty("materialColorSpectrum", this.materialColorSpectrum, "Item");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        // Reads the properties back into the fields; the table lists are replaced by the lists the
        // property layer returns, so later lookups use the edited tables.
        this.driver = this.getStringProperty("driver");
        this.url = this.getStringProperty("url");
        this.username = this.getStringProperty("username");
        this.password = this.getStringProperty("password");
        this.autoStart = this.getBooleanProperty("autoStart");
        this.lengths = this.getListProperty("lengths", ImportRobotRackLength.class);
        this.widths = this.getListProperty("widths", ImportRobotRackWidth.class);
        this.heights = this.getListProperty("heights", ImportRackRobotHeight.class);
        this.colors = this.getListProperty("colors", ImportRackRobotColor.class);
        this.rotations = this.getListProperty("rotations", ImportRobotRackRotation.class);
        this.materialColoring = this.getBooleanProperty("materialColoring");
        this.materialColorSpectrum = this.getIntegerProperty("materialColorSpectrum");
    }

    @Override
    public Object clone() { 
   		// Returns null after logging when super.clone or the cast throws.
   		ImportRobotRack entity = null;
        
        try { 
        	entity = (ImportRobotRack)super.clone();        	
    	} catch (Exception x) { 
        	this.core.logError(this,"unable to clone entity: " + x.toString(),x);
        }
        
        return entity;
    }		
		
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onReset()
	 */
	@Override
	public void onReset() {
		super.onReset();
		
		var output = this.getOutputEntity(0);
		
		// buffer is only assigned when output 0 is an item buffer; otherwise it keeps its earlier
		// value, which is null after deserialization since the field is transient.
		if (output instanceof IItemBuffer) this.buffer = output;
		
		this.executing = false;
		// A fresh cache on every reset, so ids imported in an earlier run can be imported again.
		this.imported = new HashMap<>();
	}
	
	@Override
	public void onSynchRobotStart() {
		super.onSynchRobotStart();
				
		// Without a buffer the robot is flagged in error and no connection is opened;
		// onSynchTimerExecute also returns early while buffer is null.
		if (this.buffer == null) {
			this.onErrorOn();
			this.core.logError(this,"unable to find output item buffer"); //$NON-NLS-1$
			return;
		}

		try {
			this.core.logInfo(this,"open database connection"); //$NON-NLS-1$
			// The driver instance is registered with DriverManager only around getConnection and
			// deregistered in the finally block, even when connecting throws.
			var jdbcDriver = JdbcDriverUtils.getNewDriverInstance(this.driver);
			if (jdbcDriver != null) {				
				DriverManager.registerDriver(jdbcDriver);

				try {
					this.connection = DriverManager.getConnection(this.url,this.username,this.password);
				} finally {
					DriverManager.deregisterDriver(jdbcDriver);
				}
				// One Statement is created per start and reused by every import until stop.
				this.statement = this.connection.createStatement();
			}
			else { 
				// An unknown driver name only logs and returns, leaving statement null so imports
				// do nothing.
				this.core.logError(this, "unable to connect to database: no such database driver class registered: " + this.driver); //$NON-NLS-1$
				return;
			}
		}
		catch (Exception x) {
			this.onErrorOn();
			this.core.logError(this,"unable to connect to database: " + x.toString(),x); //$NON-NLS-1$
			// Each close sits in its own try, so a failure on the statement, including a null one
			// when connecting failed, does not skip closing the connection.
			try { this.statement.close(); } catch (Exception e) { this.core.logError(this,"unable to close the statement: " + e.toString(),e); } //$NON-NLS-1$
			try { this.connection.close(); } catch (Exception e) { this.core.logError(this,"unable to close the connection: " + e.toString(),e); } //$NON-NLS-1$
			this.statement = null;
			this.connection = null;			
		}
	}
	
	@Override
	public void onSynchRobotStop() {
		super.onSynchRobotStop();
		
		this.core.logInfo(this,"close database connection"); //$NON-NLS-1$
		// Both fields are nulled after closing so a later import sees no statement and skips the
		// query.
		try { this.statement.close(); } catch (Exception e) { this.core.logError(this,"unable to close the statement: " + e.toString(),e); } //$NON-NLS-1$
		try { this.connection.close(); } catch (Exception e) { this.core.logError(this,"unable to close the connection: " + e.toString(),e); } //$NON-NLS-1$
		this.statement = null;
		this.connection = null;
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onSynchTimerExecute(com.dalmelix.simulation.entities.RobotTimerRule)
	 */
	@Override
	public void onSynchTimerExecute(RobotTimerRule timer) {
		// No import runs while in error or without a buffer.
		if (this.isError() || this.buffer == null) return;
		
		if (timer.getName().equals("IMPORT")) { //$NON-NLS-1$
			// The busy flag keeps at most one import in flight; a tick arriving while one runs is
			// logged and dropped, not queued.
			if (!this.executing) {
				this.executing = true;
				this.executePooledThread( new Runnable() { 
					public void run() {
						// The finally clears the flag even if the import throws, so later ticks
						// are not skipped forever.
						try { ImportRobotReceiving.this.importFromDatabase(); }
						finally { ImportRobotReceiving.this.executing = false; }
					}
				});
			}
			else this.core.logInfo(this,"skip import, robot is still busy");					 //$NON-NLS-1$
		}
		 
	}
	
	/*
	 * import
	 */
	public void importFromDatabase() {
		this.core.logInfo(this,"import from database..."); //$NON-NLS-1$
						
		try {
			
            // statement is null when the connection could not be opened or after stop; then the
            // run only logs its start.
            if (this.statement != null) {
	            var result = this.statement.executeQuery(this.description);
	            // Rows are turned into items before the core mutex is taken, so the query and item
	            // building run outside the lock.
	            var all = new ArrayList<Item>();
	            
	            while (result.next()) {
					var tu = result.getString("NAME"); //$NON-NLS-1$
					var socType = result.getInt("TYPE"); //$NON-NLS-1$
					var width = result.getDouble("WIDTH"); //$NON-NLS-1$
					var length = result.getDouble("LENGTH"); //$NON-NLS-1$
					var height = result.getDouble("HEIGHT"); //$NON-NLS-1$
					var weight = result.getInt("WEIGHT"); //$NON-NLS-1$
					var cage = result.getBoolean("CAGE"); //$NON-NLS-1$					
					var empty = result.getBoolean("EMPTY"); //$NON-NLS-1$	
					var emptyStack = result.getBoolean("EMPTYSTACK"); //$NON-NLS-1$
					var material = result.getString("MATERIAL"); //$NON-NLS-1$
					var info = result.getString("INFO"); //$NON-NLS-1$					
				
					// Item kind follows the buffer class; with any other buffer type each row is
					// dropped with a warning.
					if (this.buffer instanceof BinBuffer) {
						var bin = this.createBinItem(tu, socType, width, length, height, weight, material, cage, empty, emptyStack, info);
						all.add(bin);				
					}
					
					else if (this.buffer instanceof PalletBuffer) {
						var pallet = this.createPalletItem(tu, socType, width, length, height, weight, material, cage, empty, emptyStack, info);
						all.add(pallet);				
					}
					
					else this.core.logWarn(this,"buffer entity of type " + this.buffer.getClass().getSimpleName() + " is not supported"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
			    // add to buffer
				
				if (this.buffer != null) {
					
					// Cache pruning, duplicate checks and buffer additions run as one step under
					// the core mutex.
					synchronized (this.core.getMutex()) {
						
						// clean up imported
						
						this.cleanUpImported();
						
						// add to input buffer
						 
						for (var item : all) {
															
							// An id still cached after cleanup is still held by some entity, so
							// the row is skipped; ids whose items have left their entity are added
							// again.
							if (this.imported.containsKey(item.getId())) {
								this.core.logWarn(this,"ignore item " + item + ", item already imported and currently at entity " + item.getEntity()); //$NON-NLS-1$ //$NON-NLS-2$
								continue;
							}
							
							this.core.logInfo(this,"add item " + item + " to item buffer " + this.buffer); //$NON-NLS-1$ //$NON-NLS-2$
							
							this.buffer.addItem(null,item);
							// Recorded after adding so the next run recognizes the id.
							this.imported.put(item.getId(),item);
						}
										
						// Triggered once per run after all additions, even when nothing was added.
						this.buffer.triggerEntity();
					}					
				}
            }
		}
		catch (Exception x) {
			// Query or row read failures are logged; items built before the failure are not added,
			// because the exception skips the buffer step.
			this.core.logError(this,"unable to execute query: " + x.toString(),x);			 //$NON-NLS-1$
		}
	}
	
	/*
	 * cleanup of imported item cache
	 */
	public void cleanUpImported() {
		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its values view would throw ConcurrentModificationException.
		var outdated = new ArrayList<String>();
		var values = this.imported.values();

		// An entry is outdated when its item has no entity or its entity no longer holds it.
		for (var item : values)
			if (item.getEntity() == null || !item.getEntity().hasItem(item)) outdated.add(item.getId());

		for (var key : outdated)
			this.imported.remove(key);
	}
	
	/*
	 * creates an initialized bin item
	 */
	public Bin createBinItem (String tu, int socType, double width, double length, double height, int weight, String material, boolean cage, boolean empty, boolean emptyStack, String info) {
		// Width, length and height receive class numbers from the range tables, while the raw row
		// values, divided by 1000, go into sizex, sizey and sizez, with length on x and width on
		// y.
		var bin = new Bin();				
		bin.setId(tu);
		bin.setType(socType);
		bin.setWidth(this.computeWidth(socType, width));
		bin.setLength(this.computeLength(socType, length));
		bin.setHeight(this.computeHeigth(socType, height));
		bin.setWeight(weight);
		bin.setStringTag("MATERIAL",material); //$NON-NLS-1$
		bin.setStringTag("INFO",info); //$NON-NLS-1$		
		bin.setEmpty(empty);
		bin.setEmpty(emptyStack);
		bin.setRotation(this.computeRotation(socType));
		bin.setSizex(length/1000);
		bin.setSizey(width/1000);
		bin.setSizez(height/1000);
		
		// With material coloring, a null or empty material gives white; otherwise the material
		// hash in [0, spectrum) picks the color, so equal materials get equal colors.
		if (this.materialColoring) {
			if(material == null || material.isEmpty()) {
				bin.setBackGroundColor(Color.WHITE);
			}			
			else {
				var hash = (int) ImportRobotReceiving.computeSecureHashCode(material, this.materialColorSpectrum);
				bin.setBackGroundColor(MathUtils.computeColor(hash,this.materialColorSpectrum));
			}
		}
		else {
			// Otherwise the color table decides via computeItemColor, which recomputes the three
			// classes.
			bin.setBackGroundColor(this.computeItemColor(socType, length, width, height));
		}
		return bin;
	}

	/*
	 * creates an initialized pallet item
	 */
	public Pallet createPalletItem (String tu, int socType, double width, double length, double height, int weight, String material, boolean cage, boolean empty, boolean emptyStack, String info) {
		// Built like createBinItem, but stack and cage flags are also set on the pallet.
		var pallet = new Pallet();				
		pallet.setId(tu);
		pallet.setType(socType);
		pallet.setWidth(this.computeWidth(socType, width));
		pallet.setLength(this.computeLength(socType, length));
		pallet.setHeight(this.computeHeigth(socType, height));
		pallet.setWeight(weight);
		pallet.setStringTag("MATERIAL",material); //$NON-NLS-1$
		pallet.setStringTag("INFO",info); //$NON-NLS-1$
		pallet.setEmpty(empty);
		pallet.setStack(emptyStack);
		pallet.setCage(cage);
		pallet.setRotation(this.computeRotation(socType));
		pallet.setSizex(length/1000);
		pallet.setSizey(width/1000);
		pallet.setSizez(height/1000);
		
		if (this.materialColoring) {
			if(material == null || material.isEmpty()) {
				pallet.setBackGroundColor(Color.WHITE);
			}		
			else {
				var hash = (int) ImportRobotReceiving.computeSecureHashCode(material, this.materialColorSpectrum);
				pallet.setBackGroundColor(MathUtils.computeColor(hash,this.materialColorSpectrum));
			}
		}
		else {
			pallet.setBackGroundColor(this.computeItemColor(socType, length, width, height));
		}		
		return pallet;
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#getBackgroundColor()
	 */
	public Color getBackgroundColor() {
		// Shows the core busy color while an import thread runs.
		if (this.executing) return this.core.entityBusyColor;
		return super.getBackgroundColor();
	}
	
	/* (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#onValidate(java.util.List)
	 */
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
				
		// Reports a problem when output 0 is not an item buffer, since onReset only sets buffer in
		// that case.
		if (!(this.getOutputEntity(0) instanceof IItemBuffer))
			results.add(new ValidationMessage(this,"import","output entity is not an item buffer")); //$NON-NLS-1$
	}
	
	/*
	 * compute length class of an item 
	 */
	public int computeLength (int type, double length) {
		// The lower bound is exclusive and the upper inclusive, so adjacent ranges such as (0.00,
		// 0.17] and (0.17, 0.27] never both match; a length of 0 matches none of the default
		// entries.
		var lengthClass = 0;
		for (var l : this.lengths) {			
			if (type == l.getType() && length/1000 > l.getMinLength() && length/1000 <= l.getMaxLength()) {
				return l.getLengthClass();
			}
		}
		// No match logs a warning and returns class 0.
		this.core.logWarn(this,"length class for type " + type + " and length " + length + "not found"); //$NON-NLS-1$
		return lengthClass;
	}
	
    /*
     * compute width class of an item 
     */
    public int computeWidth (int type, double width) {
        // Same rule as computeLength on the width table; type 1001 with width 600 gives 0.6,
        // inside (0.00, 1.00], so class 1.
        var widthClass = 0;
        for (var w : this.widths) {           
            if (type == w.getType() && width/1000 > w.getMinWidth() && width/1000 <= w.getMaxWidth()) {
                return w.getWidthClass();
            }
        }
        this.core.logWarn(this,"width class for type " + type + " and width " + width + "not found"); //$NON-NLS-1$
        return widthClass;
    }
    
    /*
     * compute height class of an item 
     */
    public int computeHeigth (int type, double heigth) {
        // Same rule on the height table; type 1001 with height 200 gives 0.2, past 0.17 and within
        // 0.27, so class 2.
        var heigthClass = 0;
        for (var h : this.heights) {           
            if (type == h.getType() && heigth/1000 > h.getMinHeight() && heigth/1000 <= h.getMaxHeight()) {
                return h.getHeightClass();
            }
        }
        this.core.logWarn(this,"height class for type " + type + " and height " + heigth + "not found"); //$NON-NLS-1$  
        return heigthClass;
    }

    /*
     * compute rotation
     */
    public int computeRotation (int type) {
        // Returns the rotation of the first entry with the type, or 0 with a warning; the defaults
        // give 90 for type 1001 and 0 for type 101.
        var rot = 0;
        for (var r : this.rotations) {           
            if (type == r.getType() ) {
                return r.getRotation();
            }
        }
        this.core.logWarn(this,"rotation for type " + type + " not found"); //$NON-NLS-1$  
        return rot;
    }
    
    /*
     *compute color
     */
	public Color computeItemColor (int type, double length, double width, double height) {
		// The three classes are computed again here, so an unmatched dimension logs its warning a
		// second time.
		var lengthClass = this.computeLength(type, length);
		var widthClass = this.computeWidth(type, width);
		var heigthClass = this.computeHeigth(type, height);
	
		// The first entry whose type matches and whose inclusive class ranges hold all three
		// classes wins; type 1001 with classes 1, 1, 2 fails the third default entry (height class
		// 1 to 1) and matches the fourth (2 to 4).
		for (var c : this.colors) {
			if (	type == c.getType() && 
					lengthClass >= c.getMinLengthClass() && lengthClass <= c.getMaxLengthClass() &&
					widthClass >= c.getMinWidthClass() && widthClass <= c.getMaxWidthClass() &&
					heigthClass >= c.getMinHeigthClass() && heigthClass <= c.getMaxHeigthClass() )
				{														
					return Color.decode(c.getColor());
			}
		}
		// Falls back to the core item fill color when no entry matches.
		return this.core.itemFillColor;
	}	
	/**
	 * computes a system independent secure hash code for source strings
	 * 
	 * @param s source string
	 * @param max maximum hash value
	 * @return hash value 
	 */
	public static long computeSecureHashCode (String s, long max) {
		try {
			// Null is hashed as the empty string.
			if (s == null) s = "";
			var messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(s.getBytes());
			// The SHA-256 digest bytes are turned into a String, and String.hashCode of that
			// string is the base value.
			var encryptedString = new String(messageDigest.digest());
			
			var hashCode = encryptedString.hashCode();
			// Integer.MIN_VALUE is mapped to 0 because Math.abs leaves it negative, which would
			// give a negative remainder; the result therefore lies in [0, max).
			hashCode = (hashCode != Integer.MIN_VALUE) ? hashCode : 0;
			// A max of 0 throws ArithmeticException, which the catch turns into 0.
			return Math.abs(hashCode) % max;			
		}
		catch (Exception x) { return 0; }
	}
	
	/**
	 * Returns the getDriver.
	 *
	 * @return the getDriver
	 */
	public String getDriver() {
		return this.driver;
	}

	/** 
	 * Sets the getDriver.
	 *
	 * @param driver the getDriver to set
	 */	
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * Returns the getUrl.
	 *
	 * @return the getUrl
	 */
	public String getUrl() {
		return this.url;
	}

	/** 
	 * Sets the getUrl.
	 *
	 * @param url the getUrl to set
	 */	
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the getUsername.
	 *
	 * @return the getUsername
	 */
	public String getUsername() {
		return this.username;
	}

	/** 
	 * Sets the getUsername.
	 *
	 * @param username the getUsername to set
	 */	
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Returns the getPassword.
	 *
	 * @return the getPassword
	 */
	public String getPassword() {
		return this.password;
	}

	/** 
	 * Sets the getPassword.
	 *
	 * @param password the getPassword to set
	 */	
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the isMaterialColoring.
	 *
	 * @return the isMaterialColoring
	 */
	public boolean isMaterialColoring() {
		return this.materialColoring;
	}

	/** 
	 * Sets the isMaterialColoring.
	 *
	 * @param materialColoring the isMaterialColoring to set
	 */	
	public void setMaterialColoring(boolean materialColoring) {
		this.materialColoring = materialColoring;
	}

	/**
	 * Returns the getMaterialColorSpectrum.
	 *
	 * @return the getMaterialColorSpectrum
	 */
	public int getMaterialColorSpectrum() {
		return this.materialColorSpectrum;
	}

	/** 
	 * Sets the getMaterialColorSpectrum.
	 *
	 * @param materialColorSpectrum the getMaterialColorSpectrum to set
	 */	
	public void setMaterialColorSpectrum(int materialColorSpectrum) {
		this.materialColorSpectrum = materialColorSpectrum;
	}
	
	/**
	 * Returns the getBuffer.
	 *
	 * @return the getBuffer
	 */
	public Entity getBuffer() {
		return this.buffer;
	}

	/** 
	 * Sets the getBuffer.
	 *
	 * @param buffer the getBuffer to set
	 */	
	public void setBuffer(Entity buffer) {
		this.buffer = buffer;
	}

	/**
	 * Returns the getImported.
	 *
	 * @return the getImported
	 */
	public Map<String,Item> getImported() {
		// Returns the live cache map, so changes made by callers affect duplicate detection.
		return this.imported;
	}

	/** 
	 * Sets the getImported.
	 *
	 * @param imported the getImported to set
	 */	
	public void setImported(Map<String,Item> imported) {
		this.imported = imported;
	}

	/**
	 * Returns the getConnection.
	 *
	 * @return the getConnection
	 */
	public Connection getConnection() {
		return this.connection;
	}

	/** 
	 * Sets the getConnection.
	 *
	 * @param connection the getConnection to set
	 */	
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Returns the getStatement.
	 *
	 * @return the getStatement
	 */
	public Statement getStatement() {
		return this.statement;
	}

	/** 
	 * Sets the getStatement.
	 *
	 * @param statement the getStatement to set
	 */	
	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * Returns the isExecuting.
	 *
	 * @return the isExecuting
	 */
	public boolean isExecuting() {
		return this.executing;
	}

	/** 
	 * Sets the isExecuting.
	 *
	 * @param executing the isExecuting to set
	 */	
	public void setExecuting(boolean executing) {
		// Setting this true from outside makes the timer skip imports until it is cleared.
		this.executing = executing;
	}
}
