package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.core.Core;

import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.logging.LoggingApplicationListener;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;

/**
 * Spring Boot's LoggingApplicationListener resets and reconfigures logback while the environment
 * is prepared. Running right after it, this listener applies the simulation's own logback
 * configuration again, so the simulation log keeps its appenders and levels.
 */
public class ReconfigureAntSimLoggingApplicationListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent>, Ordered {

	@Override
	public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
		Core.init();
	}

	@Override
	public int getOrder() {
		return LoggingApplicationListener.DEFAULT_ORDER + 1;
	}
}
