/*
 * Builds TT31 status telegrams for a picking sorter, always as a left/right pair that shares the
 * caller's request ID. One method reports which drop-off groups are overfilled, using areas sorter
 * area + 1 and + 2. The other reports chute malfunctions, using areas + 3 and + 4. Both only read
 * sorter state and return new telegrams.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.telegrams.ngkp.TT31;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PickingSorterTT31Helper {

	public static List<TT31> createTT31DropOffGroupStatusTelegrams(PickingSorter sorter,
			int requestId) {
		final TT31 tt31Left = new TT31();
		final TT31 tt31Right = new TT31();
		// Groups numbered up to 25 report in the left telegram and higher numbers report in the
		// right one.
		final int lastGroupLeftSide = 25;

		tt31Left.setRequestID(requestId);
		tt31Right.setRequestID(requestId);

		tt31Left.setArea(sorter.getArea() + 1);
		tt31Right.setArea(sorter.getArea() + 2);

		for (PickingSorterDropOffGroup group : sorter.getDropOffGroups().values()) {
			if (group.getGroupNumber() <= lastGroupLeftSide) {
				// The bit position is the group number plus 7, so group 1 maps to position 8 and
				// group 25 to position 32.
				tt31Left.setBit(group.isOverfilled(), group.getGroupNumber() + 7, 1);
			} else {
				// The offset restarts the numbering on the right side: group 26 gives 26 + 7 - 25
				// = 8, the same position as left group 1.
				tt31Right.setBit(group.isOverfilled(), group.getGroupNumber() + 7 - lastGroupLeftSide, 1);
			}
		}
		

		return Arrays.asList(tt31Left, tt31Right);
	}

	public static List<TT31> createTT31ChuteStatusTelegrams(PickingSorter sorter, int requestId) {
		final List<TT31> telegrams = new ArrayList<>();
		
		// Only the span of each range is used: 173 - 111 = 62, so the loop below covers i = 0..62,
		// which is 63 chutes per side.
		int minFunctionPointLeft = 111;
		int maxFunctionPointLeft = 173;
		
		int minFunctionPointRight = 211;
		int maxFunctionPointRight = 273;
		
		// Sorting a copy leaves the sorter's own chute collection in its original order.
		List<PickingSorterChute> chuteList = new ArrayList<>(sorter.getChutes());
		Collections.sort(chuteList, new Comparator<PickingSorterChute>() {

			@Override
			public int compare(PickingSorterChute o1, PickingSorterChute o2) {
				return o1.getFunctionPointNumber() - o2.getFunctionPointNumber();
			}
		});
		
		// A single iterator serves both sides, so the first 63 chutes in function point order fill
		// the left telegram and the rest continue on the right. Chutes are placed by sorted
		// position, not by their actual function point number.
		Iterator<PickingSorterChute> chuteIterator = chuteList.iterator();
		
		// left side Chutes
		int leftArea = sorter.getArea() + 3;
		TT31 leftTelegram = new TT31();
		leftTelegram.setRequestID(requestId);
		leftTelegram.setArea(leftArea);

		boolean errorDetectedOnLeftSide = false;
		
		// Each chute's malfunction flag goes to position i + 10, which is 10..72. The loop stops
		// early if fewer chutes remain.
		for (int i = 0; i <= ( maxFunctionPointLeft - minFunctionPointLeft); i++) {
			if (!chuteIterator.hasNext()) {
				break;
			}
			PickingSorterChute chute = chuteIterator.next();
			
			leftTelegram.setBit(chute.isMalfunctionDetected(), i + 10, 0);
			
			if (chute.isMalfunctionDetected()) {
				errorDetectedOnLeftSide = true;
			}
		}
		
		// summary error bit for the whole side
		leftTelegram.setBit(errorDetectedOnLeftSide, 8, 0);
		
		telegrams.add(leftTelegram);

		// right side chutes
		int rightArea = sorter.getArea() + 4;
		
		TT31 rightTelegram = new TT31();
		rightTelegram.setRequestID(requestId);
		rightTelegram.setArea(rightArea);
		boolean errorDetectedOnRightSide = false;
		// This loop resumes where the left loop stopped. Chutes beyond the first 126 are not
		// reported.
		for (int i = 0; i <= (maxFunctionPointRight - minFunctionPointRight); i++) {
			if (!chuteIterator.hasNext()) {
				break;
			}
			PickingSorterChute chute = chuteIterator.next();
			
			rightTelegram.setBit(chute.isMalfunctionDetected(), i + 10, 0);
			
			if (chute.isMalfunctionDetected()) {
				errorDetectedOnRightSide = true;
			}
		}

		// Set only if at least one right-side chute reported a malfunction.
		rightTelegram.setBit(errorDetectedOnRightSide, 8, 0);
		telegrams.add(rightTelegram);

		return telegrams;
	}
}
