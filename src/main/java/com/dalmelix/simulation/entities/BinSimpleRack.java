/*
 * Deprecated rack that behaves as BinRack, but logs an error on load and reports a deprecation
 * message whenever it is validated.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.List;

/**
 * @deprecated use {@link BinRack} instead
 */
@Deprecated
public class BinSimpleRack extends BinRack
{
    private static final long serialVersionUID = 1L;

    @Override
    public void onLoad()
    {
        super.onLoad();

        core.logError(this, "BinSimpleRack entities are deprecated, use BinRack instead");
    }

    @Override
    public void onValidate(List<ValidationMessage> results)
    {
        // The base class validation is not called here, so this deprecation message is the only
        // result this entity adds.
        results.add(new ValidationMessage(this, "deprecated", "BinSimpleRack entities are deprecated, use BinRack instead"));
    }
}
