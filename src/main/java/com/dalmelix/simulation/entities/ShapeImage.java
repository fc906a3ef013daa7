package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Image shape entity.
 */
public class ShapeImage extends Entity {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Path to image to draw (file or resource).
	 * Model path will also be evaluated relatively to model base directory.
	 * <p>
	 * If this path is evaluated to be a resource, an expression like:
	 * <code>/myimage.gif</code>
	 * <p>
	 * If this path is evaluated to be a file, the full file path must be supplied like:
	 * <code>C:\\mydirectory\\myimage.gif</code>
	 * <p>
	 * On failed image load, a filled polygon is drawn instead
	 */
	protected String image = "";
	
	/**
	 * Image scale factor, 1.0 means no scale, 2.0 means double size
	 */
	protected double scaleFactor = 1;
	
	/**
	 * Set by initImage. Null means no image was found, which onValidate reports and onDraw
	 * replaces with a filled polygon.
	 */
	protected transient Image img;
	
	@Override
	public String getCategory() { return "Shape"; }

	/*
	 * (non-Javadoc)
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {			
			return (ShapeImage)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onPropertiesChanged() {
		// Fields are read before super, and initImage runs last, so the load uses the new path and
		// scale.
		image = getStringProperty("image");
		scaleFactor = getDoubleProperty("scaleFactor");
		super.onPropertiesChanged();
        initImage();
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("image", image, "Shape");
		setDoubleProperty("scaleFactor", scaleFactor, "Shape");
        initImage();
	}
	
	public void initImage() {
		// Cleared first so a failed reload does not keep showing the previous image.
		img = null;
		try {
			// first test file
			File test = new File(image);
			// Lookup order, first hit wins: the path as a file, a classpath resource, a file
			// beside the model file, then a file beside the model found as a resource.
			if (test.isFile()) {
				core.logInfo(this, "load image file: " + image);
				img = ImageIO.read(test);
			}
			// then test resource
			if (img == null) {
				URL resource = ShapeImage.class.getResource(image);
				if (resource != null) {
					core.logInfo(this, "load image resource: " + image);
					img = ImageIO.read(resource);
				}
			}
			String modelFilename = (Editor.getCurrentInstance() == null ? "" : Editor.getCurrentInstance().getFilename());
			// then test path relatively to current model file directory
			if ((img == null) && !modelFilename.isEmpty()) {
				Path modelFilePath = Paths.get(modelFilename);
				test = modelFilePath.getParent().resolve(image).toFile();
				if (test.isFile()) {
					core.logInfo(this, "load image file: " + test.getPath());
					img = ImageIO.read(test);
				}
			}
			// then test path relatively to current model resource directory
			if ((img == null) && !modelFilename.isEmpty()) {
				URL resource = ShapeImage.class.getResource(modelFilename);
				if (resource != null) {
					Path modelFilePath = Paths.get(resource.toURI());
					test = modelFilePath.getParent().resolve(image).toFile();
					if (test.isFile()) {
						core.logInfo(this, "load image file: " + test.getPath());
						img = ImageIO.read(test);
					}
				}
			}
			if (img != null) {
				// compute sizex and sizey according to image width & height & scale factor
				int height = img.getHeight(null);
				int width = img.getWidth(null);
				// Size follows the image at 0.01 model units per pixel: 200 px with factor 0.5
				// gives 1.0. An image reporting no width or height leaves sizex and sizey
				// unchanged.
				if ((height > 0) && (width > 0)) {
					sizex = (width * 0.01D) * scaleFactor;
					sizey = (height * 0.01D) * scaleFactor;
					// update entities properties
					setDoubleProperty("sizex", sizex);
					setDoubleProperty("sizey", sizey);
				}
			}
		} catch (Exception e) {
			// Load errors are only logged; if no step set an image, img stays null.
			core.logError(this, "could not find image file or resource: " + image + ": " + e, e);
		}
	}

    @Override
    public boolean isSmartLinkable() { return false; }
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		if (img == null) results.add(new ValidationMessage(this, "image", "image file '" + image + "' not found", ValidationMessage.Severity.MEDIUM));
	}

	/*
	 * (non-Javadoc)
	 * Always visible.
	 * @see com.dalmelix.simulation.core.Entity#visible(double, double, double, double)
	 */
	@Override
	public boolean visible(double minx, double miny, double maxx, double maxy) {
		return true;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (img == null) {
			// no image to display: draw a filled polygon
			g.setColor(core.entityLineColor);
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		} else {
			// draw image
			try {
				// Factors 0 and 1 both draw at the image's own pixel size, ignoring viewport zoom.
				// Otherwise 200 px at viewport scale 50 and factor 2 gives round(200*50*2*0.01) =
				// 200 px.
				if ((scaleFactor == 0) || (scaleFactor == 1)) {
					g.drawImage(img, xpointsi[0], ypointsi[0], null);
				} else {
					// take scale factor into account
					g.drawImage(img, xpointsi[0], ypointsi[0], (int)Math.round((img.getWidth(null) * viewport.getScale() * scaleFactor) * 0.01D), (int)Math.round((img.getHeight(null) * viewport.getScale() * scaleFactor) * 0.01D), null);
				}
			} catch (Exception e) {
				core.logError(this, "unable to draw image: " + e.toString(), e);
			}
		}
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public Image getImg() {
		return img;
	}

	public void setImg(Image img) {
		this.img = img;
	}

}
