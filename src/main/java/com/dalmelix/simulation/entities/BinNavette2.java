/*
 * Simulates a bin navette with one x place and two places each in y and z. It creates Bin items
 * for transport orders and serves a visualisation channel in which TT0750 requests are answered by
 * TT0751 replies. onReset gathers the linked transfer points, which getTransferpoint and
 * computeDepth then search, so depth lookups need a prior reset. Every reply leaves through
 * sendVisuTelegram, which drops it unless enableTT07 is set. Besides answering requests, the class
 * pushes replies with request id 0 after every status request and every OPC UA alert update.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0750;
import com.dalmelix.simulation.telegrams.ngkp.TT0751;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinNavette2 extends AbstractSRM2 {

    private static final long serialVersionUID = 1L;

    /**
     * Spacing per position in computeDepth. Each computed depth is also shifted back by half of
     * it, which is 240.
     */
    public final static int DEFAULT_DEPTH_OFFSET = 480;

    protected boolean enableTT07;

    /**
     * sendVisuTelegram stamps the sender id, receiver id and receiver port on every outgoing
     * reply. In this class the sender port is read only by the connection check in onValidate.
     */
    protected int senderIdTT07;

    protected int receiverIdTT07;

    protected int senderPortTT07;

    protected int receiverPortTT07;

    /**
     * Null until the first reset and rebuilt from getLinked on each reset. It is not serialized.
     */
    protected transient List<BinNavetteTransferpoint> transferPoints;

    public BinNavette2() {
        sizex = 0.8;
        sizey = 0.8;
        sizez = 0.8;
        placesx = 1;
        placesy = 2;
        placesz = 2;
        invertx = false;
        inverty = false;
        invertz = false;
        travelSpeed = 2.3;
        travelAcceleration = 2.0;
        liftSpeed = 1.8;
        liftAcceleration = 2.0;
        positioningTime = 0;
        forkSpeed = 1.5;
        forkAcceleration = 0.6;
        itemRotation = 0;
        movementOptions = 0;
        checkForkPlace = false;
        space = "navette";
        enableTT07 = false;
        senderIdTT07 = 0;
        receiverIdTT07 = 241;
        senderPortTT07 = 0;
        receiverPortTT07 = 0;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        this.setBooleanProperty("enableTT07", enableTT07, "Navette Visu");
        this.setIntegerProperty("senderIdTT07", senderIdTT07, 0, "Navette Visu");
        this.setIntegerProperty("receiverIdTT07", receiverIdTT07, 0, "Navette Visu");
        this.setIntegerProperty("senderPortTT07", senderPortTT07, 0, "Navette Visu");
        this.setIntegerProperty("receiverPortTT07", receiverPortTT07, 0, "Navette Visu");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        enableTT07 = this.getBooleanProperty("enableTT07");
        senderIdTT07 = this.getIntegerProperty("senderIdTT07");
        receiverIdTT07 = this.getIntegerProperty("receiverIdTT07");
        senderPortTT07 = this.getIntegerProperty("senderPortTT07");
        receiverPortTT07 = this.getIntegerProperty("receiverPortTT07");
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public void onReset() {
        super.onReset();
        if (transferPoints == null) {
            transferPoints = new ArrayList<>();
        }
        // The list is cleared before refilling so repeated resets do not accumulate entries. It
        // keeps link order, and getTransferpoint returns the first match in that order.
        transferPoints.clear();
        for (Entity link : getLinked()) {
            if (link instanceof BinNavetteTransferpoint) {
                BinNavetteTransferpoint tp = (BinNavetteTransferpoint) link;
                transferPoints.add(tp);
            }
        }
    }

    @Override
    public boolean canHandleTuTypeErrors() {
        return false;
    }

    @Override
    public Item createItem(String tuId, int type, boolean[] typeFlags1, boolean[] typeFlags2, int length, int width,
            int height, int weight) {
        Bin bin = new Bin(core);
        bin.setId(tuId);
        bin.setType(type);
        bin.setLength(length);
        bin.setWidth(width);
        bin.setHeight(height);
        bin.setWeight(weight);
        return bin;
    }

    public BinNavetteTransferpoint getTransferpoint(int aisle, int x, int y, int side, int depth) {
        // Returns null when no linked transfer point contains the location.
        for (BinNavetteTransferpoint tp : transferPoints) {
            if (tp.containsRackLocation(space, aisle, x, y, side, depth)) {
                return tp;
            }
        }
        return null;
    }

    @Override
    public int computeDepth(TT141xTOBlock block, int depth, int index, int amount) {
        // A single bin goes to the matching transfer point's last depth minus 10. The lookup
        // passes depth 0, not the given depth.
        if (amount == 1) {
            BinNavetteTransferpoint tp = getTransferpoint(block.getAisle(), block.getX(), block.getY(), block.getSide(), 0);
            if (tp != null) {
                return tp.getLastDepth() - 10;
            }
        }
        // Otherwise each bin gets a slot offset from the given depth, and get orders count slots
        // from the far end. Example: a get order with depth 1500, amount 2 and index 0 gives
        // position 1, so 1500 - 480 - 240 = 780; a put order gives position 0 and 1260. Negative
        // results clamp to 0, so depth 500 at position 1 yields 0.
        int position;
        if (block.isGetOrder()) {
            position = amount - index - 1;
        } else {
            position = index;
        }
        return Math.max(0, depth - position * DEFAULT_DEPTH_OFFSET - (DEFAULT_DEPTH_OFFSET / 2));
    }

    @Override
    public void handleStatusRequest(int requestId) {
        super.handleStatusRequest(requestId);
        // Every status request is followed by an unsolicited topic 1 reply with request id 0.
        handleVisuStatusRequestTopic1(0);
    }

    @Override
    public void handleOpcuaAlertUpdate(List<OpcuaUtils.OpcuaAlert> alerts) {
        super.handleOpcuaAlertUpdate(alerts);
        // After the base handling, this resends the position and both alert ranges with request id
        // 0. It is the same trio that request bits 3, 4 and 6 trigger.
        handleVisuStatusRequestTopic6(0);
        handleVisuStatusRequestTopic3(0);
        handleVisuStatusRequestTopic4(0);
    }

    public void sendVisuTelegram(TT0751 telegram) {
        // Without enableTT07 the reply is only logged at debug level. With it enabled but no
        // connector, the reply is logged as an error and dropped.
        if (enableTT07) {
            telegram.setSenderID(senderIdTT07);
            telegram.setReceiverID(receiverIdTT07);
            telegram.setPort(receiverPortTT07);
            if (connector != null) {
                connector.sendTelegram(this, telegram);
            } else {
                core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
            }
        } else {
            core.logDebug(this, "skip sending of visu telegram, visu support is not enabled: " + telegram);
        }
    }

    @Override
    public void onTelegram(Telegram telegram) {
        if (telegram instanceof TT0750) {
            TT0750 tt0750 = (TT0750) telegram;
            // For topic 1, each set bit of bytes 16 and 17 is handled independently and in the
            // order written, so one request can trigger several replies. Bits 3, 4 and 6 of byte
            // 16 share one combined answer of topics 6, 3 and 4, sent with request id 0 rather
            // than the request's id.
            if (tt0750.getTopic() == 1) {
                if (tt0750.getBit(16, 1)) {
                    handleVisuStatusRequestTopic1(tt0750.getStatusRequestId());
                }
                if (tt0750.getBit(16, 2)) {
                    handleVisuStatusRequestTopic2(tt0750, tt0750.getStatusRequestId());
                }
                if (tt0750.getBit(16, 3) ||
                        tt0750.getBit(16, 4) ||
                        tt0750.getBit(16, 6)) {
                    handleVisuStatusRequestTopic6(0);
                    handleVisuStatusRequestTopic3(0);
                    handleVisuStatusRequestTopic4(0);
                }
                if (tt0750.getBit(16, 5)) {
                    handleVisuStatusRequestTopic5(tt0750.getStatusRequestId());
                }
                if (tt0750.getBit(16, 7)) {
                    handleVisuStatusRequestTopic7(tt0750.getStatusRequestId());
                }
                if (tt0750.getBit(17, 3)) {
                    handleVisuStatusRequestTopic11(tt0750.getStatusRequestId());
                }
                if (tt0750.getBit(17, 4)) {
                    handleVisuStatusRequestTopic12(tt0750.getStatusRequestId());
                }
            }
            else if (tt0750.getTopic() == 2) {
                // Topic 2 echoes the request's content back unchanged.
                handleVisuStatusRequestTopic2(tt0750, tt0750.getStatusRequestId());
            }
            else {
                core.logError(this, "unable to handle visu status request, unknown or not implemented topic: " + telegram);
            }
        } else {
            super.onTelegram(telegram);
        }
    }

    public void handleVisuStatusRequestTopic1(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 1) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(1);
        reply.setStatusRequestId(statusRequestId);
        // Byte 16 carries the inverted automatic-off flag, the maintenance flag, and the
        // device-or-general error flag. No other bits are set here.
        reply.setBit(!isAutomaticOff(), 16, 1);
        reply.setBit(isMaintenance(), 16, 3);
        reply.setBit(isDeviceError() || isError(), 16, 6);
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic2(TT0750 request, int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 2) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(2);
        reply.setStatusRequestId(statusRequestId);
        reply.setContent(request.getContent());
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic3(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 3) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(3);
        reply.setStatusRequestId(statusRequestId);
        // Alert bytes 100 to 199 fill the reply one per byte from offset 16, skipping zero bytes.
        // b & 0xFF reads each byte as unsigned, so a stored -123 is written as 133, and
        // opcuaAlerts[105] lands at offset 21. If opcuaAlerts is shorter than 200, copyOfRange
        // pads with zeros, which are then skipped.
        byte[] bytes = Arrays.copyOfRange(opcuaAlerts, 100, 200);
        var idx = 16;
        for (byte b: bytes) {
            if (b != 0) {
                var value = b & 0xFF;
                reply.setInt(value, idx, 1);
            }
            idx += 1;
        }
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic4(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 4) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(4);
        reply.setStatusRequestId(statusRequestId);
        // Uses the same layout as topic 3, filled from alert bytes 0 to 99.
        byte[] bytes = Arrays.copyOfRange(opcuaAlerts, 0, 100);
        var idx = 16;
        for (byte b: bytes) {
            if (b != 0) {
                var value = b & 0xFF;
                reply.setInt(value, idx, 1);
            }
            idx += 1;
        }
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic5(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 5) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(5);
        reply.setStatusRequestId(statusRequestId);
        // Topic 5 replies carry only the topic and request id, and topics 7, 11 and 12 do the
        // same.
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic6(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 6) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(6);
        reply.setStatusRequestId(statusRequestId);
        // Offsets 16 to 25 hold, back to back, the last x in four bytes, then y, side and depth in
        // two bytes each. All four are read at index 1 of the last-position collections.
        reply.setInt4Byte(getLastX().get(1), 16);
        reply.setInt2Byte(getLastY().get(1), 20);
        reply.setInt2Byte(getLastSide().get(1), 22);
        reply.setInt2Byte(getLastDepth().get(1), 24);
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic7(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 7) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(7);
        reply.setStatusRequestId(statusRequestId);
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic11(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 11) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(11);
        reply.setStatusRequestId(statusRequestId);
        sendVisuTelegram(reply);
    }

    public void handleVisuStatusRequestTopic12(int statusRequestId) {
        core.logInfo(this, "handle visu status reply (topic 12) for status request id " + statusRequestId);
        TT0751 reply = new TT0751();
        reply.setTopic(12);
        reply.setStatusRequestId(statusRequestId);
        sendVisuTelegram(reply);
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // The port pair is checked only when a connector exists and visu is enabled. A missing
        // pair is reported at medium severity.
        if (connector != null && enableTT07) {
            if (!connector.hasConnection(senderPortTT07, receiverPortTT07)) {
                results.add(new ValidationMessage(
                        this,
                        "connector",
                        "no NGKP connection found for visu sender port "
                                + senderPortTT07 + " and visu receiver port "
                                + receiverPortTT07,
                        ValidationMessage.Severity.MEDIUM));
            }
        }
    }

    public boolean isEnableTT07() {
        return enableTT07;
    }

    public void setEnableTT07(boolean enableTT07) {
        this.enableTT07 = enableTT07;
    }

    public int getSenderIdTT07() {
        return senderIdTT07;
    }

    public void setSenderIdTT07(int senderIdTT07) {
        this.senderIdTT07 = senderIdTT07;
    }

    public int getReceiverIdTT07() {
        return receiverIdTT07;
    }

    public void setReceiverIdTT07(int receiverIdTT07) {
        this.receiverIdTT07 = receiverIdTT07;
    }

    public int getSenderPortTT07() {
        return senderPortTT07;
    }

    public void setSenderPortTT07(int senderPortTT07) {
        this.senderPortTT07 = senderPortTT07;
    }

    public int getReceiverPortTT07() {
        return receiverPortTT07;
    }

    public void setReceiverPortTT07(int receiverPortTT07) {
        this.receiverPortTT07 = receiverPortTT07;
    }
}
