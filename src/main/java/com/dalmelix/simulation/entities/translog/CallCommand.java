/*
 * Holds one call order for a carrier: carrier and packet ids, destination outgoing module, flush
 * and last flags, and weight and thickness categories. Instances are created only through the
 * nested Builder, whose setters fill a single CallCommand in place. build returns that same
 * object, not a copy, so later builder calls still change a command that was already built. Both
 * categories default to UNKNOWN when not set.
 */
package com.dalmelix.simulation.entities.translog;

import com.obtedor.ocs.telegram.ThicknessCategory;
import com.obtedor.ocs.telegram.WeightCategory;

public class CallCommand {

    private String carrierId;
    private long packetId;
    private boolean flushFirst;
    private boolean flushFullLine;
    private boolean last;
    private OverheadCarrierOutgoingModule destination;

    private WeightCategory weightCategory = WeightCategory.UNKNOWN;
    private ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;

    protected CallCommand() {
    }

    /**
     * @return the carrierId
     */
    public String getCarrierId() {
        return carrierId;
    }

    /**
     * @return the packetId
     */
    public long getPacketId() {
        return packetId;
    }

    /**
     * @return the flushFirst
     */
    public boolean isFlushFirst() {
        return flushFirst;
    }

    /**
     * @return the flushFullLine
     */
    public boolean isFlushFullLine() {
        return flushFullLine;
    }

    /**
     * @return the last
     */
    public boolean isLast() {
        return last;
    }

    /**
     * @return the destination
     */
    public OverheadCarrierOutgoingModule getDestination() {
        return destination;
    }

    /**
     * @return the thicknessCategory
     */
    public ThicknessCategory getThicknessCategory() {
        return thicknessCategory;
    }

    /**
     * @return the weightCategory
     */
    public WeightCategory getWeightCategory() {
        return weightCategory;
    }

    @Override
    public String toString() {
        // Only the first set flag is shown, in the order flushFirst, flushFullLine, last, even if
        // several are true.
        return "[carrierId=" + carrierId + " packetId=" + packetId + " destination=" + destination + (flushFirst ? " flushFirst" : (flushFullLine ? " flushFullLine" : (last ? " last" : "")))
                + " weightCategory=" + weightCategory.name() + " thicknessCategory=" + thicknessCategory.name() + "]";
    }

    public static class Builder {

        /**
         * Created once per builder; every setter writes into this instance and build hands it out.
         */
        private CallCommand order = new CallCommand();

        /**
         * The static entry point, since the builder's constructor is protected.
         */
        public static Builder get() {
            return new Builder();
        }

        protected Builder() {
        }

        public Builder carrierId(String id) {
            order.carrierId = id;
            return this;
        }

        public Builder packetId(long id) {
            order.packetId = id;
            return this;
        }

        /**
         * The flag setters can only turn flags on; a flag left uncalled stays false.
         */
        public Builder flushFirst() {
            order.flushFirst = true;
            return this;
        }

        public Builder flushFullLine() {
            order.flushFullLine = true;
            return this;
        }

        public Builder last() {
            order.last = true;
            return this;
        }

        public Builder destination(OverheadCarrierOutgoingModule loadingUnit) {
            order.destination = loadingUnit;
            return this;
        }

        public Builder weightCategory(WeightCategory weightCategory) {
            order.weightCategory = weightCategory;
            return this;
        }

        public Builder thicknessCategory(ThicknessCategory thicknessCategory) {
            order.thicknessCategory = thicknessCategory;
            return this;
        }

        public CallCommand build() {
            return order;
        }
    }
}
