package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.List;

/**
 * Entity type for simple racks
 *
 * @deprecated use {@link PalletRack} instead
 */
@Deprecated
public class PalletSimpleRack extends PalletRack {

  private static final long serialVersionUID = 1L;

  /**
   * called after entity has been loaded to report that this entity type is
   * deprecated
   */
  @Override
  public void onLoad() {
    super.onLoad();
    // This is logged at every load, so deprecated racks show up in the log without running
    // validation.
    core.logError(this, "PalletSimpleRack entities are deprecated, use PalletRack instead");
  }

  @Override
  public void onValidate(List<ValidationMessage> results) {
    // super.onValidate is not called, so only the deprecation message is reported.
    results.add(new ValidationMessage(this, "deprecated", "PalletSimpleRack entities are deprecated, use PalletRack instead"));
  }
}
