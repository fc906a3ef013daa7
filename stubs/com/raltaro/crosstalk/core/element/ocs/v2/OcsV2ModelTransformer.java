// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): turns collected ACAD
// blocks into the OCS model properties.
package com.raltaro.crosstalk.core.element.ocs.v2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;

/**
 * Maps the acad: columns of {@link OcsV2AcadExportCollector} to the model keys: Name -> ctx:name, Type -> ctx:type,
 * SubType -> ctx:subType, X/Y/Z -> geo:posX/Y/Z, Rotation -> geo:rotation, Level -> geo:level, CurveAngle ->
 * geo:curveAngle, CurveDirection -> geo:curveDirection (LEFT/RIGHT), SwitchType -> ocs:switchType, BlockName ->
 * md:blockName, MfsName -> mfp:mfsNames; other columns stay as they are. A Switch needs a SwitchType of ENTRANCE,
 * EXIT, BUFFER_ENTRANCE or BUFFER_EXIT, otherwise the run fails with an XTProcessingException naming the block.
 */
public class OcsV2ModelTransformer extends ProcessingElement {

	private static final long serialVersionUID = 1L;
	public static final String TYPE = "Transformer-OcsV2Model";
	private static final Map<String, String> KEYS = new LinkedHashMap<>();
	private static final Set<String> SWITCH_TYPES = Set.of("ENTRANCE", "EXIT", "BUFFER_ENTRANCE", "BUFFER_EXIT");

	static {
		KEYS.put("Name", XTEntity.NAME);
		KEYS.put("Type", XTEntity.TYPE);
		KEYS.put("SubType", XTEntity.SUBTYPE);
		KEYS.put("X", "geo:posX");
		KEYS.put("Y", "geo:posY");
		KEYS.put("Z", "geo:posZ");
		KEYS.put("Rotation", "geo:rotation");
		KEYS.put("Level", "geo:level");
		KEYS.put("CurveAngle", "geo:curveAngle");
		KEYS.put("CurveDirection", "geo:curveDirection");
		KEYS.put("SwitchType", "ocs:switchType");
		KEYS.put("BlockName", "md:blockName");
		KEYS.put("MfsName", "mfp:mfsNames");
	}

	public OcsV2ModelTransformer() {
		super(IdentifierUtility.generateRandomIdentifier(), TYPE);
	}

	@Override
	protected void execute() throws XTProcessingException {
		for (XTEntity entity : context.getAll()) {
			for (Map.Entry<String, Object> property : entity.getProperties().entrySet()) {
				String key = property.getKey();
				if (!key.startsWith(OcsV2AcadExportCollector.PREFIX)) {
					continue;
				}
				String column = key.substring(OcsV2AcadExportCollector.PREFIX.length());
				String modelKey = KEYS.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(column)).map(Map.Entry::getValue)
						.findFirst().orElse(null);
				if (modelKey != null) {
					entity.set(key, null);
					entity.set(modelKey, modelKey.startsWith("ocs:") || modelKey.equals("geo:curveDirection")
							? property.getValue().toString().toUpperCase() : property.getValue());
				}
			}
			if (entity.isType("Switch") && !SWITCH_TYPES.contains(entity.getString("ocs:switchType", ""))) {
				throw new XTProcessingException("OCS block '" + entity.getName() + "': a Switch needs SwitchType ENTRANCE, EXIT, "
						+ "BUFFER_ENTRANCE or BUFFER_EXIT, found '" + entity.getString("ocs:switchType", "") + "'.");
			}
		}
	}
}
