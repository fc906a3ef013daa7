/*
 * Base for actions that show the path of one selected item: a subclass supplies computeRoute, and
 * a shared window lists the route in a table and draws the same points over the animation
 * viewport. The window joins Viewport.listeners when opened and leaves when closed, so onDrawed
 * paints the route only while it is open. refresh clears and recomputes the single route list that
 * both the table and the drawing read, and the Refresh button repaints the animation afterwards.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Abstract so that only computeRoute varies between route sources, while title, enabling and
 * colour are shared and can be overridden.
 */
public abstract class ShowItemRouteFunction implements ContextFunction, UserFunction {
	
	// inner class
	public class ShowItemRouteWindow extends JDialog implements ViewportListener {

		private static final long serialVersionUID = 1L;
		private final BasicTable table;
		private final JButton refreshButton;
		private final JButton closeButton;
		private Core core;
		private final Item item;
		/**
		 * Filled by refresh and read by onDrawed; the same list object is reused, so a refresh
		 * replaces the drawn route in place.
		 */
		private final List<ShowItemRouteElement> route;

		public ShowItemRouteWindow( Animation animation, Core core, Item item ) {
			// Non-modal dialog owned by the animation window, so the animation stays usable and
			// can redraw the route while this window is open.
			super( animation, false );
			this.core = core;
			this.item = item;
			this.route = new ArrayList<ShowItemRouteElement>();

			// general window setup
			setTitle( "Show Item Route (" + item.getTrimmedId() + ")" );
			setSize( 300, 400 );
			setLocationRelativeTo( null );
			setDefaultCloseOperation(  JDialog.DISPOSE_ON_CLOSE );
			setLayout(  new BorderLayout() );
			// Registration follows the window lifecycle: removing on close keeps a disposed window
			// from drawing on the viewport, and each repaint makes the route appear or vanish at
			// once.
			addWindowListener( new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					Viewport.listeners.add( ShowItemRouteWindow.this );
					repaintWindows();
				}
				public void windowClosed(WindowEvent e) {
					Viewport.listeners.remove( ShowItemRouteWindow.this );
					repaintWindows();
				}
			} );

			// fields
			this.core = core;
			table = new BasicTable( new String[] { "entity", "offsetx" , "offsety" , "offsetz" } );
			refreshButton = new JButton( "Refresh" );
			refreshButton.addActionListener(  new ActionListener() {
				@Override
				public void actionPerformed(  ActionEvent e ) {
					refresh();
					repaintWindows();
				}
			}  );
			closeButton = new JButton( "Close" );
			closeButton.addActionListener(  new ActionListener() {
				@Override
				public void actionPerformed(  ActionEvent e ) {
					// dispose fires windowClosed, which unregisters the viewport listener.
					dispose();
				}
			}  );

			// button panel (refresh, close)
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
			buttonPanel.add(  refreshButton  );
			buttonPanel.add( closeButton );

			// tabbed pane
			JTabbedPane pane = new JTabbedPane();
			pane.add( "Route", new JScrollPane( table ) );

			// panel (tabbed pane, button panel)
			JPanel panel = new JPanel();
			panel.setLayout( new BorderLayout() );
			panel.setBorder(  BorderFactory.createEmptyBorder( 5, 5, 5, 5 )  );
			panel.add( pane, BorderLayout.CENTER );
			panel.add( buttonPanel, BorderLayout.SOUTH );
			add( panel );

			// show the window
			refresh();
			// The route is computed before the window becomes visible, so the table is already
			// filled when windowOpened starts the drawing.
			setVisible( true );
		}

		public void repaintWindows() {
			if ( Animation.getCurrentInstance() != null ) {
				Animation.getCurrentInstance().repaint();
			}
		}

		/**
		 * Clearing first matters because computeRoute only appends. If computeRoute throws, the
		 * table is not cleared and keeps its previous rows, while route keeps whatever was
		 * appended before the exception.
		 */
		public void refresh() {
			try {
				route.clear();
				computeRoute( core, item, route );
				table.clear();
				for ( ShowItemRouteElement element : route ) {
					// Elements without an entity get an empty entity cell, and their offsets are
					// absolute coordinates.
					table.addRow(
							element.getEntity() == null ? "" : element.getEntity().getId(),
									element.getOffsetx() , element.getOffsety() , element.getOffsetz() );
				}
			}
			catch( Exception e )  {
				DialogUtils.showExtendedErrorMessage( this, "Show Item Route", "Unable to compute or translate route for item " + item + ": " + e.toString() );
				core.logError( this, "unable to compute route or translate for item " + item + ": " + e.toString(),e );
			}
		}

		@Override
		public void onDrawed( Viewport viewport, Graphics g, int layer, Core core1, List<Entity> selectedEntities,
				List<Item> selectedItems ) {
			// Drawn on every viewport paint whatever the layer; an empty route draws nothing.
			if ( !route .isEmpty() ) {
				g.setColor(  getRouteColor( item )  );
				final int r = 5;
				// With two or more points, segments join consecutive points and a circle of radius
				// r marks each point from the second on; the first point gets no circle.
				if ( route.size() > 1 ) {
					int px1 = 0;
					int py1 = 0;
					int px2 = computeViewportPositionX( viewport, route.get( 0 ) );
					int py2 = computeViewportPositionY( viewport, route.get( 0 ) );
					for ( int i=1; i<route.size(); i++ ) {
						px1 = px2;
						py1 = py2;
						px2 = computeViewportPositionX( viewport, route.get( i ) );
						py2 = computeViewportPositionY( viewport, route.get( i ) );
						g.drawLine( px1, py1, px2, py2 );
						g.drawOval( px2-r, py2-r, r*2, r*2 );
					}
				}
				else {
					// A single point has no predecessor, so the line starts at the item's own
					// global centre. Example: r = 5 draws a 10 by 10 oval from (px2-5, py2-5),
					// centred on the point.
					int px1 = viewport.transformXToViewport( item.getGlobalCenterx() );
					int py1 = viewport.transformYToViewport( item.getGlobalCentery() );
					int px2 = computeViewportPositionX( viewport, route.get( 0 ) );
					int py2 = computeViewportPositionY( viewport, route.get( 0 ) );
					g.drawLine( px1, py1, px2, py2 );
					g.drawOval( px2-r, py2-r, r*2, r*2 );
				}
			}
		}

		/**
		 * An entity-bound element sits at the entity's interpolated position plus its offset, so
		 * it follows the entity as it moves; without an entity the offset is the position itself.
		 * Example: entity x 100.0 and offset 2.5 give 102.5 before transformation.
		 */
		public int computeViewportPositionX( Viewport viewport, ShowItemRouteElement element ) {
			if ( element.getEntity() == null ) {
				return viewport.transformXToViewport( element.getOffsetx() );
			}
			else {
				return viewport.transformXToViewport( element.getEntity().getInterpolatedPosx() + element.getOffsetx() );
			}
		}

		/**
		 * Same rule as computeViewportPositionX, on the y axis.
		 */
		public int computeViewportPositionY( Viewport viewport, ShowItemRouteElement element ) {
			if ( element.getEntity() == null ) {
				return viewport.transformYToViewport( element.getOffsety() );
			}
			else {
				return viewport.transformYToViewport( element.getEntity().getInterpolatedPosy() + element.getOffsety() );
			}
		}

	}
	// inner class
	public class ShowItemRouteElement {
		// -- entity + offset
		//  \- double values only ( no entity )
		protected Entity entity;
		protected double offsetx;
		protected double offsety;
		protected double offsetz;

		/**
		 * Marks the entity's own position, with zero offsets.
		 */
		public ShowItemRouteElement( Entity entity ) {
			this.entity = entity;
			this.offsetx = 0;
			this.offsety = 0;
			this.offsetz = 0;
		}

		/**
		 * Absolute coordinates with no entity to follow.
		 */
		public ShowItemRouteElement( double offsetx, double offsety, double offsetz ) {
			this.entity = null;
			this.offsetx = offsetx;
			this.offsety = offsety;
			this.offsetz = offsetz;
		}

		public ShowItemRouteElement( Entity entity, double offsetx, double offsety, double offsetz ) {
			this.entity = entity;
			this.offsetx = offsetx;
			this.offsety = offsety;
			this.offsetz = offsetz;
		}

		public Entity getEntity() {
			return entity;
		}

		public void setEntity(Entity entity) {
			this.entity = entity;
		}

		public double getOffsetx() {
			return offsetx;
		}

		public void setOffsetx(double offsetx) {
			this.offsetx = offsetx;
		}

		public double getOffsety() {
			return offsety;
		}

		public void setOffsety(double offsety) {
			this.offsety = offsety;
		}

		public double getOffsetz() {
			return offsetz;
		}

		public void setOffsetz(double offsetz) {
			this.offsetz = offsetz;
		}

	}
	@Override
	public String getTitle() {
		return "Show Item Route";
	}

	@Override
	public boolean enableInEditor() {
		return false;
	}

	@Override
	public boolean enableInAnimation() {
		return true;
	}

	@Override
	public boolean isEnabled(Core core , List<Entity> selectedEntities , List<Item> selectedItems) {
		// Exactly one item must be selected; action relies on this when it reads index 0.
		return selectedItems.size() == 1;
	}

	@Override
	public boolean action(Core core , List<Entity> selectedEntities , List<Item> selectedItems) {
		final Item item = selectedItems.get( 0 );
		// The constructor shows the window itself; no reference is kept here, and while open the
		// window stays in Viewport.listeners.
		new ShowItemRouteWindow( Animation.getCurrentInstance(), core, item );
		return false;
	}

	/**
	 * Default colour is the item's background colour; subclasses override it to mark their routes
	 * differently.
	 */
	public Color getRouteColor( Item item ) {
		return item.getBackGroundColor();
	}

	/**
	 * Must append points in travel order to the given list, which refresh has just cleared; any
	 * exception is caught, shown and logged by refresh.
	 */
	public abstract void computeRoute( final Core core, final Item item, final List<ShowItemRouteElement> route );
}
