/*
 * Coordinates two conveyor places that ride together on one mover track, deciding which place
 * picks up from which input and where each place unloads. initializePlaces links the two plugins
 * through the left-place id, records their position offsets, resolves the paired transfer points
 * and merges the inputs of both places into one candidate set. On each trigger, onTrigger advances
 * a small state machine. When both places are idle it rebuilds the input candidates, plans a step
 * in updateSteps and runs it with executeNextStep. moveConveyor drags the partner conveyor along
 * by the stored offset, and onMoved finishes both moves before the positioning callbacks set
 * READY_FOR_INPUT or READY_FOR_OUTPUT. Each place reads and writes the state of its partner, so
 * every decision depends on the load and state of both places.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.ShortestWayComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Mover plugin with two places to store items (on the same track).
 */
public abstract class AbstractCsMultiPlaceMoverPlugin extends AbstractCsMoverPlugin {

    private static final long serialVersionUID = 1L;

    /**
     * Plugin of the place named by getLeftPlace. It is only set on the place that declares a left
     * place, and onReset clears it again.
     */
    protected transient AbstractCsMultiPlaceMoverPlugin left;

    /**
     * Set through setRight on the left place. On the right place, initializePlaces sets it to this
     * plugin itself.
     */
    protected transient AbstractCsMultiPlaceMoverPlugin right;

    /**
     * Partner place of the pair. The left place gets it through setRight, and the right place
     * points it at left.
     */
    protected transient AbstractCsMultiPlaceMoverPlugin other;

    /**
     * Conveyor of the partner place. calculateOffsets, calcFreePlaces and several checks
     * dereference it, so it must be set before they run.
     */
    protected transient AbstractSdxpConveyor otherConveyor;

    /**
     * Partner position minus own position on the x axis. moveConveyor adds it to this conveyor's
     * move stop when it moves the partner along.
     */
    protected transient double xoffset;

    /**
     * Same as xoffset, for the y axis.
     */
    protected transient double yoffset;

    /**
     * Same as xoffset, for the z axis.
     */
    protected transient double zoffset;

    /** Input set of both conveyor of this pair. */
    protected transient Set<AbstractSdxpConveyor> inputSetOfBothConveyors = new HashSet<>();

    /** Transfer point of the other place -> paired transfer point of this place. */
    protected transient Map<AbstractSdxpConveyor, AbstractSdxpConveyor> paired;

    /**
     * Planned moves, rebuilt by updateSteps whenever both places are idle. The list holds at most
     * one step, and only its first entry is run.
     */
    @RuntimeState
    protected transient List<CsMultiPlaceMoverStep> steps;

    /**
     * Get the id of the conveyor to the left of the mover conveyor.
     */
    abstract public String getLeftPlace();

    /**
     * Pairs of ids of conveyors linked to either place. initializePlaces resolves each id among
     * the linked conveyors of both places and logs a warning when one cannot be found.
     */
    abstract public List<CsTransferPointPair> getPairedTransferPoints();

    /**
     * If true the input candidates are sorted by shortest way, otherwise by last input time.
     */
    abstract public boolean isShortestWay();

    /**
     * A non-empty value makes sortInputCandidates use the sequencing comparator and is passed on
     * to that comparator.
     */
    abstract public String getLuPrjValSequencing();

    /*
     * Getter/setter
     */
    public AbstractCsMultiPlaceMoverPlugin getLeft() {
        return left;
    }

    public AbstractCsMultiPlaceMoverPlugin getRight() {
        return right;
    }

    /**
     * Also makes the given plugin the partner, so the left place learns both its right place and
     * that place's conveyor. Passing null clears all three links.
     */
    public void setRight(AbstractCsMultiPlaceMoverPlugin _right) {
        right = _right;
        other = _right;
        otherConveyor = _right == null ? null : _right.getConveyor();
    }

    /**
     * Needs otherConveyor to be set. Example: a partner at x 12 and this conveyor at x 10 give
     * xoffset 2, so moving this conveyor to x 20 takes the partner to x 22.
     */
    public void calculateOffsets() {
        xoffset = otherConveyor.getPosx() - conveyor.getPosx();
        yoffset = otherConveyor.getPosy() - conveyor.getPosy();
        zoffset = otherConveyor.getPosz() - conveyor.getPosz();
    }

    /**
     *
     * @return the counter place of this mover plugin.
     */
    public AbstractCsMultiPlaceMoverPlugin getOther() {
        return other;
    }

    /**
     * Changes only the partner link. setRight also updates right and otherConveyor.
     */
    public void setOther(AbstractCsMultiPlaceMoverPlugin _other) {
        other = _other;
    }

    public AbstractSdxpConveyor getOtherConveyor() {
        return otherConveyor;
    }

    public void setOtherConveyor(AbstractSdxpConveyor _otherConveyor) {
        otherConveyor = _otherConveyor;
    }

    /**
     * Maps a transfer point of the partner place to the paired transfer point of this place.
     * initializePlaces fills it, and updateSteps and moveConveyor read it.
     */
    public void setPaired(Map<AbstractSdxpConveyor, AbstractSdxpConveyor> _paired) {
        paired = _paired;
    }

    public Map<AbstractSdxpConveyor, AbstractSdxpConveyor> getPaired() {
        return paired;
    }

    /**
     * Drops planned steps and unlinks the left place, calling setRight(null) on it so it loses its
     * link back as well. initializePlaces rebuilds the pair on start or on state restore.
     */
    @Override
    public void onReset(AbstractSdxpConveyor _conveyor) {
        super.onReset(_conveyor);
        steps = new ArrayList<>();
        if (left != null) {
            left.setRight(null);
            left = null;
        }
        otherConveyor = null;
    }

    /**
     * The pair is linked when the simulation starts and again after a restore, since all link
     * fields are transient.
     */
    @Override
    public void onStarted() {
        super.onStarted();
        initializePlaces();
    }

    @Override
    public void onRestoreState(RuntimeStateMap<Entity> _runtimeState) {
        super.onRestoreState(_runtimeState);
        initializePlaces();
    }

    /**
     * Needs the conveyor to be attached to a controller. When the left-place id is empty, equals
     * this conveyor's own id, or no controller is set, the lookup is skipped and only the input
     * set is rebuilt.
     */
    public void initializePlaces() {
        if (!StringUtils.isEmpty(getLeftPlace()) && conveyor != null && conveyor.getController() != null && !conveyor.getId().equals(getLeftPlace())) {
            // Looks the left place up by id among all entities of the controller. If several
            // entities share the id, any one of them is taken.
            otherConveyor = (AbstractSdxpConveyor) conveyor.getController().getEntities().stream()
                    .filter(e -> e.getId().equals(getLeftPlace()))
                    .findAny()
                    .orElse(null);
            // The found conveyor only counts as a place when its mover plugin is also a
            // multi-place mover. Otherwise the link is dropped and a warning is logged.
            if (otherConveyor != null && otherConveyor.getMoverPlugin() instanceof AbstractCsMultiPlaceMoverPlugin) {
                left = (AbstractCsMultiPlaceMoverPlugin) otherConveyor.getMoverPlugin();
            } else {
                otherConveyor = null;
                conveyor.logWarn("could not find left place entity " + getLeftPlace());
            }
        }

        // Wires both directions: the left place gets this plugin as its right place and partner,
        // and each side computes its offsets from its own position to its partner's.
        if (left != null) {
            left.setRight(this);
            left.calculateOffsets();
            right = this;
            other = left;
            calculateOffsets();

            // Both maps are created fresh, so entries from an earlier start or restore do not
            // survive.
            left.setPaired(new HashMap<>());
            right.setPaired(new HashMap<>());

            // Linked conveyors of both places, keyed by id. When both places link the same id, the
            // partner's entry replaces this one's.
            Map<String, AbstractSdxpConveyor> links = new HashMap<>();

            conveyor.getLinked().stream()
                    .filter(AbstractSdxpConveyor.class::isInstance)
                    .map(AbstractSdxpConveyor.class::cast)
                    .forEach(l -> links.put(l.getId(), l));

            otherConveyor.getLinked().stream()
                    .filter(AbstractSdxpConveyor.class::isInstance)
                    .map(AbstractSdxpConveyor.class::cast)
                    .forEach(l -> links.put(l.getId(), l));

            // Each pair yields one entry per side, in opposite directions. The left place maps the
            // right id's conveyor to the left id's conveyor, and the right place does the reverse.
            for (CsTransferPointPair pair : getPairedTransferPoints()) {
                AbstractSdxpConveyor rightOfPair = links.get(pair.getRight());
                AbstractSdxpConveyor leftOfPair = links.get(pair.getLeft());
                if (rightOfPair == null || leftOfPair == null) {
                    conveyor.logWarn("could not find paired transfer point input/output:" + pair.getLeft() + "/" + pair.getRight());
                } else {
                    left.getPaired().put(rightOfPair, leftOfPair);
                    right.getPaired().put(leftOfPair, rightOfPair);
                }
            }
        }
        // Starts from this conveyor's own inputs and then exchanges contents with the partner's
        // set. After both places have run, each set holds the inputs of both places.
        inputSetOfBothConveyors = new HashSet<>();
        for (Entity input : conveyor.getInputs()) {
            if (input instanceof AbstractSdxpConveyor) {
                inputSetOfBothConveyors.add((AbstractSdxpConveyor) input);
            }
        }
        if (other != null) {
            inputSetOfBothConveyors.addAll(other.getInputSetOfBothConveyors());
            other.getInputSetOfBothConveyors().addAll(inputSetOfBothConveyors);
        }
    }

    /**
     * After an input this place becomes idle and the other place is triggered.
     */
    @Override
    public void onInput(Entity _input, Item _item) {
        // With the next input cleared and the state IDLE, the next trigger plans from scratch. The
        // partner is triggered without delay because onTrigger only plans while both places are
        // idle.
        setNextInput(null);
        state = State.IDLE;
        conveyor.triggerEntity(otherConveyor, 0); // start the other to continue
    }

    @Override
    public void onOutput(Entity _output, Item _item) {
        // With the output cleared and the state IDLE, the next trigger of either place can plan
        // again.
        nextOutput = null;
        state = State.IDLE;
    }

    /**
     * Returns true only when this place sits at the output its item is routed to, or when it has
     * just started moving to an output whose target was unset or unchanged. Planning only happens
     * while both places are idle, so one place does not plan while its partner is mid-move.
     */
    @Override
    public boolean onTrigger(Entity _from) {
        if (state == State.READY_FOR_INPUT) {
            AbstractSdxpConveyor input = getNextInput();
            // Waiting for input only makes sense with a known input and an empty place; otherwise
            // the place falls back to IDLE.
            if (input != null && !conveyor.hasItem()) {
                // The input holds nothing and nothing is arriving, so there is nothing to wait
                // for.
                if (!input.hasItem() && !input.inInputTransfer()) {
                    state = State.IDLE;
                } else if (!conveyor.inInputTransfer() && !input.inInputTransfer()) {
                    // The input is still a valid candidate, so it is triggered to hand its item
                    // over.
                    if (inputCandidates.contains(input)) {
                        conveyor.triggerEntity(getNextInput(), 0); // start the computed input conveyor
                    } else {
                        // other has found an input before me -> switch back to idle state and trigger the other
                        if (other.getState() == State.IDLE && otherConveyor.hasItem()) {
                            Item inputItem = input.getFirstItem();
                            // check if go back to IDLE
                            if (!input.readyForOutput(conveyor, inputItem)) {
                                conveyor.logDebug("cannot pick up " + inputItem + ": input not ready for output: reset to IDLE");
                                state = State.IDLE;
                                conveyor.triggerEntity(otherConveyor, 1); // start other
                            } else if (!isSmartDirectionReadyForInput(input, inputItem)) {
                                conveyor.logDebug("cannot pick up " + inputItem + ": target not available: reset to IDLE");
                                state = State.IDLE;
                                conveyor.triggerEntity(otherConveyor, 1); // start other
                            }
                        }
                        // If none of those checks reset the state, the input is triggered even
                        // though it is no longer a candidate.
                        if (state != State.IDLE) {
                            conveyor.triggerEntity(getNextInput(), 0); // start the computed anyhow

                        }
                    }
                }
            } else {
                state = State.IDLE;
            }
        }
        // A place ready for output without a target or without an item has nothing to deliver.
        if (state == State.READY_FOR_OUTPUT) {
            if (nextOutput == null || !conveyor.hasItem()) {
                state = State.IDLE;
            }
        }
        // check if other has caught an item before me
        if (state == State.IDLE && other.getState() == State.IDLE) {

            // update input candidates
            updateInputCandidates();
            // update steps
            updateSteps();
            executeNextStep();
        }

        // Compares the output that the conveyor's routing picks for the current item with the
        // target the place moved to. A port of -1 means no output is picked, and nothing happens
        // here.
        if (state == State.READY_FOR_OUTPUT) {
            int nextOutputPort = conveyor.nextOutputPort();
            if (nextOutputPort != -1) {
                AbstractSdxpConveyor output = (AbstractSdxpConveyor) conveyor.getOutputEntity(nextOutputPort);
                if (nextOutput == null || nextOutput.equals(output)) {
                    // output is still free and reachable
                    return(true);
                } else {
                    if (otherConveyor.inTransfer()) {
                        // other is moving -> don't consider this output
                        return(false);
                    } else {
                        // Routing now points elsewhere, so the place retargets and moves. With the
                        // state now MOVING_TO_OUTPUT, the next block is skipped and the method
                        // returns false.
                        nextOutput = output;
                        conveyor.logInfo("moving to output " + nextOutput);
                        state = State.MOVING_TO_OUTPUT;
                        moveConveyor(nextOutput);
                    }
                }
            }
        }
        // no steps left but an item on this place
        if (steps.isEmpty() && state == State.IDLE && other.getState() == State.IDLE && conveyor.hasItem()) {
            int nextOutputPort = conveyor.nextOutputPort();
            if (nextOutputPort != -1) {
                AbstractSdxpConveyor output = (AbstractSdxpConveyor) conveyor.getOutputEntity(nextOutputPort);
                // the current outputs hasn't consumed the item yet (still exists)
                if (nextOutput == null || nextOutput.equals(output)) {
                    nextOutput = output;
                    conveyor.logInfo("moving to output " + nextOutput);
                    state = State.MOVING_TO_OUTPUT;
                    moveConveyor(nextOutput);
                    return(true);
                } else {
                    if (otherConveyor.inTransfer()) {
                        // other is moving -> don't consider this output
                        return(false);
                    } else {
                        nextOutput = output;
                        conveyor.logInfo("moving to output " + nextOutput);
                        state = State.MOVING_TO_OUTPUT;
                        moveConveyor(nextOutput);
                    }
                }
            }
        }
        return(false);
    }

    /**
     * Runs directly from onMoved or from an InputPositioningFinishedEvent. It triggers the input
     * so the transfer can start, then triggers this conveyor so onTrigger evaluates the new state.
     */
    @Override
    public void onInputPositioningFinished(Entity _entity, Item _item) {
        if (getNextInput() != null) {
            state = State.READY_FOR_INPUT;
            conveyor.triggerEntity(getNextInput(), 0);
        } else {
            state = State.IDLE;
        }
        conveyor.triggerEntity();
    }

    /**
     * Works like the input variant: with a known output the place becomes READY_FOR_OUTPUT and the
     * output is triggered, followed by this conveyor.
     */
    @Override
    public void onOutputPositioningFinished(Entity _entity, Item _item) {
        if (nextOutput != null) {
            state = State.READY_FOR_OUTPUT;
            conveyor.triggerEntity(nextOutput, 0);
        } else {
            state = State.IDLE;
        }
        conveyor.triggerEntity();
    }

    /**
     * A mover plugin maybe associated with two inputs (one for each place).
     */
    public void updateInputCandidates() {
        // Rebuilt from the shared input set of both places. An input qualifies when its first item
        // passes the direction check and it can release that item to either place. If it cannot,
        // it still qualifies when its own mover's next output is one of the two places.
        inputCandidates.clear();
        for (AbstractSdxpConveyor input : inputSetOfBothConveyors) {
            Item inputItem = input.getFirstItem();
            if (isSmartDirectionReadyForInput(input, inputItem)) {
                // candidate input -> ready for output to one of both places or its mover's next output is one of both places
                AbstractSdxpConveyor candidate = input;
                if (!candidate.readyForOutput(conveyor, inputItem) && !candidate.readyForOutput(otherConveyor, inputItem)) {
                    if (candidate.getMoverPlugin() != null) {
                        AbstractSdxpConveyor candidateNextOutput = candidate.getMoverPlugin().getNextOutput();
                        // next output on the other conveyor?
                        if (conveyor == candidateNextOutput || otherConveyor == candidateNextOutput) {
                            inputCandidates.add(candidate);
                        }
                    }
                } else {
                    inputCandidates.add(candidate);
                }
            }
        }

        // Sorting sets the order that updateSteps and getCandidateOnWay rely on, and the area
        // filter is then applied to the sorted list. Both steps run only when at least one
        // candidate exists.
        if (!inputCandidates.isEmpty()) {
            sortInputCandidates();
            filterInputCandidatesAllowedToEnterArea();
        }
    }

    /**
     * Prefers this place: returns this if it holds an item, else the partner if it is loaded, and
     * null when both are empty.
     */
    public AbstractCsMultiPlaceMoverPlugin getOccupiedPlace() {
        if (conveyor.hasItem()) {
            return this;
        }
        if (otherConveyor != null && otherConveyor.hasItem()) {
            return other;
        }
        return null;
    }

    /**
     * Mirror of getOccupiedPlace for empty places: this first, then the partner, and null when
     * both are loaded. With exactly one loaded place, the two methods return different places.
     */
    public AbstractCsMultiPlaceMoverPlugin getFreePlace() {
        if (!conveyor.hasItem()) {
            return this;
        }
        if (otherConveyor != null && !otherConveyor.hasItem()) {
            return other;
        }
        return null;
    }

    /**
     * @return true if an input candidate on the way to an output may be picked up by a free place.
     */
    public boolean isPickUpOnWayToDestination() {
        // Always true here. updateSteps consults it before looking for a pickup on the way to an
        // output, so an override returning false turns those pickups off.
        return(true);
    }

    public double distanceTo(Entity _entity) {
        return(conveyor.distanceTo(_entity));
    }

    /**
     * Distance from the pair's place to the pair's conveyor.
     */
    public double distanceTo(Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor> _pair) {
        return(_pair.getLeft().distanceTo(_pair.getRight()));
    }

    /**
     * Adds nothing when the place is null or when the routed output of the place conveyor is not
     * an SDXP conveyor.
     */
    public void addNextOutput(AbstractSdxpConveyor _placeConveyor, AbstractCsMultiPlaceMoverPlugin _place, List<Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor>> _list) {
        if (_place != null) {
            Entity output = _placeConveyor.getOutputEntity(_placeConveyor.nextOutputPort());
            if (output instanceof AbstractSdxpConveyor) {
                _list.add(Pair.of(_place, (AbstractSdxpConveyor) output));
            }
        }
    }

    /**
     * Lists each place together with the conveyor its routing sends to next, this place before the
     * partner, and then sorts the list. updateSteps uses the first entry.
     */
    public List<Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor>> getNextOutputs() {
        List<Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor>> result = new ArrayList<>();
        addNextOutput(conveyor, this, result);
        addNextOutput(otherConveyor, other, result);

        sortNextOutputs(result);
        return(result);
    }

    public void sortNextOutputs(List<Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor>> _list) {
        Collections.sort(_list, compareNextOutputsByShortestWay());
    }

    /**
     * Finds an input candidate that lies on the way of the place to the output (not farther from the output and from
     * the place than the output is from the place).
     *
     * @param _place the place moving to the output
     * @param _output the output to move to
     * @return the first such candidate or null
     */
    public AbstractSdxpConveyor getCandidateOnWay(AbstractCsMultiPlaceMoverPlugin _place, AbstractSdxpConveyor _output) {
        // Example: a place 10 from the output accepts a candidate 4 from the output and 6 from the
        // place, but not one that is 4 from the output and 12 from the place. Candidates are tried
        // in their sorted order.
        if (!inputCandidates.isEmpty()) {
            double outputDistance = _place.distanceTo(_output);
            for (AbstractSdxpConveyor candidate : inputCandidates) {
                if (candidate.distanceTo(_output) <= outputDistance) {
                    if (_place.distanceTo(candidate) <= outputDistance) {
                        _place.getConveyor().logInfo("pick up from " + candidate + " on the way to " + _output);
                        return(candidate);
                    }
                }
            }
        }
        return(null);
    }

    public void updateSteps() {
        // Plans at most one step from the current loads. With both places empty it plans a pickup,
        // and with a load it plans a pickup on the way or a delivery. As a last resort it plans a
        // pickup into this place while the partner holds an item.
        steps.clear();

        AbstractCsMultiPlaceMoverPlugin occupiedPlace = getOccupiedPlace();
        AbstractCsMultiPlaceMoverPlugin freePlace = getFreePlace();

        if (occupiedPlace == null) {
            if (!inputCandidates.isEmpty()) {
                AbstractSdxpConveyor input = inputCandidates.get(0);
                // When the top candidate has a paired point on this side, and that point holds or
                // is receiving an item, the paired point is used instead.
                if (otherConveyor != null && paired != null) {
                    AbstractSdxpConveyor pair = paired.get(input);
                    if (pair != null) {
                        if (pair.hasItem() || pair.inInputTransfer()) {
                            input = pair;
                        }
                    }
                }

                Item item = input.getFirstItem();
                // A direction tag naming the partner, or an input that is not an input of this
                // conveyor, assigns the pickup to the partner. Untagged items, missing items and
                // all other cases are picked up by this place.
                if (item != null && item.hasTag("direction")) {
                    if (item.getTag("direction").equals(otherConveyor.getAliasId()) || !conveyor.getInputs().contains(input)) {
                        steps.add(new CsMultiPlaceMoverStep(input, true, other));
                    } else {
                        steps.add(new CsMultiPlaceMoverStep(input, true, this));
                    }
                } else {
                    steps.add(new CsMultiPlaceMoverStep(input, true, this));
                }
            }
        } else {
            // A place holds an item, so the first sorted next output decides both the destination
            // and the place that moves.
            List<Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor>> nextOutputs = getNextOutputs();
            if (!nextOutputs.isEmpty()) {
                Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor> output = nextOutputs.get(0);

                // try to pick up if free place
                if (freePlace != null && isPickUpOnWayToDestination()) {
                    AbstractSdxpConveyor inputOnWay = getCandidateOnWay(output.getLeft(), output.getRight());
                    if (inputOnWay != null) {
                        steps.add(new CsMultiPlaceMoverStep(inputOnWay, true, freePlace));
                    }
                }

                // Without such a pickup, the step delivers to the output with the place that the
                // output belongs to.
                if (steps.isEmpty()) {
                    steps.add(new CsMultiPlaceMoverStep(output.getRight(), false, output.getLeft()));
                }
            }
        }

        // Here this place is empty and the partner is loaded but its conveyor has no order, so
        // this place picks up the top candidate. It switches to the paired point whenever one
        // exists, unlike the first branch, which switches only when the pair holds or is receiving
        // an item.
        if (steps.isEmpty() && occupiedPlace != null && freePlace != null && occupiedPlace != this && !occupiedPlace.getConveyor().hasOrder()) {
            if (!inputCandidates.isEmpty()) {
                AbstractSdxpConveyor input = inputCandidates.get(0);
                if (otherConveyor != null && paired != null) {
                    AbstractSdxpConveyor pair = paired.get(input);
                    if (pair != null) {
                        input = pair;
                    }
                }
                steps.add(new CsMultiPlaceMoverStep(input, true, this));
            }
        }
    }

    /**
     * Runs only the first step, and only when it belongs to this place; a step planned for the
     * partner starts no move here. With no steps at all and no return move since the last input or
     * output move, the place goes back to the conveyor's initial input port. movedBack keeps that
     * return move from repeating.
     */
    public void executeNextStep() {
        Iterator<CsMultiPlaceMoverStep> iterator = steps.iterator();
        if (iterator.hasNext()) {
            CsMultiPlaceMoverStep step = iterator.next();
            AbstractCsMultiPlaceMoverPlugin place = step.getPlace();
            if (place == this) {
                place.getConveyor().logInfo("execute next step " + step);
                if (step.isInput()) {
                    place.getConveyor().logInfo("moving to input " + step.getTransferPoint());
                    place.setState(State.MOVING_TO_INPUT);
                } else {
                    place.getConveyor().logInfo("moving to output " + step.getTransferPoint());
                    place.setState(State.MOVING_TO_OUTPUT);
                }
                place.moveConveyor(step.getTransferPoint());
            }
        } else if (!movedBack && steps.isEmpty()) {
            Entity initialInput = conveyor.getInputEntity(getInitialInputPort());
            if (initialInput instanceof AbstractSdxpConveyor) {
                conveyor.logInfo("moving back to initial input " + initialInput);
                state = State.MOVING_BACK;
                moveConveyor((AbstractSdxpConveyor) initialInput);
            }
        }
    }

    /**
     * Accepts an item only when both the base checks and the direction check pass.
     */
    @Override
    public Boolean readyForInput(Entity _from, Item _item) {
        if (super.readyForInput(_from, _item) && isSmartDirectionReadyForInput(_from, _item)) {
            return(true);
        }
        return(false);
    }

    /**
     * Moves this conveyor, then drags the partner along if it is not already moving. Only the
     * coordinate on the orientation axis changes, to this conveyor's stop plus the offset, over
     * the same duration. Example: orientation x, a stop at 20 and xoffset -1.5 give the partner a
     * stop at 18.5, while its y and z keep their current interpolated values.
     */
    @Override
    public void moveConveyor(AbstractSdxpConveyor _entity) {
        super.moveConveyor(_entity);

        // move the other twin if not already moving
        if (otherConveyor != null && !otherConveyor.isMoving()) {
            otherConveyor.setLayer(_entity.getLayer());
            double startx = otherConveyor.getInterpolatedPosx();
            double starty = otherConveyor.getInterpolatedPosy();
            double startz = otherConveyor.getInterpolatedPosz();
            double stopx = getOrientation().equals("x") ? conveyor.getMoveStopx() + xoffset :
                    startx;
            double stopy = getOrientation().equals("y") ? conveyor.getMoveStopy() + yoffset :
                    starty;
            double stopz = getOrientation().equals("z") ? conveyor.getMoveStopz() + zoffset :
                    startz;
            // The partner copies the move distance and state, so its own onMoved takes the same
            // branch. Its next location becomes the paired point of the target, or null if the
            // target has no pair.
            other.setMoveDistance(moveDistance);
            otherConveyor.setMovingTo(stopx, stopy, stopz, conveyor.getMoveStopTime() - conveyor.getMoveStartTime());
            other.setState(state);
            if (paired != null) {
                // will be set in onMoved
                other.setNextLocation(other.getPaired().get(_entity));
                other.setNextInput(null);
            }
        }
    }

    /**
     * Completes a move. The target becomes the current location and also the next output, in every
     * state. The state then decides between idling after a return move and scheduling or skipping
     * positioning for input or output.
     */
    @Override
    public void onMoved(double x, double y, double z) {
        currentLocation = nextLocation;
        nextLocation = null;
        nextOutput = currentLocation;

        if(state == State.MOVING_BACK) {
            movedBack = true;
            state = State.IDLE;
            conveyor.triggerEntity();
        } else if(state == State.MOVING_TO_INPUT) {
            setNextInput(currentLocation);
            movedBack = false;

            // Positioning is skipped when the positioning time is 0 or the distance moved is below
            // the tolerance, and the finish callback then runs at once. Example: a positioning
            // time of 2 with a distance above the tolerance schedules the event at now plus 2.
            if (getPositioningTime() > 0 && !(moveDistance < getPositioningTolerance())) {
                conveyor.logInfo("start positioning for input");
                InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
                event.setTime(getCore().now() + getPositioningTime());
                event.setPositioner(this);
                getCore().addEvent(event);
            } else {
                conveyor.logInfo("no positioning required for input");
                onInputPositioningFinished(conveyor, null);
            }
        } else if(state == State.MOVING_TO_OUTPUT) {
            movedBack = false;
            if (getPositioningTime() > 0 && !(moveDistance < getPositioningTolerance())) {
                conveyor.logInfo("start positioning for output");
                OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
                event.setTime(getCore().now() + getPositioningTime());
                event.setPositioner(this);
                getCore().addEvent(event);
            } else {
                conveyor.logInfo("no positioning required for output");
                onOutputPositioningFinished(conveyor, null);
            }
        }

        // If the partner is still moving, its move is finished now at its stop coordinates, so its
        // onMoved runs in the same step as this one.
        if (other.isMoving()) {
            otherConveyor.onMoved(otherConveyor.getMoveStopx(), otherConveyor.getMoveStopy(), otherConveyor.getMoveStopz());
        }
    }

    @Override
    public void sortInputCandidates() {
        // A set sequencing value selects the sequencing shortest-way comparator. isShortestWay
        // is only consulted when no sequencing value is set.
        if (!StringUtils.isEmpty(getLuPrjValSequencing())) {
            Collections.sort(inputCandidates, compareBySequencingShortestWay());
        } else if (isShortestWay()) {
            Collections.sort(inputCandidates, compareByShortestWay());
        } else {
            Collections.sort(inputCandidates, compareByLastInputTime());
        }
    }

    /**
     * @return the alias ids of the places of this pair that have no item.
     */
    protected Set<String> calcFreePlaces() {
        // Alias ids of the empty places; needs otherConveyor to be set. The set is computed
        // whenever a comparator is created, so each comparator reflects the loads at that moment.
        Set<String> freePlaces = new HashSet<>();
        if (!conveyor.hasItem()) {
            freePlaces.add(conveyor.getAliasId());
        }
        if (!otherConveyor.hasItem()) {
            freePlaces.add(otherConveyor.getAliasId());
        }
        return(freePlaces);
    }

    /**
     * @return the x position midway between the two places
     */
    protected double calcX() {
        // Example: x positions 10 and 14 give 12.
        return((getConveyor().getPosx() + getOtherConveyor().getPosx()) / 2);
    }

    /**
     * @return the y position midway between the two places
     */
    protected double calcY() {
        return((getConveyor().getPosy() + getOtherConveyor().getPosy()) / 2);
    }

    /**
     * Built from the midpoint of both places, with 0 as the z argument and false as the flag, plus
     * the free places and the sequencing value.
     */
    public Comparator<AbstractSdxpConveyor> compareBySequencingShortestWay() {
        return(new ShortestWayComparator(calcX(), calcY(), 0, false, calcFreePlaces(), getLuPrjValSequencing()));
    }

    public Comparator<AbstractSdxpConveyor> compareByShortestWay() {
        return(new ShortestWayComparator(calcX(), calcY(), calcFreePlaces()));
    }

    /**
     * Always uses the sequencing comparator, even when no sequencing value is set. It compares the
     * place conveyors of the pairs, not their outputs.
     */
    public Comparator<Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor>> compareNextOutputsByShortestWay() {
        return(new Comparator<Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor>>() {
            private final Comparator<AbstractSdxpConveyor> comp = compareBySequencingShortestWay();

            @Override
            public int compare(Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor> _o1, Pair<AbstractCsMultiPlaceMoverPlugin, AbstractSdxpConveyor> _o2) {
                return(comp.compare(_o1.getLeft().getConveyor(), _o2.getLeft().getConveyor()));
            }
        });
    }

    @Override
    public boolean isSmartDirectionReadyForInput(Entity _input, Item _item) {
        // Without an item there is nothing to route, so no input is accepted.
        if (_item == null) {
            return(false);
        }
        // reporting point
        if (conveyor.isReportingPoint()) {
            if (_input.hasItem()) {
                if (conveyor.getAliasId().equals(_item.getTag("direction"))) {
                    return(!conveyor.hasItem());
                } else if (otherConveyor.getAliasId().equals(_item.getTag("direction"))) {
                    return(!otherConveyor.hasItem());
                }
            }
            return(false);
        }

        // With several inputs and several outputs, an item is refused when the output its routing
        // would pick is missing, or is an SDXP conveyor that is not ready to accept it. Outputs of
        // any other type pass.
        if (conveyor.getInputs().size() > 1 && conveyor.getOutputs().size() > 1) {
            // check if next output is available
            Entity futureNextOutput = conveyor.getOutputEntity(conveyor.nextOutputPort(_item));
            if (futureNextOutput instanceof AbstractSdxpConveyor) {
                if (!futureNextOutput.readyForInput(_input, _item)) {
                    // next output not free -> no input as candidate
                    return(false);
                }
            } else if (futureNextOutput == null) {
                // no connection to next output available
                return(false);
            }
        }
        return(true);
    }

    /**
     * Returns the set itself, which initializePlaces on the partner adds to.
     */
    public Set<AbstractSdxpConveyor> getInputSetOfBothConveyors() {
        return inputSetOfBothConveyors;
    }
}
