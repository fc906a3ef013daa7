package com.dalmelix.simulation.plugin;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.functions.UserFunction;

import java.util.List;

/**
 * The plugin interface that must be implemented to use an extension.
 */
public interface Plugin {

    /**
     * A unique id for this plugin.
     *
     * @return the plugins unique id.
     */
    String getId();

    /**
     * Register entity classes.
     *
     * @return list of entity classes
     */
    List<Class<? extends Entity>> registerEntities();

    /**
     * Register all user functions.
     *
     * @return list of user functions
     */
    List<UserFunction> registerUserFunctions();

    /**
     * Register all entity builders.
     *
     * @return list of entity builders.
     */
    List<EntityBuilder> registerEntityBuilders();

    /**
     * Register converters that convert entities to/from json/xml.
     *
     * @return list of entity converters
     */
    List<EntityConverter> registerEntityConverters();

}
