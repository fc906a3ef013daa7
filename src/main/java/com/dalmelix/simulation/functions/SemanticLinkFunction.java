/*
 * Wires conveyor and scanner entities together by geometric proximity, adding outputs between
 * them. execute wraps every BinConveyor, BinScanner, PCXBinConveyor and PCXBinScanner in a
 * LinkEntityReference holding start, end, left and right edge points. Three passes then run in
 * order. Shapes with an RA id widen the side points of a nearby reference. Non-RBK references link
 * by end, side and widened-side proximity, and RBK references that by then have inputs follow a
 * chain of nearby references.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractShape;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinScanner;

import java.util.List;
import java.util.stream.Collectors;

import org.renbevan.utility.geometry.Point3D;
import org.renbevan.utility.logging.LogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemanticLinkFunction
implements UserFunction {
    private static final Logger logger = LoggerFactory.getLogger(SemanticLinkFunction.class);
    private static final String TITLE = "Semantic Link Elements";

    @Override
    public String getTitle() {
        return "Semantic Link Elements";
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        // The editor action fixes the link distance at 0.1, so the RA side check below works with
        // 0.2.
        return SemanticLinkFunction.execute(core, selectedEntities, 0.1);
    }

    public static boolean execute(Core core, List<Entity> targetEntities, final double maxLinkDistance) {
        logger.info("Attempting to link entities...");
        List<LinkEntityReference> linkRefs = core.getEntities().stream().filter(entity -> {
            if (entity instanceof BinConveyor || entity instanceof BinScanner) {
                return true;
            }
            return entity instanceof PCXBinConveyor || entity instanceof PCXBinScanner;
        }).map(LinkEntityReference::new).collect(Collectors.toList());
        // Ids such as RA_T07_left match the pattern, while RA_T7_left does not, because exactly
        // two digits must follow the T.
        core.getEntities().parallelStream().filter(entity -> entity instanceof AbstractShape && entity.getId().matches("RA_T\\d{2}_.*")).forEach(raEntity -> {
            for (LinkEntityReference linkRef : linkRefs) {
                // The first reference whose entity lies closer than 0.33 takes the shape, and the
                // return ends only this shape's search; with no match just a warning is logged.
                if (!(linkRef.entity.distanceTo(raEntity) < 0.33)) continue;
                linkRef.bindRa(raEntity);
                logger.info("Binding Riemenausschieber [{}] to [{}]...", raEntity, linkRef.entity);
                return;
            }
            logger.warn("Did not find Riemenauschieber binding [{}]...", raEntity);
        });
        // For each other reference: an end-to-start gap below the distance links source to
        // destination and is the only case counted. A source side point near the destination start
        // also links source to destination. A source side point near the destination end links
        // destination to source instead. Otherwise, only for sources with a bound RA, any
        // side-to-side gap below twice the distance links source to destination.
        linkRefs.parallelStream().filter(linkRef -> !linkRef.isRbk).forEach(srcRef -> {
            int count = 0;
            for (LinkEntityReference destRef : linkRefs) {
                if (srcRef == destRef) continue;
                if (srcRef.end.distanceTo(destRef.start) < maxLinkDistance) {
                    logger.debug("Linking [{}] to [{}]...", srcRef.entity, destRef.entity);
                    srcRef.entity.addOutput(destRef.entity);
                    ++count;
                    continue;
                }
                if (srcRef.right.distanceTo(destRef.start) < maxLinkDistance || srcRef.left.distanceTo(destRef.start) < maxLinkDistance) {
                    srcRef.entity.addOutput(destRef.entity);
                    continue;
                }
                // Reached when both source sides are at least the distance from the destination
                // end; if either is nearer, control falls through to the reversed link at the
                // bottom of the loop.
                if (srcRef.right.distanceTo(destRef.end) >= maxLinkDistance && srcRef.left.distanceTo(destRef.end) >= maxLinkDistance) {
                    if (!srcRef.hasRa) continue;
                    double maxRaLinkDistance = maxLinkDistance * 2.0;
                    if (srcRef.right.distanceTo(destRef.right) >= maxRaLinkDistance && srcRef.right.distanceTo(destRef.left) >= maxRaLinkDistance && srcRef.left.distanceTo(destRef.right) >= maxRaLinkDistance && srcRef.left.distanceTo(destRef.left) >= maxRaLinkDistance) continue;
                    srcRef.entity.addOutput(destRef.entity);
                    continue;
                }
                destRef.entity.addOutput(srcRef.entity);
            }
            // Because count only tracks end-to-start links, a source linked only through side
            // points still logs that no link was found.
            if (count == 0) {
                logger.info("No link found for [{}]...", srcRef.entity);
            } else {
                logger.debug("Found [{}] links for [{}]...", count, srcRef.entity);
            }
        });
        // Each RBK reference with inputs is followed forward. The first other reference that has a
        // start or end point within the distance of the current one's start or end, and that does
        // not already output to it, receives an output. A non-RBK target ends the walk, while an
        // RBK target becomes the current reference and the search restarts.
        linkRefs.parallelStream().filter(linkRef -> linkRef.isRbk && !linkRef.entity.getInputs().isEmpty()).forEach(srcRef -> {
            logger.info("Checking RBK [{}]...", srcRef.entity);
            boolean foundLink = true;
            while (foundLink) {
                foundLink = false;
                for (LinkEntityReference destRef : linkRefs) {
                    if (srcRef == destRef || destRef.entity.getOutputs().contains(srcRef.entity) || srcRef.end.distanceTo(destRef.start) >= maxLinkDistance && srcRef.end.distanceTo(destRef.end) >= maxLinkDistance && srcRef.start.distanceTo(destRef.start) >= maxLinkDistance && srcRef.start.distanceTo(destRef.end) >= maxLinkDistance) continue;
                    logger.info("...found [{}]->[{}]...", srcRef.entity, destRef.entity);
                    srcRef.entity.addOutput(destRef.entity);
                    if (!destRef.isRbk) break;
                    // continue following the chain from the next RBK
                    foundLink = true;
                    srcRef = destRef;
                    break;
                }
            }
        });
        return true;
    }

    /**
     * Holds an entity with four edge points derived from its position, half sizes and a rotation
     * snapped to four directions; the points are mutable so bindRa can push the side points
     * outward.
     */
    private static class LinkEntityReference {
        private final Entity entity;
        private final double rotation;
        private final Point3D start;
        private final Point3D end;
        private final Point3D right;
        private final Point3D left;
        /**
         * RBK references skip the proximity pass and are handled only by the chain walk; hasRa,
         * set by bindRa, enables the doubled-distance side check.
         */
        private boolean isRbk = false;
        private boolean hasRa = false;

        public LinkEntityReference(Entity entity) {
            this.entity = entity;
            this.isRbk = LinkEntityReference.isRbk(entity);
            this.rotation = LinkEntityReference.deriveRotation(entity);
            double hX = entity.getSizex() / 2.0;
            double hY = entity.getSizey() / 2.0;
            // Rotations up to 45 and above 315 run along +X, 45 to 135 along -Y, 135 to 225 along
            // -X and 225 to 315 along +Y. Example: an entity at (10, 5, 0) sized 2 by 1 with
            // rotation 90 gets start (10, 5.5, 0), end (10, 4.5, 0), right (11, 5, 0) and left (9,
            // 5, 0).
            if (this.rotation <= 45.0) {
                this.start = new Point3D(entity.getPosx() - hX, entity.getPosy(), entity.getPosz());
                this.end = new Point3D(entity.getPosx() + hX, entity.getPosy(), entity.getPosz());
                this.right = new Point3D(entity.getPosx(), entity.getPosy() + hY, entity.getPosz());
                this.left = new Point3D(entity.getPosx(), entity.getPosy() - hY, entity.getPosz());
            } else if (this.rotation <= 135.0) {
                this.start = new Point3D(entity.getPosx(), entity.getPosy() + hY, entity.getPosz());
                this.end = new Point3D(entity.getPosx(), entity.getPosy() - hY, entity.getPosz());
                this.right = new Point3D(entity.getPosx() + hX, entity.getPosy(), entity.getPosz());
                this.left = new Point3D(entity.getPosx() - hX, entity.getPosy(), entity.getPosz());
            } else if (this.rotation <= 225.0) {
                this.start = new Point3D(entity.getPosx() + hX, entity.getPosy(), entity.getPosz());
                this.end = new Point3D(entity.getPosx() - hX, entity.getPosy(), entity.getPosz());
                this.right = new Point3D(entity.getPosx(), entity.getPosy() - hY, entity.getPosz());
                this.left = new Point3D(entity.getPosx(), entity.getPosy() + hY, entity.getPosz());
            } else if (this.rotation <= 315.0) {
                this.start = new Point3D(entity.getPosx(), entity.getPosy() - hY, entity.getPosz());
                this.end = new Point3D(entity.getPosx(), entity.getPosy() + hY, entity.getPosz());
                this.right = new Point3D(entity.getPosx() - hX, entity.getPosy(), entity.getPosz());
                this.left = new Point3D(entity.getPosx() + hX, entity.getPosy(), entity.getPosz());
            } else {
                this.start = new Point3D(entity.getPosx() - hX, entity.getPosy(), entity.getPosz());
                this.end = new Point3D(entity.getPosx() + hX, entity.getPosy(), entity.getPosz());
                this.right = new Point3D(entity.getPosx(), entity.getPosy() + hY, entity.getPosz());
                this.left = new Point3D(entity.getPosx(), entity.getPosy() - hY, entity.getPosz());
            }
        }

        private static double deriveRotation(Entity entity) {
            double rotation = 0.0;
            try {
                // Without geo:rotation= followed by digits, replaceFirst returns the text
                // unchanged and parseDouble normally fails, falling back to the entity's own
                // rotation; a null description also lands in the catch. With several markers the
                // greedy prefix picks the last. Example: "conv geo:rotation=270" yields 270.
                String rotationStr = entity.getDescription().replaceFirst(".*geo:rotation=(\\d+).*", "$1");
                rotation = Double.parseDouble(rotationStr);
            }
            catch (Throwable t) {
                rotation = entity.getRotation();
                logger.warn("Failed to retrieve rotation.  Using entity [{}] rotation [{}]", entity.getId(), entity.getRotation(), LogUtil.shorten(t));
            }
            // Java % keeps the sign, so a negative fallback rotation is shifted into 0 to 360.
            return ((rotation % 360.0) + 360.0) % 360.0;
        }

        private static boolean isRbk(Entity entity) {
            try {
                // Any failure, such as a null description, counts as not RBK.
                return entity.getDescription().contains("md:blockName=_RBK");
            }
            catch (Throwable t) {
                return false;
            }
        }

        /**
         * Synchronized because the RA pass runs in a parallel stream and two RA shapes may bind
         * the same reference.
         */
        public synchronized void bindRa(Entity raEntity) {
            this.hasRa = true;
            double raRotation = raEntity.getRotation();
            double raRads = Math.toRadians(raRotation);
            // Projects half the RA's X size onto X and Y by its rotation. Example: an RA at (4, 2)
            // with X size 2 rotated 90 gives minX and maxX of 4 (up to rounding), minY 1 and maxY
            // 3.
            double minX = raEntity.getPosx() - Math.abs(Math.cos(raRads)) * raEntity.getSizex() / 2.0;
            double minY = raEntity.getPosy() - Math.abs(Math.sin(raRads)) * raEntity.getSizex() / 2.0;
            double maxX = raEntity.getPosx() + Math.abs(Math.cos(raRads)) * raEntity.getSizex() / 2.0;
            double maxY = raEntity.getPosy() + Math.abs(Math.sin(raRads)) * raEntity.getSizex() / 2.0;
            // Only the coordinate across the travel direction changes, and only outward: each side
            // point moves to the RA's extent on its side if that lies further out, so a reference
            // can be widened but never narrowed.
            if (this.rotation <= 45.0) {
                this.left.setY(Math.min(this.left.getY(), minY));
                this.right.setY(Math.max(this.right.getY(), maxY));
            } else if (this.rotation <= 135.0) {
                this.left.setX(Math.min(this.left.getX(), minX));
                this.right.setX(Math.max(this.right.getX(), maxX));
            } else if (this.rotation <= 225.0) {
                this.left.setY(Math.max(this.left.getY(), maxY));
                this.right.setY(Math.min(this.right.getY(), minY));
            } else if (this.rotation <= 315.0) {
                this.left.setX(Math.max(this.left.getX(), maxX));
                this.right.setX(Math.min(this.right.getX(), minX));
            } else {
                this.left.setY(Math.min(this.left.getY(), minY));
                this.right.setY(Math.max(this.right.getY(), maxY));
            }
        }
    }
}
