/*
 * Moves telegram queues stored under old keys that hold only a function name to keys of the form
 * locationMark|function. An old RPLEAV queue is split: each buffered and pending telegram goes to
 * the RPLEAV queue for the location mark the conveyor derives from that telegram. Any other key
 * without the delimiter is rekeyed in place with the conveyor's own location mark. Changes are
 * collected during iteration and applied to the map afterwards. RPLEAV queues left with buffered
 * telegrams but nothing pending get a deferred send, and repairOldRPLEAVRealtimeTimeout fills
 * empty timeout info with the matching queue key.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.RealtimeTimeout;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * patches old telegram queues with old mixed key (e.g. CNVA, ORDER)
 */
class CsTelegramQueuePatchLocationFunction {

	/**
	 * Only conveyors that are reporting points are repaired.
	 */
	static void repairOldTelegramQueues(SdxpConveyorController controller) {
		controller.getIndexedConveyors().values().forEach(conveyor -> {
			if (conveyor.isReportingPoint()) {
				repairOldTelegramQueues(conveyor);
			}
		});
	}

	static void repairOldTelegramQueues(AbstractSdxpConveyor rp) {
		final Map<String, CsTelegramQueue> changedKeys = new HashMap<>();
		final Set<String> deletedKeys = new HashSet<>();

		// Removals and additions are only recorded here, so the map is not changed while forEach
		// walks it.
		rp.getTelegramQueues().entrySet().forEach(e -> {
			CsTelegramQueue queue = e.getValue();

			if (SdxpCsFunction.RPLEAV.name().equals(e.getKey())) {
				// convert old RPLEAV queues

				for (CsTelegramAck buffered : queue.getBuffer()) {
					String dirMark = rp.getRelevantLocationMark(buffered.getTelegram());
					CsTelegramQueue targetQueue = rp.getTelegramQueue(dirMark, SdxpCsFunction.RPLEAV);
					targetQueue.addBufferedTelegram(buffered);
					deletedKeys.add(e.getKey());
				}

				CsTelegramAck pending = queue.getPendingAck();
				if (pending != null) {
					String dirMark = rp.getRelevantLocationMark(pending.getTelegram());
					CsTelegramQueue targetQueue = rp.getTelegramQueue(dirMark, SdxpCsFunction.RPLEAV);
					targetQueue.restorePendingAck(pending);
					deletedKeys.add(e.getKey());
				}

			} else if (!e.getKey().contains(CsTelegramQueue.KEY_DELIMITER)) {
				// convert all other old key queues

				queue.setKey(rp.getLocationMark(), e.getKey());
				if (queue.getPendingAck() != null) {
					queue.getPendingAck().setQueue(queue.getKey());
				}
				queue.getBuffer().forEach(buffered -> buffered.setQueue(queue.getKey()));
				
				changedKeys.put(queue.getKey(), queue);
				deletedKeys.add(e.getKey());
			}
		});

		// remove old keyed telegram queues
		deletedKeys.forEach(key -> rp.getTelegramQueues().remove(key));
		// Runs after the removals. New keys always contain the delimiter and removed keys never
		// do, so a put never hits a key that was just removed.
		rp.getTelegramQueues().putAll(changedKeys);

		if (deletedKeys.contains(SdxpCsFunction.RPLEAV.name())) {
			// restart sending rpleaf telegram if no pending ack present to be repeat later on
			rp.getTelegramQueues().values().forEach(queue -> {
				// Only RPLEAV queues with buffered telegrams and no pending ack get a restart; a
				// queue with a pending telegram is left alone.
				if (SdxpCsFunction.RPLEAV.name().equals(queue.getFunction())
						&& queue.getPendingAck() == null
						&& !queue.getBuffer().isEmpty()) {

					// The send is queued as an external event on the core instead of being run
					// during the repair.
					rp.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							rp.logInfo("restored queue " + queue.getKey() + ": send first buffered tel");
							rp.checkSendFirstBufferedTelegram(queue);
						}
					});
				}
			});
		}
	}

	/**
	 * Acts only on a timeout with empty info: it gets the key of the first RPLEAV queue whose
	 * pending telegram id equals the timeout item's id, and stays empty if none matches.
	 */
	static void repairOldRPLEAVRealtimeTimeout(AbstractSdxpConveyor conveyor, RealtimeTimeout timeout) {
		if (StringUtils.isEmpty(timeout.getInfo())) {
			for (CsTelegramQueue queue : conveyor.getTelegramQueues().values()) {
				if (SdxpCsFunction.RPLEAV.name().equals(queue.getFunction())) {
					CsTelegramAck pending = queue.getPendingAck();
					if (pending != null && pending.getId().equals(timeout.getItem().getId())) {
						timeout.setInfo(queue.getKey());
						break;
					}
				}
			}
		}
	}
}
