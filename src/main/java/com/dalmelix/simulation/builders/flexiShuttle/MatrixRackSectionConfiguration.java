package com.dalmelix.simulation.builders.flexiShuttle;

import java.io.Serializable;

/**
 * Definition of rack type in matrix rack side configuration part.
 */
public class MatrixRackSectionConfiguration implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * 1 for left side, 2 for right side.
   */
  private int side;
  /**
   * The first field index to build the section in.
   */
  private int fromRackFieldIdx;
  /**
   * The last field index to build the section in.
   */
  private int toRackFieldIdx;
  /**
   * The rack type in the section.
   */
  private String rackSection;

  /**
   * Leaves side and both indices at 0 and rackSection at null.
   */
  public MatrixRackSectionConfiguration() {}

  public MatrixRackSectionConfiguration(final int side, final int fromRackFieldIdx,
                                        final int toRackFieldIdx, final String rackSection) {
    this.side = side;
    this.fromRackFieldIdx = fromRackFieldIdx;
    this.toRackFieldIdx = toRackFieldIdx;
    this.rackSection = rackSection;
  }

  public int getSide() {
    return side;
  }

  public void setSide(final int side) {
    this.side = side;
  }

  public int getFromRackFieldIdx() {
    return fromRackFieldIdx;
  }

  public void setFromRackFieldIdx(final int fromRackFieldIdx) {
    this.fromRackFieldIdx = fromRackFieldIdx;
  }

  public int getToRackFieldIdx() {
    return toRackFieldIdx;
  }

  public void setToRackFieldIdx(final int toRackFieldIdx) {
    this.toRackFieldIdx = toRackFieldIdx;
  }

  public String getRackSection() {
    return rackSection;
  }

  public void setRackSection(final String rackSection) {
    this.rackSection = rackSection;
  }

  @Override
  public String toString() {
    return "MatrixRackSectionConfiguration{" +
      "side=" + side +
      ", fromRackFieldIdx=" + fromRackFieldIdx +
      ", toRackFieldIdx=" + toRackFieldIdx +
      ", rackSection=" + rackSection +
      '}';
  }

  /**
   * The names match the field names and the constructor argument order, so renaming a field means
   * updating this list.
   */
  public static String[] getFieldNames() {
    return new String[]{"side", "fromRackFieldIdx", "toRackFieldIdx", "rackSection"};
  }
}
