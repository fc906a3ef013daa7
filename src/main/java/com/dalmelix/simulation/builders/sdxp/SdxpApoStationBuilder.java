/*
 * Builds a complete APO station (pick lanes, a source loop and their buttons) as a flat list of
 * conveyor and button entities placed at the clicked position. build() gathers the settings in a
 * modal dialog, stores them in an SdxpApoStationConfiguration and finds the SdxpBinController
 * whose conveyor system matches. It then hands off to buildApoStation. That method creates the
 * areas in an order that depends on inversion and slot count, appending every entity to one shared
 * list. The list order matters because connectEntities or connectEntitiesInverted runs last and
 * wires neighbouring list entries into flow chains based on id suffixes. Each button also
 * registers its lamp and button plant variables on the bin controller.
 */
package com.dalmelix.simulation.builders.sdxp;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.sdxp.CsPlantVariable;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPlantVariableButton;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Station builder found through getName and getCategory; build() is the only entry point that
 * opens a dialog, while the public create and connect methods only need a filled configuration and
 * the target list.
 */
public class SdxpApoStationBuilder implements EntityBuilder {

    /**
     * Layout distances, added to the clicked x and y; 0.8 is the pitch between neighbouring
     * conveyors in both directions, so a column of five rows spans y to y + 3.2 and buttons sit
     * one pitch lower at y + 4.0.
     */
    private static final double NO_OFFSET = 0;
    private static final double FULL_CONVEYOR_OFFSET = 0.8;
    private static final double HALF_CONVEYOR_OFFSET = 0.4;
    /**
     * x offsets of the source area's downward lane: 2.4 for the normal layout and 4 when inverted,
     * while its return lane is placed at x + 3.2 in both cases.
     */
    private static final double MIDDLE_LANE_LEFT_OFFSET = 2.4;
    private static final double MIDDLE_LANE_RIGHT_OFFSET = 4;
    /**
     * x of the right area's second column; its first column sits one pitch beside it, at x + 4.8
     * normally or x + 6.4 when inverted.
     */
    private static final double RIGHT_LANE_LEFT_OFFSET = 5.6;

    /**
     * Groovy-style closure installed on each INPUT entry point. It visits every other entity in
     * the entry point's groups. There it collects the "wp" tags of the items they hold and the ids
     * of their reporting-point outputs that are empty, not in error and not receiving a transfer.
     * Claimed ids are removed and the rest sorted as strings. Example: free DEST01 and DEST02 with
     * a held item tagged DEST01 leaves [DEST02], so the item is tagged DEST02 and 0 is returned.
     * With nothing free it returns -1.
     */
    private static final String inputProjectLogic =                 "item, entity ->\n" +
            "     def items = new ArrayList<String>();\n" +
            "     def wps = new ArrayList<String>();\n" +
            "     entity.getEntityGroups().each { group ->\n" +
            "       group.getEntities().each { other ->\n" +
            "         if (other != entity) {\n" +
            "           other.items.each { otherItem ->\n" +
            "             if (otherItem.hasTag(\"wp\")) {\n" +
            "               items.add(otherItem.getStringTag(\"wp\"));\n" +
            "             }\n" +
            "           }\n" +
            "           other.outputs.each { output ->\n" +
            "             if (output.reportingPoint) {\n" +
            "               if (!output.hasItem() && !output.isError() && !output.inInputTransfer()) {\n" +
            "                 wps.add(output.id);\n" +
            "               }\n" +
            "             }\n" +
            "           }\n" +
            "         }\n" +
            "       }\n" +
            "     }\n" +
            "     wps.removeAll(items);\n" +
            "     Collections.sort(wps);\n" +
            "     if (!wps.isEmpty()) {\n" +
            "       item.setStringTag(\"wp\", wps.get(0));\n" +
            "       return 0;\n" +
            "     }\n" +
            "     return -1;";


    /**
     * Closure installed on each EXIT direction conveyor. It returns the index of the output whose
     * id equals the item's "wp" tag. When none matches, it returns the highest index whose output
     * is not also one of the entity's inputs, or -1 if there is no such output. Example: outputs
     * [APO-01-DEST01, APO-01-DEST02-EXIT] and wp APO-01-DEST01 gives 0.
     */
    private static final String dirProjectLogic =      "item, entity ->\n" +
            "   int lineOutput = -1;\n" +
            "   for (int i = 0; i < entity.outputs.size(); ++i) {\n" +
            "     if (entity.outputs.get(i).id.equals(item.getStringTag(\"wp\"))) {\n" +
            "       return i;\n" +
            "     }\n" +
            "     if (!entity.inputs.contains(entity.outputs.get(i))) {\n" +
            "       lineOutput = i;\n" +
            "     }\n" +
            "   }\n" +
            "   return lineOutput;";

    /**
     * Closure installed on DEST reporting points: it removes the item's "wp" tag, releasing that
     * slot for inputProjectLogic, and returns null.
     */
    private static final String reportingPointProjectLogic = "item, entity -> \n" +
            "  item.delTag(\"wp\");\n" +
            "  return null;";

    @Override
    public String getName() {
        return "SdxpApoStation";
    }

    @Override
    public String getCategory() {
        return "SDXP";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<Entity>();
        // The station id typed here is later zero-padded and becomes the "APO-<id>" prefix of
        // every entity and plant variable id, so two stations with the same id produce clashing
        // names.
        final JTextField sdxpApoStationIdInput = new JTextField("1");
        sdxpApoStationIdInput.setToolTipText("<html>This value is used as the APO station ID parameter and must be unique for each station<br> Example: ID = 1 Result: APO-\"01\"-XXXXX</html>");
        final JTextField sdxpConveyorSystemInput = new JTextField("F01");
        sdxpConveyorSystemInput.setToolTipText("<html>This value is used as the \"conveyorSystem\" parameter for the \"APO station\"<br> Example: conveyorSystem ID = F01 Result: \"F01\"/XXX/XX</html>");
        final JTextField sdxpFpStartValueLeftInput = new JTextField("500");
        sdxpFpStartValueLeftInput.setToolTipText("<html>This value is used as the \"function point\" parameter for the \"left APO station part\"<br> Example: conveyorSystem ID = F01 FP = 100 Result: F01/\"100\"/XX<br> All \"functionPointPosition\" are generated by the station builder automatically.</html>");
        final JTextField sdxpFpStartValueCenterInput = new JTextField("501");
        sdxpFpStartValueCenterInput.setToolTipText("<html>This value is used as the \"function point\" parameter for the \"center APO station part\"<br> Example: conveyorSystem ID = F01 FP = 101 Result: F01/\"101\"/XX<br> All \"functionPointPosition\" are generated by the station builder automatically.</html>");
        final JTextField sdxpFpStartValueRightInput = new JTextField("502");
        sdxpFpStartValueRightInput.setToolTipText("<html>This value is used as the \"function point\" parameter for the \"right APO station part\"<br> Example: conveyorSystem ID = F01 FP = 102 Result: F01/\"102\"/XX<br> All \"functionPointPosition\" are generated by the station builder automatically.</html>");
        final JTextField sdxpGroupNamePrefixInput = new JTextField("APO");
        sdxpGroupNamePrefixInput.setToolTipText("<html>This value is used as the \"parent group\" parameter for the \"APO station\"<br> Example: group name = APO Result: \"APO\"-LEFT for the left part and \"APO\"-RIGHT for the right part.<br> The group parameter is necessary for the APO slot handling.<br> The value will be shown in the \"Groups tab\" of every antSim DEST entity and the \"Groups overview\".</html>");
        // Slot counts offered; index 1 ("4") is preselected, and the chosen text is compared
        // literally in buildApoStation.
        final String[] availableConfiguration = { "2", "4" };
        final JComboBox<String> numberOfSlotsInput = new JComboBox<>(availableConfiguration);
        numberOfSlotsInput.setSelectedIndex(1);
        // Switching to "2" disables the right function-point field because two-slot stations never
        // build a right area; the listener only fires on a change, so the initial "4" state keeps
        // the field enabled.
        numberOfSlotsInput.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (numberOfSlotsInput.getSelectedIndex() == 0) {
                    sdxpFpStartValueRightInput.setToolTipText("Not available for #2 slot APO stations.");
                    sdxpFpStartValueRightInput.setEnabled(false);
                } else {
                    sdxpFpStartValueRightInput.setEnabled(true);
                    sdxpFpStartValueRightInput.setToolTipText("<html>This value is used as the \"function point\" parameter for the \"right APO station side\"<br> Example: conveyorSystem ID = F01 FP = 102 Result: F01/102/XX</html>");
                }
            }
        });

        final JCheckBox invertArrangementInput = new JCheckBox();
        invertArrangementInput.setSelected(false);

        final JPanel panel = new JPanel();
        // Eight rows, one per labelled input added below.
        panel.setLayout(new GridLayout(8, 1, 9, 9));
        panel.add(DialogUtils.createLabelledComponent("APO station ID:", sdxpApoStationIdInput, 250, 125));
        panel.add(DialogUtils.createLabelledComponent("SDXP conveyorSystem ID:", sdxpConveyorSystemInput, 250, 125));
        panel.add(DialogUtils.createLabelledComponent("SDXP Function Point start value - left:", sdxpFpStartValueLeftInput, 250, 125));
        panel.add(DialogUtils.createLabelledComponent("SDXP Function Point start value - center:", sdxpFpStartValueCenterInput, 250, 125));
        panel.add(DialogUtils.createLabelledComponent("SDXP Function Point start value - right:", sdxpFpStartValueRightInput, 250, 125));
        panel.add(DialogUtils.createLabelledComponent("APO \"Group Name\" Prefix:", sdxpGroupNamePrefixInput, 250, 125));
        panel.add(DialogUtils.createLabelledComponent("#Slots", numberOfSlotsInput, 250, 125));
        panel.add(DialogUtils.createLabelledComponent("Invert conveyor direction", invertArrangementInput, 250, 125));

        // Modal dialog with no parent component; everything after it runs only once the user
        // closes it.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any result other than OK (cancel or closing the window) skips building and returns the
        // still empty list.
        if (result == JOptionPane.OK_OPTION) {
            final SdxpApoStationConfiguration apoStationConfiguration = new SdxpApoStationConfiguration();
            apoStationConfiguration.x = x;
            apoStationConfiguration.y = y;
            apoStationConfiguration.layer = layer;
            // Integer.parseInt plus %02d normalises the id, e.g. "1" becomes "01" and "12" stays
            // "12"; text that is not an integer throws NumberFormatException, which is not caught
            // here.
            apoStationConfiguration.sdxpApoStationId = String.format("%02d", Integer.parseInt(sdxpApoStationIdInput.getText()));
            apoStationConfiguration.sdxpConveyorSystem = sdxpConveyorSystemInput.getText();
            apoStationConfiguration.sdxpFpStartValueLeft = sdxpFpStartValueLeftInput.getText();
            apoStationConfiguration.sdxpFpStartValueCenter = sdxpFpStartValueCenterInput.getText();
            // Read even when the field is disabled for two slots; the two-slot builders never use
            // it.
            apoStationConfiguration.sdxpFpStartValueRight = sdxpFpStartValueRightInput.getText();
            apoStationConfiguration.sdxpGroupNamePrefix = sdxpGroupNamePrefixInput.getText();
            apoStationConfiguration.numberOfSlots = numberOfSlotsInput.getSelectedItem().toString();
            apoStationConfiguration.isInverted = invertArrangementInput.isSelected();
            // Find Sdxp Bin Controller
            boolean foundSdxpConveyorController = false;
            SdxpBinController sdxpBinController = null;
            apoStationConfiguration.sdxpBinController = null;
            // Uses exact class equality, so subclasses of SdxpBinController are not considered.
            final List<Entity> availableSdxpControllers = core.getEntities().stream().filter(e -> e.getClass().equals(SdxpBinController.class)).collect(Collectors.toList());
            // The loop does not stop at the first match; if several controllers share the conveyor
            // system, the last one in core order is used.
            for (Entity entity: availableSdxpControllers) {
                sdxpBinController = (SdxpBinController) entity;
                if (sdxpBinController.getConveyorSystem().equals(apoStationConfiguration.sdxpConveyorSystem)) {
                    foundSdxpConveyorController = true;
                    apoStationConfiguration.sdxpBinController = sdxpBinController;
                }
            }
            // Without a controller the buttons could not register their plant variables, so
            // building stops before any entity is created.
            if (!foundSdxpConveyorController) {
                JOptionPane.showMessageDialog(panel, "ERROR - no SdxpBinController found for given SDXP Conveyor System ID: " + apoStationConfiguration.sdxpConveyorSystem);
                return null;
            }
            this.buildApoStation(apoStationConfiguration, entities);
        }
        return entities;
    }

    /**
     * Chooses one of four layouts from the inversion flag and the slot text; a numberOfSlots other
     * than "2" or "4" builds nothing and leaves the list unchanged.
     */
    public void buildApoStation(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities) {
        if (!apoStationConfiguration.isInverted && apoStationConfiguration.numberOfSlots.equals("4")) {
            this.buildFourSlotApoStation(apoStationConfiguration, entities);
        } else if (!apoStationConfiguration.isInverted && apoStationConfiguration.numberOfSlots.equals("2")) {
            this.buildTwoSlotApoStation(apoStationConfiguration, entities);
        } else if (apoStationConfiguration.isInverted && apoStationConfiguration.numberOfSlots.equals("4")) {
            this.buildInvertedFourSlotApoStation(apoStationConfiguration, entities);
        }else if (apoStationConfiguration.isInverted && apoStationConfiguration.numberOfSlots.equals("2")) {
            this.buildInvertedTwoSlotApoStation(apoStationConfiguration, entities);
        }
    }

    /**
     * Creation order left, right, source puts each area's buttons directly before the next area's
     * first conveyor. connectEntities skips buttons with DEST in their id as sources, so the areas
     * stay unconnected chains.
     */
    public void buildFourSlotApoStation(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities) {
        Set<String> groups = new HashSet<String>();
        groups.add(apoStationConfiguration.sdxpGroupNamePrefix + "-LEFT");
        this.createLeftDestArea(apoStationConfiguration, entities, groups, apoStationConfiguration.isInverted, true);
        // A fresh set is used for the right side instead of adding to the left one, so the left
        // entities never see the RIGHT group name even if setGroups keeps the passed reference.
        groups = new HashSet<String>();
        groups.add(apoStationConfiguration.sdxpGroupNamePrefix + "-RIGHT");
        this.createRightDestArea(apoStationConfiguration, entities, groups, apoStationConfiguration.isInverted);
        this.createSrcArea(apoStationConfiguration, entities, apoStationConfiguration.isInverted);
        this.connectEntities(entities, apoStationConfiguration.sdxpApoStationId);
    }

    /**
     * Only the left area is built, with isFullApoStation false, so it gets slots 1 and 2 and the
     * right function point is unused.
     */
    public void buildTwoSlotApoStation(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities) {
        Set<String> groups = new HashSet<String>();
        groups.add(apoStationConfiguration.sdxpGroupNamePrefix + "-LEFT");
        this.createLeftDestArea(apoStationConfiguration, entities, groups, apoStationConfiguration.isInverted, false);
        this.createSrcArea(apoStationConfiguration, entities, apoStationConfiguration.isInverted);
        this.connectEntities(entities, apoStationConfiguration.sdxpApoStationId);
    }

    /**
     * The source area is created first, so its center button is directly followed by the left
     * area's ENTRY conveyor; connectEntitiesInverted handles that transition.
     */
    public void buildInvertedTwoSlotApoStation(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities) {
        this.createSrcArea(apoStationConfiguration, entities, true);
        Set<String> groups = new HashSet<String>();
        groups.add(apoStationConfiguration.sdxpGroupNamePrefix + "-LEFT");
        this.createLeftDestArea(apoStationConfiguration, entities, groups, apoStationConfiguration.isInverted, false);
        this.connectEntitiesInverted(entities, apoStationConfiguration.sdxpApoStationId);
    }

    /**
     * Order right, source, left; inverted right gets slots 1 and 2 and the inverted full left gets
     * slots 3 and 4.
     */
    public void buildInvertedFourSlotApoStation(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities) {
        Set<String> groups = new HashSet<String>();
        groups.add(apoStationConfiguration.sdxpGroupNamePrefix + "-RIGHT");
        this.createRightDestArea(apoStationConfiguration, entities, groups, apoStationConfiguration.isInverted);
        this.createSrcArea(apoStationConfiguration, entities, apoStationConfiguration.isInverted);
        groups = new HashSet<String>();
        groups.add(apoStationConfiguration.sdxpGroupNamePrefix + "-LEFT");
        this.createLeftDestArea(apoStationConfiguration, entities, groups, apoStationConfiguration.isInverted, true);
        this.connectEntitiesInverted(entities, apoStationConfiguration.sdxpApoStationId);
    }

    /**
     * Walks the list once, linking entry i to i + 1. DEST reporting points, DEST buttons and any
     * entity followed by a button are skipped as sources, so each area forms its own chain.
     * Example, left area: ENTRY → dummy → INPUT → DEST01-EXIT, which outputs to DEST01 and to
     * DEST02-EXIT. DEST02-EXIT outputs to DEST02 and to the return-lane dummy after it, which
     * chains up to the top of that column.
     */
    public void connectEntities(List<Entity> entities, String sdxpApoStationId){
        // Stops at size - 2 because every step reads i + 1, so the last entity never becomes a
        // source here.
        for (int i = 0; i < entities.size() - 1; i++) {
                // Every DEST entity/station is an own connection stream
                if ((!entities.get(i).getId().contains("APO-" + sdxpApoStationId + "-DEST") || entities.get(i).getId().endsWith("EXIT") || entities.get(i).getId().endsWith("INPUT") || entities.get(i).getId().endsWith("ENTRY")) && !entities.get(i + 1).getId().endsWith("BUTTON")) {
                    // 1. add default output
                    entities.get(i).addOutput(entities.get(i + 1));
                    // 2. add NEXT & PREVIOUS outputs for all APO center exit stations
                    if (entities.get(i + 1).getId().contains("APO-" + sdxpApoStationId + "-DEST") && entities.get(i).getId().endsWith("EXIT")) {
                        // Gives the reporting point an output back to its EXIT, so the item can
                        // leave the slot through the direction conveyor it came from.
                        entities.get(i + 1).addOutput(entities.get(i));
                        if (i + 2 < entities.size() && entities.get(i + 2).getId().endsWith("EXIT")) {
                            // The first EXIT of a column pair also reaches the second EXIT two
                            // entries later, e.g. DEST01-EXIT to DEST02-EXIT.
                            entities.get(i).addOutput(entities.get(i + 2));
                        }
                    }
                    // 3. Add right-shift output to center station
                    if (i + 2 < entities.size() && entities.get(i).getId().endsWith("EXIT") && !entities.get(i + 2).getId().endsWith("EXIT")) {
                        // The second EXIT of a pair has a non-EXIT entry two places on (the
                        // return-lane dummy), so it gets that as its onward output, e.g.
                        // DEST02-EXIT at list index 5 to the dummy at index 7.
                        entities.get(i).addOutput(entities.get(i + 2));
                    }
                }
        }
    }

    /**
     * Same wiring as connectEntities apart from how an area's first conveyor is handled, needed
     * because inverted layouts put the source area's center button directly before the left area's
     * ENTRY conveyor.
     */
    public void connectEntitiesInverted(List<Entity> entities, String sdxpApoStationId) {
        for (int i = 0; i < entities.size() - 1; i++) {
            // Every DEST entity/station is an own connection stream
            if ((!entities.get(i).getId().contains("APO-" + sdxpApoStationId + "-DEST") || entities.get(i).getId().endsWith("EXIT") || entities.get(i).getId().endsWith("INPUT") || entities.get(i).getId().endsWith("ENTRY")) && !entities.get(i + 1).getId().endsWith("BUTTON")) {
                // 1. add default output
                if (entities.get(i + 1).getId().endsWith("ENTRY") || (entities.get(i + 1).getId().contains("SRC") && entities.get(i + 1).getId().endsWith("INPUT"))) {
                    if ((i + 2) < entities.size()) {
                        entities.get(i + 1).addOutput(entities.get(i + 2));
                    }
                } else {
                    entities.get(i).addOutput(entities.get(i + 1));
                    // 2. add NEXT & PREVIOUS outputs for all APO center exit stations
                    if (entities.get(i + 1).getId().contains("APO-" + sdxpApoStationId + "-DEST") && entities.get(i).getId().endsWith("EXIT")) {
                        entities.get(i + 1).addOutput(entities.get(i));
                        if (i + 2 < entities.size() && entities.get(i + 2).getId().endsWith("EXIT")) {
                            entities.get(i).addOutput(entities.get(i + 2));
                        }
                    }
                    // 3. Add right-shift output to center station
                    if (i + 2 < entities.size() && entities.get(i).getId().endsWith("EXIT") && !entities.get(i + 2).getId().endsWith("EXIT")) {
                        entities.get(i).addOutput(entities.get(i + 2));
                    }
                }
            }
        }
    }

    /**
     * Plain conveyor. An id is set only when both inputId and station id are non-null, e.g.
     * "APO-01-DEST01-ENTRY" for a DEST start or "APO-01-SRC01-INPUT" for a source start. Callers
     * pass nulls for intermediate conveyors, which therefore get no id from this builder.
     */
    public void createDummyConveyor(double x, double y, int layer, String sdxpApoStationId, String inputId, String sdxpConveyorSystem, List<Entity> entities, Set<String> groups, boolean isSrcArea) {
        final SdxpBinConveyor sdxpEntity = new SdxpBinConveyor();
        if (inputId !=null && sdxpApoStationId != null) {
            sdxpEntity.setId("APO-" + sdxpApoStationId + (isSrcArea ? "-SRC" : "-DEST") + inputId + (isSrcArea ? "-INPUT" : "-ENTRY"));
        }
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        // Filler conveyors carry function point "0" at position "1" regardless of the entered
        // start values.
        sdxpEntity.setFunctionPoint("0");
        sdxpEntity.setFunctionPointPos("1");
        sdxpEntity.setAbleToStop(true);
        // Every caller in this class passes null, so groups are only set when another caller
        // supplies them.
        if (groups !=null) {
            sdxpEntity.setGroups(groups);
        }

        sdxpEntity.setLayer(layer);
        sdxpEntity.setDefaultOutputPort(0);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);
    }

    /**
     * Lane entry where bins are assigned a slot: the id ends "-INPUT" (e.g.
     * "APO-01-DEST0102-INPUT"), inputProjectLogic picks the target reporting point and the group
     * set decides which slots it looks at.
     */
    public void createEntryPoint(double x, double y, int layer, String sdxpApoStationId, String inputId, String sdxpConveyorSystem, List<Entity> entities, Set<String> groups) {
        final SdxpBinConveyor sdxpEntity = new SdxpBinConveyor();
        sdxpEntity.setId("APO-" + sdxpApoStationId + "-DEST" + inputId + "-INPUT");
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        sdxpEntity.setFunctionPoint("0");
        sdxpEntity.setFunctionPointPos("1");
        sdxpEntity.setAbleToStop(true);
        sdxpEntity.getFlowDistributor().setProjectLogic(inputProjectLogic);
        sdxpEntity.setGroups(groups);
        // Opaque green (RGB 0,255,0, alpha 255) marks the entry point; initiaseCustomColors
        // follows once all four components are set.
        sdxpEntity.setColorR(0);
        sdxpEntity.setColorG(255);
        sdxpEntity.setColorB(0);
        sdxpEntity.setColorT(255);
        sdxpEntity.initiaseCustomColors();
        sdxpEntity.setLayer(layer);
        sdxpEntity.setDefaultOutputPort(0);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);
    }

    /**
     * Direction conveyor for one slot, id "APO-<id>-DEST0<slot>-EXIT", e.g. slot "3" gives
     * "APO-01-DEST03-EXIT". It shares the area group so inputProjectLogic running at the entry
     * point can read its reporting-point outputs.
     */
    public void createDirection(double x, double y, int layer, String sdxpApoStationId, String sdxpApoStationSlot, String sdxpConveyorSystem, String sdxpFpValue, String fpPos, List<Entity> entities, Set<String> groups) {
        final SdxpBinConveyor sdxpEntity = new SdxpBinConveyor();
        sdxpEntity.setId("APO-" + sdxpApoStationId + "-DEST0" + sdxpApoStationSlot + "-EXIT");
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        sdxpEntity.setFunctionPoint(sdxpFpValue);
        sdxpEntity.setFunctionPointPos(fpPos);
        sdxpEntity.setAbleToStop(true);
        sdxpEntity.getFlowDistributor().setProjectLogic(dirProjectLogic);
        sdxpEntity.setDirectionMark(true);
        // Same group set as the entry point; a direction outside that group would not be inspected
        // when free slots are counted.
        sdxpEntity.setGroups(groups);

        sdxpEntity.setLayer(layer);
        sdxpEntity.setDefaultOutputPort(0);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);
    }

    /**
     * Slot reporting point with id "APO-<id>-DEST0<slot>" (no suffix), which is why
     * connectEntities treats it as the end of a stream. Its observer is the INPUT id built from
     * inputId, e.g. "0304" gives "APO-01-DEST0304-INPUT".
     */
    public void createDestReportingPoint(double x, double y, int layer, String sdxpApoStationId, String sdxpApoStationSlot, String inputId, String sdxpConveyorSystem, String sdxpFpValue, String fpPos, List<Entity> entities) {
        final SdxpBinConveyor sdxpEntity = new SdxpBinConveyor();
        sdxpEntity.setId("APO-" + sdxpApoStationId + "-DEST0" + sdxpApoStationSlot);
        sdxpEntity.setObserver("APO-" + sdxpApoStationId + "-DEST" + inputId + "-INPUT");
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        sdxpEntity.setFunctionPoint(sdxpFpValue);
        sdxpEntity.setFunctionPointPos(fpPos);
        sdxpEntity.setAbleToStop(true);
        sdxpEntity.getFlowDistributor().setProjectLogic(reportingPointProjectLogic);
        // The reporting-point flag is what inputProjectLogic checks when collecting candidate
        // slots from a direction's outputs.
        sdxpEntity.setReportingPoint(true);

        sdxpEntity.setLayer(layer);
        sdxpEntity.setDefaultOutputPort(0);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);
    }

    /**
     * Source reporting point "APO-<id>-SRC" on the return lane of the source loop; unlike DEST
     * reporting points it has no observer and no project logic.
     */
    public void createSrcReportingPoint(double x, double y, int layer, String sdxpApoStationId, String sdxpConveyorSystem, String fpPos, String sdxpFpValue, List<Entity> entities) {
        final SdxpBinConveyor sdxpEntity = new SdxpBinConveyor();
        sdxpEntity.setId("APO-" + sdxpApoStationId + "-SRC");
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        sdxpEntity.setFunctionPoint(sdxpFpValue);
        sdxpEntity.setFunctionPointPos(fpPos);
        sdxpEntity.setAbleToStop(true);
        sdxpEntity.setReportingPoint(true);

        sdxpEntity.setLayer(layer);
        sdxpEntity.setDefaultOutputPort(0);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);
    }

    /**
     * Wait position "APO-<id>-SRC-WAIT" at the bottom of the source loop's downward lane, flagged
     * as a point of interest.
     */
    public void createPointOfInterest(double x, double y, int layer, String sdxpApoStationId, String sdxpConveyorSystem, String fpPos, String sdxpFpValue, List<Entity> entities) {
        final SdxpBinConveyor sdxpEntity = new SdxpBinConveyor();
        sdxpEntity.setId("APO-" + sdxpApoStationId + "-SRC-WAIT");
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        sdxpEntity.setFunctionPoint(sdxpFpValue);
        sdxpEntity.setFunctionPointPos(fpPos);
        sdxpEntity.setAbleToStop(true);
        sdxpEntity.setPointOfInterest(true);

        sdxpEntity.setLayer(layer);
        sdxpEntity.setDefaultOutputPort(0);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);
    }

    /**
     * Button for one slot, wired to the plant variables "APO-<id>-DEST0<slot>-LAMP" (light) and
     * "-BTN" (press). The lamp shows green for the active value and white for the off value. Both
     * variables are created on the controller with value "off", so sdxpBinController must not be
     * null.
     */
    public void createApoButton(double x, double y, int layer, String sdxpApoStationId, String sdxpApoStationSlot, String sdxpConveyorSystem, String sdxpButtonLightActiveValue, String sdxpButtonLightOffValue, String sxdpPressedPlantVariableValue, List<Entity> entities, SdxpBinController sdxpBinController) {
        final SdxpPlantVariableButton sdxpEntity = new SdxpPlantVariableButton();
        sdxpEntity.setId("APO-" + sdxpApoStationId + "-DEST0" + sdxpApoStationSlot + "-BUTTON");
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        sdxpEntity.setButtonLightPlantVariableName("APO-" + sdxpApoStationId + "-DEST0" + sdxpApoStationSlot + "-LAMP");
        sdxpEntity.setButtonLightActive(new SdxpPlantVariableButton.PlantVariableValue(sdxpButtonLightActiveValue, Color.GREEN));
        sdxpEntity.setButtonLightOff(new SdxpPlantVariableButton.PlantVariableValue(sdxpButtonLightOffValue, Color.WHITE));
        sdxpEntity.setButtonPlantVariableName("APO-" + sdxpApoStationId + "-DEST0" + sdxpApoStationSlot + "-BTN");
        sdxpEntity.setButtonPressedPlantVariableValue(sxdpPressedPlantVariableValue);

        sdxpEntity.setLayer(layer);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);

        // create Plant Variable
        sdxpBinController.addPlantVariable(createPlantVariable("APO-" + sdxpApoStationId + "-DEST0" + sdxpApoStationSlot + "-LAMP", "off"));
        sdxpBinController.addPlantVariable(createPlantVariable("APO-" + sdxpApoStationId + "-DEST0" + sdxpApoStationSlot + "-BTN", "off"));
        sdxpBinController.onAttributesChanged();
    }

    /**
     * Same as createApoButton but for the source area, using "APO-<id>-SRC-LAMP" and
     * "APO-<id>-SRC-BTN" and an id ending "-SRC-BUTTON".
     */
    public void createApoCenterButton(double x, double y, int layer, String sdxpApoStationId, String sdxpConveyorSystem, String sdxpButtonLightActiveValue, String sdxpButtonLightOffValue, String sxdpPressedPlantVariableValue, List<Entity> entities, SdxpBinController sdxpBinController) {
        final SdxpPlantVariableButton sdxpEntity = new SdxpPlantVariableButton();
        sdxpEntity.setId("APO-" + sdxpApoStationId + "-SRC-BUTTON");
        sdxpEntity.setConveyorSystem(sdxpConveyorSystem);
        sdxpEntity.setButtonLightPlantVariableName("APO-" + sdxpApoStationId + "-SRC-LAMP");
        sdxpEntity.setButtonLightActive(new SdxpPlantVariableButton.PlantVariableValue(sdxpButtonLightActiveValue, Color.GREEN));
        sdxpEntity.setButtonLightOff(new SdxpPlantVariableButton.PlantVariableValue(sdxpButtonLightOffValue, Color.WHITE));
        sdxpEntity.setButtonPlantVariableName("APO-" + sdxpApoStationId + "-SRC-BTN");
        sdxpEntity.setButtonPressedPlantVariableValue(sxdpPressedPlantVariableValue);

        sdxpEntity.setLayer(layer);
        sdxpEntity.setPosx(x);
        sdxpEntity.setPosy(y);
        sdxpEntity.setPosz(0);
        sdxpEntity.onAttributesChanged();
        entities.add(sdxpEntity);

        // create Plant Variable
        sdxpBinController.addPlantVariable(createPlantVariable("APO-" + sdxpApoStationId + "-SRC-LAMP", "off"));
        sdxpBinController.addPlantVariable(createPlantVariable("APO-" + sdxpApoStationId + "-SRC-BTN", "off"));
        sdxpBinController.onAttributesChanged();
    }

    /**
     * Only LAMP variables are marked MFS-managed, while every variable is booked to WMS; for
     * example "APO-01-DEST01-LAMP" is managed and "APO-01-DEST01-BTN" is not.
     */
    private CsPlantVariable createPlantVariable(String name, String value) {
        final CsPlantVariable pv = new CsPlantVariable();
        pv.setName(name);
        pv.setValue(value);
        pv.setMfsManaged(name.endsWith("LAMP"));
        pv.setBookToWms(true);
        return pv;
    }

    /**
     * Builds a U of two columns. Down the entry column are ENTRY dummy, dummy, INPUT, the first
     * slot's EXIT and its reporting point. In the second column come the second slot's EXIT and
     * reporting point, then three dummies back up to the top. Two buttons sit below. Rows are at
     * y, y + 0.8, y + 1.6, y + 2.4, y + 3.2 and y + 4.0.
     */
    public void createLeftDestArea(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities, Set<String> groups, boolean isInverted, boolean isFullApoStation) {
        // Inverted layouts mirror the pair: the entry column moves to x + 1.6 and the second
        // column stays at x + 0.8, versus x and x + 0.8 normally.
        double OFFSET = isInverted ? (FULL_CONVEYOR_OFFSET * 2) : NO_OFFSET;
        this.createDummyConveyor(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y, apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "04" : "01", apoStationConfiguration.sdxpConveyorSystem, entities,null,false);
        this.createDummyConveyor(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + FULL_CONVEYOR_OFFSET, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        // Inverted full stations name the entry "DEST0304-INPUT"; all other cases use
        // "DEST0102-INPUT".
        this.createEntryPoint(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 2), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, (isInverted && isFullApoStation) ? "0304" : "0102", apoStationConfiguration.sdxpConveyorSystem, entities, groups);
        // Reduces to "3" for an inverted full station and "1" otherwise, because the inner
        // full-station test can only be reached when that flag is false.
        String slot = (isInverted && isFullApoStation) ? "3" : isInverted ? (isFullApoStation ? "2" : "1") : "1";
        this.createDirection(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 3), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, slot,  apoStationConfiguration.sdxpConveyorSystem,apoStationConfiguration.sdxpFpStartValueLeft, "13", entities, groups);
        // The observer id is "0102" for an inverted full station and "0304" otherwise, which is
        // the other suffix from the one given to this area's own entry point.
        this.createDestReportingPoint(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 4), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, slot, (isInverted && isFullApoStation) ? "0102" : "0304", apoStationConfiguration.sdxpConveyorSystem, apoStationConfiguration.sdxpFpStartValueLeft,"11", entities);

        // Second column, always at x + 0.8; its slot is "4" for an inverted full station and "2"
        // otherwise.
        OFFSET = FULL_CONVEYOR_OFFSET;
        slot = (isInverted && isFullApoStation) ? "4" : isInverted ? (isFullApoStation ? "1" : "2") : "2";
        this.createDirection(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 3), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, slot,  apoStationConfiguration.sdxpConveyorSystem,apoStationConfiguration.sdxpFpStartValueLeft,"23", entities, groups);
        this.createDestReportingPoint(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 4), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, slot,  (isInverted && isFullApoStation) ? "0102" : "0304", apoStationConfiguration.sdxpConveyorSystem, apoStationConfiguration.sdxpFpStartValueLeft,"21", entities);

        // Added from y + 1.6 up to y so list order follows travel, letting connectEntities chain
        // them upward behind the second slot's EXIT.
        this.createDummyConveyor(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 2), apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        this.createDummyConveyor(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + FULL_CONVEYOR_OFFSET, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        this.createDummyConveyor(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);

        // create button(s)
        OFFSET = isInverted ? (FULL_CONVEYOR_OFFSET * 2) : NO_OFFSET;
        this.createApoButton(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 5), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? (isFullApoStation ? "3": "1") : "1", apoStationConfiguration.sdxpConveyorSystem, "on", "off","true", entities, apoStationConfiguration.sdxpBinController);
        OFFSET = FULL_CONVEYOR_OFFSET;
        this.createApoButton(apoStationConfiguration.x + OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 5), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId,  isInverted ? (isFullApoStation ? "4": "2") : "2", apoStationConfiguration.sdxpConveyorSystem, "on", "off","true", entities, apoStationConfiguration.sdxpBinController);
    }

    /**
     * Same U shape as the left area but placed from RIGHT_LANE_LEFT_OFFSET, using the right
     * function-point start value and slots 3 and 4 normally or 1 and 2 when inverted.
     */
    public void createRightDestArea(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities, Set<String> groups, boolean isInverted) {
        // Normally the entry column sits at x + 4.8, left of the second column at x + 5.6;
        // inverted it moves to x + 6.4, mirroring the pair.
        double offset = isInverted ? FULL_CONVEYOR_OFFSET : -FULL_CONVEYOR_OFFSET;;
        this.createDummyConveyor(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET + offset, apoStationConfiguration.y, apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "03" : "02", apoStationConfiguration.sdxpConveyorSystem, entities,null,false);
        this.createDummyConveyor(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET + offset, apoStationConfiguration.y + FULL_CONVEYOR_OFFSET, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null,false);
        this.createEntryPoint(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 2), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "0102" : "0304", apoStationConfiguration.sdxpConveyorSystem, entities, groups);
        this.createDirection(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 3), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "1" : "3",  apoStationConfiguration.sdxpConveyorSystem,apoStationConfiguration.sdxpFpStartValueRight,"13", entities, groups);
        this.createDestReportingPoint(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 4), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "1" : "3", isInverted ? "0102" : "0304", apoStationConfiguration.sdxpConveyorSystem, apoStationConfiguration.sdxpFpStartValueRight,"11", entities);

        // Second column stays at x + 5.6 in both layouts; only the entry column moves.
        this.createDirection(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 3), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "2" : "4",  apoStationConfiguration.sdxpConveyorSystem,apoStationConfiguration.sdxpFpStartValueRight,"23", entities, groups);
        this.createDestReportingPoint(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 4), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "2" : "4",  isInverted ? "0102" : "0304", apoStationConfiguration.sdxpConveyorSystem, apoStationConfiguration.sdxpFpStartValueRight,"21", entities);

        this.createDummyConveyor(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 2), apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null,false);
        this.createDummyConveyor(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET, apoStationConfiguration.y + FULL_CONVEYOR_OFFSET, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities, null, false);
        this.createDummyConveyor(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET, apoStationConfiguration.y, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities, null, false);

        // create button(s)
        offset = isInverted ? FULL_CONVEYOR_OFFSET : -FULL_CONVEYOR_OFFSET;;
        this.createApoButton(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 5), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, isInverted ? "1" : "3", apoStationConfiguration.sdxpConveyorSystem, "on", "off","true", entities, apoStationConfiguration.sdxpBinController);
        this.createApoButton(apoStationConfiguration.x + RIGHT_LANE_LEFT_OFFSET, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 5), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId,  isInverted ? "2" : "4", apoStationConfiguration.sdxpConveyorSystem, "on", "off","true", entities, apoStationConfiguration.sdxpBinController);
    }

    /**
     * Source loop: the SRC01-INPUT start, three dummies down to the SRC-WAIT point, then across to
     * the SRC reporting point and four dummies back up to row y. The center button goes below,
     * between the two lanes.
     */
    public void createSrcArea(SdxpApoStationConfiguration apoStationConfiguration, List<Entity> entities, boolean isInverted) {
        double offset = isInverted ? MIDDLE_LANE_RIGHT_OFFSET : MIDDLE_LANE_LEFT_OFFSET;
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y, apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, "01", apoStationConfiguration.sdxpConveyorSystem, entities,null, true);
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y + FULL_CONVEYOR_OFFSET, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 2), apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 3), apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        // The point of interest and the reporting point both use the center function-point start
        // value, at positions "1" and "11".
        this.createPointOfInterest(apoStationConfiguration.x + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 4), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId,  apoStationConfiguration.sdxpConveyorSystem, "1", apoStationConfiguration.sdxpFpStartValueCenter, entities);
        // Both branches give 3.2, so the return lane sits at x + 3.2 whether or not the layout is
        // inverted.
        offset = isInverted ? (FULL_CONVEYOR_OFFSET * 4) : (FULL_CONVEYOR_OFFSET * 4);
        // Src reporting point
        this.createSrcReportingPoint(apoStationConfiguration.x + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 4), apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, apoStationConfiguration.sdxpConveyorSystem, "11", apoStationConfiguration.sdxpFpStartValueCenter, entities);
        // Added from y + 2.4 up to y so consecutive list entries follow the upward return path
        // when wired.
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 3), apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 2), apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y + FULL_CONVEYOR_OFFSET, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        this.createDummyConveyor(apoStationConfiguration.x + offset, apoStationConfiguration.y, apoStationConfiguration.layer, null, null, apoStationConfiguration.sdxpConveyorSystem, entities,null, false);
        // Src Button
        this.createApoCenterButton(apoStationConfiguration.x + offset + (isInverted ? HALF_CONVEYOR_OFFSET : -HALF_CONVEYOR_OFFSET), apoStationConfiguration.y + (FULL_CONVEYOR_OFFSET * 5),
                apoStationConfiguration.layer, apoStationConfiguration.sdxpApoStationId, apoStationConfiguration.sdxpConveyorSystem, "on", "off", "true", entities, apoStationConfiguration.sdxpBinController);
    }
}
