/*
 * Supplies JAX-RS with the ObjectMapper from RestClientHelper for JSON content, returning that
 * same mapper whatever type is requested.
 */
package com.dalmelix.simulation.entities.rest.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

@Provider
@Produces(MediaType.APPLICATION_JSON)
class AcxJacksonConfigResolver implements ContextResolver<ObjectMapper> {
	
	@Override
	public ObjectMapper getContext(final Class<?> type) {
		return RestClientHelper.getRestObjectMapper();
	}
	
}
