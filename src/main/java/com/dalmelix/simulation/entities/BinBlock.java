/*
 * A deprecated BinRack subclass that logs an error each time it loads and reports a deprecation
 * message during validation.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.List;

@Deprecated
public class BinBlock extends BinRack {

   private static final long serialVersionUID = 1L;

   @Override
   public void onLoad() {
      super.onLoad();
      core.logError(this, "BinBlock entities are deprecated, use BinRack instead");
   }

   @Override
   public void onValidate(List<ValidationMessage> results) {
      // Does not call super.onValidate, so the only message this adds is the deprecation notice.
      results.add(new ValidationMessage(this, "deprecated", "BinBlock entities are deprecated, use BinRack instead"));
   }
}
