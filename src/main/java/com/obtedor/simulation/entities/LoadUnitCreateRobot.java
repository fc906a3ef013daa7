/*
 * Simulation robot that loads announced load units from a database and releases them one at a time
 * onto a configured start conveyor. onReset resolves the ConnectorSQL entity and the conveyor and
 * creates the item queue. onTrigger and the CREATE_LU timer each move the head of the queue onto
 * the conveyor whenever it is empty, and issue a new query when the queue is about to run dry.
 * onSQLExecuted receives the rows, skips load units that already exist in the model or the queue,
 * builds an item matching the conveyor type, and queues it.
 */
package com.obtedor.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.RobotRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.ConnectorSQL;
import com.dalmelix.simulation.entities.ISQLHandler;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotTimerRule;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.CsItemDefaults;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;

public class LoadUnitCreateRobot extends Robot implements ISQLHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Only a timer rule with this name releases items in onSynchTimerExecute; other timers are
     * ignored.
     */
    private static final String TIMER_NAME = "CREATE_LU";

    /**
     * Compared against ConnectorSQL.getUser() in onReset; when non-empty it takes precedence and
     * connectorId is not consulted.
     */
    @AntSimSocConfig
    @PropertyTooltip("configure the database user name for accessing the database here ." +
            "<br>Either configure databaseId or connectorId.")
    protected String databaseId;

    /**
     * Used only when databaseId is null or empty; compared against the connector entity id.
     */
    @EntityIdReference
    @PropertyTooltip("configure the id of the ConnectorSQL entity to be used for accessing the database here." +
            "<br>Either configure databaseId or connectorId.")
    protected String connectorId;

    @EntityIdReference
    @PropertyTooltip("configure the id of the conveyor to create load unit items on")
    protected String conveyorId;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "Robot", tooltip = "Should the robot color all created loading units?")
    protected boolean colorLoadingUnits;

    @ColorProperty(category = "Robot", tooltip = "Defines the color of the created loading units")
    protected Color loadingUnitColor;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "Robot", tooltip = "Should the robot shuffle loading units?")
    protected boolean shuffleLoadingUnits;

    /**
     * Runtime references resolved in onReset; they are not persisted, so a robot that has not been
     * reset has no database, conveyor or queue.
     */
    protected transient ConnectorSQL database;

    protected transient AbstractConveyor conveyor;

    /**
     * Holds created items waiting for the conveyor to become free; created fresh on each reset.
     */
    protected transient BlockingQueue<Item> queuedItems;

    public LoadUnitCreateRobot() {
        super();
        // The description doubles as the query text sent to the database; onSQLExecuted reads
        // columns by position, so the order id, load aid id, width, length, height must be kept if
        // the query is edited.
        description = "SELECT adv.LUID AS LUID,\n" +
                "adv.LOADAIDID AS LOADAIDID,\n" +
                "cubature.GROSSDIMENSION_X_NORMVALUE as width,\n" +
                "cubature.GROSSDIMENSION_Y_NORMVALUE as length,\n" +
                "cubature.GROSSDIMENSION_Z_NORMVALUE as height\n" +
                "from ADVISEDLU adv\n" +
                "LEFT JOIN LOADAID2CUBATURE ON adv.LOADAIDID = LOADAID2CUBATURE.LOADAIDID \n" +
                "LEFT JOIN LOADUNITCUBATURE as cubature ON LOADAID2CUBATURE.CUBATUREID= cubature.CUBATUREID\n" +
                "LEFT JOIN ADVISEDLULINE as advl ON adv.ADVISEDLUID = advl.ADVISEDLUID\n" +
                "WHERE advl.STATE_MAINSTATE = 'NEW'\n" +
                "ORDER BY LUID asc\n" +
                "FETCH FIRST 20 ROWS ONLY";
        loadingUnitColor = Color.RED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCategory() {
        return "Robot";
    }

    @Override
    public void onReset() {
        super.onReset();

        // The first matching connector wins; if none matches, database keeps whatever it held
        // before and no queries are issued while it is null.
        for (ConnectorSQL connectorSql : core.getEntitiesByClass(ConnectorSQL.class)) {
            if (databaseId != null && !databaseId.isEmpty()) {
                if (!connectorSql.getUser().equals(databaseId)) {
                    continue;
                }

                database = connectorSql;
                break;
            } else if (connectorSql.getId().equals(connectorId)) {
                database = connectorSql;
                break;
            }
        }

        try {
            // A conveyorId naming a non-conveyor entity is logged and leaves conveyor null, which
            // onSQLExecuted later reports as an error.
            conveyor = (AbstractConveyor) core.getEntity(conveyorId);
        } catch (ClassCastException e) {
            logWarn(conveyorId + " does not refer to an AbstractConveyor entity!");
            conveyor = null;
        }

        queuedItems = new LinkedBlockingQueue<>();
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // Publishes the three ids as editable string properties; onPropertiesChanged reads them
        // back under the same keys, so the key names must stay in step.
        setStringProperty("databaseId", databaseId, "Connection");
        setStringProperty("connectorId", connectorId, "Connection");
        setStringProperty("conveyorId", conveyorId, "Starting Conveyor");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();

        databaseId = getStringProperty("databaseId");
        connectorId = getStringProperty("connectorId");
        conveyorId = getStringProperty("conveyorId");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        try {
            // A failed clone is logged and yields null instead of throwing.
            return (LoadUnitCreateRobot) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onSQLExecuted(List<Object[]> result, String errorMessage) {
        // A query error puts the robot in error state and discards the rows.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            core.logError(this, "unable to execute query: " + errorMessage);
            setError(true);
            return;
        }

        if (conveyor == null) {
            core.logError(this, "no conveyor with id " + conveyorId + " found");
            setError(true);
            return;
        }

        // Results arriving before onReset has created the queue are dropped.
        if (queuedItems == null) {
            return;
        }

        if (isShuffleLoadingUnits()) {
            // Shuffles the result list in place, changing the release order away from the query's
            // ascending id order.
            Collections.shuffle(result);
        }

        for (Object[] line : result) {
            String luId = (String) line[0];
            String loadAidId = (String) line[1];
            // String.valueOf lets any numeric or text column type parse. A null dimension is kept
            // as null.
            Double widthInMeter = line[2] == null ? null : Double.valueOf(String.valueOf(line[2]));
            Double lengthInMeter = line[3] == null ? null : Double.valueOf(String.valueOf(line[3]));
            Double heightInMeter = line[4] == null ? null : Double.valueOf(String.valueOf(line[4]));
            core.logInfo(this, "Got LU with LuId:[" + luId + "] LoadAidId:[" + loadAidId + "]");
            // Duplicates are skipped, so re-running the query while items are still queued or in
            // the model does not create them twice.
            boolean exists = checkItemExists(luId);
            if (!exists) {
                Item bin = createItem(luId, loadAidId, widthInMeter, lengthInMeter, heightInMeter);
                if (bin != null) {
                    queuedItems.offer(bin);
                }
            }
        }
    }

    /**
     * Picks the item kind from the conveyor's runtime type, checked in this order so the first
     * match wins; an unsupported conveyor sets the error flag and returns null, which the caller
     * does not queue.
     */
    public Item createItem(String luId, String loadAidId, Double width, Double length, Double height) {
        Item item = null;

        if (conveyor instanceof TT08xxPalletConveyor) {
            item = createItem((TT08xxPalletConveyor) conveyor, luId, loadAidId);
        } else if (conveyor instanceof BinConveyor) {
            item = createItem((BinConveyor) conveyor, luId, loadAidId);
        } else if (conveyor instanceof AbstractSdxpConveyor) {
            item = createItem((AbstractSdxpConveyor) conveyor, luId, loadAidId, width, length, height);
        } else {
            core.logError(this, "conveyor with id " + conveyorId + " is not supported type");
            setError(true);
        }

        // The load unit id becomes the item id, which checkItemExists and containsItem later
        // compare against.
        if (item != null) {
            item.setCore(core);
            item.setId(luId);
            if (isColorLoadingUnits()) {
                item.setBackGroundColor(loadingUnitColor);
            }
        }

        return item;
    }

    /**
     * Bin dimensions, weight and rotation come from the conveyor's configured bin defaults, not
     * from the query row; the id is set by the dispatching overload.
     */
    public Item createItem(BinConveyor binConveyor, String luId, String loadAidId) {
        Bin bin = new Bin();
        bin.setType(binConveyor.getBinType());
        bin.setLength(binConveyor.getBinLength());
        bin.setWidth(binConveyor.getBinWidth());
        bin.setHeight(binConveyor.getBinHeight());
        bin.setWeight(binConveyor.getBinWeight());
        bin.setRotation(binConveyor.getBinRotation());
        bin.setAnnounced(false);

        return bin;
    }

    /**
     * Like the bin case, pallet properties come from the conveyor's pallet defaults.
     */
    public Item createItem(TT08xxPalletConveyor palConveyor, String luId, String loadAidId) {
        Pallet pallet = new Pallet();
        pallet.setType(palConveyor.getPalletType());
        pallet.setLength(palConveyor.getPalletLength());
        pallet.setWidth(palConveyor.getPalletWidth());
        pallet.setHeight(palConveyor.getPalletHeight());
        pallet.setWeight(palConveyor.getPalletWeight());
        pallet.setRotation(palConveyor.getPalletRotation());
        pallet.setAnnounced(false);

        return pallet;
    }

    /**
     * Only this path uses the queried dimensions, via the conveyor's item defaults, which then
     * initialise the new item.
     */
    public Item createItem(AbstractSdxpConveyor palConveyor, String luId, String loadAidId, Double width, Double length, Double height) {
        Item item = palConveyor.createNewItem(null);
        CsItemDefaults csItemDefaults = new CsItemDefaults(palConveyor);
        // Metres are converted to millimetres with truncation, so 0.8009 m becomes 800 mm. A
        // missing dimension keeps the conveyor's default.
        int widthInMillimeter = width == null ? csItemDefaults.getLuWidth() : (int) (width * 1000);
        int lengthInMillimeter = length == null ? csItemDefaults.getLuLength() : (int) (length * 1000);
        int heightInMillimeter = height == null ? csItemDefaults.getLuHeight() : (int) (height * 1000);

        csItemDefaults.setLuId(luId);
        csItemDefaults.setLuType(loadAidId);
        csItemDefaults.setLuWidth(widthInMillimeter);
        csItemDefaults.setLuLength(lengthInMillimeter);
        csItemDefaults.setLuHeight(heightInMillimeter);
        csItemDefaults.initialise(item, palConveyor);

        return item;
    }

    /**
     * Looks first in the pending queue, then in every item held by every entity in the model.
     */
    boolean checkItemExists(String luId) {
        if (containsItem(luId)) {
            return true;
        }

        for (Entity entity : core.getEntities()) {
            for (Item item : entity.getItems()) {
                if (luId.equals(item.getId())) {
                    return true;
                } else {
                    // An item also counts as existing when its barcode tag equals the load unit
                    // id, even if its own id differs.
                    if (item.hasTag("barcode") && item.getTag("barcode").equals(luId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean containsItem(String itemId) {
        // Linear scan of the pending queue by item id.
        for (Item item : queuedItems) {
            if (itemId.equals(item.getId())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSynchRobotStart() {
        super.onSynchRobotStart();
        core.logInfo(this, "open database connection");
        // Clears any leftovers from a previous run; the queue must already exist from onReset.
        queuedItems.clear();
    }

    @Override
    public void onSynchRobotStop() {
        super.onSynchRobotStop();
        core.logInfo(this, "close database connection");
    }

    @Override
    public void onTrigger(Entity entity) {
        if (!running) {
            return;
        }

        if (queuedItems == null) {
            return;
        }

        // Nothing is released at time zero or while the conveyor still holds an item, so at most
        // one item is handed over per call.
        if (core.getTime() > 0 && conveyor != null) {
            if (!conveyor.hasItem()) {
                Item bin = queuedItems.peek();
                // Queries again when the queue is empty or down to its last item, so new rows can
                // arrive before the last one is released.
                if ((bin == null || queuedItems.size() <= 1) && database != null) {
                    core.logInfo(this, "select from database...");
                    database.addQuery(description, this);
                }

                if (bin != null) {
                    // The head is peeked, passed to the conveyor, and only then removed, so it is
                    // still found by containsItem while onInput runs.
                    conveyor.onInput(null, bin);
                    queuedItems.poll();
                }
            }
        }
    }

    @Override
    public void onSynchTimerExecute(RobotTimerRule timer) {
        if (queuedItems == null) {
            return;
        }

        // Same release rule as onTrigger but driven by the CREATE_LU timer and without the running
        // and time checks.
        if (timer.getName().equals(TIMER_NAME) && conveyor != null) {
            if (!conveyor.hasItem()) {
                // Here the head is removed before the refill check, so the query fires when this
                // item was the last one, matching the at-most-one test in onTrigger.
                Item bin = queuedItems.poll();
                if ((bin == null || queuedItems.isEmpty()) && database != null) {
                    core.logInfo(this, "select from database...");
                    database.addQuery(description, this);
                }

                if (bin != null) {
                    conveyor.onInput(null, bin);
                }
            }
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new RobotRuntimeDialog(parent);
    }

    public boolean isColorLoadingUnits() {
        return colorLoadingUnits;
    }

    public boolean isShuffleLoadingUnits() {
        return shuffleLoadingUnits;
    }
}
