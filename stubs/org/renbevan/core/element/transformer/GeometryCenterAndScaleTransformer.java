// Stand-in for the outside library org.renbevan (not served by any registry): moves and scales the layout.
package org.renbevan.core.element.transformer;

import java.util.List;
import java.util.stream.Collectors;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.utility.geometry.Point3D;

/**
 * The centre of the bounding box of all positioned entities (those with geo:posX or geo:posY) is moved to the
 * given centre, and each position's offset from it is multiplied by the scale. Sizes are not changed.
 */
public class GeometryCenterAndScaleTransformer extends ProcessingElement {

	private static final long serialVersionUID = 1L;
	public static final String TYPE = "Transformer-CenterAndScale";

	private final Point3D center;
	private final Point3D scale;

	public GeometryCenterAndScaleTransformer(String id, Point3D center, Point3D scale) {
		super(id, TYPE);
		this.center = center;
		this.scale = scale;
	}

	@Override
	protected void execute() {
		List<XTdeGeometry> positioned = context.getAll().stream().filter(e -> e.has("geo:posX") || e.has("geo:posY"))
				.map(XTEntity::asGeometry).collect(Collectors.toList());
		if (positioned.isEmpty()) {
			return;
		}
		double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (XTdeGeometry geo : positioned) {
			double[] p = {geo.getPosX(0d), geo.getPosY(0d), geo.getPosZ(0d)};
			for (int i = 0; i < 3; i++) {
				min[i] = Math.min(min[i], p[i]);
				max[i] = Math.max(max[i], p[i]);
			}
		}
		Point3D groupCenter = new Point3D((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2);
		Point3D translation = new Point3D(center.getX() - groupCenter.getX(), center.getY() - groupCenter.getY(),
				center.getZ() - groupCenter.getZ());
		for (XTdeGeometry geo : positioned) {
			geo.transformWithGroup(groupCenter, scale, translation);
		}
	}
}
