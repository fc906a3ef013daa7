package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.dialogs.translog.OverheadCarrierThicknessMeasurementRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadNoReadGenerator;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadUntrackedGenerator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageCMCarrierThicknessMeasurementInfo;
import com.obtedor.ocs.telegram.ThicknessCategory;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;

/**
 * Carrier Thickness measurement unit (CTM).
 */
public class OverheadCarrierThicknessMeasurement extends AbstractOverheadUnit
    implements OverheadNoReadGenerator, OverheadUntrackedGenerator {

  private static final long serialVersionUID = 1L;

  // runtime params
  @RuntimeState
  private transient OverheadMetadata metadata;
  @RuntimeState
  private transient boolean enabled;

  private transient OverheadUntrackedErrorRobot untrackedErrorRobot;
  // No read error robot
  private transient OverheadNoReadErrorRobot noReadErrorRobot;
  // No read robot probability
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("Probability that a passing loading unit will become a no read loading unit. The value is between 0 inclusive and 1 inclusive.")
  private double noReadErrorProbability = 0;
  // Probability of the carrier becoming an untracked carrier when crossing the unit.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("Probability that the carrier will become an untracked carrier when passing the entity")
  protected double untrackedProbability = 0;

  /**
   * Default constructor.
   */
  public OverheadCarrierThicknessMeasurement() {
    super(OverheadUnitType.CTM);
    //default size is 0.5
    this.sizex = 0.5;
    this.sizey = 0.5;
    this.sizez = 0.5;
  }

  /**
   * Takes the metadata from the first metadata entity, or the default metadata if there is none.
   */
  @Override
  public void onReset() {
    super.onReset();
    this.enabled = true;
    // Only the first metadata entity counts; any further ones are ignored.
    List<OverheadMetadata> metadataList = this.core
        .getEntitiesByClass(OverheadMetadata.class);
    if (metadataList.isEmpty()) {
      this.metadata = OverheadMetadata.DEFAULT;
    } else {
      this.metadata = metadataList.get(0);
    }
    // The robots are cleared on reset. Until they are set again, no random no-read or untracked
    // errors are produced.
    this.noReadErrorRobot = null;
    this.untrackedErrorRobot = null;
  }

  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();

    // generate hidden information for properties
    this.setDoubleProperty("noReadErrorProbability", this.noReadErrorProbability, 0, 1,
        "Error Handling");
    this.setDoubleProperty("untrackedProbability", this.untrackedProbability, 0, 1,
        "Error Handling");

  }

  @Override
  public void onPropertiesChanged() {
    super.onPropertiesChanged();
    // load data from properties
    this.noReadErrorProbability = this.getDoubleProperty("noReadErrorProbability");
    this.untrackedProbability = this.getDoubleProperty("untrackedProbability");
  }

  /**
   * Routine for enabling/disabling the CTM unit.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Returns enabled state.
   */
  public boolean getEnabled() {
    return this.enabled;
  }

  /**
   * Carrier has passed, create random thickness.
   */
  @Override
  public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next,
      AbstractOverheadEntity from) {
    // A disabled unit and an untracked carrier both produce no measurement telegram. The no-read
    // state is also left untouched in that case.
    if (!this.enabled || carrier.isUntracked()) {
      return;
    }

    int thickness;
    ThicknessCategory thicknessCategory = carrier.getThicknessCategory();
    // A carrier with a null thickness category makes this switch throw a NullPointerException. Any
    // category without its own case reports the average empty thickness from the metadata.
    switch (thicknessCategory) {
      case THIN:
        // Both bounds are inclusive. For example, a thin range of 10 to 15 yields one of six
        // values.
        thickness = this.getRandomIntBetweenBounds(this.metadata.getDimensionsThinMin(),
            this.metadata.getDimensionsThinMax());
        break;

      case NORMAL:
        thickness = this.getRandomIntBetweenBounds(this.metadata.getDimensionsNormalMin(),
            this.metadata.getDimensionsNormalMax());
        break;

      case BULKY:
        thickness = this
            .getRandomIntBetweenBounds(this.metadata.getDimensionsBulkyMin(),
                this.metadata.getDimensionsBulkyMax());
        break;

      default:
        thickness = this.metadata.getLoadingUnitAverageEmptyThickness();
    }

    // Persistent no-read types are kept as they are. Any other carrier gets its no-read type set
    // again on every pass, to BROKEN_SCANNER or NORMAL.
    if (!carrier.getNoReadType().isPersistent()) {
      boolean randomNoRead = isRandomNoRead(carrier);
      if (randomNoRead) {
        // The new no-read id is the one reported as the carrier id in the telegram below.
        assignNoReadId(carrier);
        carrier.enable(OverheadCarrierNoReadType.BROKEN_SCANNER);
      } else {
        carrier.enable(OverheadCarrierNoReadType.NORMAL);
      }
    }

    // No-read carriers report their no-read id and no-read TU type. For example, CARRIER (1) is
    // sent as CARRIER_NOREAD (5), while other types are sent unchanged.
    if (carrier.isNoRead()) {
      this.sendCMTelegram(carrier.getNoReadId(),
          OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue(), thickness);
    } else {
      this.sendCMTelegram(carrier.getCarrierId(), carrier.getTuType().getValue(), thickness);
    }
  }

  /**
   * Returns random integer between the given range.<br>
   * NOTE: For lower bound of 60 and upper bound of 90, the return value will be between 60 and 90,
   * both inclusive.
   */
  private int getRandomIntBetweenBounds(final int includedLowerBound,
      final int includedUpperBound) {
    // An unseeded generator is created on every call, so thicknesses differ between runs of the
    // same scenario.
    final Random rand = new Random();

    // nextInt needs a positive bound, so a metadata max below its min throws
    // IllegalArgumentException. For 60 to 90 this is nextInt(31) + 60.
    return rand.nextInt((includedUpperBound - includedLowerBound) + 1) + includedLowerBound;
  }

  /**
   * Sends the thickness measurement telegram.
   *
   * @param carrierId carrier Id
   * @param carrierTuType carrier TU type
   * @param thickness thickness of the given carrier
   */
  public void sendCMTelegram(String carrierId, int carrierTuType, int thickness) {
    RceMessageCMCarrierThicknessMeasurementInfo cm =  new RceMessageCMCarrierThicknessMeasurementInfo();
    cm.setMeasuredThicknessInMM(thickness);
    cm.setCarrierId(carrierId);
    cm.setTuType(carrierTuType);
    this.sendTelegram(cm);
  }

  @Override
  public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
    return new OverheadCarrierThicknessMeasurementRuntimeDialog(parent);
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport) {
    // draw basics
    super.drawBasics(g, viewport);
    //compute center
    int length = (int) Math
        .hypot(this.xpointsi[0] - this.xpointsi[1], this.ypointsi[0] - this.ypointsi[1]);
    // The center is corner 0 shifted by half the length of edge 0-1 in both x and y.
    int centerX = this.xpointsi[0] + length / 2;
    int centerY = this.ypointsi[0] + length / 2;
    //draw triangles towards the center
    int[] xPoints = {this.xpointsi[0], centerX, this.xpointsi[3], this.xpointsi[0]};
    int[] yPoints = {this.ypointsi[0], centerY, this.ypointsi[3], this.ypointsi[0]};
    g.drawPolygon(xPoints, yPoints, xPoints.length);

    int[] xPoints1 = {this.xpointsi[1], centerX, this.xpointsi[2], this.xpointsi[1]};
    int[] yPoints1 = {this.ypointsi[1], centerY, this.ypointsi[2], this.ypointsi[1]};
    g.drawPolygon(xPoints1, yPoints1, xPoints1.length);

    //draw line through the center
    g.drawLine(centerX, this.ypointsi[1], centerX, this.ypointsi[2]);
  }

  @Override
  protected boolean isAccumulationOutput(int port) {
    return false;
  }

  @Override
  public void onVisited(OverheadEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public Color getBackgroundColor() {
    // A disabled unit is drawn in the interrupt color whatever the base color would be.
    if (!this.enabled) {
      return this.core.entityInterruptColor;
    }
    return super.getBackgroundColor();
  }

  // No read generator methods

  /**
   * Is carrier no read:
   *
   * @param carrier to check.
   */
  protected boolean isRandomNoRead(OverheadCarrier carrier) {
    // Without a robot, a carrier never becomes a random no-read.
    return this.noReadErrorRobot != null
        && this.noReadErrorRobot.needToGenerateError(this, carrier);
  }

  @Override
  public void setOverheadNoReadErrorRobot(OverheadNoReadErrorRobot robot) {
    this.noReadErrorRobot = robot;
  }

  @Override
  public double getNoReadErrorProbability() {
    return this.noReadErrorProbability;
  }

  @Override
  public void setOverheadUntrackedErrorRobot(OverheadUntrackedErrorRobot robot) {
    this.untrackedErrorRobot = robot;
  }

  @Override
  public double getUntrackedErrorProbability() {
    return this.untrackedProbability;
  }

  /**
   * Check if random untracked event has occurred for the given carrier.
   *
   * @param carrier carrier which needs to be checked for becoming untracked.
   */
  public boolean shallCarrierBecomeUntracked(OverheadCarrier carrier) {
    // Without a robot, a carrier never becomes untracked here.
    if (this.untrackedErrorRobot != null) {
      return this.untrackedErrorRobot.needToGenerateError(this, carrier);
    }
    return false;
  }
}
