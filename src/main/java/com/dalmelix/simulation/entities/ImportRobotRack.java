/*
 * Imports bins and pallets from a relational database into rack entities of the running
 * simulation. On start, or when importDataFromDatabase is called, it runs the SQL text held in
 * description. For each row whose NAME is not already an item id in the model and whose RACK names
 * a BinRack2 or PalletRack2 entity, it builds a Bin or Pallet and adds it to that rack. Editable
 * lookup lists turn dimensions into classes and also set rotation and, unless material coloring is
 * on, fill color.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.ImportRobotRackRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.JdbcDriverUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class ImportRobotRack extends Entity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Connection settings; driver must be a class name that JdbcDriverUtils can instantiate,
	 * otherwise the import logs an error and stops.
	 */
	protected String driver;
	protected String url;
	protected String username;
	protected String password;
	protected boolean autoStart=true;
	/**
	 * Lookup tables keyed by item type; each compute method returns the first entry that matches,
	 * so list order decides between overlapping ranges.
	 */
	protected List<ImportRobotRackLength> lengths;
	protected List<ImportRobotRackWidth> widths;
	protected List<ImportRackRobotHeight> heights;
	protected List<ImportRackRobotColor> colors;
	protected List<ImportRobotRackRotation> rotations;
	/**
	 * When true, fill color comes from a hash of the material instead of the colors table.
	 */
	protected boolean materialColoring;
	/**
	 * Number of colors in the material palette, also used as the modulus for the material hash.
	 */
	protected int materialColorSpectrum;
	
	
	@Override
	public String getCategory() {
		return "Robot";
	}
	
	/**
	 * Constructor see {@link Entity#Entity()}
	 */
	public ImportRobotRack() {
		super();
		
		// Defaults for a new entity: connection settings, class tables for item types 1001 and
		// 101, and rotation 90 for type 1001 and 0 for type 101.
		driver = JdbcDriverUtils.ORACLE_DRIVER;
		url = "jdbc:oracle:thin:@localhost:1521:xe";
		username = "ssi";
		password = "CHANGE_ME";
		
		lengths = new ArrayList<>();
		lengths.add(new ImportRobotRackLength(1001, 0.0, 1.0, 1));
		lengths.add(new ImportRobotRackLength(101, 0.0, 1.3, 1));
		
		widths = new ArrayList<>();
		widths.add(new ImportRobotRackWidth(1001, 0.0, 1.0, 1));
		widths.add(new ImportRobotRackWidth(101, 0.0, 1.0, 1));
		
		heights = new ArrayList<>();
		// Height classes for type 1001: a height of 200 gives 200/1000 = 0.2, which is above 0.170
		// and at most 0.270, so it is class 2.
		heights.add(new ImportRackRobotHeight(1001, 0.0, 0.170, 1));
		heights.add(new ImportRackRobotHeight(1001, 0.170, 0.270, 2));
		heights.add(new ImportRackRobotHeight(101, 0.0, 1.2, 1));
		heights.add(new ImportRackRobotHeight(101, 1.2, 1.5, 2));
		heights.add(new ImportRackRobotHeight(101, 1.5, 1.8, 3));
		heights.add(new ImportRackRobotHeight(101, 1.8, 2.0, 4));
		
		colors = new ArrayList<>();
		colors.add(new ImportRackRobotColor(101, 0, 9, 0, 9, 0, 9, "#00FF00"));
		colors.add(new ImportRackRobotColor(201, 0, 9, 0, 9, 0, 9, "#FF0000"));
		colors.add(new ImportRackRobotColor(1001, 0, 9, 0, 9, 1, 1, "#FFFF00"));
		colors.add(new ImportRackRobotColor(1001, 0, 9, 0, 9, 2, 4, "#0000FF"));
		
		rotations = new ArrayList<>();
		rotations.add(new ImportRobotRackRotation(1001, 90));
		rotations.add(new ImportRobotRackRotation(101, 0));
		
		materialColoring = false;
		materialColorSpectrum = 32;
				
		// The query text is kept in description and run as-is on import. Every column alias
		// selected here is read back by name, so renaming one breaks the import.
		description = "select\n" + 
						"tu.name AS \"NAME\",\n" + 
						"tu.c_length AS \"LENGTH\",\n" + 
						"tu.c_width AS \"WIDTH\",\n" + 
						"tu.c_height AS \"HEIGHT\",\n" + 
						"tu.weight AS \"WEIGHT\",\n" + 
						"tutype.typesocid AS \"TYPE\",\n" + 
						"tu.empty AS \"EMPTY\",tu.emptystack AS \"EMPTYSTACK\",\n" + 
						"tu.cage AS \"CAGE\",\n" + 
						"tu.article AS \"MATERIAL\",\n" + 
						"comp.rackblock AS \"RACK\",\n" + 
						"devicecfg.oc_aisle AS \"AISLE\",\n" + 
						"devicecfg.oc_c_x AS \"X\",\n" + 
						"devicecfg.oc_c_y AS \"Y\",\n" + 
						"devicecfg.oc_side AS \"SIDE\",\n" + 
						"(occ.ir_zr_max / (comp.e_zextend / devicecfg.ec_zextend)) AS \"DEPTH\"\n" + 
						"FROM compregionocc occ \n" + 
						"INNER JOIN comp comp on occ.compartment_id = comp.id \n" + 
						"INNER JOIN compdevcfg devicecfg on devicecfg.id = comp.maindevicecfg_id \n" + 
						"INNER JOIN transportunit tu on tu.id = occ.transportunit_id \n" + 
						"INNER JOIN transportunittype tutype on tu.type_id = tutype.id \n";
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		// Replaces any null list with an empty one so the compute methods and property publishing
		// can iterate without null checks.
		if (lengths == null) {
			lengths = new ArrayList<>();
		}
		if (widths == null) {
			widths = new ArrayList<>();
		}
		if (heights == null) {
			heights = new ArrayList<>();
		}
		if (colors == null) {
			colors = new ArrayList<>();
		}
		if (rotations == null) {
			rotations = new ArrayList<>();
		}
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Publishes each field as an editor property in the Connection or Item group, with driver
		// limited to JdbcDriverUtils::allowedValues; the keys must match those read back in
		// onPropertiesChanged.
		setStringProperty("driver", driver, JdbcDriverUtils::allowedValues, false, false, "Connection");
		setStringProperty("url", url, "Connection");
		setStringProperty("username", username, "Connection");
		setStringProperty("password", password, "Connection");
		setBooleanProperty("autoStart", autoStart, "Connection");
		setListProperty("lengths", lengths, "Item", createPojoListProperty(ImportRobotRackLength.class));
		setListProperty("widths", widths, "Item", createPojoListProperty(ImportRobotRackWidth.class));
		setListProperty("heights", heights, "Item", createPojoListProperty(ImportRackRobotHeight.class));
		setListProperty("colors", colors, "Item", createPojoListProperty(ImportRackRobotColor.class));
		setListProperty("rotations", rotations, "Item", createPojoListProperty(ImportRobotRackRotation.class));
		setBooleanProperty("materialColoring", materialColoring, "Item");
		setIntegerProperty("materialColorSpectrum", materialColorSpectrum, "Item");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// Copies the edited property values back into the fields, replacing each list with the one
		// returned by getListProperty.
		driver = getStringProperty("driver");
		url = getStringProperty("url");
		username = getStringProperty("username");
		password = getStringProperty("password");
		autoStart = getBooleanProperty("autoStart");
		lengths = getListProperty("lengths", ImportRobotRackLength.class);
		widths = getListProperty("widths", ImportRobotRackWidth.class);
		heights = getListProperty("heights", ImportRackRobotHeight.class);
		colors = getListProperty("colors", ImportRackRobotColor.class);
		rotations = getListProperty("rotations", ImportRobotRackRotation.class);
		materialColoring = getBooleanProperty("materialColoring");
		materialColorSpectrum = getIntegerProperty("materialColorSpectrum");
	}
	
	@Override
	public Object clone() {
		try {
			// Returns the superclass clone; on failure it logs the error and returns null, so
			// callers must handle a null result.
			return (ImportRobotRack) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	
	@Override
	public void onStarted() {
		super.onStarted();
		// With autoStart off nothing is imported at start, and importDataFromDatabase must be
		// called explicitly.
		if (autoStart) {
			importDataFromDatabase();
		}
	}
	
	public void importDataFromDatabase() {
		// Takes racks and existing item ids once, before the query, so items added during this
		// import are not in foundItems.
		List<Entity> entities = core.getEntities();
		List<Entity> rackEntities = findRackEntities(entities);
		Set<String> foundItems = findItems(entities);
		ResultSet result = null;
		String query = description;	
		
		try {

			core.logDebug(this, "import from database...");
			// The driver is created and registered for each import and deregistered in the finally
			// block, even when the query fails.
			Driver jdbcDriver = JdbcDriverUtils.getNewDriverInstance(driver);
			if (jdbcDriver == null) {
				core.logError(this, "unable to connect to database: no such database driver class registered: " + driver);
				return;
			}
			DriverManager.registerDriver(jdbcDriver);

			// Connection and statement close automatically when the loop ends or throws; any
			// exception, including SQL errors, is caught below and logged.
			try (Connection connection = DriverManager.getConnection(url, username, password); Statement statement = connection.createStatement();) 
			{
				result = statement.executeQuery(query);
				while (result.next()) {
					int socType = result.getInt("TYPE");
					double width = result.getDouble("WIDTH");
					double length = result.getDouble("LENGTH");
					double height = result.getDouble("HEIGHT");
					int weight = result.getInt("WEIGHT");
					int aisle = result.getInt("AISLE");
					int x = result.getInt("X");
					int y = result.getInt("Y");
					// A null SIDE is treated as an unknown side and maps to 0.
					String sideName = result.getString("SIDE");
					int side = sideName == null ? 0 : findCompartmentSide(sideName);
					int depth = result.getInt("DEPTH");
					boolean cage = result.getBoolean("CAGE");
					boolean empty = result.getBoolean("EMPTY");
					boolean emptyStack = result.getBoolean("EMPTYSTACK");
					String tu = result.getString("NAME");
					String rack = result.getString("RACK");
					String material = result.getString("MATERIAL");
						
					// A row is skipped with an info log when its item id already exists in the
					// model or its rack id matches no collected rack entity. A matching rack that
					// is neither BinRack2 nor PalletRack2 gets a warning instead.
					if (!foundItems.contains(tu)) {
						if (isRackEntityInModel(rack, rackEntities)) {
							Entity rackEntity = findRackEntity(rack, rackEntities);
							if (rackEntity instanceof BinRack2) {
								// bin + racks
								core.logDebug(this, "add bin " + tu + " to rack entity " + rack);
								Bin bin = createBinItem(tu, socType, width, length, height, weight, rack, aisle, x, y, side, depth, material, cage, empty, emptyStack);
								rackEntity.addItem(null, bin);
							}
							else if (rackEntity instanceof PalletRack2) {
								// pallet + racks
								core.logDebug(this, "add pallet " + tu + " to rack entity " + rack);
								Pallet pallet = createPalletItem(tu, socType, width, length, height, weight, rack, aisle, x, y, side, depth, material, cage, empty, emptyStack);
								rackEntity.addItem(null, pallet);
							}
							else {
								core.logWarn(this, "rack entity " + rack + " of type " + rackEntity.getClass().getSimpleName() + " for item " + tu + " is not supported");
							}
						}
						else {
							core.logInfo(this, "rack entity " + rack + " for item " + tu + " not found");
						}
					}
					else {
						core.logInfo(this, "item " + tu + " can not be imported because item already in simulation");
					}
				}
			} finally {
				DriverManager.deregisterDriver(jdbcDriver);
			}
		} catch (Exception e) {
			core.logError(this, "unable to connect to database: " + e.toString(), e);
		}
	}
	
	/**
	 * Builds a hidden bin from the row's identity, class values and location tags. The raw
	 * dimensions divided by 1000 become its sizes: length on x, width on y, height on z. Unlike
	 * createPalletItem, it does not set the cage flag.
	 */
	public Bin createBinItem(String tu, int socType, double width, double length, double height, int weight, String rack, int aisle, int x, int y, int side, int depth, String material, boolean cage, boolean empty, boolean emptyStack) {
		// bin + racks
		Bin bin = new Bin();
		bin.setId(tu);
		bin.setType(socType);
		// Width, length and height hold class numbers from the lookup tables, not measurements; a
		// missing class gives 0.
		bin.setWidth(computeWidth(socType, width));
		bin.setLength(computeLength(socType, length));
		bin.setHeight(computeHeigth(socType, height));
		bin.setWeight(weight);
		bin.setEmpty(empty);
		bin.setStack(emptyStack);
		bin.setStringTag("space", "default");
		bin.setIntegerTag("aisle", aisle);
		bin.setIntegerTag("x", x);
		bin.setIntegerTag("y", y);
		bin.setIntegerTag("side", side);
		bin.setIntegerTag("depth", depth);
		bin.setStringTag("RACK", rack);
		bin.setStringTag("MATERIAL", material);
		bin.setBooleanTag("hide", true);
		bin.setRotation(computeRotation(socType));
		bin.setSizex(length / 1000);
		bin.setSizey(width / 1000);
		bin.setSizez(height / 1000);
		// A null or empty material gives white; otherwise the material hash, in 0 to spectrum-1,
		// picks one of the spectrum colors.
		if (materialColoring) {
			if (material == null || material.isEmpty()) {
				bin.setBackGroundColor(Color.WHITE);
			} else {
				int hash = (int) computeSecureHashCode(material, materialColorSpectrum);
				bin.setBackGroundColor(MathUtils.computeColor(hash, materialColorSpectrum));
			}
		} else {
			bin.setBackGroundColor(computeItemColor(socType, length, width, height));
		}
		return bin;
	}
	
	/**
	 * Same as createBinItem, but it also sets the cage flag.
	 */
	public Pallet createPalletItem(String tu, int socType, double width, double length, double height, int weight, String rack, int aisle, int x, int y, int side, int depth, String material, boolean cage, boolean empty, boolean emptyStack) {
		// pallet + racks
		Pallet pallet = new Pallet();
		pallet.setId(tu);
		pallet.setType(socType);
		pallet.setWidth(computeWidth(socType, width));
		pallet.setLength(computeLength(socType, length));
		pallet.setHeight(computeHeigth(socType, height));
		pallet.setWeight(weight);
		pallet.setStringTag("space", "default");
		pallet.setIntegerTag("aisle", aisle);
		pallet.setIntegerTag("x", x);
		pallet.setIntegerTag("y", y);
		pallet.setIntegerTag("side", side);
		pallet.setIntegerTag("depth", depth);
		pallet.setStringTag("RACK", rack);
		pallet.setStringTag("MATERIAL", material);
		pallet.setEmpty(empty);
		pallet.setStack(emptyStack);
		pallet.setCage(cage);
		pallet.setBooleanTag("hide", true);
		pallet.setRotation(computeRotation(socType));
		pallet.setSizex(length / 1000);
		pallet.setSizey(width / 1000);
		pallet.setSizez(height / 1000);
		if (materialColoring) {
			if (material == null || material.isEmpty()) {
				pallet.setBackGroundColor(Color.WHITE);
			} else {
				int hash = (int) computeSecureHashCode(material, materialColorSpectrum);
				pallet.setBackGroundColor(MathUtils.computeColor(hash, materialColorSpectrum));
			}
		} else {
			pallet.setBackGroundColor(computeItemColor(socType, length, width, height));
		}
		return pallet;
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ImportRobotRackRuntimeDialog(parent);
	}
	
	/**
	 * Collects PalletRack2, BinRack2 and BinNavetteRack2 entities in model order.
	 */
	public List<Entity> findRackEntities(List<Entity> entities) {
		List<Entity> rackEntities = new ArrayList<>();
		for (Entity e: entities) {
			if (e instanceof PalletRack2 || e instanceof BinRack2 || e instanceof BinNavetteRack2) {
				rackEntities.add(e);
			}
		}
		return rackEntities;
	}
	
	/**
	 * Linear search by id; it returns true as soon as any entity's id equals rackName.
	 */
	public boolean isRackEntityInModel(String rackName, List<Entity> entities) {
		for (Entity e: entities) {
			if (e.getId().equals(rackName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first entity whose id equals rackName, or null when none does.
	 */
	public Entity findRackEntity(String rackName, List<Entity> entities) {
		Entity rackEntity = null;
		for (Entity e: entities) {
			if (e.getId().equals(rackName)) {
				return e;
			}
		}
		return rackEntity;
	}

	/**
	 * Gathers the item ids of every entity; duplicates collapse in the set.
	 */
	public Set<String> findItems(List<Entity> entities) {
		Set<String> all = new HashSet<>();
		for (Entity e: entities) {
			List<Item> entityItems = e.getItems();
			for (Item i: entityItems) {
				all.add(i.getId());
			}
		}
		return all;
	}
	
	/**
	 * Maps LEFT to 1, RIGHT to 2 and any other name to 0; the comparison is case-sensitive.
	 */
	public int findCompartmentSide(String sideName) {
		int side = 0;
		if (sideName.equals("LEFT")) {
			side = 1;
		} else if (sideName.equals("RIGHT")) {
			side = 2;
		}
		return side;
	}

	/**
	 * Returns the class of the first entry of the same type whose range holds length/1000, with
	 * the lower bound excluded and the upper bound included. With the defaults, type 101 and
	 * length 1300 give 1.3, the upper bound, so class 1. A length of 1301 finds nothing, logs a
	 * warning and returns 0.
	 */
	public int computeLength(int type, double length) {
		int lengthClass = 0;
		for (ImportRobotRackLength l: lengths) {
			if (type == l.getType() && length/1000 > l.getMinLength() && length/1000 <= l.getMaxLength()) {
				return l.getLengthClass();
			}
		}
		core.logWarn(this, "length class for type " + type + " and length " + length + "not found");
		return lengthClass;
	}

	/**
	 * Same matching as computeLength, against the widths table.
	 */
	public int computeWidth(int type, double width) {
		int widthClass = 0;
		for (ImportRobotRackWidth w: widths) {
			if (type == w.getType() && width/1000 > w.getMinWidth() && width/1000 <= w.getMaxWidth()) {
				return w.getWidthClass();
			}
		}
		core.logWarn(this, "width class for type " + type + " and width " + width + "not found");
		return widthClass;
	}

	/**
	 * Same matching, against heights; a height of exactly 0 is not above any lower bound and gives
	 * 0.
	 */
	public int computeHeigth(int type, double heigth) {
		int heigthClass = 0;
		for (ImportRackRobotHeight h: heights) {
			if (type == h.getType() && heigth/1000 > h.getMinHeight() && heigth/1000 <= h.getMaxHeight()) {
				return h.getHeightClass();
			}
		}
		core.logWarn(this, "height class for type " + type + " and height " + heigth + "not found");
		return heigthClass;
	}

	/**
	 * The first rotation entry with the same type wins; an unknown type logs a warning and gets
	 * rotation 0.
	 */
	public int computeRotation(int type) {
		int rot = 0;
		for (ImportRobotRackRotation r : rotations) {
			if (type == r.getType()) {
				return r.getRotation();
			}
		}
		core.logWarn(this, "rotation for type " + type + " not found");
		return rot;
	}
	
	/**
	 * Derives the three classes, logging again for any that is missing, and returns the first
	 * colors entry of the same type whose inclusive ranges contain all three. With the defaults,
	 * type 1001, length 800, width 800 and height 200 give classes 1, 1 and 2. The first type-1001
	 * entry needs height class 1, so the second one matches. With no match, the core's item fill
	 * color is used.
	 */
	public Color computeItemColor(int type, double length, double width, double height) {
		int lengthClass = computeLength(type, length);
		int widthClass = computeWidth(type, width);
		int heigthClass = computeHeigth(type, height);
		for (ImportRackRobotColor c: colors) {
			if (type == c.getType()
				&& lengthClass >= c.getMinLengthClass() && lengthClass <= c.getMaxLengthClass()
				&& widthClass >= c.getMinWidthClass() && widthClass <= c.getMaxWidthClass()
				&& heigthClass >= c.getMinHeigthClass() && heigthClass <= c.getMaxHeigthClass()) {
				// A malformed color string makes Color.decode throw, which ends the whole import
				// through the catch in importDataFromDatabase.
				return Color.decode(c.getColor());
			}
		}
		return this.core.itemFillColor;
	}
	
	/**
	 * Maps a string to 0 to max-1. It hashes the bytes with SHA-256, turns the digest into a
	 * String, takes its hashCode and reduces the absolute value modulo max. Null counts as an
	 * empty string, and any exception, including max of 0, returns 0.
	 */
	public static long computeSecureHashCode(String s, long max) {
		
		try {
			if (s == null) {
				s = "";
			}
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		    messageDigest.update(s.getBytes());
		    String encryptedString = new String(messageDigest.digest());
		    int hashCode = encryptedString.hashCode();
		    // Math.abs(Integer.MIN_VALUE) stays negative, so that value is mapped to 0 to keep the
		    // result non-negative.
		    return Math.abs(hashCode == Integer.MIN_VALUE ? 0 : hashCode) % max;
		}
		catch (Exception e) {
			return 0;
		}
	}
}
