/*
 * Holds overhead carriers in front of a loading station and releases them one at a time. On reset
 * it finds the station by following its first output, passing through chained waypoints.
 * nextOverheadEntity lets a carrier continue only when it has stopped here and the station has no
 * carrier waiting, and it registers that carrier for loading before delegating routing.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;

@JsonIgnoreProperties(value = {"accumulationOutputPort", "defaultOutputPort"})
public class OverheadLoadingBuffer extends AbstractOverheadEntity {
	private static final long serialVersionUID = 1L;

	private transient OverheadLoadingStation loadingStation;

	public OverheadLoadingBuffer() {
		super();
		// The tiny transparent body makes the buffer a near-invisible marker.
		sizex = 0.1;
		sizey = 0.1;
		sizez = 0.1;
		transparent = true;
	}

	@Override
	public void onReset() {
		super.onReset();

		// Only the first output is followed. With no outputs the station stays null, and every
		// carrier is held.
		loadingStation = !outputs.isEmpty() ? getLoadingStationFromOutput(outputs.get(0)) : null;
	}

	private OverheadLoadingStation getLoadingStationFromOutput(Entity bufferOutput) {
		if (bufferOutput instanceof OverheadLoadingStation) {
			return (OverheadLoadingStation) bufferOutput;
		}

		// Recurses through waypoints on their first output. For example, buffer, waypoint,
		// waypoint, station finds the station, while any other entity type gives null.
		if (bufferOutput instanceof OverheadWaypoint && !bufferOutput.getOutputs().isEmpty()) {
			return getLoadingStationFromOutput(bufferOutput.getOutputs().get(0));
		}

		return null;
	}

	@Override
	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
		// Any failed condition returns null and keeps the carrier here. Because the station's
		// queue must be empty, at most one carrier is handed over at a time.
		if (loadingStation != null && !carrier.isMoving() && carrier.isAtEntity(this) && loadingStation.getCarriersForLoading().isEmpty()) {
			core.logInfo(this, "carrier in position for loading: " + carrier);

			loadingStation.addCarrierForLoading(carrier.getCarrierId());

			return super.nextOverheadEntity(carrier, input);
		}

		return null;
	}

	// Carriers may queue up behind a held carrier.
	@Override
	protected boolean isAccumulationOutput(int port) {
		// allow occupancy to accumulate
		return true;
	}

	@Override
	public void onVisited(OverheadEntityVisitor implementation) {
		implementation.visit(this);
	}

    @Override
    public Object clone() {
        try {
            return (OverheadLoadingBuffer) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
        }
        return null;
    }
}
