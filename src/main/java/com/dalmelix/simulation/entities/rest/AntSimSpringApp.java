/*
 * Spring Boot application class whose component scan finds the REST controllers in this package.
 */
package com.dalmelix.simulation.entities.rest;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jms.JmsAutoConfiguration;
import org.springframework.boot.autoconfigure.jms.activemq.ActiveMQAutoConfiguration;
import org.springframework.boot.autoconfigure.jms.artemis.ArtemisAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;

/**
 * Excluding the JMS, Artemis and ActiveMQ auto-configurations skips message broker setup, and
 * excluding servlet security leaves the endpoints without Spring Boot's default login.
 */
@SpringBootApplication(exclude = {
    JmsAutoConfiguration.class,
    ArtemisAutoConfiguration.class,
    ActiveMQAutoConfiguration.class,
    SecurityAutoConfiguration.class})
@ComponentScan("com.dalmelix.simulation.entities.rest")
public class AntSimSpringApp extends SpringAppForRest
{
}
