/*
 * Answers geometric queries over the positions of intermediate entities, using only static
 * methods. The two directional searches move each position so the start point is the origin, then
 * rotate it into a frame whose x axis is the given direction. They return an index into the input
 * list, or -1 when no entity qualifies. Both searches negate y and the segment distance does not.
 * getNearestSegment scans every segment with distanceSquaredToSegment.
 */
package com.dalmelix.simulation.converters.ocs;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class AntSimOcsEntitySearch {
	/**
	 * The direction should have length one; a longer vector scales both frame coordinates, which
	 * changes how the epsilon band compares. Example: start (0,0), direction (1,0), entity at
	 * (5,-0.2) maps to x 5, y 0.2, and is kept for epsilon 1 because 0.4 < 1.
	 */
	public static int getIndexOfNearestInDirection(final List<IntermediateAntSimEntity> entities,
												   final double startX, final double startY,
												   final double dirX, final double dirY,
												   final double epsilon) {

		final double orthDirX = -dirY;
		final double orthDirY = dirX;

		final List<AntSimOcsAlignment.Point> points = entities.stream()
				.map(e -> {
					final AntSimOcsAlignment.Point p = new AntSimOcsAlignment.Point();
					p.x = e.createdEntity.getPosx();
					p.y = -e.createdEntity.getPosy(); // TODO Needed?
					return p;
				})
				.collect(Collectors.toList());

		for (int i = 0; i < points.size(); ++i) {
			// The index stores the position in the input list, and that is what gets returned.
			points.get(i).index = i;
			points.get(i).entity = entities.get(i);
		}

		points.forEach(p -> {
			final double x = p.x - startX;
			final double y = p.y - startY;

			p.x = x * dirX + y * dirY;
			p.y = x * orthDirX + y * orthDirY;
		});

		// Keeps points strictly ahead (x > 0) whose absolute lateral coordinate is below epsilon / 2,
		// then picks the smallest x.
		final Optional<AntSimOcsAlignment.Point> nearestPoint = points.stream()
				.filter(p -> p.x > 0 && Math.abs(p.y) * 2 < epsilon)
				.min(Comparator.comparingDouble(i -> i.x));

		return nearestPoint.map(point -> point.index).orElse(-1);
	}

	/**
	 * Angles are in degrees and bound an open interval over atan2 results in (-180, 180]; a range
	 * with start above end, such as 170 to -170, matches nothing.
	 */
	public static int getNearestInAngleDirection(final List<IntermediateAntSimEntity> entities,
												 final double startX, final double startY,
												 final double dirX, final double dirY,
												 final double startTheta,
												 final double endTheta) {
		final double orthDirX = -dirY;
		final double orthDirY = dirX;

		final List<AntSimOcsAlignment.Point> points = entities.stream()
				.map(e -> {
					final AntSimOcsAlignment.Point p = new AntSimOcsAlignment.Point();
					p.x = e.createdEntity.getPosx();
					p.y = -e.createdEntity.getPosy(); // TODO Needed?
					return p;
				})
				.collect(Collectors.toList());

		for (int i = 0; i < points.size(); ++i) {
			points.get(i).index = i;
			points.get(i).entity = entities.get(i);
		}

		points.forEach(p -> {
			final double x = p.x - startX;
			final double y = p.y - startY;

			p.x = x * dirX + y * dirY;
			p.y = x * orthDirX + y * orthDirY;

			p.r = Math.sqrt(p.x * p.x + p.y * p.y);
			// Example: start (0,0), direction (1,0), entity at (0,-3) becomes (0,3) with r 3 and
			// theta 90 degrees, so a 45 to 135 range matches it. A point at the start itself gets
			// theta 0.
			p.theta = Math.atan2(p.y, p.x);
		});

		final double finalStartTheta = startTheta / 180 * Math.PI;
		final double finalEndTheta = endTheta / 180 * Math.PI;

		final Optional<AntSimOcsAlignment.Point> nearestPoint = points.stream()
				.filter(p -> p.theta > finalStartTheta && p.theta < finalEndTheta)
				.min(Comparator.comparingDouble(i -> i.r));

		return nearestPoint.map(point -> point.index).orElse(-1);
	}

	private static double distanceSquared(double x1, double y1, double x2, double y2) {
		final double deltaX = x2 - x1;
		final double deltaY = y2 - y1;
		return deltaX * deltaX + deltaY * deltaY;
	}

	public static double distanceSquaredToSegment(final IntermediateAntSimEntity v,
												  final IntermediateAntSimEntity w,
												  final IntermediateAntSimEntity p) {
		// l2 is the squared length of segment v-w.
		final double l2 = distanceSquared(
				v.createdEntity.getPosx(),
				v.createdEntity.getPosy(),
				w.createdEntity.getPosx(),
				w.createdEntity.getPosy()
		);
		// A zero-length segment reduces to the distance to v.
		if (l2 == 0) {
			return distanceSquared(
					p.createdEntity.getPosx(),
					p.createdEntity.getPosy(),
					v.createdEntity.getPosx(),
					v.createdEntity.getPosy()
			);
		}

		double t = ((p.createdEntity.getPosx() - v.createdEntity.getPosx()) * (w.createdEntity.getPosx() - v.createdEntity.getPosx())
				+ (p.createdEntity.getPosy() - v.createdEntity.getPosy()) * (w.createdEntity.getPosy() - v.createdEntity.getPosy())) / l2;
		// t is the projection of p onto the line as a fraction of v-w, clamped so the nearest
		// point stays on the segment. Example: v (0,0), w (10,0), p (15,3) gives t 1.5, clamped to
		// 1; projection (10,0); result 25 + 9 = 34.
		t = Math.max(0, Math.min(1, t));

		final double xProjection = v.createdEntity.getPosx() + t * (w.createdEntity.getPosx() - v.createdEntity.getPosx());
		final double yProjection = v.createdEntity.getPosy() + t * (w.createdEntity.getPosy() - v.createdEntity.getPosy());

		return distanceSquared(p.createdEntity.getPosx(), p.createdEntity.getPosy(), xProjection, yProjection);
	}

	public static Optional<AntSimOcsAlignment.Segment> getNearestSegment(final Set<AntSimOcsAlignment.Segment> segments,
													  final IntermediateAntSimEntity entity) {
		if (segments.isEmpty()) {
			return Optional.empty();
		}

		final AntSimOcsAlignment.Segment anySegment = segments.iterator().next();
		double minimumDistanceSquared = distanceSquaredToSegment(anySegment.a, anySegment.b, entity);
		AntSimOcsAlignment.Segment minimumDistanceSegment = anySegment;

		for (final AntSimOcsAlignment.Segment segment : segments) {
			final double distanceSquared = distanceSquaredToSegment(segment.a, segment.b, entity);
			// The strict comparison keeps the first segment visited on ties, and HashSet order is
			// unspecified, so which tied segment wins is arbitrary.
			if (minimumDistanceSquared > distanceSquared) {
				minimumDistanceSegment = segment;
				minimumDistanceSquared = distanceSquared;
			}
		}

		return Optional.of(minimumDistanceSegment);
	}
}
