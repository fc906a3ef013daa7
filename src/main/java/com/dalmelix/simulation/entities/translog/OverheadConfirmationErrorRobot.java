/*
 * An error robot for confirmation errors: it gives its base class the generator type, registers
 * itself on each generator it handles, takes that generator's confirmation error probability, and
 * labels its errors "ConfirmationError".
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadConfirmationErrorGenerator;

/**
 * Confirmation error robot logic.
 */
public class OverheadConfirmationErrorRobot extends AbstractOverheadErrorRobot<OverheadConfirmationErrorGenerator> {
    private static final long serialVersionUID = 1L;
    
    public OverheadConfirmationErrorRobot() {
        super(OverheadConfirmationErrorGenerator.class);
    }

    /**
     * Links the generator back to this robot so the two can reach each other.
     */
    @Override
    protected void register(OverheadConfirmationErrorGenerator entity) {
        entity.setOverheadConfirmationErrorRobot(this);
    }

    @Override
    protected double getProbability(OverheadConfirmationErrorGenerator entity) {
        return entity.getConfirmationErrorProbability();
    }

    @Override
    protected String getErrorTypeDescription() {
        return "ConfirmationError";
    }
}
