/*
 * Draws a fixed vector logo inside an editor symbol. The constructor sets the symbol's default
 * size in proportion to the logo's 160 by 65 coordinate box. drawSymbol first paints the symbol's
 * viewport polygon, then maps that box onto the polygon with a translate-and-scale transform and
 * fills a series of hard-coded paths on top. The width and height helpers read the polygon arrays
 * that drawSymbol fills, so they give correct results only after getViewportPolygon has run for
 * the current viewport. The graphics transform and antialiasing hint are saved before the logo is
 * drawn and put back after it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A symbol whose body is a logo scaled to the symbol's on-screen polygon; the polygon's fill and
 * outline use the inherited colors, while the logo's colors are fixed in the code.
 */
public class SymbolObtedorLogo extends AbstractSymbol
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Extent of the logo's own coordinate system in x; every path point below lies between 0 and
	 * this value, and it is the divisor that turns the polygon width into a scale factor.
	 */
	private static final double	MAXX				= 160.0;
	/**
	 * Logo extent in y; together with MAXX it sets the 160:65 aspect ratio used both for the
	 * default size and for the vertical scale factor.
	 */
	private static final double	MAXY				= 65.0;

	public SymbolObtedorLogo()
	{
		super();
		// The default size is a tenth of the logo box, 16 by 6.5 units, so an unresized symbol has
		// the logo's proportions and sx equals sy when the viewport scales both axes alike.
		sizex = MAXX / 10.0;
		sizey = MAXY / 10.0;
	}

	@Override
	public void drawSymbol(Graphics g, Viewport viewport)
	{
		final Graphics2D g2 = (Graphics2D) g;

		// Fills xpointsi and ypointsi with the polygon's screen coordinates for this viewport;
		// everything after it, including getWidth and getHeight, reads these arrays, so this call
		// must come first.
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// The transparent flag only skips this polygon fill; the logo background below is painted
		// either way.
		if (!transparent)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// draw the logo
		final java.lang.Object renderingHintAntiAliasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// The previous hint is kept in renderingHintAntiAliasing so it can be restored at the end;
		// turning it on here smooths the curved edges of the paths.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The current transform is kept so it can be restored after the logo, and the logo
		// transform is built on a copy of it so any transform already set on g2 still applies.
		final AffineTransform at = g2.getTransform();
		// translate to the first polygon point and scale the logo coordinates to the symbol size
		final double sx = getWidth() / MAXX;
		// Example: a polygon 320 px wide and 130 px tall gives sx = 320 / 160 = 2.0 and sy = 130 /
		// 65 = 2.0; the int from getWidth is widened to double, so nothing is truncated. A
		// zero-size polygon gives a scale of 0 and the logo collapses to a point.
		final double sy = getHeight() / MAXY;
		final AffineTransform affineTransform = new AffineTransform(at);
		// Translate is applied before scale, so the offset is in pixels and puts logo point (0, 0)
		// on polygon point 0, while only the logo coordinates are scaled; swapping the two calls
		// would scale the offset as well.
		affineTransform.translate(xpointsi[0], ypointsi[0]);
		affineTransform.scale(sx, sy);
		g2.setTransform(affineTransform);

		// background covering the whole logo area
		Shape shape = new GeneralPath();
		((GeneralPath) shape).moveTo(0.0, 0.0);
		((GeneralPath) shape).lineTo(MAXX, 0.0);
		((GeneralPath) shape).lineTo(MAXX, MAXY);
		((GeneralPath) shape).lineTo(0.0, MAXY);
		((GeneralPath) shape).lineTo(0.0, 0.0);
		((GeneralPath) shape).closePath();
		// A fixed color for the full 160 by 65 box, independent of the symbol's own background
		// color.
		g2.setPaint(new Color(14878227));
		g2.fill(shape);

		// This darker rectangle and the white one below it are nested, with the white one inset by
		// about 1.92 units on every side (15.361 - 13.438). That leaves a frame about 1.92 logo
		// units wide, or about 3.8 px at a scale of 2.0.
		shape = new Rectangle2D.Double(13.437999725341797, 12.338000297546387, 133.125, 40.32400131225586);
		g2.setPaint(new Color(1907995));
		g2.fill(shape);

		shape = new Rectangle2D.Double(15.361000061035156, 14.26200008392334, 129.27499389648438, 36.4739990234375);
		g2.setPaint(Color.WHITE);
		g2.fill(shape);

		// The paths from here on all lie inside the white area, between x 22.9 and 138.9 and
		// between y 21.3 and 42.8, so none of them covers the frame.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(22.897, 23.868);
		((GeneralPath) shape).lineTo(28.752, 23.868);
		((GeneralPath) shape).lineTo(30.882, 35.27);
		((GeneralPath) shape).lineTo(30.931, 35.27);
		((GeneralPath) shape).lineTo(33.164, 23.868);
		((GeneralPath) shape).lineTo(38.245, 23.868);
		((GeneralPath) shape).lineTo(40.479, 35.27);
		((GeneralPath) shape).lineTo(40.527, 35.27);
		((GeneralPath) shape).lineTo(42.657, 23.868);
		((GeneralPath) shape).lineTo(48.512, 23.868);
		((GeneralPath) shape).lineTo(43.896, 42.291);
		((GeneralPath) shape).lineTo(37.882, 42.291);
		((GeneralPath) shape).lineTo(35.705, 31.61);
		((GeneralPath) shape).lineTo(35.653, 31.61);
		((GeneralPath) shape).lineTo(33.527, 42.291);
		((GeneralPath) shape).lineTo(27.512, 42.291);
		((GeneralPath) shape).lineTo(22.897, 23.868);
		((GeneralPath) shape).closePath();
		// This paint is reused for every later fill in the method, since none of them sets a paint
		// of its own.
		g2.setPaint(new Color(1907995));
		g2.fill(shape);

		// Two subpaths: the inner triangle is traced in the opposite direction to the outer
		// outline, so under GeneralPath's default non-zero winding rule it is left unfilled and
		// the white beneath shows through.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(60.931, 23.868);
		((GeneralPath) shape).lineTo(54.708, 23.868);
		((GeneralPath) shape).lineTo(48.019, 42.291);
		((GeneralPath) shape).lineTo(53.983, 42.291);
		((GeneralPath) shape).lineTo(54.709003, 39.84);
		((GeneralPath) shape).lineTo(60.771004, 39.84);
		((GeneralPath) shape).lineTo(61.526005, 42.291);
		((GeneralPath) shape).lineTo(67.619, 42.291);
		((GeneralPath) shape).lineTo(60.931, 23.868);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(55.849, 36.006);
		((GeneralPath) shape).lineTo(57.742, 29.418001);
		((GeneralPath) shape).lineTo(59.709, 36.006);
		((GeneralPath) shape).lineTo(55.849, 36.006);
		((GeneralPath) shape).closePath();
		// Fills both subpaths in one call; the triangle comes out as a hole.
		g2.fill(shape);

		// A single subpath mixing straight edges and cubic curves; it has no inner subpath, so it
		// fills solid.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(76.826, 23.868);
		((GeneralPath) shape).lineTo(80.115, 35.367);
		((GeneralPath) shape).lineTo(83.411995, 23.868);
		((GeneralPath) shape).lineTo(90.798996, 23.868);
		((GeneralPath) shape).lineTo(90.798996, 42.291);
		((GeneralPath) shape).lineTo(85.281, 42.291);
		((GeneralPath) shape).curveTo(85.291, 41.334, 85.295, 40.41, 85.302, 39.512);
		((GeneralPath) shape).curveTo(85.312004, 38.617, 85.32, 37.991, 85.325005, 37.633);
		((GeneralPath) shape).curveTo(85.329, 37.276, 85.337006, 36.67, 85.350006, 35.826);
		((GeneralPath) shape).curveTo(85.36201, 34.978, 85.37101, 34.306, 85.379005, 33.808);
		((GeneralPath) shape).lineTo(85.691, 30.464998);
		((GeneralPath) shape).lineTo(85.638, 30.464998);
		((GeneralPath) shape).lineTo(82.238, 42.291);
		((GeneralPath) shape).lineTo(77.996, 42.291);
		((GeneralPath) shape).lineTo(74.595, 30.465);
		((GeneralPath) shape).lineTo(74.543, 30.465);
		((GeneralPath) shape).lineTo(74.802, 33.063);
		((GeneralPath) shape).curveTo(74.855, 34.190998, 74.880005, 35.903, 74.880005, 38.207);
		((GeneralPath) shape).lineTo(74.880005, 42.291);
		((GeneralPath) shape).lineTo(69.437004, 42.291);
		((GeneralPath) shape).lineTo(69.437004, 23.868);
		((GeneralPath) shape).lineTo(76.826, 23.868);
		((GeneralPath) shape).lineTo(76.826, 23.868);
		((GeneralPath) shape).closePath();
		g2.fill(shape);

		// Same construction as the earlier two-subpath path, shifted right by about 44.6 units
		// (105.529 - 60.931), with the same opposite-direction inner triangle left as a hole.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(105.529, 23.868);
		((GeneralPath) shape).lineTo(99.308, 23.868);
		((GeneralPath) shape).lineTo(92.618996, 42.291);
		((GeneralPath) shape).lineTo(98.58199, 42.291);
		((GeneralPath) shape).lineTo(99.30899, 39.84);
		((GeneralPath) shape).lineTo(105.36999, 39.84);
		((GeneralPath) shape).lineTo(106.12799, 42.291);
		((GeneralPath) shape).lineTo(112.21799, 42.291);
		((GeneralPath) shape).lineTo(105.529, 23.868);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(100.449, 36.006);
		((GeneralPath) shape).lineTo(102.341995, 29.418001);
		((GeneralPath) shape).lineTo(104.30699, 36.006);
		((GeneralPath) shape).lineTo(100.449, 36.006);
		((GeneralPath) shape).closePath();
		g2.fill(shape);

		// A single closed subpath built mostly from cubic curves; the last lineTo steps from y
		// 29.207 back to 29.209 so the outline meets its start point before closing.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(123.998, 29.209);
		((GeneralPath) shape).curveTo(123.846, 28.153, 123.004, 27.626, 121.475, 27.626);
		((GeneralPath) shape).curveTo(120.264, 27.626, 119.635, 27.956999, 119.58, 28.621);
		((GeneralPath) shape).curveTo(119.58, 28.94, 119.711, 29.213001, 119.971, 29.452);
		((GeneralPath) shape).curveTo(120.229004, 29.685999, 120.576004, 29.883, 121.008, 30.043999);
		((GeneralPath) shape).curveTo(121.44, 30.202, 121.920006, 30.345999, 122.44701, 30.47);
		((GeneralPath) shape).curveTo(122.978004, 30.592999, 123.478004, 30.713, 123.94501, 30.819);
		((GeneralPath) shape).curveTo(125.381004, 31.164, 126.56401, 31.573, 127.490005, 32.042);
		((GeneralPath) shape).curveTo(128.416, 32.515, 129.123, 33.107, 129.60101, 33.826);
		((GeneralPath) shape).curveTo(130.08002, 34.546, 130.31801, 35.436, 130.31801, 36.493);
		((GeneralPath) shape).curveTo(130.31401, 37.987, 129.904, 39.21, 129.08801, 40.155);
		((GeneralPath) shape).curveTo(128.27002, 41.1, 127.207016, 41.781998, 125.89501, 42.19);
		((GeneralPath) shape).curveTo(124.58601, 42.6, 123.16501, 42.802998, 121.62901, 42.802998);
		((GeneralPath) shape).curveTo(120.13101, 42.802998, 118.75601, 42.546997, 117.51801, 42.031998);
		((GeneralPath) shape).curveTo(116.27602, 41.520996, 115.278015, 40.793, 114.530014, 39.846996);
		((GeneralPath) shape).curveTo(113.780014, 38.901997, 113.374016, 37.819996, 113.30302, 36.596996);
		((GeneralPath) shape).lineTo(119.19801, 36.596996);
		((GeneralPath) shape).curveTo(119.32701, 37.321995, 119.67802, 37.827995, 120.24301, 38.121998);
		((GeneralPath) shape).curveTo(120.81501, 38.414997, 121.42301, 38.560997, 122.08101, 38.560997);
		((GeneralPath) shape).curveTo(123.58901, 38.487995, 124.378006, 38.070995, 124.462006, 37.308);
		((GeneralPath) shape).curveTo(124.462006, 36.775997, 124.171005, 36.375, 123.59701, 36.101997);
		((GeneralPath) shape).curveTo(123.019005, 35.833996, 122.089005, 35.535995, 120.80601, 35.212997);
		((GeneralPath) shape).curveTo(119.64001, 34.926, 118.66701, 34.650997, 117.880005, 34.377);
		((GeneralPath) shape).curveTo(117.09901, 34.106, 116.39001, 33.746, 115.759, 33.301);
		((GeneralPath) shape).curveTo(115.124, 32.856, 114.626, 32.281, 114.263, 31.574999);
		((GeneralPath) shape).curveTo(113.906, 30.872, 113.722, 30.004, 113.722, 28.977);
		((GeneralPath) shape).curveTo(113.745, 27.911999, 114.074, 26.953999, 114.714, 26.102);
		((GeneralPath) shape).curveTo(115.353, 25.255, 116.285995, 24.585999, 117.508995, 24.105);
		((GeneralPath) shape).curveTo(118.728, 23.623999, 120.183, 23.382, 121.868, 23.382);
		((GeneralPath) shape).curveTo(122.84499, 23.382, 123.773994, 23.48, 124.643, 23.679);
		((GeneralPath) shape).curveTo(125.514, 23.874, 126.314995, 24.199001, 127.045, 24.654001);
		((GeneralPath) shape).curveTo(127.77, 25.106, 128.379, 25.711, 128.867, 26.469002);
		((GeneralPath) shape).curveTo(129.35501, 27.227003, 129.67401, 28.138002, 129.826, 29.207);
		((GeneralPath) shape).lineTo(123.998, 29.207);
		((GeneralPath) shape).lineTo(123.998, 29.209);
		((GeneralPath) shape).closePath();
		g2.fill(shape);

		// Four subpaths. The first is an outer circle of radius about 3.53 centred near (135.39,
		// 24.83). The second is a circle of radius about 3.14, traced in the opposite direction,
		// so the non-zero rule fills only the ring between them. The last two subpaths lie inside
		// the ring.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(138.92, 24.826);
		((GeneralPath) shape).curveTo(138.92, 25.798, 138.57199, 26.632, 137.89099, 27.314);
		((GeneralPath) shape).curveTo(137.20499, 28.001, 136.37, 28.347, 135.39299, 28.347);
		((GeneralPath) shape).curveTo(134.41998, 28.347, 133.58598, 28.001, 132.89899, 27.319);
		((GeneralPath) shape).curveTo(132.21298, 26.632, 131.86798, 25.798, 131.86798, 24.826);
		((GeneralPath) shape).curveTo(131.86798, 23.854, 132.21397, 23.02, 132.89899, 22.332);
		((GeneralPath) shape).curveTo(133.58699, 21.645, 134.41998, 21.299, 135.39299, 21.299);
		((GeneralPath) shape).curveTo(136.37, 21.299, 137.20499, 21.645, 137.885, 22.332);
		((GeneralPath) shape).curveTo(138.572, 23.02, 138.92, 23.854, 138.92, 24.826);
		((GeneralPath) shape).lineTo(138.92, 24.826);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(138.527, 24.826);
		((GeneralPath) shape).curveTo(138.527, 23.961, 138.222, 23.223, 137.611, 22.612);
		((GeneralPath) shape).curveTo(137.002, 22.001999, 136.25699, 21.692, 135.392, 21.692);
		((GeneralPath) shape).curveTo(134.52701, 21.692, 133.785, 21.997, 133.173, 22.608);
		((GeneralPath) shape).curveTo(132.56401, 23.218, 132.257, 23.962, 132.257, 24.827);
		((GeneralPath) shape).curveTo(132.257, 25.692, 132.56401, 26.428999, 133.173, 27.039999);
		((GeneralPath) shape).curveTo(133.784, 27.65, 134.52701, 27.956, 135.392, 27.956);
		((GeneralPath) shape).curveTo(136.25699, 27.956, 136.996, 27.65, 137.605, 27.039999);
		((GeneralPath) shape).curveTo(138.217, 26.428, 138.527, 25.691, 138.527, 24.826);
		((GeneralPath) shape).lineTo(138.527, 24.826);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(133.77, 22.764);
		((GeneralPath) shape).lineTo(135.571, 22.764);
		((GeneralPath) shape).curveTo(136.005, 22.764, 136.335, 22.855999, 136.548, 23.039999);
		((GeneralPath) shape).curveTo(136.763, 23.223, 136.87401, 23.456999, 136.87401, 23.720999);
		((GeneralPath) shape).curveTo(136.87401, 23.966, 136.792, 24.173998, 136.636, 24.336998);
		((GeneralPath) shape).curveTo(136.478, 24.504997, 136.218, 24.627998, 135.863, 24.698997);
		((GeneralPath) shape).lineTo(136.871, 25.986998);
		((GeneralPath) shape).curveTo(136.998, 26.149998, 137.105, 26.260998, 137.185, 26.317997);
		((GeneralPath) shape).curveTo(137.246, 26.353996, 137.333, 26.378998, 137.433, 26.389997);
		((GeneralPath) shape).lineTo(137.433, 26.546997);
		((GeneralPath) shape).lineTo(136.58499, 26.546997);
		((GeneralPath) shape).lineTo(135.185, 24.780996);
		((GeneralPath) shape).lineTo(134.824, 24.780996);
		((GeneralPath) shape).lineTo(134.824, 25.757996);
		((GeneralPath) shape).curveTo(134.824, 26.022995, 134.85501, 26.195995, 134.916, 26.267996);
		((GeneralPath) shape).curveTo(134.977, 26.338995, 135.105, 26.378996, 135.297, 26.390995);
		((GeneralPath) shape).lineTo(135.297, 26.547995);
		((GeneralPath) shape).lineTo(133.72699, 26.547995);
		((GeneralPath) shape).lineTo(133.72699, 26.390995);
		((GeneralPath) shape).curveTo(133.91798, 26.379995, 134.051, 26.334995, 134.11398, 26.262995);
		((GeneralPath) shape).curveTo(134.17499, 26.191996, 134.20998, 26.023994, 134.20998, 25.780994);
		((GeneralPath) shape).lineTo(134.20998, 23.510994);
		((GeneralPath) shape).curveTo(134.20998, 23.296993, 134.17497, 23.143993, 134.11398, 23.067993);
		((GeneralPath) shape).curveTo(134.05199, 22.991993, 133.93399, 22.940992, 133.77199, 22.924994);
		((GeneralPath) shape).lineTo(133.77199, 22.764);
		((GeneralPath) shape).lineTo(133.77, 22.764);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(134.822, 24.541);
		((GeneralPath) shape).curveTo(134.93501, 24.545, 135.02101, 24.551, 135.072, 24.551);
		((GeneralPath) shape).curveTo(135.459, 24.551, 135.74, 24.474, 135.912, 24.332);
		((GeneralPath) shape).curveTo(136.084, 24.189001, 136.17601, 23.990002, 136.17601, 23.757);
		((GeneralPath) shape).curveTo(136.17601, 23.532999, 136.09401, 23.344, 135.94202, 23.197);
		((GeneralPath) shape).curveTo(135.78601, 23.044, 135.56702, 22.968, 135.29602, 22.968);
		((GeneralPath) shape).curveTo(135.16502, 22.968, 135.00702, 22.997, 134.82301, 23.059);
		((GeneralPath) shape).lineTo(134.82301, 24.541);
		((GeneralPath) shape).lineTo(134.822, 24.541);
		((GeneralPath) shape).closePath();
		g2.fill(shape);

		// The width is in logo units and gets scaled by the transform, so at sx = 2.0 it is about
		// 0.16 px.
		g2.setStroke(new BasicStroke(0.0813F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.6131F));
		// Outlines the same last path on top of its fill; the existing comment's width is in logo
		// units, so the line thins or thickens with the scale.
		g2.draw(shape);

		// Restoring the saved transform is needed before returning; without it, anything drawn
		// next on g2 would be offset to this polygon and scaled by sx and sy.
		g2.setTransform(at);

		// Puts back the antialiasing setting saved at the start.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHintAntiAliasing);
	}

	/**
	 * Polygon height in pixels, from point 0 to point 3; it is valid only after getViewportPolygon
	 * has filled ypointsi with at least four points. If point 3 lies above point 0, the result is
	 * negative and the logo is drawn flipped vertically.
	 */
	private static int getHeight()
	{
		return (ypointsi[3] - ypointsi[0]);
	}

	/**
	 * Polygon width, as the x of point 1 minus the x of point 0; the same preconditions apply, and
	 * a negative difference mirrors the logo horizontally.
	 */
	private static int getWidth()
	{
		return (xpointsi[1] - xpointsi[0]);
	}

}
