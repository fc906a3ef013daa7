/*
 * Decides where each incoming bin goes, either by taking a move order from the controller or by
 * building a substitute order that sends the bin to a configured default node. onInput drops any
 * preloaded order if configured to, then runs scan when the bin has no order or setErrorToBin when
 * it already has one; the resulting order and tags decide the output port. Read errors and wrong
 * reads come from forced test flags, a random error check, or tags written upstream. An optional
 * overflow timeout later assigns the overflow node to a bin still waiting without an order.
 * Configured orientation strategies supply the bin's source orientation.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PCXBinScannerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PCXQueryOverflowTimeOutEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.obtedor.simulation.entities.steuerexport.jaxb.ISteuerStation;

import java.awt.Graphics;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

public class PCXBinScanner extends PCXBinConveyor implements ISteuerStation {

   private static final long serialVersionUID = 1L;

   /**
    * When true, the controller's move order for each arriving bin is deleted before scan looks one
    * up.
    */
   @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
   protected boolean discardPreloads;

   /**
    * Station written into substitute orders; when blank, stationName is used instead.
    */
   @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
   protected String defaultStation = "";

   /**
    * Target node of substitute orders; an empty value turns off default routing in scan, which
    * then leaves the bin without an order.
    */
   protected String defaultNode = "";

   /**
    * Delay added to core.now() when the overflow timeout event is scheduled; with 0 the event is
    * due at the current time.
    */
   @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
   protected long overflowQueryTimeOut;

   /**
    * Test switch that makes every bin count as a read error; transient and cleared by onReset.
    */
   protected transient boolean forceReaderror;

   /**
    * Test switch: a non-blank value is reported as the wrongly read id of every bin; cleared by
    * onReset.
    */
   protected transient String forceReadwrongTuId;

   /**
    * Candidates for getDetectedOrientation, checked in list order.
    */
   protected List<BinOrientationStrategy> orientationDetectionStrategies;

   @PropertyTooltip(value = "MFS: station has several target nodes and announcement of multiple directions is possible." +
                     " priority based on multipleDirectionsPriority of target node")
   @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
   protected boolean useMultipleDirections;

   public PCXBinScanner() {
      // A bin without an order leaves through this port from nextOutputPort; -1 unless configured.
      defaultOutputPort = -1;
      overflowQueryTimeOut = 0;
      orientationDetectionStrategies = new ArrayList<>();
      useMultipleDirections = false;
   }

   @Override
   public void onLoad() {
      super.onLoad();
      // Older saved data may leave these fields null; scan calls defaultNode.isEmpty(), so it must
      // not stay null.
      if (defaultNode == null) {
         defaultNode = "";
      }
      if (orientationDetectionStrategies == null) {
         orientationDetectionStrategies = new ArrayList<>();
      }
   }

   @Override
   public void onAttributesChanged() {
      super.onAttributesChanged();
      setBooleanProperty("discardPreloads", discardPreloads, "PCX Bin Scanner");
      setStringProperty("defaultStation", defaultStation, "PCX Bin Scanner");
      setStringProperty("defaultNode", defaultNode, "PCX Bin Scanner");
      setListProperty("orientationDetection", orientationDetectionStrategies, "PCX Bin Scanner", createPojoListProperty(BinOrientationStrategy.class));
      setBooleanProperty("useMultipleDirections", useMultipleDirections, "MFS");
   }

   @Override
   public void onPropertiesChanged() {
      discardPreloads = getBooleanProperty("discardPreloads");
      defaultStation = getStringProperty("defaultStation");
      defaultNode = getStringProperty("defaultNode");
      orientationDetectionStrategies = getListProperty("orientationDetection", BinOrientationStrategy.class);
      useMultipleDirections = getBooleanProperty("useMultipleDirections");
      // Fields are read before the superclass runs its own update.
      super.onPropertiesChanged();
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (Exception x) {
         core.logError(this, "unable to clone entity: " + x, x);
         // Callers get null, not an exception, when cloning fails.
         return null;
      }
   }

   @Override
   public void onReset() {
      super.onReset();
      forceReaderror = false;
      forceReadwrongTuId = null;
   }

   @Override
   public void onInput(Entity input, Item item) {
      Bin bin = (Bin) item;
      if (discardPreloads) {
         // Runs before scan, so the controller lookup in scan happens after this deletion.
         discardPreloads(bin);
      }
      PCXBinMoveOrder order = bin.getPcxMoveOrder();
      if (order == null) {
         scan(bin);
      } else {
         setErrorToBin(bin);
      }
      super.onInput(input, item);
   }

   /**
    * Handles bins that already carry an order, replacing it only on a read error or a forced wrong
    * read and only when defaultNode is set. Unlike scan, it ignores a wrongread tag already on the
    * bin. With a read error but blank defaultNode, the tags change but the existing order stays.
    */
   private void setErrorToBin(Bin bin) {
      bin.setStringTag("lastNode", getNodeName());
      boolean readError = hasReadError(bin);
      String tuId = null;
      if (readError) {
         if (StringUtils.isNotBlank(defaultNode)) {
            // "0" is the box id used for a bin that could not be read.
            tuId = "0";
         }
         bin.setStringTag("lastNode", getNodeName());
         bin.setBooleanTag("unknown", false);
         bin.setBooleanTag("noread", true);
         bin.setStringTag("wrongread", null);
      } else if (StringUtils.isNotBlank(forceReadwrongTuId)) {
         if (StringUtils.isNotBlank(defaultNode)) {
            tuId = forceReadwrongTuId;
         }
         bin.setStringTag("lastNode", getNodeName());
         bin.setBooleanTag("unknown", false);
         bin.setBooleanTag("noread", false);
         bin.setStringTag("wrongread", forceReadwrongTuId);
      }
      if (tuId != null) {
         String orderId = getOrderIdFromBin(bin);
         PCXBinMoveOrder pseudo = getPseudoPcxBinMoveOrder(tuId, orderId);
         bin.setPcxMoveOrder(pseudo);
      }
   }

   public void discardPreloads(Bin bin) {
      core.logInfo(this, "discard preloads for bin " + bin);
      if (controller != null) {
         controller.deleteMoveOrder(stationName, bin.getId().trim());
      }
   }

   /**
    * An empty scanner yields -1; a bin without an order uses defaultOutputPort, which is -1 unless
    * configured.
    */
   @Override
   public int nextOutputPort() {
      Bin bin = (Bin) getFirstItem();
      if (bin != null) {
         PCXBinMoveOrder order = bin.getPcxMoveOrder();
         if (order != null) {
            return super.nextOutputPort();
         } else {
            return defaultOutputPort;
         }
      }
      return -1;
   }

   /**
    * Checks cases in a fixed priority: read error, then wrong read, then missing order, then the
    * controller's order. Every branch sets lastNode and resets unknown, noread and wrongread, so
    * tags from a previous scanner never survive. The controller is asked for an order even when a
    * read error later overrides it.
    */
   public void scan(Bin bin) {
      PCXBinMoveOrder order = null;
      if (controller != null) {
         order = controller.getMoveOrder(stationName, bin.getId().trim());
      }

      String orderId = bin.getStringTag("orderNumber");
      if (orderId == null) {
         orderId = "";
      }
      PCXBinMoveOrder pseudo;

      boolean readError = hasReadError(bin);
      // Example: a read error with defaultNode "N" gives a substitute order with box "0", node
      // "N", station defaultStation or stationName, stop mode, priority 0 and timeout 0.
      if (readError && !defaultNode.isEmpty()) {
         pseudo = getPseudoPcxBinMoveOrder("0", orderId);
         pseudo.setNodataAt(nodeName);

         bin.setStringTag("lastNode", getNodeName());
         bin.setBooleanTag("unknown", false);
         bin.setBooleanTag("noread", true);
         bin.setStringTag("wrongread", null);
         bin.setPcxMoveOrder(pseudo);
         core.logInfo(this, "read error detected for bin " + bin + ", send bin to default node " + defaultNode);
      } else if (readError) {
         core.logInfo(this, "read error detected for bin " + bin + " (no default node available)");
         bin.setStringTag("lastNode", getNodeName());
         bin.setBooleanTag("unknown", false);
         bin.setBooleanTag("noread", true);
         bin.setStringTag("wrongread", null);
         bin.setPcxMoveOrder(null);
      } else if (!StringUtils.isAllBlank(forceReadwrongTuId, bin.getStringTag("wrongread"))) {
         String wrongTuId = StringUtils.isNotBlank(forceReadwrongTuId) ? forceReadwrongTuId : bin.getStringTag("wrongread");
         core.logInfo(this, "read wrong error detected for bin " + bin + " scanned tu id=" + wrongTuId);
         pseudo = getPseudoPcxBinMoveOrder(wrongTuId, orderId);
         pseudo.setNodataAt(nodeName);

         bin.setStringTag("lastNode", getNodeName());
         bin.setBooleanTag("unknown", false);
         bin.setBooleanTag("noread", false);
         bin.setStringTag("wrongread", wrongTuId);
         bin.setPcxMoveOrder(pseudo);
      } else if (order == null && !defaultNode.isEmpty() && !stationQuery && !tubQuery && !tubStop) {
         pseudo = new PCXBinMoveOrder();
         pseudo.setBox(bin.getId().trim());
         pseudo.setOrder(orderId);
         pseudo.setStation(getDefaultStationForPseudoPcxBinMoveOrder());
         pseudo.setNode(defaultNode);
         pseudo.setMode(PCXBinMoveOrder.MODE_STOP);
         pseudo.setPriority(0);
         pseudo.setTimeout(0);

         bin.setStringTag("lastNode", getNodeName());
         // unknown marks a readable bin with no order; only this branch and the next set it true.
         bin.setBooleanTag("unknown", true);
         bin.setBooleanTag("noread", false);
         bin.setStringTag("wrongread", null);
         bin.setPcxMoveOrder(pseudo);
         core.logInfo(this, "no move order for bin " + bin + ", send bin to default node " + defaultNode);
      } else if (order == null) {
         core.logInfo(this, "no move order found for bin " + bin + " (no default node available)");
         bin.setStringTag("lastNode", getNodeName());
         bin.setBooleanTag("unknown", true);
         bin.setBooleanTag("noread", false);
         bin.setStringTag("wrongread", null);
         bin.setPcxMoveOrder(null);
      } else {
         core.logInfo(this, "move order found for bin " + bin + ", send bin to node " + order.getNode());
         bin.setStringTag("lastNode", getNodeName());
         // Only the controller's order sets the direction tag.
         bin.setStringTag("direction", order.getNode());
         bin.setBooleanTag("unknown", false);
         bin.setBooleanTag("noread", false);
         bin.setStringTag("wrongread", null);
         bin.setPcxMoveOrder(order);
         // The consumed order is removed from the controller once it is attached to the bin.
         if (controller != null) {
            controller.deleteMoveOrder(order);
         }
      }
   }

   /**
    * Because scan writes the noread tag, a bin marked noread upstream also counts as a read error
    * here.
    */
   private boolean hasReadError(Bin bin) {
      return forceReaderror || isRandomScannerError() ||
                        bin.getBooleanTag("ghost") ||
                        bin.getBooleanTag("noread");
   }

   private String getOrderIdFromBin(Bin bin) {
      String orderId = bin.getStringTag("orderNumber");
      if (orderId != null) {
         return orderId;
      } else {
         return "";
      }
   }

   /**
    * Uses the given id as the box instead of the bin's id, so the order carries the read result
    * ("0" or the wrong id).
    */
   private PCXBinMoveOrder getPseudoPcxBinMoveOrder(String tuId, String orderId) {
      PCXBinMoveOrder pseudo = new PCXBinMoveOrder();
      pseudo.setBox(tuId);
      pseudo.setOrder(orderId);
      pseudo.setStation(getDefaultStationForPseudoPcxBinMoveOrder());
      pseudo.setNode(defaultNode);
      pseudo.setMode(PCXBinMoveOrder.MODE_STOP);
      pseudo.setPriority(0);
      pseudo.setTimeout(0);
      return pseudo;
   }

   private String getDefaultStationForPseudoPcxBinMoveOrder() {
      if (StringUtils.isNotBlank(defaultStation)) {
         return defaultStation;
      } else {
         return stationName;
      }
   }


   /**
    * The event carries this scanner, the bin and the due time.
    */
   public void startQueryOverflowTimeout(Bin bin) {
      PCXQueryOverflowTimeOutEvent event = new PCXQueryOverflowTimeOutEvent();
      event.setTime(core.now() + overflowQueryTimeOut);
      event.setBin(bin);
      event.setScanner(this);
      core.addEvent(event);
   }

   public void onQueryOverflowTimeOut(long time, Bin bin) {
      Item item = getFirstItem();
      // The bin must still be first on this conveyor and not moving; otherwise the timeout is
      // stale and ignored.
      if (bin == null || item != bin || bin.isMoving()) {
         core.logInfo(this, "onOverflowTimeOut the bin trying to be moved (" +
                           (bin == null ? "null" : bin.getId()) +
                           ") is not there anymore. Nothing to do");
         return;
      }

      // A bin that got an order while waiting keeps it; only a bin still without an order is sent
      // to overflowNode. The station here is getId(), not stationName.
      if (bin.getPcxMoveOrder() == null) {
         PCXBinMoveOrder moveOrder = new PCXBinMoveOrder();
         moveOrder.setBox(bin.getId());
         moveOrder.setStation(getId());
         moveOrder.setNode(overflowNode);

         bin.setPcxMoveOrder(moveOrder);
         bin.setBooleanTag("unknown", false);
         bin.setBooleanTag("noread", false);
         bin.setStringTag("wrongread", null);
         bin.setStringTag("lastNode", getNodeName());
         bin.setAnnounced(true);
         // Triggering right after marking the bin announced lets the new order take effect at
         // once.
         onTrigger(this);
      }
   }

   @Override
   public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
      return new PCXBinScannerRuntimeDialog(parent);
   }

   @Override
   public void onDraw(Graphics g, Viewport viewport) {
      getViewportPolygon(viewport, xpointsi, ypointsi);
      if (!transparent) {
         g.setColor(getBackgroundColor());
         g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
      }
      g.setColor(getForegroundColor());
      g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
      // Moves each corner 2 pixels in the sign pattern +,+ / -,+ / -,- / +,- to draw a second
      // outline inside the first; the error label below is placed from the shifted first corner.
      xpointsi[0] += 2;
      ypointsi[0] += 2;
      xpointsi[1] -= 2;
      ypointsi[1] += 2;
      xpointsi[2] -= 2;
      ypointsi[2] -= 2;
      xpointsi[3] += 2;
      ypointsi[3] -= 2;
      g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
      if (viewport.showDetails(core)) {
         drawRotatedString(g, getId(), 0, 4, 14);
         drawRotatedString(g, getAliasId(), 0, 4, 28);
         if (hasError()) {
            g.drawString("[error]", xpointsi[0] + 4, ypointsi[0] + 42);
         }
         drawRotatedString(g, getNodeName(), 3, 4, -5);
      }
   }

   /**
    * True only for the forced test switches, not for random or tag-based read errors.
    */
   private boolean hasError() {
      return forceReaderror || StringUtils.isNotBlank(forceReadwrongTuId);
   }

   public boolean isDiscardPreloads() {
      return discardPreloads;
   }

   public void setDiscardPreloads(boolean discardPreloads) {
      this.discardPreloads = discardPreloads;
   }

   public String getDefaultStation() {
      return defaultStation;
   }

   public void setDefaultStation(String defaultStation) {
      this.defaultStation = defaultStation;
   }

   public String getDefaultNode() {
      return defaultNode;
   }

   public void setDefaultNode(String defaultNode) {
      this.defaultNode = defaultNode;
   }

   public boolean isForceReaderror() {
      return forceReaderror;
   }

   public void setForceReaderror(boolean forceReaderror) {
      this.forceReaderror = forceReaderror;
   }

   public String getForceReadwrongTuId() {
      return forceReadwrongTuId;
   }

   public void setForceReadwrongTuId(String forceReadwrongTuId) {
      this.forceReadwrongTuId = forceReadwrongTuId;
   }

   public List<BinOrientationStrategy> getOrientationDetectionStrategies() {
      return orientationDetectionStrategies;
   }

   public void setOrientationDetectionStrategies(final List<BinOrientationStrategy> orientationDetectionStrategies) {
      this.orientationDetectionStrategies = orientationDetectionStrategies;
   }

   public boolean isUseMultipleDirections() {
      return useMultipleDirections;
   }

   public void setUseMultipleDirections(boolean useMultipleDirections) {
      this.useMultipleDirections = useMultipleDirections;
   }

   /**
    * Returns the first strategy evaluating to exactly 0; otherwise the one with the lowest
    * evaluation, keeping the earlier one on ties. Example: evaluations 3, 1, 2 pick the second. An
    * empty list gives "0".
    */
   public String getDetectedOrientation(final Bin bin) {
      BinOrientationStrategy s = null;
      for (BinOrientationStrategy o : orientationDetectionStrategies) {
         int evaluation = o.evaluate(bin);
         if (evaluation == 0) {
            return String.valueOf(o.getTt13TuOrientationValue());
         }
         if (s == null || evaluation < s.evaluate(bin)) {
            s = o;
         }
      }
      return s == null ? "0" : String.valueOf(s.getTt13TuOrientationValue());
   }

   @Override
   protected BigInteger getSourceBinOrientation(final Bin bin) {
      // for bins which come from a scanner, detect the initial orientation based on the user information which is setup in the scanner
      // differ between the case that the initial orienation should be changed by the scanner
      // check here for the default case so the value "0" means unchanged
      String detectedOrientation = getDetectedOrientation(bin);
      if (detectedOrientation != null && !detectedOrientation.isEmpty()) {
         // "0" stands for unchanged orientation and is mapped to 1, the same value returned for an
         // empty result; other values are parsed as a long, for example "2" gives 2.
         if ("0".equals(detectedOrientation)) {
            return BigInteger.ONE;
         }
         return BigInteger.valueOf(Long.parseLong(detectedOrientation));
      }
      return BigInteger.ONE;
   }
}
