/*
 * Holds the REST path and basic-auth credentials that W5 robot entities use to reach the W5
 * system, and tracks whether the simulation's ConnectorRce entities are all connected.
 * onAttributesChanged copies the fields into the generic string-property store under the "Sampler"
 * group, and onPropertiesChanged copies them back. onReset gathers every ConnectorRce entity from
 * the core into a transient set, which isConnectedAndRunning and addOcsConnectedParam then read.
 * onReset must therefore run before either of those is called, or connectorRces is still null.
 */
package com.dalmelix.simulation.entities.w5robot;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.ConnectorRce;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Abstract class for Overhead W5 Robots.
 */
public abstract class OverheadW5Robot extends Entity
{
  private static final long serialVersionUID = 1L;


  /**
   * Parameter key written by addOcsConnectedParam; its value is the result of allConnected.
   */
  private static final String OCS_CONNECTED   = "ocsConnected"; 


  // ----------------------------------------------------------------
  // Not saved properties, they will be reset at simulation reset.
  // ----------------------------------------------------------------

  private transient Set<ConnectorRce> connectorRces;


  // ----------------------------------------------------------------
  // Saved properties, they will not be reset when changing simulation parameters.
  // ----------------------------------------------------------------

  @PropertyTooltip("Rest Path for Communication with W5 Emulator")
  protected String samplerRestPath = "https://localhost:5299/services/discovery/mfsOcs/JMeter/invoke";

  @PropertyTooltip("Rest User")
  protected String restUser = "restuser";

  @PropertyTooltip("Rest password")
  protected String restPassword = "<REST_PASSWORD>";


  // ---------------------------------------------------------------
  // getters and setters
  // ---------------------------------------------------------------

  @Override
  public void onAttributesChanged()
  {
    // Calls super first, then pushes the three fields into the property store, so the editor sees
    // the current values.
    super.onAttributesChanged();

    setStringProperty("samplerRestPath", samplerRestPath, "Sampler");
    setStringProperty("restUser", restUser, "Sampler");
    setStringProperty("restPassword", restPassword, "Sampler");
  }

  @Override
  public void onPropertiesChanged()
  {
    super.onPropertiesChanged();

    // Reads back under the same keys written in onAttributesChanged; a renamed key on only one
    // side would make the field read a missing property.
    samplerRestPath = getStringProperty("samplerRestPath"); 
    restUser = getStringProperty("restUser"); 
    restPassword = getStringProperty("restPassword"); 
  }

  @Override
  public String getToolTip()
  {
    // Builds an HTML-style tooltip with one field per "<br>"-separated line.
    return "id=" + getId()
        + "<br>samplerRestPath=" + samplerRestPath
        + "<br>restUser=" + restUser
        + "<br>restPassword=" + restPassword;
  }

  public String getSamplerRestPath()
  {
    return samplerRestPath;
  }

  public void setSamplerRestPath(String samplerRestPath)
  {
    this.samplerRestPath = samplerRestPath;
  }

  public String getRestUser()
  {
    return restUser;
  }

  public void setRestUser(final String restUser)
  {
    this.restUser = restUser;
  }

  public String getRestPassword()
  {
    return restPassword;
  }

  public void setRestPassword(final String restPassword)
  {
    this.restPassword = restPassword;
  }






  // ---------------------------------------------------------------
  // Implementation
  // ---------------------------------------------------------------

  /**
   * Only processes loading units if simulation is running and robot is
   * connected, otherwise no work is done. 
   */
  protected boolean isConnectedAndRunning()
  {
    return core.isRunning() && allConnected();
  }


  private boolean allConnected()
  {
    // allMatch on an empty set is true, so a simulation with no ConnectorRce entities counts as
    // connected.
    return connectorRces.stream().allMatch(ConnectorRce::isAllConnected);
  }

  
  public void addOcsConnectedParam(StringBuilder customParams, String dlimiter)
  {
    // For example, with every connector connected and delimiter ";;;", this appends
    // "ocsConnected=true;;;".
    customParams.append(OCS_CONNECTED).append("=").append(allConnected()).append(dlimiter);
  }

  @Override
  public void onReset() {

    super.onReset();

    // Takes a snapshot at reset time, so ConnectorRce entities added later are not seen until the
    // next reset.
    connectorRces = core.getEntities().stream().filter(x->x instanceof ConnectorRce).map(x->(ConnectorRce)x).collect(Collectors.toSet());
  }
}
