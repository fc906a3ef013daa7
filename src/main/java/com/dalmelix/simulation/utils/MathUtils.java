package com.dalmelix.simulation.utils;

import java.awt.Color;

/**
 * Sammlung von Hilfsmethoden für mathematische Berechnungen.
 */
public class MathUtils {

	/**
	 * Berechnet den Euklidschen Abstand des Vektors \vec{u} des Punktes in
	 * kartesischen Koordinaten (x, y, z).
	 * 
	 * @param x x-Koordinate
	 * @param y y-Koordinate
	 * @param z z-Koordinate
	 * @return Der Betrag des Vektors.
	 */
	public final static double norm(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Berechnet das Skalarprodukt zweier im dreidimensionalen Raum liegender
	 * Vektoren.
	 * 
	 * @param x1 x-Koordinate des ersten Vektors.
	 * @param y1 y-Koordinate des ersten Vektors.
	 * @param z1 z-Koordinate des ersten Vektors.
	 * @param x2 x-Koordinate des zweiten Vektors.
	 * @param y2 y-Koordinate des zweiten Vektors.
	 * @param z2 z-Koordinate des zweiten Vektors.
	 * @return Das Skalarprodukt der beiden Vektoren.
	 */
	public final static double dotproduct(double x1, double y1, double z1, double x2, double y2, double z2) {

		return (x1 * x2 + y1 * y2 + z1 * z2);
	}

	/**
	 * Berechnet den kürzesten Abstand von einem Punkt zu einer im Raum liegenden
	 * Gerade.
	 * 
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @param gx1 x-Koordinate des ersten Geradenpunktes.
	 * @param gy1 y-Koordinate des ersten Geradenpunktes.
	 * @param gz1 z-Koordinate des ersten Geradenpunktes.
	 * @param gx2 x-Koordinate des zweiten Geradenpunktes.
	 * @param gy2 y-Koordinate des zweiten Geradenpunktes.
	 * @param gz2 z-Koordinate des zweiten Geradenpunktes.
	 * @return Der kürzeste Abstand vom Punkt zur Gerade.
	 */
	public final static double distancePointToLine(double px, double py, double pz, double gx1, double gy1, double gz1, double gx2,
			double gy2, double gz2) {
		double vx = gx2 - gx1;
		double vy = gy2 - gy1;
		double vz = gz2 - gz1;
		double wx = px - gx1;
		double wy = py - gy1;
		double wz = pz - gz1;

		double cx = vy * wz - vz * wy;
		double cy = vz * wx - vx * wz;
		double cz = vx * wy - vy * wx;

		// |v × w| is the area spanned by the line direction and the point offset, and dividing by
		// |v| leaves the perpendicular distance. The line is unbounded. Example: a line from
		// (0,0,0) to (2,0,0) and the point (1,3,0) give 6 / 2 = 3.
		double n1 = norm(cx, cy, cz);
		double n2 = norm(vx, vy, vz);

		return (n1 / n2);
	}

	/**
	 * Berechnet den kürzesten Abstand von einem Punkt zu einem im Raum liegenden
	 * Geradenabschnitt.
	 * 
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @param gx1 x-Koordinate des ersten Geradenpunktes.
	 * @param gy1 y-Koordinate des ersten Geradenpunktes.
	 * @param gz1 z-Koordinate des ersten Geradenpunktes.
	 * @param gx2 x-Koordinate des zweiten Geradenpunktes.
	 * @param gy2 y-Koordinate des zweiten Geradenpunktes.
	 * @param gz2 z-Koordinate des zweiten Geradenpunktes.
	 * @return Der kürzeste Abstand vom Punkt zum Geradenabschnitt.
	 */
	public final static double distancePointToSegment(double px, double py, double pz, double gx1, double gy1, double gz1, double gx2,
			double gy2, double gz2) {
		double vx = gx2 - gx1;
		double vy = gy2 - gy1;
		double vz = gz2 - gz1;

		double q = dotproduct(vx, vy, vz, vx, vy, vz);
		double t;
		// A zero-length segment forces t above 1, so the endpoint branch returns the distance to
		// that single point instead of dividing by zero in distancePointToLine.
		if (q == 0) {
			t = 2;
		} else {
			double wx = px - gx1;
			double wy = py - gy1;
			double wz = pz - gz1;
			// t is the projection of the point onto the segment direction: 0 at g1 and 1 at g2.
			t = dotproduct(vx, vy, vz, wx, wy, wz) / q;
		}

		if (t < 0) {
			double wx = px - gx1;
			double wy = py - gy1;
			double wz = pz - gz1;
			return norm(wx, wy, wz);
		} else if (t > 1) {
			double wx = px - (gx1 + vx);
			double wy = py - (gy1 + vy);
			double wz = pz - (gz1 + vz);
			return norm(wx, wy, wz);
		} else {
			return distancePointToLine(px, py, pz, gx1, gy1, gz1, gx2, gy2, gz2);
		}
	}

	/**
	 * Berechnet den kürzesten Abstand von zwei im Raum liegenden Geraden.
	 * 
	 * @param gx1 x-Koordinate des ersten Punktes der ersten Geraden.
	 * @param gy1 y-Koordinate des ersten Punktes der ersten Geraden.
	 * @param gz1 z-Koordinate des ersten Punktes der ersten Geraden.
	 * @param gx2 x-Koordinate des zweiten Punktes der ersten Geraden.
	 * @param gy2 y-Koordinate des zweiten Punktes der ersten Geraden.
	 * @param gz2 z-Koordinate des zweiten Punktes der ersten Geraden.
	 * @param hx1 x-Koordinate des ersten Punktes der zweiten Geraden.
	 * @param hy1 y-Koordinate des ersten Punktes der zweiten Geraden.
	 * @param hz1 z-Koordinate des ersten Punktes der zweiten Geraden.
	 * @param hx2 x-Koordinate des zweiten Punktes der zweiten Geraden.
	 * @param hy2 y-Koordinate des zweiten Punktes der zweiten Geraden.
	 * @param hz2 z-Koordinate des zweiten Punktes der zweiten Geraden.
	 * @return Der kürzeste Abstand der beiden Geraden.
	 */
	public final static double distanceLineToLine(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double hx1,
			double hy1, double hz1, double hx2, double hy2, double hz2) {
		double ux = gx2 - gx1;
		double uy = gy2 - gy1;
		double uz = gz2 - gz1;
		double vx = hx2 - hx1;
		double vy = hy2 - hy1;
		double vz = hz2 - hz1;
		double wx = gx1 - hx1;
		double wy = gy1 - hy1;
		double wz = gz1 - hz1;

		double a = dotproduct(ux, uy, uz, ux, uy, uz);
		double b = dotproduct(ux, uy, uz, vx, vy, vz);
		double c = dotproduct(vx, vy, vz, vx, vy, vz);
		double d = dotproduct(ux, uy, uz, wx, wy, wz);
		double e = dotproduct(vx, vy, vz, wx, wy, wz);

		double sc, tc;
		// sc and tc are the line parameters of the closest points on g and h. D = |u|²|v|² -
		// (u·v)² is zero when u and v are parallel.
		double D = a * c - b * b;
		if (D == 0) { // both lines are parallel
			// Parallel lines keep the same distance everywhere, so sc is fixed at 0 and only tc is
			// solved.
			sc = 0.0;
			tc = (b > c ? d / b : e / c); // use the largest denominator
		} else {
			sc = (b * e - c * d) / D;
			tc = (a * e - b * d) / D;
		}
		// This is the vector from the closest point on h to the closest point on g, and its length
		// is the result. The lines are unbounded, so sc and tc are not clamped.
		double px = (wx + (sc * ux) - (tc * vx));
		double py = (wy + (sc * uy) - (tc * vy));
		double pz = (wz + (sc * uz) - (tc * vz));

		return norm(px, py, pz);
	}

	/**
	 * Berechnet den Winkel zwischen zwei im Raum liegenden Geraden.
	 * @param gx1 x-Koordinate des ersten Punktes der ersten Geraden.
	 * @param gy1 y-Koordinate des ersten Punktes der ersten Geraden.
	 * @param gz1 z-Koordinate des ersten Punktes der ersten Geraden.
	 * @param gx2 x-Koordinate des zweiten Punktes der ersten Geraden.
	 * @param gy2 y-Koordinate des zweiten Punktes der ersten Geraden.
	 * @param gz2 z-Koordinate des zweiten Punktes der ersten Geraden.
	 * @param hx1 x-Koordinate des ersten Punktes der zweiten Geraden.
	 * @param hy1 y-Koordinate des ersten Punktes der zweiten Geraden.
	 * @param hz1 z-Koordinate des ersten Punktes der zweiten Geraden.
	 * @param hx2 x-Koordinate des zweiten Punktes der zweiten Geraden.
	 * @param hy2 y-Koordinate des zweiten Punktes der zweiten Geraden.
	 * @param hz2 z-Koordinate des zweiten Punktes der zweiten Geraden.
	 * @return Der Winkel in Grad zwischen den beiden Geraden.
	 */
	public final static double angleLineToLine(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double hx1,
			double hy1, double hz1, double hx2, double hy2, double hz2) {
		double gux = gx2 - gx1;
		double guy = gy2 - gy1;
		double guz = gz2 - gz1;
		double hux = hx2 - hx1;
		double huy = hy2 - hy1;
		double huz = hz2 - hz1;

		double n = dotproduct(gux, guy, guz, hux, huy, huz);
		double m1 = norm(gux, guy, guz);
		double m2 = norm(hux, huy, huz);

		// A zero-length direction has no angle, so 0 is returned.
		if (m1 == 0 || m2 == 0) {
			return 0;
		} else {
			// The result ranges from 0 to 180 and depends on direction: reversing one line turns
			// 30 into 150.
			double angle = Math.acos(n / (m1 * m2));
			return Math.toDegrees(angle);
		}
	}

	/**
	 * Berechnet den Winkel eines Punktes in einer im Nullpunkt rotierenden Ebene.
	 *
	 * Der Winkel wird über den Nullpunkt der Ebene als Mitte und der Geraden
	 * zwischen dem Nullpunkt und einem Vektor der Orientierung 0° und seinem
	 * Skalarprodukt mit der dem Punkt verbindenen Gerade in seinen Winkel
	 * umgerechnet.
	 *
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param ox x-Koordinate des Nullpunktes.
	 * @param oy y-Koordinate des Nullpunktes.
	 * @return Der Winkel zwsichen 0 und 360 Grad.
	 */
	public final static double anglePointToOrigin(double px, double py, double ox, double oy) {
		// angleLineToLine yields only 0 to 180, so points below the origin are mirrored to 360
		// minus the angle. Angles count from +x toward +y. Example: a point at (0,-1) relative to
		// the origin gives 90, which is returned as 270.
		if (py > oy) {
			return angleLineToLine(ox, oy, 0.0, ox + 1, oy, 0.0, ox, oy, 0.0, px, py, 0.0);
		} else if (py < oy) {
			return 360 - angleLineToLine(ox, oy, 0.0, ox + 1, oy, 0.0, ox, oy, 0.0, px, py, 0.0);
		} else {
			// The point lies on the horizontal through the origin. A point equal to the origin
			// returns 0.
			if (px > ox) {
				return 0;
			} else if (px < ox) {
				return 180;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Berechnet den x-Wert des Fußpunktes vom Punkt zur im Raum liegenden Geraden.
	 * 
	 * @param gx1 x-Koordinate des ersten Punktes der Geraden.
	 * @param gy1 y-Koordinate des ersten Punktes der Geraden.
	 * @param gz1 z-Koordinate des ersten Punktes der Geraden.
	 * @param gx2 x-Koordinate des zweiten Punktes der Geraden.
	 * @param gy2 y-Koordinate des zweiten Punktes der Geraden.
	 * @param gz2 z-Koordinate des zweiten Punktes der Geraden.
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @return Die x-Koordinate des Fußpunktes des Punktes zur im Raum liegenden
	 *         Geraden.
	 */
	public final static double footLinex(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double px, double py,
			double pz) {
		double ux = gx2 - gx1;
		double uy = gy2 - gy1;
		double uz = gz2 - gz1;

		double m = dotproduct(px - gx1, py - gy1, pz - gz1, ux, uy, uz);
		double n = dotproduct(ux, uy, uz, ux, uy, uz);

		// o is the projection parameter: 0 at g1 and 1 at g2, with values outside that range lying
		// beyond the ends. Example: the line (0,0,0) to (4,0,0) and the point (1,5,0) give m = 4,
		// n = 16, o = 0.25 and x = 1.
		double o = m / n;
		return gx1 + o * ux;
	}

	/**
	 * Berechnet den y-Wert des Fußpunktes vom Punkt zur im Raum liegenden Geraden.
	 * 
	 * @param gx1 x-Koordinate des ersten Punktes der Geraden.
	 * @param gy1 y-Koordinate des ersten Punktes der Geraden.
	 * @param gz1 z-Koordinate des ersten Punktes der Geraden.
	 * @param gx2 x-Koordinate des zweiten Punktes der Geraden.
	 * @param gy2 y-Koordinate des zweiten Punktes der Geraden.
	 * @param gz2 z-Koordinate des zweiten Punktes der Geraden.
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @return Die y-Koordinate des Fußpunktes des Punktes zur im Raum liegenden
	 *         Geraden.
	 */
	public final static double footLiney(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double px, double py,
			double pz) {
		double ux = gx2 - gx1;
		double uy = gy2 - gy1;
		double uz = gz2 - gz1;

		double m = dotproduct(px - gx1, py - gy1, pz - gz1, ux, uy, uz);
		double n = dotproduct(ux, uy, uz, ux, uy, uz);

		double o = m / n;
		return gy1 + o * uy;
	}

	/**
	 * Berechnet den z-Wert des Fußpunktes vom Punkt zur im Raum liegenden Geraden.
	 * 
	 * @param gx1 x-Koordinate des ersten Punktes der Geraden.
	 * @param gy1 y-Koordinate des ersten Punktes der Geraden.
	 * @param gz1 z-Koordinate des ersten Punktes der Geraden.
	 * @param gx2 x-Koordinate des zweiten Punktes der Geraden.
	 * @param gy2 y-Koordinate des zweiten Punktes der Geraden.
	 * @param gz2 z-Koordinate des zweiten Punktes der Geraden.
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @return Die z-Koordinate des Fußpunktes des Punktes zur im Raum liegenden
	 *         Geraden.
	 */
	public final static double footLinez(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double px, double py,
			double pz) {
		double ux = gx2 - gx1;
		double uy = gy2 - gy1;
		double uz = gz2 - gz1;

		double m = dotproduct(px - gx1, py - gy1, pz - gz1, ux, uy, uz);
		double n = dotproduct(ux, uy, uz, ux, uy, uz);

		double o = m / n;
		return gz1 + o * uz;
	}

	/**
	 * Berechnet den x-Wert des Fußpunktes vom Punkt zum im Raum liegenden
	 * Geradenabschnitt.
	 * 
	 * @param gx1 x-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gy1 y-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gz1 z-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gx2 x-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param gy2 y-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param gz2 z-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @return Die x-Koordinate des Fußpunktes des Punktes zum im Raum liegenden
	 *         Geradnabschnitt.
	 */
	public final static double footSegmentx(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double px, double py,
			double pz) {
		double ux = gx2 - gx1;
		double uy = gy2 - gy1;
		double uz = gz2 - gz1;

		double m = dotproduct(px - gx1, py - gy1, pz - gz1, ux, uy, uz);
		double n = dotproduct(ux, uy, uz, ux, uy, uz);

		double o = m / n;

		// A parameter below 0 or above 1 clamps to the nearest endpoint.
		if (o > 1) {
			return gx2;
		} else if (o < 0) {
			return gx1;
		} else {
			return gx1 + o * ux;
		}
	}

	/**
	 * Berechnet den y-Wert des Fußpunktes vom Punkt zum im Raum liegenden
	 * Geradenabschnitt.
	 * 
	 * @param gx1 x-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gy1 y-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gz1 z-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gx2 x-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param gy2 y-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param gz2 z-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @return Die y-Koordinate des Fußpunktes des Punktes zum im Raum liegenden
	 *         Geradnabschnitt.
	 */
	public final static double footSegmenty(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double px, double py,
			double pz) {
		double ux = gx2 - gx1;
		double uy = gy2 - gy1;
		double uz = gz2 - gz1;

		double m = dotproduct(px - gx1, py - gy1, pz - gz1, ux, uy, uz);
		double n = dotproduct(ux, uy, uz, ux, uy, uz);

		double o = m / n;

		if (o > 1) {
			return gy2;
		} else if (o < 0) {
			return gy1;
		} else {
			return gy1 + o * uy;
		}
	}

	/**
	 * Berechnet den z-Wert des Fußpunktes vom Punkt zum im Raum liegenden
	 * Geradenabschnitt.
	 * 
	 * @param gx1 x-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gy1 y-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gz1 z-Koordinate des ersten Punktes des Geradenabschnittes.
	 * @param gx2 x-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param gy2 y-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param gz2 z-Koordinate des zweiten Punktes des Geradenabschnittes.
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @return Die z-Koordinate des Fußpunktes des Punktes zum im Raum liegenden
	 *         Geradnabschnitt.
	 */
	public final static double footSegmentz(double gx1, double gy1, double gz1, double gx2, double gy2, double gz2, double px, double py,
			double pz) {
		double ux = gx2 - gx1;
		double uy = gy2 - gy1;
		double uz = gz2 - gz1;

		double m = dotproduct(px - gx1, py - gy1, pz - gz1, ux, uy, uz);
		double n = dotproduct(ux, uy, uz, ux, uy, uz);

		double o = m / n;

		if (o > 1) {
			return gz2;
		} else if (o < 0) {
			return gz1;
		} else {
			return gz1 + o * uz;
		}
	}

	/**
	 * Liefert die x-Koordinate eines rotierten Punktes.
	 * 
	 * @param x x-Koordinate des Punktes.
	 * @param y y-Koordinate des Punktes.
	 * @param ox x-Koordinate des Zentrums.
	 * @param oy y-Koordinate des Zentrums.
	 * @param angle Der Rotationswinkel.
	 * @return Die neue x-Koordinate des Punktes.
	 */
	public final static double rotateX(double x, double y, double ox, double oy, double angle) {
		// A positive angle rotates counterclockwise with y pointing up. Example: (1, 0) rotated
		// about the origin by 90 gives about (0, 1), since cos(90°) is not exactly 0 in double.
		double phi = Math.toRadians(angle);
		x = x - ox;
		y = y - oy;
		return ox + x * Math.cos(phi) - y * Math.sin(phi);
	}

	/**
	 * Liefert die y-Koordinate eines rotierten Punktes.
	 * 
	 * @param x x-Koordinate des Punktes.
	 * @param y y-Koordinate des Punktes.
	 * @param ox x-Koordinate des Zentrums.
	 * @param oy y-Koordinate des Zentrums.
	 * @param angle Der Rotationswinkel.
	 * @return Die neue y-Koordinate des Punktes.
	 */
	public final static double rotateY(double x, double y, double ox, double oy, double angle) {
		double phi = Math.toRadians(angle);
		x = x - ox;
		y = y - oy;
		return oy + x * Math.sin(phi) + y * Math.cos(phi);
	}

	/**
	 * Berechnet den Mittelpunkt zwischen dem minimalen und dem maximalen Wert in
	 * einem Integer Array.
	 * 
	 * @param p Ein Array von Integer-Werten entlang einer Achse.
	 * @return Der Mittelpunkt des Array.
	 */
	public final static int center(int[] p) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		int cur;
		for (int i = 0; i < p.length; i++) {
			cur = p[i];
			if (cur < min)
				min = cur;
			if (cur > max)
				max = cur;
		}
		// The midpoint between the extremes is truncated toward zero by the int cast. Example: {2,
		// 9} gives 5.5, which becomes 5, and {-9, -2} gives -5.5, which becomes -5.
		return (int) (min + (max - min) / 2.0);
	}

	/**
	 * Berechnet den Euklidschen Abstand zwischen zwei 2D Punkten.
	 * 
	 * @param x1 x-Koordinate des ersten Punktes.
	 * @param y1 y-Koordinate des ersten Punktes.
	 * @param x2 x-Koordinate des zweiten Punktes.
	 * @param y2 y-Koordinate des zweiten Punktes.
	 * @return Der Abstand zwischen beiden Punkten.
	 */
	public final static double distance(double x1, double y1, double x2, double y2) {
		double dx = (x1 - x2) * (x1 - x2);
		double dy = (y1 - y2) * (y1 - y2);
		return Math.sqrt(dx + dy);
	}

	/**
	 * Berechnet den Euklidschen Abstand zwischen zwei 3D Punkten.
	 * 
	 * @param x1 x-Koordinate des ersten Punktes.
	 * @param y1 y-Koordinate des ersten Punktes.
	 * @param z1 z-Koordinate des ersten Punktes.
	 * @param x2 x-Koordinate des zweiten Punktes.
	 * @param y2 y-Koordinate des zweiten Punktes.
	 * @param z2 z-Koordinate des zweiten Punktes.
	 * @return Der Abstand zwischen beiden Punkten.
	 */
	public final static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
		double dx = (x1 - x2) * (x1 - x2);
		double dy = (y1 - y2) * (y1 - y2);
		double dz = (z1 - z2) * (z1 - z2);
		return Math.sqrt(dx + dy + dz);
	}

	/**
	 * Normalisiert den Winkel auf einen Wert von 0 bis 360 Grad.
	 * 
	 * @param angle Der Winkel in Grad.
	 * @return Der auf Werte zwischen 0 und 360 Grad normierte Winkel.
	 */
	public final static double normalizeAngle(double angle) {
		// Positive angles land in [0, 360). Zero and negative multiples of 360 give 360, and other
		// negatives land in (0, 360). Example: -90 gives 270 and 720 gives 0.
		if (angle > 0) {
			return angle % 360;
		} else {
			return 360 + (angle % 360);
		}
	}

	/**
	 * Berechnet die Winkeldistanz zwischen zwei Winkeln (0-360).
	 * 
	 * @param a Der Winkel a
	 * @param b Der Winkel b
	 * @param clockwise True wenn die Richtung des Winkels im Uhrzeigersinn laufen
	 *                  soll.
	 * @return Die Distanz zwischen a und b in Rotationsrichtung.
	 */
	public final static double angleDistance(double a, double b, boolean clockwise) {
		a = normalizeAngle(a);
		b = normalizeAngle(b);

		// Example: a = 350 and b = 10 with clockwise gives b - a = -340, so the result is 360 -
		// 340 = 20. The other direction gives 340.
		if (clockwise) {
			return b - a >= 0 ? b - a : 360 - (a - b);
		} else {
			return a - b >= 0 ? a - b : 360 - (b - a);
		}
	}

	/**
	 * Berechnet die x-Koordinate des Zielpunktes einer Bewegung.
	 * 
	 * Dabei wird der Punkt (startx, starty) in angle-Richtung um distance
	 * verschoben
	 * 
	 * @param startx   x-Koordinate des Startpunktes
	 * @param starty   y-Koordinate des Startpunktes
	 * @param distance Distanz/Strecke, die zurückgelegt werden soll
	 * @param angle    Bewegungsrichtung
	 * @return Die x-Koordinate des Zielpunktes.
	 */
	public final static double derivex(double startx, double starty, double distance, double angle) {
		// The start is rotated into a frame where the motion runs along +x, distance is added
		// there, and the point is rotated back. The net result is startx + distance*cos(angle).
		// Example: start (1, 0), distance 2 and angle 90 give about (1, 2).
		double rx = rotateX(startx, starty, 0, 0, -angle);
		double ry = rotateY(startx, starty, 0, 0, -angle);
		return rotateX(rx + distance, ry, 0, 0, angle);
	}

	/**
	 * Berechnet die y-Koordinate des Zielpunktes einer Bewegung.
	 * 
	 * Dabei wird der Punkt (startx, starty) in angle-Richtung um distance
	 * verschoben
	 * 
	 * @param startx   x-Koordinate des Startpunktes
	 * @param starty   y-Koordinate des Startpunktes
	 * @param distance Distanz/Strecke, die zurückgelegt werden soll
	 * @param angle    Bewegungsrichtung
	 * @return Die y-Koordinate des Zielpunktes.
	 */
	public final static double derivey(double startx, double starty, double distance, double angle) {
		// These are the same three steps as in derivex. The net result is starty +
		// distance*sin(angle).
		double rx = rotateX(startx, starty, 0, 0, -angle);
		double ry = rotateY(startx, starty, 0, 0, -angle);
		return rotateY(rx + distance, ry, 0, 0, angle);
	}

	/**
	 * Prüft die Lage der Punkte a(ax, ay) und b(bx, by) zueinander, gesehen vom
	 * Ursprung o(ox, oy) in Richtung des Mittelpunktes von a und b.
	 * 
	 * @param ox x-Koordinate des Ursprungs.
	 * @param oy y-Koordinate des Ursprungs.
	 * @param ax x-Koordinate des ersten Punktes.
	 * @param ay y-Koordinate des ersten Punktes.
	 * @param bx x-Koordinate des zweiten Punktes.
	 * @param by y-Koordinate des zweiten Punktes.
	 * @return True, wenn a nach der Drehung in diese Richtung eine kleinere
	 *         y-Koordinate als b hat.
	 */
	public final static boolean isLeft(double ox, double oy, double ax, double ay, double bx, double by) {
		double mx = (ax + bx) / 2.0;
		double my = (ay + by) / 2.0;
		// The direction of the midpoint from o is turned onto the 0° axis, so the rotated y values
		// place each point relative to that direction. Equal y gives false here and true in
		// isRight.
		double rot = anglePointToOrigin(mx, my, ox, oy);
		double ray = rotateY(ax, ay, ox, oy, -rot);
		double rby = rotateY(bx, by, ox, oy, -rot);

		return (ray < rby);
	}

	/**
	 * Gegenstück zu isLeft.
	 * 
	 * @param ox x-Koordinate des Ursprungs.
	 * @param oy y-Koordinate des Ursprungs.
	 * @param ax x-Koordinate des ersten Punktes.
	 * @param ay y-Koordinate des ersten Punktes.
	 * @param bx x-Koordinate des zweiten Punktes.
	 * @param by y-Koordinate des zweiten Punktes.
	 * @return True, wenn isLeft false liefert.
	 */
	public final static boolean isRight(double ox, double oy, double ax, double ay, double bx, double by) {
		return !isLeft(ox, oy, ax, ay, bx, by);
	}

	/**
	 * Berechnet, ob sich der Punkt (px, py, pz) auf dem Geradenabschnitt
	 * zwischen(ax, ay, az) und (bx, by, bz) liegt.
	 * 
	 * @param px x-Koordinate des Punktes.
	 * @param py y-Koordinate des Punktes.
	 * @param pz z-Koordinate des Punktes.
	 * @param ax x-Koordinate des ersten Punktes der Geraden.
	 * @param ay y-Koordinate des ersten Punktes der Geraden.
	 * @param az z-Koordinate des ersten Punktes der Geraden.
	 * @param bx x-Koordinate des zweiten Punktes der Geraden.
	 * @param by y-Koordinate des zweiten Punktes der Geraden.
	 * @param bz z-Koordinate des zweiten Punktes der Geraden.
	 * @return True, wenn der Fußpunkt des Punktes zwischen a und b liegt.
	 */
	public final static boolean isBetween(double px, double py, double pz, double ax, double ay, double az, double bx, double by,
			double bz) {
		double ux = bx - ax;
		double uy = by - ay;
		double uz = bz - az;

		double m = dotproduct(px - ax, py - ay, pz - az, ux, uy, uz);
		double n = dotproduct(ux, uy, uz, ux, uy, uz);

		// o is the foot point parameter: 0 at a and 1 at b, both inclusive. Only the foot point is
		// tested, not the distance to the line.
		double o = m / n;
		if (o > 1 || o < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Testet, ob sich zwei Rechtecke überschneiden. Differenz zwischen x-Achse und
	 * y-Achse ist nicht zu berücksichtigen.
	 * 
	 * @param pointsx Punkte auf der x-Achse des zu testenden Rechtecks.
	 * @param pointsy Punkte auf der y-Achse des zu testenden Rechtecks.
	 * @param minx    Die kleinste x-Koordinate des zweiten Rechtecks.
	 * @param miny    Die kleinste y-Koordinate des zweiten Rechtecks.
	 * @param maxx    Die größte x-Koordinate des zweiten Rechtecks.
	 * @param maxy    Die größte y-Koordinate des zweiten Rechtecks.
	 * @return True wenn sich beide Rechtecke schneiden.
	 */
	public final static boolean visible(double[] pointsx, double[] pointsy, double minx, double miny, double maxx, double maxy) {

		// Both arrays need at least one entry, and pointsy needs at least pointsx.length entries.
		// The else-if is enough because min and max both start from the first value.
		double _minx = pointsx[0];
		double _miny = pointsy[0];
		double _maxx = pointsx[0];
		double _maxy = pointsy[0];

		for (int i = 1; i < pointsx.length; i++) {
			if (pointsx[i] < _minx) {
				_minx = pointsx[i];
			} else if (pointsx[i] > _maxx) {
				_maxx = pointsx[i];
			}
			if (pointsy[i] < _miny) {
				_miny = pointsy[i];
			} else if (pointsy[i] > _maxy) {
				_maxy = pointsy[i];
			}
		}

		// The comparisons are strict, so rectangles that share only an edge do not count as
		// overlapping.
		return ((minx < _maxx) && (_minx < maxx) && (miny < _maxy) && (_miny < maxy));
	}

	/**
	 * Bestimmt, ob die Winkeldistanz von a nach b in Uhrzeigerrichtung kürzer ist.
	 * 
	 * @param fromAngle Der Startwinkel.
	 * @param toAngle   Der Zielwinkel.
	 * @return True, wenn die Distanz von a nach b in Uhrzeigerrichtung kürzer ist,
	 *         als gegen die Uhrzeigerrichtung.
	 */
	public static boolean clockwise(double fromAngle, double toAngle) {
		double d1 = MathUtils.angleDistance(fromAngle, toAngle, true);
		double d2 = MathUtils.angleDistance(fromAngle, toAngle, false);
		// A tie, as at 180 degrees, returns false.
		return d1 < d2;
	}

	/**
	 * Berechnet die Fahrtzeit für eine Bewegung der Strecke distance mit der
	 * maximalen Geschwindigkeit maxspeed, der Beschleunigung acceleration und der
	 * Verzögerung deceleration.
	 * 
	 * @param distance     Die zurückzulegende Strecke.
	 * @param maxspeed     Die maximal zu beschleunigende Geschwindigkeit.
	 * @param acceleration Die Beschleunigung.
	 * @param deceleration Die Verzögerung.
	 * @return Die Fahrtzeit für die Strecke.
	 */
	public final static double motionTime(double distance, double maxspeed, double acceleration, double deceleration) {

		double atime; // Beschleunigungszeit
		double alength; // Beschleunigungsstrecke
		// A non-positive acceleration counts as an instant jump to maxspeed. The same holds for
		// deceleration below.
		if (acceleration > 0) {
			atime = maxspeed / acceleration;
			alength = 0.5 * acceleration * (atime * atime);
		} else {
			atime = 0;
			alength = 0;
		}

		double dtime;
		double dlength;
		if (deceleration > 0) {
			dtime = maxspeed / deceleration;
			dlength = 0.5 * deceleration * (dtime * dtime);
		} else {
			dtime = 0;
			dlength = 0;
		}

		// The ramps fit, so full speed is held in between. Example: distance 10, maxspeed 2 and
		// both rates 1. Each ramp takes 2 s and covers 2 units, and the 6 units at full speed take
		// 3 s, so the total is 7.
		if (distance >= alength + dlength) {
			double length = distance - alength - dlength;
			return atime + dtime + length / maxspeed;
		} else {
			// Here the profile never reaches maxspeed. It accelerates for time1 to a peak speed of
			// acceleration * time1, then brakes for time2 = peak / deceleration. The distance is
			// time1² * (acceleration/2 + acceleration²/(2*deceleration)). Example: distance 1 with
			// both rates 1 gives time1 = 1 and time2 = 1, so the total is 2.
			double time1 = Math.sqrt(distance / (0.5 * acceleration + (acceleration * acceleration) / (2 * deceleration)));
			double time2 = time1 * acceleration / deceleration;
			return time1 + time2;
		}
	}

	/**
	 * Berechnet die Position auf der Strecke für die Fahrt zurückzulegende Strecke
	 * distance mit der maximalen Geschwindigkeit maxspeed, der Beschleunigung
	 * acceleration und der Verzögerung deceleration zur angegebenen Zeit
	 * (in Sekunden)
	 * 
	 * @param distance     Distanz.
	 * @param maxSpeed     Max. Geschwindigkeit.
	 * @param acceleration Beschleunigung.
	 * @param deceleration Verzögerung.
	 * @param time         Zeit.
	 * @return Die Position bei der angegebenen Zeit.
	 */
	public final static double currentPosition(double distance, double maxSpeed, double acceleration, double deceleration, double time) {
		// Beschleunigungszeit
		double accelerationTime;
		// Beschleunigungsstrecke
		double accelerationLength;
		if (acceleration > 0) {
			accelerationTime = maxSpeed / acceleration;
			accelerationLength = 0.5 * acceleration * (accelerationTime * accelerationTime);
		} else {
			accelerationTime = 0;
			accelerationLength = 0;
		}
		double decelerationTime;
		double decelerationLength;
		if (deceleration > 0) {
			decelerationTime = maxSpeed / deceleration;
			decelerationLength = 0.5 * deceleration * (decelerationTime * decelerationTime);
		} else {
			decelerationTime = 0;
			decelerationLength = 0;
		}
		// Ungefährer (!) Zeitpunkt an dem die Bremsung begonnen wird.
		double brakeTime = 0;
		// Ungefährer (!) Zeitpunkt an dem die Bremsung beendet wird.
		double totalTime = 0;
		// Fahrstecke bei konstanter Geschwindigkeit
		double length = 0;
		if (distance >= accelerationLength + decelerationLength) {
			length = distance - accelerationLength - decelerationLength;
			totalTime = accelerationTime + decelerationTime + length / maxSpeed;
			brakeTime = totalTime - decelerationTime;
		} else {
			// Same triangular case as in motionTime. maxSpeed is overwritten with the peak speed
			// actually reached, and length stays 0, so the phase formulas below hold unchanged.
			accelerationTime = Math.sqrt(distance / (0.5 * acceleration + (acceleration * acceleration) / (2 * deceleration)));
			accelerationLength = 0.5 * acceleration * (accelerationTime * accelerationTime);
			decelerationTime = accelerationTime * acceleration / deceleration;
			totalTime = accelerationTime + decelerationTime;
			brakeTime = accelerationTime;
			maxSpeed = acceleration * accelerationTime;
		}
		// The phases are accelerate, cruise and brake; after totalTime the full distance is
		// returned. Example: distance 10, maxSpeed 2 and both rates 1 give brakeTime 5 and
		// totalTime 7, and time 6 gives 6 + 2 + 2*1 - 0.5 = 9.5.
		if (time <= accelerationTime) {
			return 0.5 * acceleration * (time * time);
		} else if (time <= brakeTime) {
			return accelerationLength + (time - accelerationTime) * maxSpeed;
		} else if (time <= totalTime) {
			return length + accelerationLength + maxSpeed * (time - brakeTime) - 0.5 * deceleration * ((time - brakeTime) * (time - brakeTime));
		}
		return distance;
	}

	/**
	 * Berechnet die Bremsdistanz einer Bewegung unter gegebener Anfangsgeschwindigkeit und einer konstanten Verzögerung.
	 * @param currentspeed Die Anfangsgeschwindigkeit.
	 * @param deceleration Die Verzögerung.
	 * @return Die benötigte Distanz, bis der Wagen zum Stillstand gekommen ist.
	 */
	public final static double brakeDistance(double currentspeed, double deceleration) {
		return brakeDistance(currentspeed, 0, deceleration);
	}
	
	/**
	 * Berechnet die Bremsdistanz einer Bewegung unter gegebener Anfangsgeschwindigkeit, Endgeschwindigkeit und einer konstanten Verzögerung.
	 * @param currentspeed Die Anfangsgeschwindigkeit.
	 * @param finalspeed Die Endgeschwindigkeit.
	 * @param deceleration Die Verzögerung.
	 * @return Die benötigte Distanz, bis der Wagen die Endgeschwindigkeit erreicht hat.
	 */
	public final static double brakeDistance(double currentspeed, double finalspeed, double deceleration) {
		// Computes (v² - vf²) / (2 * deceleration). Example: speed 4, final speed 0 and
		// deceleration 2 give 4. A final speed above the current one gives a negative distance.
		return (currentspeed * currentspeed - finalspeed * finalspeed) / (2 * deceleration);
	}
	
	
	public final static double round(double value, int decimalPlaces) {
		// Math.round rounds halves up. Example: round(3.14159, 2) goes to 314.159, then 314, then
		// 3.14. Negative places round to tens and above: round(1234, -2) = 1200.
		return Math.round(value * Math.pow(10, decimalPlaces)) / Math.pow(10, decimalPlaces);
	}

	/**
	 * Umwandelt eine Position innerhalb einer Anwort-Folge in eine Maschinennummer.
	 * @param sequence Eine Maschinentypenfolge.
	 * @param position Eine fortlaufende Positionsnummer.
	 * @return Die Nummer der passenden Maschine.
	 */
	public final static int sequence(int[] sequence, int position) {
		// A null or empty sequence, a negative position and an all-zero sequence all return 0.
		// Results from a valid position start at 1.
		int i;
		if (sequence == null)
			return 0;
		if (sequence.length == 0)
			return 0;
		if (position < 0)
			return 0;

		int sum = 0;
		for (i = 0; i < sequence.length; i++) {
			sum+=sequence[i];
		}
		if (sum == 0)
			return 0;

		
		// One full pass of the sequence covers sum positions and adds sequence.length to the
		// result. Example with {2, 1}: sum is 3, so position 4 becomes offset 2 and position 1,
		// which gives 3.
		int offset=(position/sum)*sequence.length;
		position=position%sum;
		//Der Index in der Folge plus eins plus der Offset ergibt die Maschinennummer
		//(da die Nummern in der Folge bei 1 beginnen)
		
		
		int total = 0;
		int count = 0;
		int index = 0;
        // Walks position+1 slots. It stays on the current entry until sequence[index] slots are
        // used, then moves on. The inner loop skips entries of 0 and wraps back to index 0.
        // Example with {2, 1}: positions 0 and 1 give 1, and position 2 gives 2.
        for (total=0, count=0, index=0; total < position+1; total++, count++) {
            if (count >= sequence[index]) {
                count = 0;
                for (i = 0; i < sequence.length; i++) {
                    if (++index > (sequence.length - 1)) {
                        index = 0;
                    }
                    if (sequence[index] > 0) {
                        break;
                    }
                }
            }
        }
        return index+1+offset;
	}

	/**
	 * Berechnet eine Bezierkurve über den de Casteljau Algorithmus.
	 * 
	 * @param points Vorgabepunkte.
	 * @param steps  Unterteilungen der Bezierkurve.
	 * @return Ein double-Array mit den entstandenen Bezierpunkten.
	 */
	public static final double[] deCasteljau(double[] points, int steps) {
		double[] result = new double[steps];
		// One buffer is reused for every point, so there is no allocation per step.
		double[] buffer = new double[points.length];

		// Interior index i is evaluated at t = i/(steps - 1), built up by repeated addition.
		// Example: with steps 5, indices 1 to 3 use t = 1/4, 2/4 and 3/4. The first and last
		// entries copy the end values.
		double increment = 1.0 / (steps - 1);
		double factor = increment;

		result[0] = points[0];
		for (int i = 1; i < result.length - 1; i++) {
			result[i] = deCasteljau(points, factor, buffer);
			factor += increment;
		}
		result[result.length - 1] = points[points.length - 1];
		
		return result;
	}

	/**
	 * Berechnet einen Punkt einer Bezierkurve über den de Casteljau Algorithmus.
	 * 
	 * @param points Vorgabepunkte.
	 * @param factor Gewichtungsfaktor.
	 * @param buffer Hilfsspeicher.
	 * @return Der Bezierpunkt zum angegebenen Gewichtungsfaktor.
	 */
	public static final double deCasteljau(double[] points, double factor, double[] buffer) {
		// buffer must hold at least points.length values, and its contents are overwritten. Each
		// pass interpolates neighbours and shrinks the live part by one, until buffer[0] holds the
		// point.
		for (int i = 0; i < points.length; i++) {
			buffer[i] = points[i];
		}
		for (int i = 1; i < points.length; i++) {
			for (int j = 0; j < points.length - i; j++) {
				buffer[j] = buffer[j] + factor * (buffer[j + 1] - buffer[j]);
			}
		}
		return buffer[0];
	}

	/**
	 * Berechnet den kleinsten Wert eines Int-Arrays.
	 * 
	 * @param array Ein Int-Array größe 1 oder größer.
	 * @return Der kleinste Wert des Arrays.
	 */
	public static final int min(int[] array) {
		// An empty array returns Integer.MAX_VALUE.
		int result = Integer.MAX_VALUE;
		for (int i = 0; i < array.length; i++) {
			if (array[i] < result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Berechnet den größten Wert eines Int-Arrays.
	 * 
	 * @param array Ein Int-Array größe 1 oder größer.
	 * @return Der größte Wert des Arrays.
	 */
	public static final int max(int[] array) {
		int result = Integer.MIN_VALUE;
		for (int i = 0; i < array.length; i++) {
			if (array[i] > result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Berechnet den kleinsten Wert eines Long-Arrays.
	 * 
	 * @param array Ein Long-Array größe 1 oder größer.
	 * @return Der kleinste Wert des Arrays.
	 */
	public static final long min(long[] array) {
		long result = Long.MAX_VALUE;
		for (int i = 0; i < array.length; i++) {
			if (array[i] < result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Berechnet den größten Wert eines Long-Arrays.
	 * 
	 * @param array Ein Long-Array größe 1 oder größer.
	 * @return Der größte Wert des Arrays.
	 */
	public static final long max(long[] array) {
		long result = Long.MIN_VALUE;
		for (int i = 0; i < array.length; i++) {
			if (array[i] > result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Berechnet den kleinsten Wert eines Double-Arrays.
	 * 
	 * @param array Ein Double-Array größe 1 oder größer.
	 * @return Der kleinste Wert des Arrays.
	 */
	public static final double min(double[] array) {
		// NaN entries are never picked, since comparisons with NaN are false. An empty array
		// returns positive infinity.
		double result = Double.POSITIVE_INFINITY;
		for (int i = 0; i < array.length; i++) {
			if (array[i] < result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Berechnet den größten Wert eines Double-Arrays.
	 * 
	 * @param array Ein Double-Array größe 1 oder größer.
	 * @return Der größte Wert des Arrays.
	 */
	public static final double max(double[] array) {
		double result = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < array.length; i++) {
			if (array[i] > result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Berechnet den kleinsten Wert eines Float-Arrays.
	 * 
	 * @param array Ein Float-Array größe 1 oder größer.
	 * @return Der kleinste Wert des Arrays.
	 */
	public static final float min(float[] array) {
		float result = Float.POSITIVE_INFINITY;
		for (int i = 0; i < array.length; i++) {
			if (array[i] < result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Berechnet den größten Wert eines Float-Arrays.
	 * 
	 * @param array Ein Float-Array größe 1 oder größer.
	 * @return Der größte Wert des Arrays.
	 */
	public static final float max(float[] array) {
		float result = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < array.length; i++) {
			if (array[i] > result) {
				result = array[i];
			}
		}
		return result;
	}

	/**
	 * Wandelt ein Bitmuster in eine Binärzahl um.
	 * 
	 * Beispiel: 000000 -> 0 010100 -> 20 111111 -> 63
	 * 
	 * @param bits Die Bitrepräsentation der Binärzahl, wobei Bitindex aufsteigend
	 *             von rechtsnach links geht.
	 * @return Der Integerwert, welcher aus den Bits gebildet wurde.
	 */
	public static final int bitsToInt(boolean... bits) {
		int result = 0;
		// bits[0] is the lowest bit. Example: bitsToInt(false, false, true, false, true) = 4 + 16
		// = 20. From index 32 onward the shift wraps, since int shifts use only the low five bits
		// of the count.
		for (int i = 0; i < bits.length; i++) {
			if (bits[i]) {
				result = result | (1 << i);
			}
		}
		return result;
	}

	/**
	 * Liefert eine Farbe im Farbraum HSB.
	 * 
	 * @param position Der Index der Farbe in einer max. Anzahl von Farben.
	 * @param spectrum Die max. in Betracht gezogene Anzahl von unterschiedlichen
	 *                 Farben.
	 * @return Ein Farbe mit voller Helligkeit und voller Sättigung.
	 */
	public final static Color computeColor(int position, int spectrum) {
		// The hue is position / spectrum. getHSBColor uses only its fractional part, so position
		// equal to spectrum repeats the hue of position 0.
		return Color.getHSBColor((float) (position / (double) spectrum), 1f, 1f);
	}

	/**
	 * Prüft, ob die Doublewerte annähern gleich sind.
	 * 
	 * Beispiel: Unterscheiden sich die Werte um 0.002 so sind sie bei einer
	 * Genauigkeit von 0.001 nicht gleich.
	 * 
	 * @param d1       Der erste Doublewert.
	 * @param d2       Der zweite Doublewert.
	 * @param exactness Die benötigte Genauigkeit, welche der Unterschied zwischen
	 *                  den beiden Double-Zahlen maximal sein darf um gleich zu sein.
	 * @return True wenn der Unterschied der Zahlen geringer als die Genauigkeit ist..
	 */
	public final static boolean relativelyEqual(double d1, double d2, double exactness) {
		// The test is strict, so a difference exactly equal to exactness does not count as equal.
		return Math.abs(d1-d2)<exactness;
	}
	
	/**
	 * Prüft, ob die Doublewerte annähern gleich sind. (Genauigkeit 0.01)
	 * 
	 * Beispiel: Unterscheiden sich die Werte um 0.002 so sind sie aufgrund der
	 * Genauigkeit 0.01 gleich.
	 * 
	 * @param d1       Der erste Doublewert.
	 * @param d2       Der zweite Doublewert.
	 * @return True wenn der Unterschied der Zahlen geringer als die Genauigkeit ist..
	 */
	public final static boolean relativelyEqual(double d1, double d2) {
		return relativelyEqual(d1, d2, 0.01);
	}

}
