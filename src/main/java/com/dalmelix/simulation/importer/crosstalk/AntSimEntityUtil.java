/*
 * Static helpers that read and write optional entity properties by accessor or field name through
 * BlackScryUtility, and that derive placement values from geometry. All property access goes
 * through invokeSetterMethodOnEntity and invokeGetterMethodOnEntity, which log and return false or
 * null instead of throwing. The paired helpers use that result to try a second accessor name.
 * calculateCenterPoint and deriveRotation work from position, length, output links and description
 * text.
 */
package com.dalmelix.simulation.importer.crosstalk;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.MathUtils;

import java.lang.reflect.Field;

import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.java.reflection.BlackScryUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AntSimEntityUtil {

	private static final Logger logger = LoggerFactory.getLogger(AntSimEntityUtil.class);
	
	public static void setMechanicalName(Entity entity, String mechanicalName) {
		invokeSetterMethodOnEntity(entity, "setMechanicalName", mechanicalName);
	}
	
	public static String getMechanicalName(Entity entity) {
		// The explicit String cast throws ClassCastException to the caller if the getter returns
		// another type; a missing or failing getter yields null.
		return (String) invokeGetterMethodOnEntity(entity, "getMechanicalName");
	}

	public static void setAnnouncementPoint(Entity entity, boolean isAnnouncementPoint) {
		invokeSetterMethodOnEntity(entity, "setAnnouncementPoint", isAnnouncementPoint);
	}
	
	/**
	 * Writes an empty string into the reflectively found hostName field. The overwrite flag only
	 * decides whether an existing non-null value is replaced. Classes without that field are left
	 * as they are, and nothing is logged.
	 */
	public static void setHostName(Entity entity, boolean overwrite) {
		Field field = BlackScryUtility.findField(entity.getClass(), "hostName");
		if (field == null) {
			return;
		}
		Object value = BlackScryUtility.getFieldValue(entity, field);
		if (overwrite || value == null)
		BlackScryUtility.setFieldValue(entity, field, "");
	}

	public static void setDestinationPoint(Entity entity, boolean isDestinationPoint) {
		// The second setter name is a fallback, tried only when the first call reports false
		// because the method is absent or threw.
		if (!invokeSetterMethodOnEntity(entity, "setCompletionPointProcessed", isDestinationPoint)) {
			invokeSetterMethodOnEntity(entity, "setDestinationPointOutput", isDestinationPoint);
		}
	}

	public static boolean isDestinationPoint(Entity entity) {
		// Null here means the getter is absent, threw or returned null; a real false is kept and
		// does not trigger the fallback name.
		Boolean isDestinationPoint = invokeGetterMethodOnEntity(entity, "isDestinationPoint");
		if (isDestinationPoint == null) {
			isDestinationPoint = invokeGetterMethodOnEntity(entity, "isDestinationPointOutput");
		}
		// The guarded unboxing makes an entity with neither getter read as false instead of
		// throwing NullPointerException.
		return isDestinationPoint != null ? isDestinationPoint : false;
	}

	
	public static void setInformationPoint(Entity entity, boolean isInformationPoint) {
		if (!invokeSetterMethodOnEntity(entity, "setInfoPointEntry", isInformationPoint)) {
			invokeSetterMethodOnEntity(entity, "setInfoPointInput", isInformationPoint);
		}
	}
	
	public static boolean isInformationPoint(Entity entity) {
		Boolean isInformationPoint = invokeGetterMethodOnEntity(entity, "isInfoPoint");
		if (isInformationPoint == null) {
			isInformationPoint = invokeGetterMethodOnEntity(entity, "isInfoPointInput");
		}
		return isInformationPoint != null ? isInformationPoint : false;
	}

	/**
	 * Utility method to wrap setting a value using BlackScry.
	 * @param entity Target entity.
	 * @param setterMethodName Setter method name.
	 * @param value Value to set.
	 */
	public static boolean invokeSetterMethodOnEntity(Entity entity, String setterMethodName, Object value) {
		// The boolean result is what setDestinationPoint and setInformationPoint check before
		// falling back to their second setter name.
		if (!BlackScryUtility.hasMethod(entity.getClass(), setterMethodName)) {
			logger.warn("Method [{}] does not exist on entity class [{}]. Not setting value.", setterMethodName, entity.getClass());
			return false;
		}
		try {
			BlackScryUtility.invokeMethod(entity, setterMethodName, new Object[] {value});
			return true;
		} catch (Throwable t) {
			logger.warn("Unable to [" + setterMethodName + "] of [" + entity.getId() +"] to [" + value + "].");
			return false;
		}
	}	
	
	/**
	 * Utility method to wrap getting a value using BlackScry.
	 * @param entity Target entity.
	 * @param getterMethodName Getter method name.
	 * @return Returned value or null if not supported or throws.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeGetterMethodOnEntity(Entity entity, String getterMethodName) {
		if (!BlackScryUtility.hasMethod(entity.getClass(), getterMethodName)) {
			logger.warn("Method [{}] does not exist on entity class [{}]. Returning [null].", getterMethodName, entity.getClass());
			return null;
		}
		try {
			// The cast to T is unchecked and erased, so a value of the wrong type passes here and
			// fails only where the caller assigns it, as in the Boolean locals above.
			return (T) BlackScryUtility.invokeMethod(entity, getterMethodName, new Object[] {});
		} catch (Throwable t) {
			logger.warn("Unable to [" + getterMethodName + "] of [" + entity.getId() +"].");
			return null;
		}
	}

	/**
	 * Calculate center point from the outpoint of this entity.
	 * @return Center point.
	 */
	public static Point3D calculateCenterPoint(XTdeGeometry geoEntity) {

		// Bands run in this order: 0–45 and 315–360 step along +x, 45–135 along −y, 135–225 along
		// −x, anything else along +y; an angle accepted by two checks takes the earlier branch.
		// Example: position (10, 20), length 4, rotation 90 gives (10, 18, z).
		if (geoEntity.isRotation(0.0, 45.0) || geoEntity.isRotation(315.0, 360.0)) {
			double x = geoEntity.getPosX() + (geoEntity.getLength() / 2.0);
			double y = geoEntity.getPosY();
			return new Point3D(x, y, geoEntity.getPosZ());

		} else if (geoEntity.isRotation(45.0, 135.0)) {
			double x = geoEntity.getPosX();
			double y = geoEntity.getPosY() - (geoEntity.getLength() / 2.0);
			return new Point3D(x, y, geoEntity.getPosZ());

		} else if (geoEntity.asGeometry().isRotation(135.0, 225.0)) {
			double x = geoEntity.getPosX() - (geoEntity.getLength() / 2.0);
			double y = geoEntity.getPosY();
			return new Point3D(x, y, geoEntity.getPosZ());

		} else {
			double x = geoEntity.getPosX();
			double y = geoEntity.getPosY() + (geoEntity.getLength() / 2.0);
			return new Point3D(x, y, geoEntity.getPosZ());
		}
	}

	public static final double deriveRotation(Entity from) {
		Entity to = from.getOutputEntity(0);
		String description = from.getDescription();
		if (to != null) {
			// Arguments go in as (to, from), so the output entity's interpolated position is the
			// first point passed to anglePointToOrigin.
			return getInterpolatedRotationBetween(to, from);
		}
		if (description == null || description.trim().isEmpty()) {
			return 0.0;
		}
		// The whole description must match, and '.' does not cross line breaks, so a multi-line
		// description falls to 0.0. Only unsigned digits are captured: "geo:rotation=90" gives
		// 90.0, "geo:rotation=45.5" gives 45.0 because ".5" goes to the trailing .*, and
		// "geo:rotation=-90" gives 0.0. With two tags, the greedy leading .* selects the last.
		if (description.matches(".*geo:rotation=(\\d+).*")) {
			return Double.parseDouble(description.replaceFirst(".*geo:rotation=(\\d+).*", "$1"));
		} else {
			return 0.0;
		}
	}

	public static final double getInterpolatedRotationBetween(Entity from, Entity to) {
		double e1x = from.getInterpolatedPosx();
		double e1y = from.getInterpolatedPosy();
		double e2x = to.getInterpolatedPosx();
		double e2y = to.getInterpolatedPosy();
		return MathUtils.anglePointToOrigin(e1x, e1y, e2x, e2y);
	}
	
}
