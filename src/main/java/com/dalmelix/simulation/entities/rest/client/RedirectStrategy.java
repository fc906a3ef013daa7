package com.dalmelix.simulation.entities.rest.client;

import org.apache.http.impl.client.LaxRedirectStrategy;

/**
 * Follows redirects for every HTTP method, not only GET and HEAD, so a REST call reaches its target
 * behind a redirecting gateway. 307/308 keep method and body; other redirects continue as GET.
 */
public class RedirectStrategy extends LaxRedirectStrategy {

	@Override
	protected boolean isRedirectable(String method) {
		return true;
	}
}
