package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that is able to change the location of
 * items in rack of the parent SRM. The properties racksx, racksy, racksdepth,
 * rackwidth, rackheight and rackdepth of the parent SRM will be also used for
 * the positioning of this entity. If the entity is outside the parent SRM
 * bounds, an error will be thrown.
 */
@Deprecated
public interface ISRM {

}
