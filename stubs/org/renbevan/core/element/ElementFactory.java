// Stand-in for the outside library org.renbevan (not served by any registry): builds and chains the generic elements.
package org.renbevan.core.element;

import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.merger.DefaultMerger;
import org.renbevan.core.element.transformer.GeometryCenterAndScaleTransformer;
import org.renbevan.core.element.transformer.RebaseTransformer;
import org.renbevan.core.element.transformer.StaticTransformer;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.geometry.Point3D;

/** Every element created here gets a random id and the given element(s) as predecessor(s). */
public class ElementFactory {

	private static final ElementFactory INSTANCE = new ElementFactory();

	public static ElementFactory getInstance() {
		return INSTANCE;
	}

	public StaticTransformer createStaticTransformer(ProcessingElement predecessor, String key, Object value) {
		StaticTransformer transformer = new StaticTransformer(IdentifierUtility.generateRandomIdentifier(), key, value);
		transformer.addPredecessor(predecessor);
		return transformer;
	}

	public RebaseTransformer createRebaseTransformer(ProcessingElement predecessor, String key) {
		RebaseTransformer transformer = new RebaseTransformer(IdentifierUtility.generateRandomIdentifier(), key);
		transformer.addPredecessor(predecessor);
		return transformer;
	}

	public ProcessingElement createDefaultMerger(ProcessingElement base, RebaseTransformer overlay) {
		return new DefaultMerger(IdentifierUtility.generateRandomIdentifier(), base, overlay);
	}

	/** Centres the layout at center and scales the positions by scale (see GeometryCenterAndScaleTransformer). */
	public GeometryCenterAndScaleTransformer createVisualTransformer(ProcessingElement predecessor, Point3D center, Point3D scale) {
		GeometryCenterAndScaleTransformer transformer = new GeometryCenterAndScaleTransformer(
				IdentifierUtility.generateRandomIdentifier(), center, scale);
		transformer.addPredecessor(predecessor);
		return transformer;
	}
}
