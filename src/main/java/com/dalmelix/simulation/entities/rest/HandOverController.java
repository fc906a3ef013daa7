/*
 * Takes a JSON item hand-over on POST /handOverItem and queues it for the simulation core. The
 * target entity comes from the base class's cached getEntity. The item is built from the request
 * by ItemHandOverRequestAdapter, and the entity's error state and its readiness for that item are
 * checked first. Each failed check logs a warning and returns an error result; on success the
 * input runs later inside an external event.
 */
package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.sdxp.Timestamped;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HandOverController extends AbstractRestController implements HandOverControllerProxy
{

    @Override
    @RequestMapping(value = "/handOverItem", method = RequestMethod.POST)
    @Consumes("application/json")
    @Produces("application/json")
    @ResponseStatus(HttpStatus.OK)
    public ItemHandOverResult handOverItem(@RequestBody(required = true) ItemHandOverRequestBody request)
    {
        core.logInfo(this, "handle hand-over: " + request);

        // check if the conveyor exists
        final Entity conveyor = getEntity(request.getStorageLocationID());
        // Null means core has no entity with that id; getEntity caches only entities it found, so
        // an id that appears later is still picked up.
        if (conveyor == null)
        {
            String errorMessage = "conveyor with id " + request.getStorageLocationID() + " not found";
            core.logWarn(this, errorMessage);
            return ItemHandOverResult.error(errorMessage, true);
        }

        // create the item
        final Item item = ItemHandOverRequestAdapter.buildItem(request);
        // The item is built before the readiness check because readyForExternalInput is asked
        // about this specific item.
        if (item == null)
        {
            String errorMessage = "unable to create item of class " + request.getSimpleClassName();
            core.logWarn(this, errorMessage);
            return ItemHandOverResult.error(errorMessage, true);
        }

        // check if the conveyor is ready
        if (conveyor.isError() || conveyor.readyForExternalInput(item) != true)
        {
            // Unlike the two earlier failures, this error passes false as the second argument.
            String errorMessage = "conveyor " + request.getStorageLocationID() + " is not ready for input";
            core.logWarn(this, errorMessage);
            return ItemHandOverResult.error(errorMessage, false);
        }

        // do the hand-over
        onHandOverInput(conveyor, item, request.getLuInformation(), request.getPreInstructions());

        // Success only means the event was queued; onInput has not run yet.
        return ItemHandOverResult.success();
    }

    /**
     * pass the hand-over request to the external event queue
     *
     * @param conveyor the target conveyor
     * @param item the target item
     * @param luInfo the load unit info
     * @param preInst the list of pre instructions
     */
    private void onHandOverInput(Entity conveyor, Item item, SdxpCsLuInfoStructure luInfo, List<SdxpCsPreInstructionStructure> preInst)
    {
        core.addExternalEvent(new Runnable()
        {
            public void run()
            {
                // SDXP data is forwarded only when luInfo or preInst is present and the entity is
                // an AbstractSdxpConveyor with a controller; otherwise the data is dropped and
                // only the item is input.
                if ((luInfo != null) || (preInst != null))
                {
                    // we got luInfo or preInstructions, so pass them to the conveyor controller
                    if (conveyor instanceof AbstractSdxpConveyor)
                    {
                        final AbstractSdxpConveyor sdxpConveyor = (AbstractSdxpConveyor) conveyor;
                        final SdxpConveyorController controller = sdxpConveyor.getController();
                        if (controller != null)
                        {
                            // Each present value is wrapped in a Timestamped with null as its
                            // first argument, and a missing one stays null. So with luInfo set and
                            // preInst null, the controller gets a wrapped lui and a null pre.
                            final Timestamped<SdxpCsLuInfoStructure> lui = luInfo == null ? null : new Timestamped<SdxpCsLuInfoStructure>(null, luInfo);
                            final Timestamped<List<SdxpCsPreInstructionStructure>> pre = preInst == null ? null : new Timestamped<List<SdxpCsPreInstructionStructure>>(null, preInst);
                            // Called before conveyor.onInput so the data reaches the controller
                            // before the item enters the conveyor.
                            controller.receiveDataFromPreviousConveyorSystem(item, sdxpConveyor, lui, pre);
                        }
                    }
                }
                // pass the item to the conveyor input
                conveyor.onInput(null, item);
            }
        });
    }

}
