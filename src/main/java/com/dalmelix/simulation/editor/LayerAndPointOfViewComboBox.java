package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.PointOfView;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A combo box to choose the layer or point of view of a {@link ViewpointWindow}.
 */
public class LayerAndPointOfViewComboBox extends JComboBox<Object> {
	private static final long	serialVersionUID	= 1L;

	protected final ViewpointWindow window;
	protected final boolean showAllLayers;

	public LayerAndPointOfViewComboBox(final ViewpointWindow window) {
		this.window = window;
		// All layers are listed for an Editor or a SideWindow inside one. Other windows list only
		// layers up to the highest with entities.
		showAllLayers = window instanceof Editor || window instanceof SideWindow && window.getParent() instanceof Editor;
		setMaximumSize(new Dimension(250, 25));
		setRenderer(new ComboBoxRenderer());
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// refreshItems() disables the box while rebuilding, so the selection events caused
				// by adding items are ignored here.
				if (isEnabled() && e.getStateChange() == ItemEvent.SELECTED) {
					applySelectedItem();
				}
			}
		});
	}

	/**
	 * Selects the item that belongs to the current layer or point of view.
	 */
	public void updateSelectedItem() {
		if (window.getCore().getPointsOfView().isEmpty()) {
			// Entries are the sorted point-of-view names, then a separator, then the layers.
			// Without points of view the layers start at index 0. The layer is clamped to the last
			// entry.
			if (window.getLayer() >= getItemCount()) {
				window.setLayer(getItemCount() - 1);
			}
			setSelectedIndex(window.getLayer());
		} else if (window.getPointOfView() == null) {
			if (window.getLayer() + window.getCore().getPointsOfView().size() + 1 >= getItemCount()) {
				// Example: 3 points of view and 5 layers give 3 + 1 + 5 = 9 entries. Layer 7 would
				// map to index 11, so it is clamped to 9 - 3 - 2 = 4.
				window.setLayer(getItemCount() - window.getCore().getPointsOfView().size() - 1 - 1);
			}
			setSelectedIndex(window.getLayer() + window.getCore().getPointsOfView().size() + 1);
		} else {
			setSelectedItem(window.getPointOfView());
		}
	}

	/**
	 * Refreshes the entries of the combo box.
	 */
	public void refreshItems() {
		setEnabled(false);
		removeAllItems();

		final ArrayList<String> povNames = new ArrayList<String>(window.getCore().getPointsOfView().keySet());
		if (!povNames.isEmpty()) {
			Collections.sort(povNames);
			for (final String povName : povNames) {
				addItem(povName);
			}
			addItem(new JSeparator(SwingConstants.HORIZONTAL));
		}

		// Add all layers that contain entities.
		// Always add all layers in the case of an editor.
		for (int i = 0; i < 100 && (showAllLayers || i <= window.getCore().getHighestLayerWithEntities()); i++) {
			addItem(window.getCore().getLayerName(i));
		}

		setEnabled(true);
		// Runs with the box enabled, so if the index changes, applySelectedItem() fires as well.
		updateSelectedItem();
	}

	/**
	 * Applies the selected entry of the combo box onto the window.
	 */
	public void applySelectedItem() {
		final int i = getSelectedIndex();
		// The point of view is cleared first and set again only when a point-of-view entry is
		// chosen.
		window.setPointOfView(null);

		if (window.getCore().getPointsOfView().isEmpty()) {
			window.setLayer(i);
		} else if (i < window.getCore().getPointsOfView().size()) {
			final String povName = (String)getSelectedItem();
			final PointOfView pov = window.getCore().getPointsOfView().get(povName);
			if (pov == null) {
				// An unknown name keeps the cleared point of view and returns before the
				// selections are cleared.
				return;
			}

			// Apply point of view configuration onto the viewport
			window.setPointOfView(povName);
			window.setLayer(pov.getLayer());
			window.getViewport().setScale(pov.getScale());
			window.getViewport().setTransX(pov.getX());
			window.getViewport().setTransY(pov.getY());

			// Apply link view
			if (pov.getLinkView() != null) {
				window.getCore().setLinkView(pov.getLinkView());
			}
		} else if (i <= window.getCore().getPointsOfView().size()) {
			// The separator was selected
			updateSelectedItem();
			return;
		} else {
			// Converts the entry index back to a layer: index i means layer i - n - 1.
			window.setLayer(i - window.getCore().getPointsOfView().size() - 1);
		}

		// Clear the current selections.
		if (window.getSelectedEntities() != null) {
			window.getSelectedEntities().clear();
		}
		if (window.getSelectedItems() != null) {
			window.getSelectedItems().clear();
		}

		window.getCanvas().repaint();
	}

}
