/*
 * Geometry helpers that read and write the positions of each IntermediateAntSimEntity's
 * createdEntity while an overhead conveyor layout is built. Some snap groups of entities onto a
 * shared line, judged by variance or by a carrier ingoing module. Others project an entity onto a
 * segment or find the nearest entity ahead in a direction, and getInterpolatedWaypoints creates
 * waypoint entities along a circular arc. getIndexOfNearestInDirection and
 * getInterpolatedWaypoints negate y internally, and the waypoint method negates it back before
 * writing. Segment, Point and Rect are plain data holders, and Segment is also what
 * AntSimOcsConnectionCreator returns.
 */
package com.dalmelix.simulation.converters.ocs;

import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class AntSimOcsAlignment {
    public static final int REFINEMENT_ANGLE = 90;
    public static final double MAX_SWITCH_DISPLACEMENT = 1000;
    /**
     * Equals MAX_SWITCH_DISPLACEMENT squared (1000 × 1000).
     */
    public static final double MAX_SWITCH_DISPLACEMENT_SQR = 1000000;

    /**
     * Returns b minus a in entity coordinates; r, theta, index and entity stay at their defaults.
     */
    public static Point getDirectionFromAToB (final IntermediateAntSimEntity a, final IntermediateAntSimEntity b) {
        Point p = new Point();
        p.x = b.createdEntity.getPosx() - a.createdEntity.getPosx();
        p.y = b.createdEntity.getPosy() - a.createdEntity.getPosy();
        return p;
    }

    /**
     * Spans entity centre points only, not their sizes, e.g. centres (0,0) and (4,2) give
     * Rect(0,0,4,2). An empty collection keeps min at Double.MAX_VALUE and max at
     * -Double.MAX_VALUE, so width and height become negative infinity.
     */
    public static Rect getBoundingBox(final Collection<IntermediateAntSimEntity> entities) {
        double maxX = -Double.MAX_VALUE, minX = Double.MAX_VALUE, maxY = -Double.MAX_VALUE, minY = Double.MAX_VALUE;
        for (IntermediateAntSimEntity entity: entities) {
            double x = entity.createdEntity.getPosx();
            double y = entity.createdEntity.getPosy();
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    };

    /**
     * Snaps all entities onto one vertical or horizontal line, using the axis along which they are
     * already least spread out.
     */
    public static void alignEntities(final List<Entity> entities) {
        // With a single entity, the n - 1 divisor below would be zero.
        if (entities.size() < 2) return;
        double sumXSquare = 0;
        double sumX = 0;
        double sumYSquare = 0;
        double sumY = 0;
        for (int i = 0; i < entities.size(); i++) {
            double x = entities.get(i).getPosx();
            double y = entities.get(i).getPosy();
            sumXSquare += x * x;
            sumX += x;
            sumYSquare += y * y;
            sumY += y;
        }
        /*
       Empirische Varianz:
       diesen Part aus der Formel, dann ergibt sich die Varianz
       (sum(x^2) - 1/n (sum(x))^2)
         */
        double n = entities.size();
        // Sample variance, e.g. x = 10, 11, 12 gives (365 - 33·33/3) / 2 = 1.
        double varianceX = 1/(n - 1) * (sumXSquare - 1/n * sumX * sumX);
        double varianceY = 1/(n - 1) * (sumYSquare - 1/n * sumY * sumY);
        // je kleiner die varianz, desto gleichmäßiger verteilt.
        if (varianceX < varianceY) {
            // x-Koordinaten angleichen
            double meanX = sumX / n;
            // With those x values against y = 0, 50, 100 (variance 2500), every x becomes the mean
            // 11. Only this branch rotates OverheadUnloadingUnitV2 entities to 90, and a tie falls
            // to the y branch.
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setPosx(meanX);
                if (entities.get(i) instanceof OverheadUnloadingUnitV2) {
                    entities.get(i).setRotation(90);
                }
            }
        } else {
            double meanY = sumY / n;
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setPosy(meanY);
            }
        }
    };

    public static class Point {
        public Point() {}

        public Point(double x, double y, double r, double theta, int index, IntermediateAntSimEntity entity) {
            this.x = x;
            this.y = y;
            this.r = r;
            this.theta = theta;
            this.index = index;
            this.entity = entity;
        }

        public double x;
        public double y;
        public double r;
        public double theta;
        public int index;
        public IntermediateAntSimEntity entity;

        /**
         * Compares every field, including index and entity, so two Points at the same coordinates
         * for different entities are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Point point = (Point) o;
            return Double.compare(point.x, x) == 0 && Double.compare(point.y, y) == 0 && Double.compare(point.r, r) == 0 && Double.compare(point.theta, theta) == 0
                    && index == point.index && Objects.equals(entity, point.entity);
        }

        @Override
        public int hashCode() {
            return Objects.hash(x, y, r, theta, index, entity);
        }
    }

    /**
     * Moves the entity along (dirX, dirY) until it lies on the infinite line through segment.a and
     * segment.b. The result is not clipped to the segment, so it can land beyond either end.
     */
    public static void adjustPositionToSegment(final Segment segment, final IntermediateAntSimEntity entity, double dirX, double dirY) {
        double x1 = segment.a.createdEntity.getPosx();
        double y1 = segment.a.createdEntity.getPosy();
        double x2 = segment.b.createdEntity.getPosx();
        double y2 = segment.b.createdEntity.getPosy();
        double x3 = entity.createdEntity.getPosx();
        double y3 = entity.createdEntity.getPosy();
        double x4 = x3 + dirX;
        double y4 = y3 + dirY;

        /*
        Schnittpunkt zweier Geraden, Nenner:

        ((y_2-y_1)(x_4-x_3)-(y_4-y_3)(x_2-x_1))
         */

        double denominator = ((y2-y1)*(x4-x3)-(y4-y3)*(x2-x1));
        // A direction parallel to the segment, or a zero direction, gives a near-zero denominator,
        // and the entity then stays where it was.
        if (Math.abs(denominator) < 0.00001) {
            System.out.println("nixGut");
            return; // error
        }

        double nominator = (y4-y3) * (x1-x4) - (y1 - y4)*(x4-x3);
        // d is the position along a→b, 0 at a and 1 at b. E.g. a (0,0), b (10,0), entity (3,5) and
        // dir (0,-1) give denominator 10, nominator 3 and d 0.3, so the entity moves to (3,0).
        double d = nominator/denominator;
        double xNew = x1 + d*(x2-x1);
        double yNew = y1 + d*(y2-y1);
        entity.createdEntity.setPosx(xNew);
        entity.createdEntity.setPosy(yNew);
    }

    /**
     * Returns the list index of the closest entity ahead of the start point along (dirX, dirY)
     * within a lateral band, or -1 if none qualifies.
     */
    public static int getIndexOfNearestInDirection(List<IntermediateAntSimEntity> entities, double startX, double startY, double dirX, double dirY, double epsilon) {
        double orthDirX = -dirY;
        double orthDirY = dirX;

        /*
         * Spiegeln des Koordinaten Systems an der x-Achse.
         * entspricht Multiplikation mit der Matrix [1 0; 0 -1]
         */

        List<Point> points = entities.stream().map(e-> {
            Point p = new Point();
            p.x = e.createdEntity.getPosx();
            p.y =  - e.createdEntity.getPosy();
            return p;
        }).collect(Collectors.toList());
        // Each Point keeps its index and entity so that the result maps back to the caller's list
        // after filtering.
        for (int i = 0; i < points.size(); i++) {
            points.get(i).index = i;
            points.get(i).entity = entities.get(i);
        }

        points.forEach(p->{
            /*
             * den Startpunkt macht her die neuen Koordinaten 0/0
             */
            p.x -= startX;
            // startY is subtracted after the y flip, so it is read in the mirrored system.
            p.y -= startY;

            /*
             * Transformation ins neue Koordinatensystem.
             * Im neuen Koordinatensystem ist die richtung x, und
             * die dazu orthogonale richtung ist y.
             */
            double pXNew = p.x * dirX + p.y*dirY;
            // dir is not normalized, so both new coordinates, and the lateral distance tested
            // against epsilon, are scaled by its length.
            double pYNew = p.x * orthDirX + p.y * orthDirY;

            p.x  = pXNew;
            p.y = pYNew;
        });

        // Keeps points at or ahead of the start whose lateral offset is below epsilon / 2, then
        // takes the smallest forward distance. With a unit dir and epsilon 4, an entity 1 to the
        // side qualifies and one 3 to the side does not.
        Optional<Point> nearestPoint = points.stream()
                .filter(p->p.x >= 0 && (Math.abs(p.y)*2 < epsilon))
                .min(Comparator.comparingDouble(i->i.x));

        return nearestPoint.map(point -> point.index).orElse(-1);
    }

    /**
     * Lays entitiesToAlign out in a row, centred above the top edge (smallest y) of the conveyor
     * chain's bounding box.
     */
    public static class ConveyorDataAlignment {
        public List<IntermediateAntSimEntity> chain = new ArrayList<>();
        public List<IntermediateAntSimEntity> entitiesToAlign = new ArrayList<>();

        public ConveyorDataAlignment() {

        }
        public ConveyorDataAlignment(List<IntermediateAntSimEntity> chain) {
            this.chain = chain;
        }

        /**
         * Needs a non-empty chain, because the layer is copied from chain.get(0).
         */
        public void align() {
            if (this.entitiesToAlign.isEmpty()) {
                return;
            }

            // evaluate where to put the entities
            Rect conveyorBoundingBox = getBoundingBox(this.chain);
            double northAnchorX = conveyorBoundingBox.x + conveyorBoundingBox.width / 2;
            double northAnchorY = conveyorBoundingBox.y;

            if (entitiesToAlign.isEmpty()) return;

            // put the entities side by side
            IntermediateAntSimEntity lastItem = entitiesToAlign.get(0);
            // Places each entity edge to edge to the right of the previous one, at the first
            // entity's y. E.g. a first entity at x 0 with sizex 2 and a next one with sizex 4 put
            // the next at 0 + 1 + 2 = 3.
            for (int i = 1; i < entitiesToAlign.size(); i++) {
                double nextX = lastItem.createdEntity.getPosx() + lastItem.createdEntity.getSizex()/2.0 + entitiesToAlign.get(i).createdEntity.getSizex()/2.0 ;
                double nextY = lastItem.createdEntity.getPosy();
                entitiesToAlign.get(i).createdEntity.setPosx(nextX);
                entitiesToAlign.get(i).createdEntity.setPosy(nextY);
                lastItem = entitiesToAlign.get(i);
            }

            Rect entitiesBoundingBox = AntSimOcsAlignment.getBoundingBox(entitiesToAlign);
            double maxHeight = entitiesToAlign.stream().mapToDouble(e->e.createdEntity.getSizey()).max().orElse(0.0);
            // The row's box spans centres only, so its height is 0 and its width is the
            // first-to-last centre distance. leftY sits above the chain's top by 1.2 times the
            // tallest sizey.
            double leftX = northAnchorX - entitiesBoundingBox.width / 2;
            double leftY = northAnchorY  - entitiesBoundingBox.height - maxHeight * 1.2;

            // translate all entities such that they are centered above the north side of the chain
            double deltaX = entitiesToAlign.get(0).createdEntity.getPosx() - leftX;
            double deltaY = entitiesToAlign.get(0).createdEntity.getPosy() - leftY;

            for (IntermediateAntSimEntity entity: entitiesToAlign) {
                Entity entry = entity.createdEntity;
                entry.setPosx(entry.getPosx() - deltaX);
                entry.setPosy(entry.getPosy() - deltaY);
                entry.setLayer(this.chain.get(0).createdEntity.getLayer());
            }
        }
    }

    /**
     * A directed link between two entities, tagged with a conveyor name.
     */
    public static class Segment {
        public IntermediateAntSimEntity a;
        public IntermediateAntSimEntity b;
        public String conveyor;

        public Segment(IntermediateAntSimEntity a, IntermediateAntSimEntity b, String conveyor) {
            this.a = a;
            this.b = b;
            this.conveyor = conveyor;
        }

        /**
         * Ignores conveyor but respects direction: a→b and b→a differ, while two a→b segments on
         * different conveyors collapse to one in a HashSet.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Segment segment = (Segment) o;
            return Objects.equals(a, segment.a) && Objects.equals(b, segment.b);
        }

        @Override
        public int hashCode() {
            return Objects.hash(a, b);
        }
    }

    /**
     * Lines up every other entity with the first OverheadCarrierIngoingModule on a single axis.
     */
    public static void alignToCim(List<IntermediateAntSimEntity> entities) {
        if (entities.size() < 2) return;
        Optional<IntermediateAntSimEntity> cimOptional = entities.stream().filter(e -> e.createdEntity instanceof OverheadCarrierIngoingModule).findFirst();
        List<IntermediateAntSimEntity> notCim = entities.stream().filter(e -> !(e.createdEntity instanceof OverheadCarrierIngoingModule)).collect(Collectors.toList());
        if (!cimOptional.isPresent() || !(notCim.size() >= 1)) return;
        IntermediateAntSimEntity cim = cimOptional.get();
        double minDeltaX = Math.abs(cim.createdEntity.getPosx() - notCim.get(0).createdEntity.getPosx());
        double minDeltaY = Math.abs(cim.createdEntity.getPosy() - notCim.get(0).createdEntity.getPosy());
        for (IntermediateAntSimEntity e: notCim) {
            double deltaX = Math.abs(cim.createdEntity.getPosx() - e.createdEntity.getPosx());
            double deltaY = Math.abs(cim.createdEntity.getPosy() - e.createdEntity.getPosy());
            if (minDeltaX > deltaX) minDeltaX = deltaX;
            if (minDeltaY > deltaY) minDeltaY = deltaY;
        }

        // Picks the axis with the closest neighbour. E.g. a module at (100,50) and others at
        // (102,0) and (98,200) give minimum dx 2 and dy 50, so every x becomes 100. A tie aligns
        // y.
        if (minDeltaX < minDeltaY) {
            for (IntermediateAntSimEntity e : notCim) {
                e.createdEntity.setPosx(cim.createdEntity.getPosx());
                if (e.createdEntity instanceof OverheadUnloadingUnitV2) {
                    e.createdEntity.setRotation(90);
                }
            }
        } else {
            for (IntermediateAntSimEntity e : notCim) {
                e.createdEntity.setPosy(cim.createdEntity.getPosy());
            }
        }
    }

    /**
     * Builds waypoints on a circular arc from `from` to `to` with a central angle of `angle`
     * degrees, one waypoint per refinementAngle degrees, excluding both end points.
     * refinementAngle must be positive.
     */
    public static List<IntermediateAntSimEntity> getInterpolatedWaypoints(int angle, int refinementAngle, IntermediateAntSimEntity from, IntermediateAntSimEntity to) {
        List<IntermediateAntSimEntity> result = new ArrayList<>();
        /*
         * der Ursprünglichen Verbindung müssen Zwischenpunkte hinzugefügt werden.
         *  Ich berechne dafür einen Bogen.
         */

        /*
         * Mitte der ursprünglichen Verbindung
         */
        double dir1X = to.createdEntity.getPosx() - from.createdEntity.getPosx();
        // y is negated on every read and negated back at setPosy, so the arc maths runs with y
        // pointing up.
        double dir1Y = - to.createdEntity.getPosy() - (- from.createdEntity.getPosy());

        double supportPointX = from.createdEntity.getPosx() + (dir1X*0.5);
        double supportPointY = - from.createdEntity.getPosy() + (dir1Y * 0.5);

        double lenDir1 = Math.sqrt(dir1X*dir1X + dir1Y*dir1Y);

        double alpha = (double)angle/2.0;
        double dir2X = -dir1Y / lenDir1;
        double dir2Y = dir1X / lenDir1;

        double gegenKathete = lenDir1 / 2.0;
        // The centre lies on the perpendicular bisector, at half the chord divided by tan(angle/2)
        // from the midpoint. E.g. angle 90 puts it half a chord away, and any multiple of 180 puts
        // it at the midpoint.
        double anKathete = Math.abs(angle) % 180  == 0 ? 0.0 : gegenKathete / Math.tan(alpha / 180.0 * Math.PI);

        dir2X *= anKathete;
        dir2Y *= anKathete;

        double centerX = supportPointX + dir2X;
        double centerY = supportPointY + dir2Y;

        /*
         * jetzt habe die Radiusverbindung vom Mittelpunkt zur Entity 1.
         */
        double entity1NewX = from.createdEntity.getPosx() - centerX;
        double entity1NewY = -from.createdEntity.getPosy() - centerY;

        /*
         * Drehwinkel für die Waypoints
         */
        int number_of_refinements = (int)Math.floor((double)Math.abs(angle)/refinementAngle);
        // E.g. angle 180 with refinementAngle 90 gives two waypoints, rotated by 60° and 120°; an
        // angle smaller than refinementAngle gives an empty list. The sign of angle sets the
        // turning direction.
        for (int j = 0; j < number_of_refinements; j++) {
            double beta = ((double)angle / (number_of_refinements + 1.0)) * (j + 1);

            beta  = beta / 180.0 * Math.PI;

            // A counter-clockwise rotation by beta, applied to the vector from the centre to
            // `from`.
            double a11 = Math.cos(beta);
            double a12 = -Math.sin(beta);
            double a21 = -a12;
            double a22 = a11;

            double newEntityX = a11 * entity1NewX + a12 * entity1NewY + centerX;
            double newEntityY = a21 * entity1NewX + a22 * entity1NewY + centerY;

            IntermediateAntSimEntity newEntity = new IntermediateAntSimEntity();
            newEntity.createdEntity = AntSimOcsEntityFactory.createWaypoint();
            // Each waypoint gets id "<from id>_<j>" and the layer of `from`.
            newEntity.createdEntity.setId(from.createdEntity.getId() + "_" + String.valueOf(j));
            newEntity.createdEntity.setLayer(from.createdEntity.getLayer());
            newEntity.createdEntity.setPosx(newEntityX);
            newEntity.createdEntity.setPosy(-newEntityY);
            newEntity.ocsElementType = OcsElementType.Waypoint;

            result.add(newEntity);
        }
        return result;
    }

    public static class Rect {
        public double x  = 0;
        public double y = 0;
        public double width = 0;
        public double height = 0;
        public Rect() {

        }
        public Rect(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Expands every side by value, e.g. Rect(0,0,4,2).grow(1) becomes (-1,-1,6,4).
         */
        public void grow(final double value) {
            this.x -= value;
            this.y -= value;
            this.width += 2*value;
            this.height += 2*value;
        }
    }

}
