package com.dalmelix.simulation.entities.rest.client;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient43Engine;
import org.jboss.resteasy.client.jaxrs.internal.ClientInvocation;

/**
 * RESTEasy engine that leaves redirects enabled for every request; the stock engine switches them
 * off for all but GET requests. The client's redirect strategy decides what is followed.
 */
public class HttpClientEngineWithRedirect extends ApacheHttpClient43Engine {

	public HttpClientEngineWithRedirect(HttpClient httpClient) {
		super(httpClient, true);
	}

	@Override
	protected void setRedirectNotRequired(ClientInvocation request, HttpRequestBase httpMethod) {
		setRedirectRequired(request, httpMethod);
	}
}
