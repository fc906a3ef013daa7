/*
 * Lets a subclass supply directed edges for the selected items and shows them in a non-modal
 * dialog, with a table of one row per edge and, while the dialog is open, lines drawn over the
 * animation viewport. The dialog adds itself to the viewport listeners when opened and removes
 * itself when closed. Its onDrawed paints the edge list that refresh rebuilds through computeEdges
 * and computeTitle. Table row i always matches graph entry i, which is how row selection picks the
 * edges to highlight. Points with an unknown position are drawn using the start of an edge that
 * reaches them.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.ITopological;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.editor.ViewportListener;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractShowAntSimGraphFunction implements ContextFunction, UserFunction {

	/**
	 * A directed edge in which either end may be null; the table shows such an end as "?" and the
	 * drawing skips the edge. showDirection adds an arrowhead at the midpoint.
	 */
	public static class ShowGraphEdge {
		public ShowGraphPoint from;
		public ShowGraphPoint to;
		public Color edgeColor;
		public Color edgeColorHighlighted;
		public boolean showDirection = true;
		public ShowGraphEdge(ShowGraphPoint from, ShowGraphPoint to, Color edgeColor, Color edgeColorHighlighted) {
			this.from = from;
			this.to = to;
			this.edgeColor = edgeColor;
			this.edgeColorHighlighted = edgeColorHighlighted;
		}
		@Override
		public String toString() {
			return from + "->" + to;
		}
	}

	/**
	 * A named graph point. A negative layer matches every active layer when drawing, and the size
	 * fields are used only once showRegion is set.
	 */
	public static class ShowGraphPoint {
		public String name;
		public int layer;
		public double x;
		public double y;
		public double z;
		public double sizeX = 0;
		public double sizeY = 0;
		public double sizeZ = 0;
		public boolean showRegion = false;
		public boolean positionUnknown = false;

		public ShowGraphPoint(String name, int layer, double offsetx, double offsety, double offsetz) {
			this.name = name;
			this.layer = layer;
			this.x = offsetx;
			this.y = offsety;
			this.z = offsetz;
		}

		/**
		 * Leaves layer and coordinates at 0. Such a point is never drawn at its own position, and
		 * toString marks it with "?".
		 */
		public ShowGraphPoint(String name) {
			// positionUnknown -> display without
			this.name = name;
			this.positionUnknown = true;
		}

		public ShowGraphPoint(String name, ITopological coord) {
			this(name, coord.getLayer(), coord.getPosx(), coord.getPosy(), coord.getPosz());
		}

		public ShowGraphPoint(Entity entity) {
			this(entity.getId(), entity.getLayer(), entity.getPosx(), entity.getPosy(), entity.getPosz());
		}

		/**
		 * Returns this so the call can be chained onto a constructor.
		 */
		public ShowGraphPoint showRegion(double withSizeX, double withSizeY, double withSizeZ) {
			this.showRegion = true;
			this.sizeX = withSizeX;
			this.sizeY = withSizeY;
			this.sizeZ = withSizeZ;
			return this;
		}

		public ShowGraphPoint showRegion(ITopological coord) {
			return showRegion(coord.getSizex(), coord.getSizey(), coord.getSizez());
		}

		@Override
		public String toString() {
			return name + (positionUnknown ? "?" : "") + "(" + layer + ":" + x + "," + y + "," + z + ")";
		}
	}

	private class ShowGraphWindow extends JDialog implements ViewportListener {
		private static final long serialVersionUID = 1L;
		private JLabel title;
		private final BasicTable table;
		private final JButton refreshButton;
		private final JButton closeButton;
		private final Core core;
		private final Animation animation;
		private final List<Item> selectedItems;
		private final List<ShowGraphEdge> graph;

		/**
		 * Non-modal dialog owned by the animation window; selectedItems is kept and passed again
		 * on every refresh.
		 */
		ShowGraphWindow(Animation animation, Core core, List<Item> selectedItems) {
			super(animation, false);
			this.animation = animation;
			this.core = core;
			this.selectedItems = selectedItems;
			this.graph = new ArrayList<>();

			setTitle("Show Graph (" + selectedItems.stream().map(i -> i.getTrimmedId()).collect(Collectors.joining(",")) + ")");
			this.setSize(800, 600);
			this.setLocationRelativeTo(null);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setLayout(new BorderLayout());
			// Registering on open and removing on close limits drawing of this graph to the time
			// the dialog is shown, and each change repaints the animation.
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					Viewport.listeners.add(ShowGraphWindow.this);
					repaintWindows();
				}

				@Override
				public void windowClosed(WindowEvent e) {
					Viewport.listeners.remove(ShowGraphWindow.this);
					repaintWindows();
				}
			});

			table = new BasicTable(new String[] { "from", "to", "fromX", "fromY", "fromZ", "toX", "toY", "toZ" });
			// A selection change repaints the animation so the highlighted edges follow the table.
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					repaintWindows();
				}
			});

			refreshButton = new JButton("Refresh");
			refreshButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					refresh();
					repaintWindows();
				}
			});
			closeButton = new JButton("Close");
			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			title = new JLabel();
			title.setText("Graph Dialog");

			// panel (with buttons): /////////////////////////////////////////////////
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(refreshButton);
			buttonPanel.add(closeButton);

			// panel (layout): ///////////////////////////////////////////////////////
			JTabbedPane pane = new JTabbedPane();
			pane.add("Graph", new JScrollPane(table));

			// panel (dialog): ///////////////////////////////////////////////////////
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			panel.add(pane, BorderLayout.CENTER);
			panel.add(buttonPanel, BorderLayout.SOUTH);
			panel.add(title, BorderLayout.NORTH);
			add(panel);

			// Fills the table before the dialog becomes visible.
			refresh();

			this.setVisible(true);
		}

		public void repaintWindows() {
			if (Animation.getCurrentInstance() != null) {
				Animation.getCurrentInstance().repaint();
			}
		}

		public void refresh() {
			try {
				// The old graph is cleared first, so an exception in computeEdges leaves nothing
				// to draw.
				graph.clear();
				List<ShowGraphEdge> edges = computeEdges(core, selectedItems);
				// computeTitle runs before the null check, so it may receive null edges; null
				// edges give an empty graph.
				title.setText(computeTitle(core, selectedItems, edges));
				if (edges != null) {
					graph.addAll(edges);
				}

				table.clear();
				// Rows are added in graph order, which keeps row index equal to graph index. A
				// missing end shows "?" for its name and "-" for its coordinates.
				graph.forEach(e -> {
					if (e.from == null && e.to == null) {
						table.addRow("?", "?",
								"-", "-", "-",
								"-", "-", "-");
					} else if (e.from != null && e.to == null) {
						table.addRow(e.from.name, "?",
								e.from.x, e.from.y, e.from.z,
								"-", "-", "-");
					} else if (e.from == null && e.to != null) {
						table.addRow("?", e.to.name,
								"-", "-", "-",
								e.to.x, e.to.y, e.to.z);
					} else {
						table.addRow(e.from.name, e.to.name,
								e.from.x, e.from.y, e.from.z,
								e.to.x, e.to.y, e.to.z);
					}
				});
			} catch (Exception e) {
				core.logError(this, "unable to compute graph (selected items: " + selectedItems + "): " + e.toString(), e);
				DialogUtils.showExtendedErrorMessage(this, "Show Graph", "Unable to compute or translate graph (selected items: " + selectedItems + "): " + e.toString());
			}
		}

		@Override
		public void onDrawed(Viewport vp, Graphics g, int layer, Core _core, List<Entity> _selectedEntities, List<Item> _selectedItems) {
			// get map with reach by edge for all points
			// (used to display edges without exactly specified from points)
			Map<String, ShowGraphEdge> reachedByMap = new HashMap<>();
			// Maps each target name to one edge that reaches it. A later edge replaces an entry
			// whose start is null or has an unknown position, while an entry with a known start is
			// kept. Example: edges X->B with X unknown, then C->B, then D->B leave B mapped to
			// C->B.
			for (ShowGraphEdge edge : graph) {
				if (edge.to == null) {
					// edges without target reach no point
					continue;
				}
				ShowGraphEdge existing = reachedByMap.get(edge.to.name);
				if (existing != null && existing.from != null && !existing.from.positionUnknown) {
					// skip if there is already a valid reached by relation
					continue;
				}
				reachedByMap.put(edge.to.name, edge);
			}

			// highlight current selected edge;
			// a selection is carried over to the next edge that can actually be drawn
			Set<Integer> selected = new HashSet<>();
			Arrays.stream(table.getSelectedRows()).forEach(i -> selected.add(i));

			boolean highlight = false;
			// A selected edge that cannot be drawn passes its highlight on. If row 2 is selected
			// and edge 2 is skipped, edge 3 is highlighted instead, and the flag is cleared after
			// any edge that is drawn.
			for (int i = 0; i < graph.size(); i++) {
				highlight = highlight || selected.contains(i);
				ShowGraphEdge edge = graph.get(i);
				boolean drawed = drawEdge(vp, g, edge, highlight, reachedByMap);
				if (drawed) {
					highlight = false;
				}
			}
		}

		/**
		 * Returns whether a line was drawn. The target must have a known position, and the start
		 * must be known or resolvable through reachedByMap.
		 */
		protected boolean drawEdge(Viewport vp, Graphics g, ShowGraphEdge edge, boolean highlight, Map<String, ShowGraphEdge> reachedByMap) {
			ShowGraphPoint from = edge.from;
			ShowGraphPoint to = edge.to;

			// do not render unknown positions at all
			if ((from == null || from.positionUnknown) && (to == null || to.positionUnknown)) {
				return false;
			}
			// edges without a known target position are not drawn
			if (to == null || to.positionUnknown) {
				return false;
			}

			// see if from position is known (or can be reused from reached by)
			if (from == null) {
				return false;
			} else if (from.positionUnknown) {
				if (reachedByMap == null) {
					return false;
				} else {
					ShowGraphEdge reachedBy;
					Set<String> visited = new HashSet<>();
					// Walks back through reaching edges until a start with a known position is
					// found. The walk gives up when a name has no reaching edge, that edge has
					// no start, or a name comes up again.
					while (from.positionUnknown) {
						reachedBy = reachedByMap.get(from.name);
						if (reachedBy == null || reachedBy.from == null || !visited.add(from.name)) {
							return false;
						}
						// Example: if start X is unknown and X is reached by Y->X with Y known,
						// from becomes Y and the line is drawn from Y to the target.
						from = reachedBy.from;
					}
				}
			}

			// if we reach here the given from>to edge can be drawed somehow
			if (highlight) {
				g.setColor(edge.edgeColorHighlighted);
			} else {
				g.setColor(edge.edgeColor);
			}
			// The drawn line starts at the resolved point, which may belong to a different edge.
			drawEdge(vp, g, from, to, edge.showDirection, highlight);
			return true;
		}

		protected void drawEdge(Viewport vp, Graphics g, ShowGraphPoint from, ShowGraphPoint to, boolean showDirection, boolean highlight) {
			int activeLayer = this.animation.getLayer();
			// The edge is skipped only when neither end lies on the active layer; an end with a
			// negative layer always counts as matching.
			boolean fromMatchesLayer = from.layer < 0 || from.layer == activeLayer;
			boolean toMatchesLayer = to.layer < 0 || to.layer == activeLayer;
			if (!fromMatchesLayer && !toMatchesLayer) {
				return;
			}
			
			int x1 = vp.transformXToViewport(from.x);
			int y1 = vp.transformYToViewport(from.y);
			int x2 = vp.transformXToViewport(to.x);
			int y2 = vp.transformYToViewport(to.y);

			// When both ends fall on one pixel, the loop oval starts at the point and extends to
			// the right. With the default radius 6 it is 24 px wide and 12 px high, centred
			// vertically on the point.
			if (x1 == x2 && y1 == y2) {
				// draw self loop
				int radiusSelfloop = getRadiusSelfLoop(from);
				g.drawOval(x1, y1 - radiusSelfloop, 4 * radiusSelfloop, 2 * radiusSelfloop);
			} else {
				// draw edge with direction
				g.drawLine(x1, y1, x2, y2);

				// draw small edges in the middle to indicate direction
				if (showDirection) {
					// Arrowhead at the midpoint (tx, ty): dx, dy is half the edge vector, and c1,
					// c2 scale it to 6 px. Example: from (0,0) to (100,0) gives tx 50, l 50 and c1
					// 0.12, so the two strokes run from (50,0) to (44,6) and (44,-6), pointing
					// toward the target. l is never 0 here because the ends differ.
					double tx = x1 + (x2 - x1) / 2.0;
					double ty = y1 + (y2 - y1) / 2.0;
					double dx = tx - x1;
					double dy = ty - y1;
					double l = Math.sqrt(dx * dx + dy * dy);
					double c1 = 6 / l;
					double c2 = 6 / l;
					double ax1 = Math.round(tx - dx * c1 - dy * c2);
					double ay1 = Math.round(ty - dy * c1 + dx * c2);
					double ax2 = Math.round(tx - dx * c1 + dy * c2);
					double ay2 = Math.round(ty - dy * c1 - dx * c2);

					g.drawLine((int) tx, (int) ty, (int) ax1, (int) ay1);
					g.drawLine((int) tx, (int) ty, (int) ax2, (int) ay2);
				}
			}

			// draw small ovals
			int r1 = getRadius(from);
			int r1h = getRadiusighlighted(from);
			int r2 = getRadius(to);
			int r2h = getRadiusighlighted(to);
			// An end on the active layer is drawn as a hollow circle, and an end on another layer
			// as a filled one.
			if (fromMatchesLayer) {
				g.drawOval(x1 - r1, y1 - r1, r1 * 2, r1 * 2);
			} else {
				g.fillOval(x1 - r1, y1 - r1, r1 * 2, r1 * 2);
			}
			if (toMatchesLayer) {
				g.drawOval(x2 - r2, y2 - r2, r2 * 2, r2 * 2);
			} else {
				g.fillOval(x2 - r2, y2 - r2, r2 * 2, r2 * 2);
			}

			// Highlighting adds a larger ring, radius 5 by default, around both ends.
			if (highlight) {
				g.drawOval(x1 - r1h, y1 - r1h, r1h * 2, r1h * 2);
				g.drawOval(x2 - r2h, y2 - r2h, r2h * 2, r2h * 2);
			}
			if (from.showRegion) {
				// The region rectangle is scaled by the viewport scale and centred on the point,
				// so sizeX 2 at scale 10 gives a box 20 px wide starting 10 px left of the point.
				double scaledSizeX = from.sizeX * vp.getScale();
				double scaledSizeY = from.sizeY * vp.getScale();
				g.drawRect(
						x1 - (int) Math.round(scaledSizeX / 2),
						y1 - (int) Math.round(scaledSizeY / 2),
						(int) Math.round(scaledSizeX),
						(int) Math.round(scaledSizeY));
			}
			if (to.showRegion) {
				double scaledSizeX = to.sizeX * vp.getScale();
				double scaledSizeY = to.sizeY * vp.getScale();
				g.drawRect(
						x2 - (int) Math.round(scaledSizeX / 2),
						y2 - (int) Math.round(scaledSizeY / 2),
						(int) Math.round(scaledSizeX),
						(int) Math.round(scaledSizeY));
			}
		}
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		// Opens the dialog for the selected items; the selected entities are not used.
		new ShowGraphWindow(Animation.getCurrentInstance(), core, selectedItems);
		return false;
	}

	/**
	 * May return null, and edges may have null ends; refresh handles both.
	 */
	public abstract List<ShowGraphEdge> computeEdges(Core core, List<Item> selectedItems);

	public abstract String computeTitle(Core core, List<Item> selectedItems, List<ShowGraphEdge> edges);

	/**
	 * The three radius methods can be overridden per point. The defaults are 6 for self loops, 3
	 * for points and 5 for highlight rings.
	 */
	protected int getRadiusSelfLoop(ShowGraphPoint point) {
		return 6;
	}

	protected int getRadius(ShowGraphPoint point) {
		return 3;
	}

	protected int getRadiusighlighted(ShowGraphPoint point) {
		return 5;
	}
}
