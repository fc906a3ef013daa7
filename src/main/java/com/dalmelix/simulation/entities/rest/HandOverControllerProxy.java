package com.dalmelix.simulation.entities.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * JAX-RS declaration of the same POST /handOverItem endpoint that HandOverController serves
 * through its Spring mapping.
 */
@Path("/")
public interface HandOverControllerProxy
{
    /**
     * handle the item hand-over in the simulation
     * @param request the hand-over data for an item
     * @return the hand-over result
     */
    @POST
    @Path("/handOverItem")
    @Consumes("application/json")
    @Produces("application/json")
    ItemHandOverResult handOverItem(ItemHandOverRequestBody request);
}
