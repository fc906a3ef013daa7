/*
 * Extends the scanner so that a bin arriving without an order is sent to the next free query
 * conveyor of the same station. onReset collects every same-station conveyor and, apart from
 * itself, those with station query enabled as targets, both sorted by sequence order; onStarted
 * registers this entity as an observer of each target. onTrigger then picks the first free target
 * whose node is not already the destination of a bin in the station.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.items.Bin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PCXBinSequencer extends PCXBinScanner {

   private static final long serialVersionUID = 1L;

   /**
    * Query conveyors of this station other than this one, in ascending sequence order; rebuilt by
    * onReset.
    */
   protected transient List<PCXBinConveyor> targets;

   /**
    * Every conveyor of this station including this one, used to find destinations already taken.
    */
   protected transient List<PCXBinConveyor> station;

   public PCXBinSequencer() {

   }

   @Override
   public void onReset() {
      super.onReset();
      targets = new ArrayList<>();
      station = new ArrayList<>();
      for (Entity entity : core.getEntities()) {
         if (entity instanceof PCXBinConveyor) {
            PCXBinConveyor conveyor = (PCXBinConveyor) entity;
            if (conveyor.sameStation(this)) {
               station.add(conveyor);
               if (conveyor != this && conveyor.isStationQuery()) {
                  targets.add(conveyor);
               }
            }
         }
      }
      // Collections.sort is stable, so conveyors with equal sequence order keep the entity order
      // from core.
      Collections.sort(targets, sequenceComparator);
      Collections.sort(station, sequenceComparator);
   }

   @Override
   public void onStarted() {
      super.onStarted();
      for (PCXBinConveyor conveyor : targets) {
         conveyor.addObserver(this);
      }
   }

   @Override
   public void onTrigger(Entity from) {
      Bin bin = (Bin) getFirstItem();
      if (bin != null) {
         PCXBinConveyor newtarget = null;
         // Bins that already have an order keep it; when no target is free, newtarget stays null
         // and the bin is left without an order.
         if (bin.getPcxMoveOrder() == null) {
            deleteAllPreloads(bin);
            newtarget = computeNextTarget();
            core.logInfo(this, "no target node for bin " + bin + " announced, delete all preloads and select next available target node: " + newtarget);
         }
         if (newtarget != null) {
            PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
            moveOrder.setBox(bin.getId());
            moveOrder.setStation(newtarget.getStationName());
            moveOrder.setNode(newtarget.getNodeName());
            // Sequencer orders use priority 1 and timeout 1, unlike the scanner's substitute
            // orders, and are marked not announced.
            moveOrder.setPriority(1);
            moveOrder.setMode(PCXBinMoveOrder.MODE_STOP);
            moveOrder.setTimeout(1);
            bin.setAnnounced(false);
            bin.setPcxMoveOrder(moveOrder);
         }
      }
      super.onTrigger(from);
   }

   public PCXBinConveyor computeNextTarget() {
      Set<String> open = computeActiveTargets();
      for (PCXBinConveyor target : targets) {
         if (isTargetAvailable(target) && !open.contains(target.getNodeName())) {
            return target;
         }
      }
      return null;
   }

   public Set<String> computeActiveTargets() {
      Set<String> result = new HashSet<>();
      for (PCXBinConveyor conveyor : station) {
         // Only a first item with an order adds its node.
         if (conveyor.hasItem()) {
            Bin bin = (Bin) conveyor.getFirstItem();
            if (bin.getPcxMoveOrder() != null) {
               result.add(bin.getPcxMoveOrder().getNode());
            }
         }
      }
      return result;
   }

   public void deleteAllPreloads(Bin bin) {
      if (controller != null) {
         controller.deleteMoveOrder(stationName, bin.getTrimmedId());
      }
   }

   public boolean isTargetAvailable(PCXBinMoveOrder order) {
      return isTargetAvailable(order.getNode());
   }

   public boolean isTargetAvailable(String node) {
      return isTargetAvailable(nodes.get(node));
   }

   public boolean isTargetAvailable(PCXBinConveyor conveyor) {
      // A missing, failed, occupied or transferring conveyor is unavailable; a null from the nodes
      // lookup also gives false.
      if (conveyor != null && !conveyor.isError() && !conveyor.hasItem() && !conveyor.inTransfer()) {
         return true;
      } else {
         return false;
      }
   }

   public static final Comparator<PCXBinConveyor> sequenceComparator = new Comparator<PCXBinConveyor>() {
      @Override
      public int compare(PCXBinConveyor c1, PCXBinConveyor c2) {
         // Integer.compare avoids the overflow that subtracting sequence orders could cause.
         return Integer.compare(c1.getSequenceOrder(), c2.getSequenceOrder());
      }
   };

}
