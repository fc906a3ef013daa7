/*
 * Static helpers that find SDXP-controlled SRM transfer points (TPRs) and the conveyors behind
 * them. getSdxpSrmTprsWithSingleConveyorOutput scans every BinSRM2 and PalletSRM2 entity. For each
 * SRM, appendSrmData splits its TPR outputs into groups linked through inputs or outputs
 * (getTprGroups, getConnectedTprs) and keeps groups that lead to exactly one SDXP conveyor.
 * getConveyorSeries then follows single-output links from that conveyor to collect a chain of
 * fixed length. The grouping methods remove entries from the lists they receive.
 */
package com.dalmelix.simulation.builders.sdxp;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinSRM2;
import com.dalmelix.simulation.entities.PalletSRM2;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinSRMTransferPoint;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletSRMTransferPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class SdxpSrmTprHelper {

	public static boolean isSdxpTpr(Entity entity) {
		return (entity instanceof SdxpPalletSRMTransferPoint) || (entity instanceof SdxpBinSRMTransferPoint);
	}

	/**
	 * TPRs are rejected before the conveyor type test, so an entity matching both tests counts
	 * only as a TPR.
	 */
	public static boolean isSdxpConveyor(Entity entity) {
		if (isSdxpTpr(entity)) {
			return false;
		}
		return (entity instanceof SdxpPalletConveyor) || (entity instanceof SdxpBinConveyor);
	}

	/**
	 * Grows the set in rounds: each round collects candidates that are an input or output of
	 * anything already found, and the loop ends once a round adds nothing. Added entries are
	 * removed from the caller's candidates list; the start entity itself is not, so callers remove
	 * it first.
	 */
	public static List<Entity> getConnectedTprs(Entity startEntity, List<Entity> candidates) {
		List<Entity> result = new ArrayList<>();
		result.add(startEntity);
		loop: while (true) {
			List<Entity> newResults = new ArrayList<>();
			for (Entity found : result) {
				for (Entity tpr : candidates) {
					if (found.getInputs().contains(tpr) && !result.contains(tpr) && !newResults.contains(tpr)) {
						newResults.add(tpr);

					}
					if (found.getOutputs().contains(tpr) && !result.contains(tpr) && !newResults.contains(tpr)) {
						newResults.add(tpr);
					}
				}
			}
			if (newResults.size() <= 0) {
				break loop;
			}

			result.addAll(newResults);
			candidates.removeAll(newResults);
		}
		return result;
	}

	/**
	 * Consumes tprs: each pass takes the first entry and removes its whole connected set. For
	 * example, linked A and B plus a lone C give [[A,B],[C]].
	 */
	public static List<List<Entity>> getTprGroups(List<Entity> tprs) {
		List<List<Entity>> allGroups = new ArrayList<>();
		while (tprs.size() > 0) {
			Entity first = tprs.remove(0);
			List<Entity> connectedGroup = getConnectedTprs(first, tprs);
			allGroups.add(connectedGroup);
		}
		return allGroups;
	}

	/**
	 * Returns the single distinct SDXP conveyor reached from the group's outputs. It returns null
	 * when there is none or when two different ones appear.
	 */
	public static Entity getFirstConveyorAfterTpr(List<Entity> tprs) {
		Entity result = null;

		for (Entity tpr : tprs) {
			for (Entity output : tpr.getOutputs()) {
				if (isSdxpConveyor(output)) {
					if (result != null && result != output) {
						return null; //more than one possible mfsRelevant conveyor
					}
					result = output;
				}
			}
		}
		return result;
	}

	/**
	 * Groups without a unique conveyor are logged and skipped without using up a number. So with
	 * two groups where the first is skipped, the second is named id.0; a lone group keeps the
	 * plain SRM id.
	 */
	public static void appendSrmData(Entity entity, List<SdxpSrmTpr> result, Consumer<String> errorLogger) {
		List<Entity> tprs = entity.getOutputs().stream().filter(output -> isSdxpTpr(output)).collect(Collectors.toList());

		if (!tprs.isEmpty()) {
			List<List<Entity>> groups = getTprGroups(tprs);
			int groupCounter = 0;

			for (List<Entity> group : groups) {
				Entity mfsRelevant = getFirstConveyorAfterTpr(group);
				if (mfsRelevant == null) {
					if (errorLogger != null) {
						errorLogger.accept("ERROR: cannot find conveyor entity to mark as mfsRelevant for tpr entities " + group);
					}
					continue;
				}

				SdxpSrmTpr data;
				if (groups.size() == 1) {
					data = new SdxpSrmTpr(entity, entity.getId(), group, mfsRelevant);
					result.add(data);
				} else {
					data = new SdxpSrmTpr(entity, entity.getId() + "." + groupCounter, group, mfsRelevant);
					result.add(data);
				}
				groupCounter++;
			}
		}
	}

	/**
	 * Returns nrConveyors entities starting at startConveyor, or just the start when nrConveyors
	 * is 1 or less. Each step requires the current conveyor to have exactly one input and one
	 * output and the next to be an SDXP conveyor. The last conveyor's links are never checked, and
	 * any failed check returns null.
	 */
	public static List<Entity> getConveyorSeries(Entity startConveyor, int nrConveyors, Consumer<String> errorLogger) {
		List<Entity> result = new ArrayList<>();
		result.add(startConveyor);

		while (nrConveyors > 1) {
			List<Entity> outputs = startConveyor.getOutputs();
			if (outputs.size() != 1) {
				if (errorLogger != null) {
					errorLogger.accept("ERROR: " + startConveyor.getId() + " hasn't a single output (cannot evaluate members of group)");
				}
				return null;
			}

			if (startConveyor.getInputs().size() != 1) {
				if (errorLogger != null) {
					errorLogger.accept("ERROR: " + startConveyor.getId() + " hasn't a single input (cannot evaluate members of group)");
				}
				return null;
			}

			startConveyor = outputs.get(0);
			if (!isSdxpConveyor(startConveyor)) {
				if (errorLogger != null) {
					errorLogger.accept("ERROR: " + startConveyor.getId() + " isn't a sdxp conveyor (cannot evaluate members of group)");
				}
				return null;
			}

			result.add(startConveyor);
			--nrConveyors;
		}

		return result;
	}

	/**
	 * Bin SRMs are scanned before pallet SRMs, so their entries come first in the result.
	 */
	public static List<SdxpSrmTpr> getSdxpSrmTprsWithSingleConveyorOutput(Core core, Consumer<String> errorLogger) {
		List<SdxpSrmTpr> result = new ArrayList<>();

		for (Entity entity : core.getEntitiesByClass(BinSRM2.class)) {
			appendSrmData(entity, result, errorLogger);
		}
		for (Entity entity : core.getEntitiesByClass(PalletSRM2.class)) {
			appendSrmData(entity, result, errorLogger);
		}

		return result;
	}

}
