package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * The User function can be used in the editor to move entities via user input.
 *
 */
public abstract class AbstractEntityTransformation implements UserFunction {
	// MANDATORY
	// Message that should be shown to the user in the GUI
	@Override
	public abstract String getTitle();

	@Override
	public boolean action(Core core, List<Entity> selectedEntites, List<Item> selectedItems) {
		// Only entity positions are changed; selectedItems is handed to the subclass but never
		// moved.
		transform(selectedEntites, getTransformation(core, selectedEntites, selectedItems));
		return true;
	}

	/**
	 * this method is for implementing the transformation of the entities
	 * @param core
	 * @param selectedEntites Entities which are marked in the editor as "selected"
	 * @param selectedItems Items which are marked in the editor as "selected"
	 * @return the list of transformations which should be done
	 */
	abstract protected List<AffineTransform> getTransformation(Core core, List<Entity> selectedEntites, List<Item> selectedItems);

	/**
	 * This trivial method calculates the transformation for rotation around the center of the selected entities
	 * @param selectedEntites entities to transform
	 * @param degree rotate degree
	 * @return Affine transformation for the center of the entities
	 */
	protected AffineTransform getRotationTransformation(List<Entity> selectedEntites, double degree) {
		// calculate rotation point, which gona be the center of all selected entities
		AffineTransform at = new AffineTransform();
		Point2D center = getCenter(selectedEntites);
		// Degrees are converted to radians, e.g. 90 becomes PI/2. The rotation pivots on the
		// bounding-box center of the entity positions.
		at.rotate(degree * Math.PI / 180, center.getX(), center.getY());
		return at;
	}

	/**
	 * Transforms entities using defined affine transformations.
	 * @param selectedEntites the entities that should be transformed in place
	 * @param transformations the transformations
	 */
	protected void transform(List<Entity> selectedEntites, List<AffineTransform> transformations) {
		// Only posx and posy change. Each transformation is applied in list order, the next one
		// taking the result of the previous. With an empty list the positions stay as they are.
		for (Entity entity : selectedEntites) {
			Point2D p2d = new Point2D.Double(entity.getPosx(), entity.getPosy());
			for (AffineTransform at : transformations) {
				p2d = at.transform(p2d, null);
			}
			entity.setPosx(p2d.getX());
			entity.setPosy(p2d.getY());
			// Called once per entity, after both coordinates are set.
			entity.onAttributesChanged();
		}
	}

	/**
	 * get the center point of multiple entities
	 * 
	 * @param entites the entities to look at
	 * @return the center of the bounding box of the entity positions
	 */
	protected Point2D getCenter(List<Entity> entites) {
		// calculate rotation point, which gona be the center of all selected entities
		double minX = Long.MAX_VALUE;
		double maxX = Long.MIN_VALUE;
		double minY = Long.MAX_VALUE;
		double maxY = Long.MIN_VALUE;
		for (Entity entity : entites) {
			double x = entity.getPosx();
			if(x < minX) minX = x;
			if(x > maxX) maxX = x;
			double y = entity.getPosy();
			if(y < minY) minY = y;
			if(y > maxY) maxY = y;
		}
		// Midpoint of the bounding box, not the mean: x values 0, 2 and 10 give 5. With no
		// entities, the Long start values cancel and the center is (0,0).
		double xCenter = minX + ((maxX - minX) / 2);
		double yCenter = minY + ((maxY - minY) / 2);
		return new Point2D.Double(xCenter, yCenter);
	}

	// OPTIONAL
	@Override
	public boolean enableInEditor() {
		return true;
	}

	@Override
	public boolean enableInAnimation() {
		return false;
	}
}
