/*
 * Models a module of dispenser channels that feeds items into a PCXAFrame2 attached on output port
 * 0, and draws those channels as a grid. onReset finds that frame, works out which side of it the
 * module sits on, and resizes the module so each channel cell is square; most later methods read
 * the frame without a null check. A PileItem is accepted only if the last part of its
 * underscore-split id is a hardware address in this module's range. It is then placed at that
 * channel's centre and handed to the frame after dispenseTime. onDraw numbers cells in the same
 * order as the origin methods and colours them from the shared status-range list and refill-colour
 * map.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Channel addresses run from dispStartHwAdr to dispStartHwAdr + channelsPerModule - 1. Address
 * offsets map to a row (offset / numberOfLevels) and a level (offset % numberOfLevels).
 */
public class PCXAFrame2DispenserModule extends Entity {
  private static final long serialVersionUID = 1L;
  /**
   * Fill for channels with a refill entry but no colour, and for channels marked EMPTY or
   * HALFEMPTY.
   */
  private static final Color DEFAULT_ACTIVE_REFILL_CHANNEL_COLOR = new Color(0, 127, 255);
  private static final Color DEFAULT_STATUS_ERROR_CHANNEL_COLOR = Color.RED;
  @IntegerProperty(category = "PCX A-Frame")
  @PropertyTooltip("The start address of the hardware.")
  private int dispStartHwAdr;
  @IntegerProperty(category = "PCX A-Frame")
  @PropertyTooltip("Time (ms) it takes to dispense an item (default = 500 ms)")
  private int dispenseTime;
  @IntegerProperty(category = "PCX A-Frame")
  @PropertyTooltip("The amount of individual channels")
  private int channelsPerModule;
  @IntegerProperty(category = "PCX A-Frame")
  @PropertyTooltip("With how many levels the dispenser is drawn. Useful with large number of channels.")
  private int numberOfLevels;
  /**
   * Keyed by hardware address; filled by addRefillColorForChannel and emptied on reset.
   */
  @RuntimeState(keyAs = Integer.class)
  private transient Map<Integer, Color> refillColorMap = new HashMap<>();
  /**
   * Status ranges checked per channel while drawing; replaced with an empty list on every reset.
   */
  @RuntimeState
  private transient List<PCXAFrameRangeStatus> statusRangeList = new ArrayList<>();
  private transient PCXAFrame2 aFrame;
  private transient boolean leftSide; //indicates if the dispenser is left location (top, right or left side)

  /**
   * With 40 channels in one level the cross-axis size is 2.6 / 40 = 0.065, one channel wide;
   * onReset recomputes it once the frame's alignment is known.
   */
  public PCXAFrame2DispenserModule() {
    dispStartHwAdr = 10001;
    dispenseTime = 500;
    channelsPerModule = 40;
    numberOfLevels = 1;
    sizex = 2.6;
    sizey = sizex / (double)channelsPerModule; //one dispensers represents one channel/dispenser
  }

  /**
   * Both runtime collections are rebuilt before the frame lookup, so stale colours and statuses
   * are cleared even when no frame is found.
   */
  @Override
  public void onReset() {
    super.onReset();
    refillColorMap = new HashMap<>();
    statusRangeList = new ArrayList<>();
    Entity outputEnt = getOutputEntity(0);
    if (outputEnt instanceof PCXAFrame2) {
      aFrame = (PCXAFrame2)outputEnt;
      // Side must be known before drawing and origin lookups, which mirror cells when leftSide is
      // set.
      recalculateSide();
      recalculateSize();
    } else {
      core.logError(this, "No PCXAFrame on default output port!");
    }
  }

  /**
   * Copies the fields into editor properties under the "Dispenser" category; onPropertiesChanged
   * reads the same four names back.
   */
  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();
    setIntegerProperty("channelsPerModule", channelsPerModule, "Dispenser");
    setIntegerProperty("numberOfLevels", numberOfLevels, "Dispenser");
    setIntegerProperty("dispStartHwAdr", dispStartHwAdr, "Dispenser");
    setIntegerProperty("dispenseTime", dispenseTime, "Dispenser");
  }

  @Override
  public void onPropertiesChanged() {
    super.onPropertiesChanged();
    channelsPerModule = getIntegerProperty("channelsPerModule");
    numberOfLevels = getIntegerProperty("numberOfLevels");
    dispStartHwAdr = getIntegerProperty("dispStartHwAdr");
    dispenseTime = getIntegerProperty("dispenseTime");
  }

  /**
   * Sets leftSide from the frame's position relative to this module, on the axis across the
   * frame's alignment. For example, with x-axis alignment and no inversion, leftSide is true when
   * the frame's y is greater than the module's. Leaves leftSide unchanged when no frame is set.
   */
  public void recalculateSide() {
    if (aFrame != null) {
      if (aFrame.isXAxisAlignment() && aFrame.isInvertedDirection()) {
        leftSide = aFrame.getPosy() < posy;
      } else if (aFrame.isXAxisAlignment() && !aFrame.isInvertedDirection()) {
        leftSide = aFrame.getPosy() > posy;
      } else if (!aFrame.isXAxisAlignment() && !aFrame.isInvertedDirection()) {
        leftSide = aFrame.getPosx() > posx;
      } else if (!aFrame.isXAxisAlignment() && aFrame.isInvertedDirection()) {
        leftSide = aFrame.getPosx() < posx;
      }
    }
  }

  /**
   * Expects aFrame to be set; onReset only calls this after assigning it. Keeps the length along
   * the frame's axis and sets the other length to one cell per level. Example: sizex 2.6, 40
   * channels, 2 levels gives 20 channels per level, so sizey = 2.6 / 20 * 2 = 0.26 and every cell
   * is 0.13 square.
   */
  public void recalculateSize() {
    if (aFrame.isXAxisAlignment()) {
      sizey = sizex / (channelsPerModule / numberOfLevels) * numberOfLevels;
    } else {
      sizex = sizey / (channelsPerModule / numberOfLevels) * numberOfLevels;
    }
    // Pushes the new size and fields back into the editor properties.
    onAttributesChanged();
  }

  /**
   * Get the size of a single dispenser.
   */
  public double getSingleDispenserSize() {
    // Returns 0 before onReset has found a frame.
    if (aFrame == null) {
      return 0;
    }
    if (aFrame.isXAxisAlignment()) {
      // Integer division gives channels per level, e.g. 40 / 2 = 20, so the length along the
      // frame's axis is split into 20 cells.
      return sizex / (channelsPerModule / numberOfLevels);
    } else {
      return sizey / (channelsPerModule / numberOfLevels);
    }
  }

  /**
   * Get the dispenser origin of X per dispenser Id (dispenser start on the left, on the left itself there are levels, if > 1).
   */
  public double getDispenserOriginX(final int dispId) {
    // Example with start 10001 and 2 levels: id 10006 has offset 5, so level 1 and row 2.
    int level = (dispId - dispStartHwAdr) % numberOfLevels; //x for non-X axis (each level is an axis)
    int row = (dispId - dispStartHwAdr) / numberOfLevels; //x for X axis
    double dispSize = getSingleDispenserSize();

    // posx is the module's centre, so posx ± sizex/2 is an edge, and row + 0.5 lands on a cell
    // centre. With sizex 2.6, 20 cells per level and row 2, the non-inverted branch gives posx -
    // 1.3 + 0.13 * 2.5 = posx - 0.975.
    if (aFrame.isXAxisAlignment() && aFrame.isInvertedDirection()) {
      return posx + (sizex / 2.0D) - (dispSize * (row + 0.5D)); // offset  + origin(right)+ size(right-to-Left) + x for dispenser
    } else if (aFrame.isXAxisAlignment() && !aFrame.isInvertedDirection()) {
      return posx - (sizex / 2.0D) + (dispSize * (row + 0.5D)); // offset  + origin(left) + size(left-to-right) + x for dispenser
    }
    // Across a vertical frame, levels run along x and leftSide mirrors the direction so level 0
    // starts at the edge chosen below.
    if (!aFrame.isXAxisAlignment() && !aFrame.isInvertedDirection()) {
      if (leftSide) {
        return posx + (sizex / 2.0D) - (dispSize * (level + 0.5D)); // offset  + origin(right)+ size(right-to-Left) + x for dispenser
      } else {
        return posx - (sizex / 2.0D) + (dispSize * (level + 0.5D)); // offset  + origin(left) + size(left-to-Right) + x for dispenser
      }
    }

    if (!aFrame.isXAxisAlignment() && aFrame.isInvertedDirection()) {
      if (leftSide) {
        return posx - (sizex / 2.0D) + (dispSize * (level + 0.5D)); // offset  + origin(left) + size(left-to-Right) + x for dispenser

      } else {
        return posx + (sizex / 2.0D) - (dispSize * (level + 0.5D)); // offset  + origin(right)+ size(right-to-Left) + x for dispenser
      }
    }
    // Not reached for any combination of the two booleans; kept as a fallback return.
    return posx;
  }

  /**
   * Get the dispenser origin of Y per dispenser Id (dispenser start on the top, on the left levels, if > 1).
   */
  public double getDispenserOriginY(final int dispId) {
    // Same row and level split as getDispenserOriginX, with rows now running along y for a
    // vertical frame and levels along y for a horizontal one.
    int level = (dispId - dispStartHwAdr) % numberOfLevels;
    int row = (dispId - dispStartHwAdr) / numberOfLevels;
    double dispSize = getSingleDispenserSize();
    if (!aFrame.isXAxisAlignment() && !aFrame.isInvertedDirection()) {
      //top down
      return posy + (sizey / 2.0D) - (dispSize * (row + 0.5D));
    } else if (!aFrame.isXAxisAlignment() && aFrame.isInvertedDirection()) {
      //bottom up
      return posy - (sizey / 2.0D) + (dispSize * (row + 0.5D));
    }
    if (aFrame.isXAxisAlignment() && aFrame.isInvertedDirection()) {
      if (leftSide) {
        return posy - (sizey / 2.0D) + (dispSize * (level + 0.5D));
        // offset  + origin(left) + size(left-to-Right) + x for dispenser
      } else {
        return posy + (sizey / 2.0D) - (dispSize * (level + 0.5D));
        // offset + origin (right) + size (right-to-left) + x
      }
    }

    // Here the leftSide test is the reverse of the inverted case above, so level 0 starts from the
    // opposite edge.
    if (aFrame.isXAxisAlignment() && !aFrame.isInvertedDirection()) {
      if (!leftSide) {
        return posy - (sizey / 2.0D) + (dispSize * (level + 0.5D));
        // offset  + origin(left) + size + x for dispenser
      } else {
        return posy + (sizey / 2.0D) - (dispSize * (level + 0.5D));
        // offset + origin (right) + size (right-to-left) + x
      }
    }
    return posy;
  }

  public static int getDispIdFromItem(final Item item) {
    // there are '_' to split the Id string: only support 3 or 2 element array
    // "PO_208_10020" or "PO_10020" as default
    String[] idSubstr = item.getId().split("\\_");
    try {
      if (idSubstr.length == 3) {
        // take 10'000 portion as integer
        return Integer.parseInt(idSubstr[2]);
      } else if (idSubstr.length == 2) {
        // take 10'000 portion as integer
        return Integer.parseInt(idSubstr[1]);
      } else {
        return -1;
      }
    } catch (Exception e) {
      return -1;
    }
  }

  @Override
  public boolean readyForExternalInput(final Item item) {
    // Items that are not PileItems, or whose address falls outside this module's channels, are
    // refused. Only matching ones reach the superclass capacity check.
    if (item instanceof PileItem) {
      int sourceDispId = PCXAFrame2DispenserModule.getDispIdFromItem(item);
      // check if sourcedispenser channel is correct dispenser
      for (int hwAdr = dispStartHwAdr; (hwAdr) < (dispStartHwAdr + channelsPerModule); hwAdr++) {
        if (sourceDispId == hwAdr) {
          return super.readyForExternalInput(item);
        }
      }
    }

    return false;
  }

  @Override
  public double getInputOffsetx(final Entity input, final Item item) {
    if (item instanceof PileItem) {
      int sourceDispId = PCXAFrame2DispenserModule.getDispIdFromItem(item);
      // check if sourcedispenser channel is correct dispenser
      for (int hwAdr = dispStartHwAdr; (hwAdr) < (dispStartHwAdr + channelsPerModule); hwAdr++) {
        if (sourceDispId == hwAdr) {
          // Offset is relative to the module centre, so the item is shown on its own channel cell.
          return getDispenserOriginX(hwAdr) - posx;
        }
      }
    }

    // Items without a matching channel fall back to the default placement.
    return super.getInputOffsetx(input, item);
  }

  @Override
  public double getInputOffsety(final Entity input, final Item item) {
    if (item instanceof PileItem) {
      int sourceDispId = PCXAFrame2DispenserModule.getDispIdFromItem(item);
      // check if sourcedispenser channel is correct dispenser
      for (int hwAdr = dispStartHwAdr; (hwAdr) < (dispStartHwAdr + channelsPerModule); hwAdr++) {
        if (sourceDispId == hwAdr) {
          return getDispenserOriginY(hwAdr) - posy;
        }
      }
    }

    return super.getInputOffsety(input, item);
  }

  @Override
  public void onInput(final Entity input, final Item item) {
    addItem(input, item);
    triggerEntities(true, outputs);
    triggerObservers(item, null);
    updateUtilization();
    if (aFrame.readyForInput(this, item)) {
      // dispenseTime (ms) is the transfer duration, 500 by default.
      moveItem(aFrame, item, dispenseTime);
    }
  }

  @Override
  public void onDraw(final Graphics g, final Viewport viewport) {
    // Fills xpointsi/ypointsi with the four screen corners of the module. Corners 0→1 give the
    // width and 0→3 the height used below.
    getViewportPolygon(viewport, xpointsi, ypointsi);
    g.setColor(getBackgroundColor());
    g.fillPolygon(xpointsi, ypointsi, 4);
    g.setColor(getForegroundColor());
    g.drawPolygon(xpointsi, ypointsi, 4);

    // Incremented once per cell, row by row with the levels inside each row, which matches level =
    // offset % numberOfLevels in the origin methods.
    int currentHwAdr = dispStartHwAdr;

    int channelsPerLevel = channelsPerModule / numberOfLevels;
    double totalWidth = xpointsi[1] - xpointsi[0];
    double totalHeight = ypointsi[3] - ypointsi[0];
    // Cells start at corner 1 or corner 3 when the frame's direction is inverted, otherwise at
    // corner 0 for x and corner 3 for y.
    double initX = aFrame.isInvertedDirection() ? xpointsi[1] : xpointsi[0];
    double initY = aFrame.isInvertedDirection() ? ypointsi[0] : ypointsi[3];
    double prevX = initX;
    double prevY = initY;

    if (aFrame.isXAxisAlignment()) {
      int y0 = ypointsi[0];
      int y3 = ypointsi[3];

      // One column per channel along the width, with a divider drawn at each column's far edge.
      for (int i = 0; i < channelsPerLevel; i++) {
        prevX = initX;
        if (aFrame.isInvertedDirection()) {
          initX -= totalWidth / channelsPerLevel;
        } else {
          initX += totalWidth / channelsPerLevel;
        }
        g.drawLine((int)Math.round(initX), y0, (int)Math.round(initX), y3);

        // Levels inside a column start from the corner 3 edge when leftSide, otherwise from the
        // corner 0 edge.
        initY = leftSide ? y3 : y0;
        for (int j = 0; j < numberOfLevels; j++) {
          prevY = initY;
          if (leftSide) {
            initY -= totalHeight / numberOfLevels;
          } else {
            initY += totalHeight / numberOfLevels;
          }
          // prev and init now bound exactly one cell.
          handleChannelDrawing(g, currentHwAdr, initX, initY, prevX, prevY);
          currentHwAdr++;
        }
      }
      // Draws the numberOfLevels - 1 lines that separate levels across the full width.
      initY = ypointsi[0];
      int x0 = xpointsi[0];
      int x1 = xpointsi[1];
      for (int i = 1; i < numberOfLevels; i++) {
        initY += totalHeight / numberOfLevels;
        g.drawLine(x0, (int)Math.round(initY), x1, (int)Math.round(initY));
      }
    } else {
      int x0 = xpointsi[0];
      int x1 = xpointsi[1];
      // Vertical frame: one row per channel along the height, with levels split across the width.
      for (int i = 0; i < channelsPerLevel; i++) {
        prevY = initY;
        if (aFrame.isInvertedDirection()) {
          initY += totalHeight / channelsPerLevel;
        } else {
          initY -= totalHeight / channelsPerLevel;
        }
        g.drawLine(x0, (int)Math.round(initY), x1, (int)Math.round(initY));

        initX = leftSide ? x0 : x1;
        for (int j = 0; j < numberOfLevels; j++) {
          prevX = initX;
          if (leftSide) {
            initX += totalWidth / numberOfLevels;
          } else {
            initX -= totalWidth / numberOfLevels;
          }
          handleChannelDrawing(g, currentHwAdr, initX, initY, prevX, prevY);
          currentHwAdr++;
        }
      }

      // Separators between levels, drawn as vertical lines.
      initX = xpointsi[0];
      int y0 = ypointsi[0];
      int y3 = ypointsi[3];
      for (int i = 1; i < numberOfLevels; i++) {
        initX += totalWidth / numberOfLevels;
        g.drawLine((int)Math.round(initX), y0, (int)Math.round(initX), y3);
      }
    }
  }

  /**
   * Precedence for a cell: DEFECTIVE red beats a refill colour, and a refill colour beats
   * EMPTY/HALFEMPTY blue. Cells with none of these keep the background.
   */
  private void handleChannelDrawing(final Graphics g, final int currentHwAdr, double initX, double initY, double prevX, double prevY) {
    boolean channelEmpty = false;
    if (statusRangeList.stream().anyMatch(s -> s.isInRange(currentHwAdr))) {
      for (PCXAFrameRangeStatus rangeStatus : statusRangeList) {
        if (!rangeStatus.isInRange(currentHwAdr)) {
          //Only look for rangeStatus for current hwAdr set
          continue;
        }
        switch (rangeStatus.getStatusMessage()) {
        case DEFECTIVE:
          //Status defective is the most important status for a channel
          //Handle it first and leave method
          drawChannelsWithStatus(g, initX, initY, prevX, prevY, true);
          return;
        // EMPTY and HALFEMPTY set the flag and then fall through to OK's continue, so later ranges
        // are still checked for DEFECTIVE.
        case EMPTY:
        case HALFEMPTY:
          channelEmpty = true;
        case OK:
          //No need to handle OK or EMPTY here
          continue;
        default:
          // An unknown status logs an error and leaves this cell undrawn, even if it has a refill
          // colour.
          core.logError(this, "Found not supported rangeStatusMessage: " + rangeStatus.getStatusMessage());
          return;
        }
      }
    }

    // containsKey is tested rather than get, so an entry stored with a null colour still draws, in
    // the default blue.
    if (refillColorMap.containsKey(currentHwAdr)) {
      List<int[]> pointsArrayForChannelList = createPointsArraysForChannel(prevX, initX, prevY, initY);
      drawChannelWithRefillColor(g, pointsArrayForChannelList.get(0), pointsArrayForChannelList.get(1), currentHwAdr);
    } else if (channelEmpty) {
      drawChannelsWithStatus(g, initX, initY, prevX, prevY, false);
    }
  }

  private void drawChannelsWithStatus(final Graphics g, double initX, double initY, double prevX, double prevY, boolean channelError) {
    List<int[]> pointsArrayForChannelList = createPointsArraysForChannel(prevX, initX, prevY, initY);
    int[] xPoints = pointsArrayForChannelList.get(0);
    int[] yPoints = pointsArrayForChannelList.get(1);
    if (channelError) {
      drawChannelWithColor(g, xPoints, yPoints, DEFAULT_STATUS_ERROR_CHANNEL_COLOR);
    } else {
      drawChannelWithColor(g, xPoints, yPoints, DEFAULT_ACTIVE_REFILL_CHANNEL_COLOR);
    }
  }

  private void drawChannelWithRefillColor(final Graphics g, int[] xPoints, int[] yPoints, int hwAdr) {
    Color refillColor = refillColorMap.get(hwAdr);
    if (refillColor == null) {
      //Set color to default blue if refillColor is null
      refillColor = DEFAULT_ACTIVE_REFILL_CHANNEL_COLOR;
    }
    drawChannelWithColor(g, xPoints, yPoints, refillColor);
  }

  private void drawChannelWithColor(final Graphics g, int[] xPoints, int[] yPoints, Color color) {
    g.setColor(color);
    g.fillPolygon(xPoints, yPoints, 4);
    g.setColor(getForegroundColor());
    g.drawPolygon(xPoints, yPoints, 4);
  }

  /**
   * Corners go in the order (prev,prev), (init,prev), (init,init), (prev,init), giving a rectangle
   * in polygon order. The x array is element 0 of the returned list and the y array is element 1.
   */
  private List<int[]> createPointsArraysForChannel(double prevX, double initX, double prevY, double initY) {
    int[] xPoints = {(int)Math.round(prevX), (int)Math.round(initX), (int)Math.round(initX), (int)Math.round(prevX)};
    int[] yPoints = {(int)Math.round(prevY), (int)Math.round(prevY), (int)Math.round(initY), (int)Math.round(initY)};
    return Arrays.asList(xPoints, yPoints);
  }

  @Override
  public void onValidate(final List<ValidationMessage> results) {
    super.onValidate(results);
    // aFrame is only assigned by onReset or setaFrame, so this reports a missing or wrong entity
    // on output port 0.
    if (aFrame == null) {
      results.add(new ValidationMessage(this, "pemat", "No PCXAFrame2 on default output port!", ValidationMessage.Severity.HIGH));
    }
  }

  public void addRefillColorForChannel(int hwAdr, Color color) {
    // Addresses outside this module's channel range are ignored silently.
    if (hwAdr >= dispStartHwAdr && hwAdr < dispStartHwAdr + channelsPerModule) {
      refillColorMap.put(hwAdr, color);
    }
  }

  public void removeChannelFromRefillColor(int hwAdr) {
    refillColorMap.remove(hwAdr);
  }

  public int getDispStartHwAdr() {
    return dispStartHwAdr;
  }

  /**
   * Like the other setters, this does not recompute sizes; onReset calls recalculateSize.
   */
  public void setDispStartHwAdr(final int dispStartHwAdr) {
    this.dispStartHwAdr = dispStartHwAdr;
  }

  public int getNumberOfLevels() {
    return numberOfLevels;
  }

  public void setNumberOfLevels(final int numberOfLevels) {
    this.numberOfLevels = numberOfLevels;
  }

  public int getChannelsPerModule() {
    return channelsPerModule;
  }

  public void setChannelsPerModule(final int channelsPerModule) {
    this.channelsPerModule = channelsPerModule;
  }

  public int getDispenseTime() {
    return dispenseTime;
  }

  public void setDispenseTime(final int dispenseTime) {
    this.dispenseTime = dispenseTime;
  }

  public PCXAFrame2 getaFrame() {
    return aFrame;
  }

  public void setaFrame(PCXAFrame2 aFrame) {
    this.aFrame = aFrame;
  }

  /**
   * Returns the live list; additions through it affect the next draw.
   */
  public List<PCXAFrameRangeStatus> getStatusRangeList() {
    return statusRangeList;
  }

  /**
   * Replaces the list that onDraw reads; onReset swaps in a new empty one again.
   */
  public void setStatusRangeList(List<PCXAFrameRangeStatus> statusRangeList) {
    this.statusRangeList = statusRangeList;
  }

  public void addStatusRange(PCXAFrameRangeStatus rangeStatus) {
    statusRangeList.add(rangeStatus);
  }

  public void clearStatusRangeList() {
    statusRangeList.clear();
  }
}
