/*
 * Builds an overhead matrix sorter loop at the clicked point, using orientation, direction and
 * lane count entered in a Swing dialog, and returns every created entity in creation order. build
 * resets four lists and three flags held in fields, which the private helpers then share.
 * buildSorterLoop runs the helpers in a fixed order: input waypoints, output waypoints, the
 * outgoing and ingoing module chains, carrier stops joining modules of the same index, and finally
 * the waypoints that close the loop. The invert flag swaps which end waypoint starts each module
 * chain, flips several input/output links and mirrors the sideways offsets.
 */
package com.dalmelix.simulation.builders.translog;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierStop;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds an overhead matrix sorter loop: input and output waypoints, a configurable
 * number of lanes with outgoing and ingoing modules, a carrier stop per lane and
 * the waypoints closing the loop.
 */
public class OverheadMatrixSorterBuilder implements EntityBuilder {

    private static final String DEFAULT_OUTPUT_MODULE_PREFIX    = "COM";
    private static final String DEFAULT_INPUT_MODULE_PREFIX     = "CIM";
    private static final String DEFAULT_CARRIER_STOP_PREFIX     = "CST";
    private static final String DEFAULT_NUMBER_OF_LANES         = "4";


    /**
     * SIZE times 3 (1.5) is how far each carrier stop sits from its outgoing module, and SIZE
     * alone (0.5) places the first closing waypoint; SORTER_WIDTH (3) is the distance between the
     * input side and the output side of the loop.
     */
    private final double SIZE = 0.5;
    private final double SORTER_WIDTH = 3;
    /**
     * Index 1 picks the second of the two waypoints that buildInputWaypoints and
     * buildOutputWaypoints each create; getLastIn and getLastOut depend on both lists holding
     * exactly two entries.
     */
    private final int LAST_IO_WAYPOINT = 1;

    /**
     * When yorientation is true, lanes step toward smaller y and the sorter width runs along x;
     * otherwise lanes step toward larger x and the width runs along y.
     */
    private boolean yorientation;
    private boolean invert;

    /**
     * These lists are shared by the helpers; outModules.get(i) and inModules.get(i) belong to the
     * same lane i+1, and buildCarrierStops and buildLoopClosing rely on that pairing.
     */
    private List<OverheadWaypoint>            waypointsIn;
    private List<OverheadWaypoint>            waypointsOut;
    private List<OverheadCarrierOutgoingModule> outModules;
    private List<OverheadCarrierIngoingModule>  inModules;

    /**
     * Only values of 1 or more reach the helpers, so lanes-1 is always a valid index into both
     * module lists.
     */
    private int lanes;

    @Override
    public String getName() {
        return "OverheadMatrixSorterBuilder";
    }

    @Override
    public String getCategory() {
        return "Overhead";
    }

    @Override
    public List<Entity> build(final Core core, final int layer, final double x, final double y) {
        final LinkedList<Entity> entityList = new LinkedList<>();

        // The lists are recreated on each call so that a second build does not reuse or extend
        // entities from an earlier sorter.
        this.waypointsIn  = new ArrayList<>();
        this.waypointsOut = new ArrayList<>();
        this.outModules   = new ArrayList<>();
        this.inModules    = new ArrayList<>();

        final JTextField orientation     = new JTextField( "y" );
        final JTextField direction       = new JTextField( "r" );
        final JTextField lanesInput      = new JTextField( DEFAULT_NUMBER_OF_LANES);

        final JPanel panel = new JPanel();

        panel.setLayout( new GridLayout( 3, 0, 8, 8 ) );
        panel.add( DialogUtils.createLabelledComponent( "orientation (x/y):", orientation, 125, 125 ) );
        panel.add( DialogUtils.createLabelledComponent( "direction (r/l):", direction, 125, 125 ) );
        panel.add( DialogUtils.createLabelledComponent( "number of lanes:", lanesInput, 125, 125 ) );

        final int result = JOptionPane.showConfirmDialog(
                null, panel, "Summary",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );

        // Cancelling or closing the dialog skips building, and an empty list is returned.
        if ( result == JOptionPane.OK_OPTION ) {
            // yorientation is true only when the parsed text equals "y", and invert only when it
            // equals "l".
            this.yorientation = StringProperty.parseString( orientation.getText(), new String[]{"x", "y"}, "y" ).equals( "y" );
            this.invert = StringProperty.parseString( direction.getText(), new String[]{"r", "l"}, "r" ).equals( "l" );
            this.lanes = IntegerProperty.parseInteger( lanesInput.getText(), 0 );

            // The loop needs at least one lane, so nothing is built for fewer.
            if ( this.lanes >= 1 )
                buildSorterLoop(entityList, x, y, layer);
        }
        return(entityList);
    }
    /**
     * The order is required: output waypoints read waypointsIn, the module chains start at
     * waypoints from both lists, stops need both module lists filled, and closing reads the last
     * module of each.
     */
    private void buildSorterLoop(final LinkedList<Entity> entityList, final double x, final double y, final int layer) {
        buildInputWaypoints(entityList, x, y, layer);
        buildOutputWaypoints(entityList, x, y, layer);

        buildOutgoingModules(entityList, getLastIn(), layer);
        buildIngoingModules(entityList, getLastOut(), layer);

        buildCarrierStops(entityList, layer);

        buildLoopClosing(entityList, layer);
    }

    /**
     * Module l ends up 0.75*l from lastIn along the lane direction, because each module copies the
     * previous position and is then shifted. Example with click (10,5), y orientation, not
     * inverted: lastIn is (10.25,4.75), so COM1..COM4 sit at y 4.0, 3.25, 2.5 and 1.75 with x
     * 10.25.
     */
    private void buildOutgoingModules(final LinkedList<Entity> entityList, final OverheadWaypoint lastIn, final int layer) {
        OverheadCarrierOutgoingModule outgoingModule = new OverheadCarrierOutgoingModule();
        outgoingModule.setLayer(layer);
        OverheadCarrierOutgoingModule lastOutgoingModule = null;
        outgoingModule.setPos(lastIn.getPosx(),lastIn.getPosy(),lastIn.getPosz());

        for (int l = 1; l <= lanes ; l++) {
            if (lastOutgoingModule != null) {
                outgoingModule = new OverheadCarrierOutgoingModule();
                outgoingModule.setLayer(layer);
                outgoingModule.setPos(lastOutgoingModule.getPosx(), lastOutgoingModule.getPosy(), lastOutgoingModule.getPosz());
                // Each module feeds the next one, so carriers run away from lastIn; only the first
                // module is fed by lastIn itself.
                lastOutgoingModule.addOutput(outgoingModule);
            } else lastIn.addOutput(outgoingModule);
            outgoingModule.setAccumulationOutputPort(1);
            outgoingModule.setId(DEFAULT_OUTPUT_MODULE_PREFIX + l);
            if(yorientation)
                outgoingModule.setPosy(outgoingModule.getPosy() - 0.75);
            else outgoingModule.setPosx(outgoingModule.getPosx() + 0.75);
            lastOutgoingModule = outgoingModule;
            outModules.add(outgoingModule);
        }
        entityList.addAll(outModules);
    }

    /**
     * Positions mirror the outgoing chain starting from lastOut, but the links run the other way:
     * each new module outputs to the previous one and CIM1 outputs to lastOut. In the example,
     * lastOut is (13.0,4.75), so CIM1..CIM4 sit at x 13.0 and y 4.0 down to 1.75.
     */
    private void buildIngoingModules(final LinkedList<Entity> entityList, final OverheadWaypoint lastOut, final int layer) {
        OverheadCarrierIngoingModule ingoingModule = new OverheadCarrierIngoingModule();
        ingoingModule.setLayer(layer);
        OverheadCarrierIngoingModule lastIngoingModule = null;
        ingoingModule.setPos(lastOut.getPosx(),lastOut.getPosy(),lastOut.getPosz());

        for (int l = 1; l <= lanes ; l++) {
            if (lastIngoingModule != null) {
                ingoingModule = new OverheadCarrierIngoingModule();
                ingoingModule.setLayer(layer);
                ingoingModule.setPos(lastIngoingModule.getPosx(), lastIngoingModule.getPosy(), lastIngoingModule.getPosz());
                ingoingModule.addOutput(lastIngoingModule);
            } else ingoingModule.addOutput(lastOut);
            ingoingModule.setId(DEFAULT_INPUT_MODULE_PREFIX + l);
            if(yorientation)
                ingoingModule.setPosy(ingoingModule.getPosy() - 0.75);
            else ingoingModule.setPosx(ingoingModule.getPosx() + 0.75);
            lastIngoingModule = ingoingModule;
            inModules.add(lastIngoingModule);
        }
        entityList.addAll(inModules);
    }

    /**
     * Each stop is shifted 1.5 sideways from its outgoing module, toward positive coordinates
     * unless inverted, and it links COM and CIM of the same index to form one lane. In the
     * example, COM1 at (10.25,4.0) gives CST1 at (11.75,4.0), which feeds CIM1.
     */
    private void buildCarrierStops(final LinkedList<Entity> entityList, final int layer) {
        for (final OverheadCarrierOutgoingModule module : outModules) {
            OverheadCarrierStop stop = new OverheadCarrierStop();
            stop.setLayer(layer);
            stop.setPos(module.getPosx(), module.getPosy(), module.getPosz());
            if (!invert) {
                if (yorientation)
                    stop.setPosx(stop.getPosx() + SIZE * 3);
                else stop.setPosy(stop.getPosy() + SIZE * 3);
            } else {
                if (yorientation)
                    stop.setPosx(stop.getPosx() - SIZE * 3);
                else stop.setPosy(stop.getPosy() - SIZE * 3);
            }
            // indexOf returns the module's position in the list because every module is a separate
            // new object; adding 1 numbers the stops CST1..CSTn to match the lanes.
            stop.setId(DEFAULT_CARRIER_STOP_PREFIX + (outModules.indexOf(module) + 1));
            stop.addInput(module);
            stop.addOutput(inModules.get(outModules.indexOf(module)));
            entityList.add(stop);
        }
    }

    // Connects the last outgoing module back to the last ingoing module via four waypoints.
    private void buildLoopClosing(final LinkedList<Entity> entityList, final int layer) {
        OverheadWaypoint waypoint = new OverheadWaypoint();

        waypoint.setLayer(layer);
        // The first closing waypoint sits 0.5 past the last outgoing module along the lane
        // direction and is fed by it. In the example, COM4 (10.25,1.75) gives (10.25,1.25).
        waypoint.setPos(outModules.get(lanes-1).getPosx(), outModules.get(lanes-1).getPosy(), 0.0);
        if (yorientation)
            waypoint.setPosy(waypoint.getPosy() - SIZE);
        else waypoint.setPosx(waypoint.getPosx() + SIZE);
        waypoint.addInput(outModules.get(lanes-1));
        entityList.add(waypoint);
        OverheadWaypoint lastWaypoint = waypoint;

        waypoint = new OverheadWaypoint();
        waypoint.setLayer(layer);
        // This position is computed again from the last module, not from the previous waypoint:
        // 0.75 along the lane and 0.25 sideways. In the example it is (10.5,1.0).
        waypoint.setPos(outModules.get(lanes-1).getPosx(), outModules.get(lanes-1).getPosy(), 0.0);
        if (!invert) {
            if (yorientation) {
                waypoint.setPosy(waypoint.getPosy() - 0.75);
                waypoint.setPosx(waypoint.getPosx() + 0.25);
            } else {
                waypoint.setPosx(waypoint.getPosx() + 0.75);
                waypoint.setPosy(waypoint.getPosy() + 0.25);
            }
        }
        else {
            if (yorientation) {
                waypoint.setPosy(waypoint.getPosy() - 0.75);
                waypoint.setPosx(waypoint.getPosx() - 0.25);
            } else {
                waypoint.setPosx(waypoint.getPosx() + 0.75);
                waypoint.setPosy(waypoint.getPosy() - 0.25);
            }
        }
        lastWaypoint.addOutput(waypoint);
        entityList.add(waypoint);
        lastWaypoint = waypoint;

        waypoint = new OverheadWaypoint();

        waypoint.setLayer(layer);
        // This waypoint crosses the sorter width: SORTER_WIDTH - 0.75 = 2.25 sideways from the
        // previous one. In the example it is (12.75,1.0).
        waypoint.setPos(lastWaypoint.getPosx(), lastWaypoint.getPosy(), 0.0);

        if (!invert) {
            if (yorientation) {
                waypoint.setPosx(waypoint.getPosx() + SORTER_WIDTH - 0.75);
            } else {
                waypoint.setPosy(waypoint.getPosy() + SORTER_WIDTH - 0.75);
            }
        }
        else {
            if (yorientation) {
                waypoint.setPosx(waypoint.getPosx() - SORTER_WIDTH + 0.75);
            } else {
                waypoint.setPosy(waypoint.getPosy() - SORTER_WIDTH + 0.75);
            }
        }
        lastWaypoint.addOutput(waypoint);
        entityList.add(waypoint);
        lastWaypoint = waypoint;

        waypoint = new OverheadWaypoint();

        waypoint.setLayer(layer);
        // The last waypoint steps 0.25 back along the lane and 0.25 further sideways. In the
        // example it is (13.0,1.25), 0.5 beyond CIM4 at (13.0,1.75). When not inverted it outputs
        // to CIM4; when inverted, it is added as CIM4's input instead.
        waypoint.setPos(lastWaypoint.getPosx(), lastWaypoint.getPosy(), 0.0);
        if (!invert) {
            if (yorientation) {
                waypoint.setPosy(waypoint.getPosy() + 0.25);
                waypoint.setPosx(waypoint.getPosx() + 0.25);
            } else {
                waypoint.setPosx(waypoint.getPosx() - 0.25);
                waypoint.setPosy(waypoint.getPosy() + 0.25);
            }
            waypoint.addOutput(inModules.get(lanes-1));
        }
        else {
            if (yorientation) {
                waypoint.setPosy(waypoint.getPosy() + 0.25);
                waypoint.setPosx(waypoint.getPosx() - 0.25);
            } else {
                waypoint.setPosx(waypoint.getPosx() - 0.25);
                waypoint.setPosy(waypoint.getPosy() - 0.25);
            }
            inModules.get(lanes-1).addInput(waypoint);
        }
        lastWaypoint.addOutput(waypoint);
        entityList.add(waypoint);
    }

    /**
     * Must run after buildInputWaypoints, because the second waypoint is placed relative to
     * waypointsIn.get(1). In the example, the first output waypoint is (13.25,5) and the second is
     * (13.0,4.75). This method links the pair only to each other.
     */
    private void buildOutputWaypoints(final LinkedList<Entity> entityList, final double x, final double y, final int layer) {
        OverheadWaypoint waypointOut = new OverheadWaypoint();
        waypointOut.setLayer(layer);
        if(yorientation)
            waypointOut.setPos(x + SORTER_WIDTH + 0.25, y, 0.0);
        else waypointOut.setPos(x, y + SORTER_WIDTH + 0.25, 0.0);
        waypointsOut.add(waypointOut);

        waypointOut = new OverheadWaypoint();
        waypointOut.setLayer(layer);
        if(yorientation)
            waypointOut.setPos(waypointsIn.get(LAST_IO_WAYPOINT).getPosx()+SORTER_WIDTH-0.25,
                               waypointsIn.get(LAST_IO_WAYPOINT).getPosy(), 0.0);
        else waypointOut.setPos(waypointsIn.get(LAST_IO_WAYPOINT).getPosx(),
                                waypointsIn.get(LAST_IO_WAYPOINT).getPosy()+SORTER_WIDTH-0.25, 0.0);
        // When not inverted, the second waypoint feeds the first, so carriers leave the loop
        // there; when inverted, the link is registered on the second waypoint as an input.
        if (!invert)
            waypointOut.addOutput(waypointsOut.get(0));
        else waypointOut.addInput(waypointsOut.get(0));
        waypointsOut.add(waypointOut);
        entityList.addAll(waypointsOut);
    }

    /**
     * The first waypoint sits at the clicked point and the second sits 0.25 away diagonally:
     * (10.25,4.75) in y orientation, (10.25,5.25) otherwise. When not inverted the first feeds the
     * second; when inverted, the second outputs to the first.
     */
    private void buildInputWaypoints(final LinkedList<Entity> entityList, final double x, final double y, final int layer) {
        OverheadWaypoint waypointIn = new OverheadWaypoint();
        waypointIn.setPos(x, y, 0.0);
        waypointIn.setLayer(layer);
        waypointsIn.add(waypointIn);

        waypointIn = new OverheadWaypoint();
        waypointIn.setLayer(layer);
        if (yorientation) {
            waypointIn.setPos(x + 0.25, y - 0.25, 0.0);
        } else waypointIn.setPos(x + 0.25, y + 0.25, 0.0);
        if (!invert)
            waypointIn.addInput(waypointsIn.get(0));
        else waypointIn.addOutput(waypointsIn.get(0));
        waypointsIn.add(waypointIn);
        entityList.addAll(waypointsIn);
    }

    /**
     * Returns the waypoint that feeds COM1: the second input waypoint normally, or the second
     * output waypoint when inverted. It needs both waypoint lists filled.
     */
    OverheadWaypoint getLastIn() //the opposite of getLastOut
    {
        if (!invert)
            return(waypointsIn.get(LAST_IO_WAYPOINT));
        return(waypointsOut.get(LAST_IO_WAYPOINT));
    }

    /**
     * Returns the waypoint that CIM1 outputs to: the second output waypoint normally, or the
     * second input waypoint when inverted.
     */
    OverheadWaypoint getLastOut() //the opposite of getLastIn
    {
        if (!invert)
            return(waypointsOut.get(LAST_IO_WAYPOINT));
        return(waypointsIn.get(LAST_IO_WAYPOINT));
    }
}
