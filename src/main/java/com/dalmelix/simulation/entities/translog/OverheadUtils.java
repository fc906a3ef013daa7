/*
 * Static helpers that create overhead carriers and attach them to an entity's input port 0, remove
 * carriers from both ends and from the core, and split range ids into prefix, lower and upper
 * bound.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.Core;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class OverheadUtils {

	public static final String rangePrefixPattern = "^([A-Z]*[a-z]*\\d*;)?\\d*-.\\d*$";

	public static OverheadCarrier createOverheadCarrier(final String carrierId, final int tuType, final AbstractOverheadEntity entity, final Color color, final double carrierThickness) {
		OverheadCarrier carrier = new OverheadCarrier();
		return decorateOverheadCarrier(carrier, carrierId, tuType, entity, carrierThickness, color);
	}

	/**
	 * Places the carrier and its move stop at the entity so it starts at rest there. It then
	 * registers it with the core, resets it, and only after that links it to the entity as an
	 * input carrier on port 0.
	 */
	public static OverheadCarrier decorateOverheadCarrier(OverheadCarrier overheadCarrier, final String id, final int tuType, final AbstractOverheadEntity entity, final double carrierThickness, final Color color) {
		overheadCarrier.setSizex(carrierThickness);
		overheadCarrier.setId(id);
		overheadCarrier.setCarrierId(id);
		overheadCarrier.setTuType(OverheadCarrierType.of(tuType));
		overheadCarrier.setLayer(entity.getLayer());
		overheadCarrier.setPos(entity.getPosx(), entity.getPosy(), entity.getPosz());
		overheadCarrier.setMoveStopx(entity.getPosx());
		overheadCarrier.setMoveStopy(entity.getPosy());
		overheadCarrier.setMoveStopz(entity.getPosz());

		overheadCarrier.setColorR(color.getRed());
		overheadCarrier.setColorB(color.getBlue());
		overheadCarrier.setColorG(color.getGreen());
		overheadCarrier.setColorT(color.getAlpha());

		entity.getCore().addEntity(overheadCarrier);
		entity.getCore().logInfo(entity, "create carrier " + overheadCarrier);
		overheadCarrier.onReset();
		overheadCarrier.setTo(entity);
		overheadCarrier.setToInputPort(0);
		entity.addInputCarrier(overheadCarrier, 0, false);

		return overheadCarrier;
	}

	/**
	 * Detaches the carrier from its source and target before deleting it from the core and its
	 * transient entity list.
	 */
	public static void destroyOverheadCarrier(OverheadCarrier carrier) {
		if (carrier.getFrom() != null) {
			carrier.getFrom().removeOutputCarrier(carrier);
		}
		if (carrier.getTo() != null) {
			carrier.getTo().removeInputCarrier(carrier);
		}
		Core core = carrier.getCore();
		core.delEntity(carrier);
		core.getTransientEntities().remove(carrier);
	}

	/**
	 * Example: "AB;20-5" gives prefix "AB", offset "5" and max "20"; "7-3" gives an empty prefix,
	 * offset "3" and max "7". An id without '-' or with non-numeric bounds throws.
	 */
	public static Map<String, String> getIdInfo(String carrierId) {
		String[] parts = carrierId.split(";");
		String[] range;
		Map<String, String> idInfo = new HashMap<>();
		String prefix = "";
		if (parts.length > 1) {
			prefix = parts[0];
			range = parts[1].split("-");
		} else {
			range = parts[0].split("-");
		}
		idInfo.put("prefix", prefix);
		idInfo.put("offset", Long.toString(Math.min(Long.parseLong(range[0]), Long.parseLong(range[1]))));
		idInfo.put("max", Long.toString(Math.max(Long.parseLong(range[0]), Long.parseLong(range[1]))));

		return idInfo;
	}
}
