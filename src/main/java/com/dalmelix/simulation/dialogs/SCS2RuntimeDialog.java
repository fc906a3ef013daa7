/*
 * Shows a live view of a BinSCS2 entity, drawing one copy of its head and trays for each tray row
 * and placing each item in the row named by its "y" tag. A PaintBox canvas paints through an
 * offscreen image that componentResized recreates at the canvas size, and paintComponent
 * re-renders into that image before copying it to the screen. Mouse wheel, drag and toolbar
 * actions all change the one shared Viewport and then repaint. onUpdate also repaints, on the auto
 * refresh interval set in show. The viewport is created in onCreate, so show, render and every
 * action depend on onCreate having run first.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.PaintBox;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.editor.ViewportContainer;
import com.dalmelix.simulation.entities.BinSCS2;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class SCS2RuntimeDialog extends EntityRuntimeDialog implements ViewportContainer{

	private static final long serialVersionUID = 1L;

	/**
	 * Last pointer position seen by mouseMoved or mouseDragged; each drag step pans by the
	 * difference from it.
	 */
	private int oldx;
	private int oldy;
	
	private PaintBox canvas;
	private Viewport viewport;
	
	private AbstractAction actionZoomIn;
	private AbstractAction actionZoomOut;
	private AbstractAction actionMoveLeft;
	private AbstractAction actionMoveRight;
	private AbstractAction actionMoveUp;
	private AbstractAction actionMoveDown;
	private AbstractAction actionCentralize;
	

	/**
	 * Back buffer matching the canvas size; it and its Graphics stay null until the canvas is
	 * first resized to a positive size.
	 */
	private BufferedImage offscreenImage;
	private Graphics      offscreenGraphics;	

	/**
	 * Non-null only while the dialog is enlarged; it holds the bounds that resize restores.
	 */
	protected Rectangle    oldBounds = null;
	protected Rectangle    newBounds = null;
	
	public SCS2RuntimeDialog(JFrame parent){
		super(parent);
		setSize(640,480);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		viewport = new Viewport(0.0,0.0);
		viewport.clear();
		canvas = new PaintBox()
		{
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				// The buffer's Graphics exists only after the first useful resize, so rendering is
				// skipped until then.
				if(offscreenGraphics!=null){
					SCS2RuntimeDialog.this.render(offscreenGraphics);
				}
				g.drawImage(offscreenImage,0,0,null);
			}
		};
		canvas.addComponentListener(new ComponentAdapter(){
			@Override
			public void componentResized(ComponentEvent e) {
				// A canvas with zero width or height cannot back an image, so the previous buffer
				// is kept as it is.
				if(canvas.getWidth()<=0 || canvas.getHeight()<=0)
					return;
				// The old Graphics is released before the buffer it drew on is replaced.
				if(offscreenGraphics!=null)
					offscreenGraphics.dispose();
				// The new buffer starts blank, so the repaint below is what fills it.
				offscreenImage = (BufferedImage)createImage(canvas.getWidth(), canvas.getHeight());
				offscreenGraphics = offscreenImage.getGraphics();
				// The viewport gets the new pixel size so that its transforms match the buffer.
				viewport.resize(canvas.getWidth(),canvas.getHeight());
				canvas.repaint();
			}
		});
		canvas.addMouseWheelListener(new MouseWheelListener(){
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation zooms out around the pointer; zero or a negative rotation
				// zooms in.
				if(e.getWheelRotation()>0) viewport.zoomOut(e.getPoint());
				else viewport.zoomIn(e.getPoint());
				canvas.repaint();
			}
		});
		canvas.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		canvas.addMouseMotionListener(new MouseMotionAdapter(){
			// Recording the position on plain moves gives the first drag event a correct starting
			// point.
			public void mouseMoved(MouseEvent e){
				oldx = e.getX();
				oldy = e.getY();
			}
			public void mouseDragged(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				int newx = e.getX();
				int newy = e.getY();
				// The pan is the negative of the pointer motion: dragging 10 pixels to the right
				// calls translate(-10, 0).
				viewport.translate(oldx-newx,oldy-newy);
				oldx = newx;
				oldy = newy;
				canvas.repaint();
			}
		});
		
		JComponent logo = DialogUtils.createLogoBar();
		logo.addMouseListener(new MouseAdapter(){
		    @Override
			public void mouseClicked(MouseEvent e) {
				// A double click on the logo bar switches between the normal and the enlarged
				// size.
				if(e.getClickCount()>=2) resize();
			}
		});
				
		JPanel header = new JPanel();
		header.setLayout(new BorderLayout());
		header.add(logo,BorderLayout.NORTH);
		header.add(createToolBar(),BorderLayout.SOUTH);
		getContentPane().add(header,BorderLayout.NORTH);
		getContentPane().add(canvas,BorderLayout.CENTER);
	}
	/**
	 * The first call saves the current bounds and fills the effective screen bounds; the next call
	 * restores the saved bounds and clears both fields.
	 */
	public void resize(){
        if(oldBounds == null){ 
            oldBounds = getBounds(); 
            newBounds=DialogUtils.getEffectiveScreenBounds(this);
            setBounds(newBounds);
        }else{ 
            setBounds(oldBounds); 
            oldBounds = null; 
            newBounds = null; 
        } 
	}
	public JComponent createToolBar()
	{
		actionZoomIn = new DialogUtils.BasicAction("ZoomIn","Zoom In","plus.gif"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// 1.1 and 0.9 are not inverses: zooming in and then out leaves 1.1 × 0.9 = 0.99 of
				// the previous scale.
				viewport.scale(1.1);
				canvas.repaint();
			}
		};
		
		actionZoomOut = new DialogUtils.BasicAction("ZoomOut","Zoom Out","minus.gif"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.scale(0.9);
				canvas.repaint();
			}
		};
		
		actionMoveLeft = new DialogUtils.BasicAction("Left","Left","left.gif"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(-25.0,0);
				canvas.repaint();
			}
		};
		
		actionMoveRight = new DialogUtils.BasicAction("Right","Right","right.gif"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(25.0,0);
				canvas.repaint();
			}
		};
		
		actionMoveUp = new DialogUtils.BasicAction("Up","Up","up.gif"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(0,-25.0);
				canvas.repaint();
			}
		};
		
		actionMoveDown = new DialogUtils.BasicAction("Down","Down","down.gif"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(0,25.0);
				canvas.repaint();
			}
		};

		actionCentralize = new DialogUtils.BasicAction("Centralize","Centralize","center.gif"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// The viewport is fitted to this one entity on its layer, then shifted by half the
				// spread of all rows so that the whole block of rows is centred.
				List<Entity> list = new ArrayList<Entity>();
				list.add(entity);
				viewport.fit(list,entity.getLayer());
				viewport.translate(pageOffsetX(),pageOffsetY());
				canvas.repaint();
			}
		};
				
		JToolBar toolBar = new JToolBar("ToolBar");
		toolBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		toolBar.setOrientation(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);

		toolBar.add(DialogUtils.createToolBarButton(actionZoomIn));
		toolBar.add(DialogUtils.createToolBarButton(actionZoomOut));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveLeft));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveRight));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveUp));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveDown));
		toolBar.add(DialogUtils.createToolBarButton(actionCentralize));
		toolBar.addSeparator();
		toolBar.setRollover(true);
		return toolBar;
	}
	public void show(Animation pAnimation, Entity _entity)
	{
		super.show(pAnimation, _entity);
		// show centres the view on the entity and uses the core's repaint delay as the auto
		// refresh interval, which drives onUpdate.
		viewport.focus(_entity.getPosx(), _entity.getPosy());
		setAutoRefresh(_entity.getCore().getRepaintDelay());
	}

	@Override
	public void onUpdate(){
		canvas.repaint();
	}
	
	public void render(Graphics g)
	{
		viewport.onBackgroundDraw(g, Color.WHITE);

		BinSCS2 scs = (BinSCS2)entity;
		boolean randomColors = scs.getCore().isRandomColors();
		// East and west stack the rows vertically; every other orientation string places them side
		// by side horizontally.
		boolean orientationx = scs.getOrientation().equals("east") || scs.getOrientation().equals("west");
		int starty = 1;
		int stopy = scs.getTrayCounty();

		try
		{
			// Rows run from 1 to getTrayCounty(), so a count below 1 draws no rows. Each row's
			// translation is undone afterwards, so every row offset is measured from the same
			// origin.
			for(int y=starty;y<=stopy;y++){
				int dx = deltaX(scs,y,starty,orientationx);
				int dy = deltaY(scs,y,starty,orientationx);
				g.translate(dx,dy);
				scs.onHeadDraw(g,viewport);		
				scs.onTraysDraw(g,viewport,y);
				drawYLabel(g,scs,y,orientationx);
				g.translate(-dx,-dy);
			}
			// Items use the same row offsets as the trays, so each item lands on the row given by
			// its integer "y" tag.
			for(Item item : scs.getItems()){
				int y = item.getIntegerTag("y");
				int dx = deltaX(scs,y,starty,orientationx);
				int dy = deltaY(scs,y,starty,orientationx);
				g.translate(dx,dy);
				item.onDraw(g,viewport,randomColors);		
				g.translate(-dx,-dy);
			}
			g.drawString("Total Items: " + Integer.toString(scs.getItems().size()), 10, 20);
		}catch(Exception e){
		}
	}
	/**
	 * For east/west the label is anchored at posx + sizex/2 and drawn 10 pixels to the right of
	 * it; otherwise it is anchored at posx − sizex/2 and drawn 20 pixels below.
	 */
	public void drawYLabel(Graphics g, BinSCS2 scs, int y, boolean orientationx){
		double rx;
		double ry;
		int vx;
		int vy;
		if(orientationx){
			rx = scs.getPosx()+scs.getSizex()/2.0;
			ry = scs.getPosy()+scs.getSizey()/2.0;
			vx = viewport.transformXToViewport(rx);
			vy = viewport.transformYToViewport(ry);
			g.drawString("Y=" + Integer.toString(y),vx+10,vy);
		}else{
			rx = scs.getPosx()-scs.getSizex()/2.0;
			ry = scs.getPosy()+scs.getSizey()/2.0;
			vx = viewport.transformXToViewport(rx);
			vy = viewport.transformYToViewport(ry);
			g.drawString("Y=" + Integer.toString(y),vx,vy+20);
		}
	}
	/**
	 * Horizontal pixel offset of a row from the first row, with a 0.5 gap between rows. For
	 * example, scale 2, sizex 10 and row 3 give (3−1) × 10.5 × 2 = 42.
	 */
	public int deltaX(BinSCS2 scs, int y, int firsty, boolean orientationx){
		if(orientationx) return 0;
		else return (int)((y-firsty)*(scs.getSizex()+0.5)*viewport.getScale());
	}
	public int deltaY(BinSCS2 scs, int y, int firsty, boolean orientationx){
		// The offset is negative, so later rows move up the screen. For example, sizey 4, scale 1
		// and row 2 give −4.5, which the int cast truncates to −4.
		if(orientationx) return (int)((y-firsty)*(-scs.getSizey()-0.5)*viewport.getScale());
		else return 0;
	}
	/**
	 * Half the total horizontal spread of the rows for north and south. For example, 5 rows, sizex
	 * 10 and scale 1 give 4 × 10.5 × 1 × 0.5 = 21.
	 */
	public double pageOffsetX(){
		BinSCS2 scs = (BinSCS2)entity;
		boolean orientationy = scs.getOrientation().equals("north") || scs.getOrientation().equals("south");
		if(orientationy){
			int starty = 1;
			int stopy = scs.getTrayCounty();
			int delta = stopy-starty;
			double offset = delta*(scs.getSizex()+0.5);
			return offset*viewport.getScale()*0.5;
		}else return 0;
	}
	public double pageOffsetY(){
		BinSCS2 scs = (BinSCS2)entity;
		boolean orientationx = scs.getOrientation().equals("east") || scs.getOrientation().equals("west");
		if(orientationx){
			int starty = 1;
			int stopy = scs.getTrayCounty();
			int delta = stopy-starty;
			double offset = delta*(scs.getSizey()+0.5);
			// The negative sign matches deltaY, so the centring shift follows the rows upward.
			return -offset*viewport.getScale()*0.5;
		}else return 0;
	}
	public Viewport getViewport() {
		return viewport;
	}

}
