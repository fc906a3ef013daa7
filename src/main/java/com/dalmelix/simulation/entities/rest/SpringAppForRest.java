/*
 * Base class for a Spring Boot application embedded in the simulation. configure must run first;
 * it stores the port, the context path, the entity and that entity's core. start then boots a
 * servlet Spring context with these as default properties and hands the core to every
 * AbstractRestController bean, and stop stops and closes the context. SpringDaemon calls start and
 * stop from its own thread.
 */
package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.core.Core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

@Configuration

public abstract class SpringAppForRest {

	protected ConfigurableApplicationContext applicationContext;
	private int httpPort = 0;
	private String contextPath = null;
	private Core core = null;
	private RestServerEntity connector;

	public void beforeStart() {
		// These checks run only when assertions are enabled; otherwise a port of 0 or a null path
		// is passed on to Spring unchecked.
		assert httpPort > 0 : "Port is null or negativ";
		assert contextPath != null : "ContextPath not set";
		assert core != null : "Core not set";
	}

	public SpringAppForRest configure(int myHttpPort, String myContextPath, RestServerEntity myConnector) {
		this.httpPort = myHttpPort;
		this.contextPath = myContextPath;
		this.connector = myConnector;
		this.core = connector.getCore();
		return this;
	}

	
	public ApplicationContext start() {
		connector.logInfo("Starting SpringBoot app at port " + httpPort + " and Path " + contextPath + " ...");
		try {
			beforeStart();
			// The subclass's own class is the primary source, so its annotations decide which
			// beans and controllers are loaded.
			SpringApplication app = new SpringApplication(new Class[] { getClass() });
			Map<String, Object> defaultProperties = new HashMap<>();
			// Spring Boot gives default properties the lowest priority, so any other property
			// source that sets port or path overrides these values.
			defaultProperties.put("server.port", httpPort);
			defaultProperties.put("server.servlet.context-path", contextPath);
			app.setDefaultProperties(defaultProperties);
			app.addListeners(new ApplicationListener[] { new ReconfigureAntSimLoggingApplicationListener() });
			app.setBannerMode(Banner.Mode.LOG);
			app.setWebApplicationType(WebApplicationType.SERVLET);
			this.applicationContext = app.run(new String[0]);
			connector.logInfo("Started " + applicationContext.getDisplayName() + " on port " + httpPort + " and Path "
					+ contextPath + " ...");
			// Controllers have no core set until this runs, which is only after the context has
			// fully started.
			registerCoreAtController();
			return applicationContext;
		} catch (Exception e) {
			String msg = "Could not start SpringBoot app! Problem: " + e;
			connector.logInfo(msg);
			// Failure is logged on the entity and rethrown, which ends SpringDaemon.run before it
			// reaches its wait loop.
			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Sets the core on all beans of type {@link AbstractRestController}.
	 * 
	 * @return true, if ok
	 */
	protected boolean registerCoreAtController() {
		Arrays.stream(applicationContext.getBeanNamesForType(AbstractRestController.class))
				.map(name -> applicationContext.getBean(name, AbstractRestController.class))
				.forEach(bean -> bean.setCore(core));
		return true;
	}

	public void stop() {
		try {
			if (applicationContext != null) {
				connector.logInfo("Stopping SpringBoot app...");
				this.applicationContext.stop();
				// Stops the lifecycle beans first, then closes the context, which shuts down the
				// embedded server.
				this.applicationContext.close();
				connector.logInfo("Stopped " + applicationContext.getDisplayName());
			}
		} catch (Exception e) {
			connector.logError("Could not stop Spring Boot! Problem: " + e, e);
		}
	}

}
