/*
 * Holds one SDXP plant variable exchanged between SOC and MFS: the configured fields (name, value,
 * direction, one-shot and cyclic options, TCP connection) plus the state of the last report.
 * onValidate flags illegal option combinations. toParamInfoStruct builds the parameter-info
 * structure that gives the direction and connection. toStruct builds the value structure and
 * records what was sent and when. onReset clears the report state and installs a fresh observer
 * set, so observers must be added again after each reset.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableParamInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableRequest;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableStructure;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsPlantVariable implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Builds a fresh array on every call, so a caller can change it without affecting others; the
     * seven names follow the declaration order of the configurable fields below.
     */
    public static String[] getFieldNames() {
        return new String[]{"name", "value", "mfsManaged", "oneShot",
                "cycleInterval", "tcpConnection", "bookToWms" };
    }

    @StringProperty(allowEmpty = false, tooltip = "plant variable name")
    private String name;

    @StringProperty(tooltip = "value of the plant variable")
    private String value;

    @BooleanProperty(tooltip = "variable managed by MFS ?<br>"
            + "if true then MFS tells SOC about changes to the variable,<br>"
            + "if false then SOC tells MFS about changes to the variable.")
    private boolean mfsManaged;

    /**
     * NON_DEFAULT leaves the flag out of the JSON while it is false, so it appears only for
     * one-shot variables.
     */
    @JsonInclude(value = Include.NON_DEFAULT)
    @BooleanProperty(tooltip = "if true, a timestamp is appended to the value, e.g. for reporting a button press to MFS.<br>"
            + "For SOC managed variables only.")
    private boolean oneShot;

    /**
     * Written to JSON only when nonzero; 0 is both the Java default and the editor default, so an
     * omitted interval reads back as disabled.
     */
    @JsonInclude(value = Include.NON_DEFAULT)
    @IntegerProperty(min = 0, tooltip = "for a SOC managed variable: a PLVINF telegram is sent to MFS when the value changes,<br>"
            + "configure an interval (in ms) to additionally send PLVINF telegrams cyclically to MFS for this variable.<br>"
            + "The default value 0 disables such cyclic telegrams.<br>"
            + "Cylic telegrams are not allowed for one-shot variables.")
    @PojoListPropertyDefault("0")
    private int cycleInterval;

    /**
     * Initialised to 1 so a newly constructed variable already meets the minimum of 1 and matches
     * the editor default.
     */
    @PropertyTooltip("TCP connection number to be used for communication.<br>"
            + "Note that project-specific change required in the SOC to change this.")
    @IntegerProperty(min = 1)
    @PojoListPropertyDefault("1")
    private int tcpConnection = 1;

    @BooleanProperty(tooltip = "hint for MFS: for SOC managed variable: value changes should be booked to WMS")
    protected boolean bookToWms;

    /**
     * Observers that should be notified on plant variable changes.
     * Not serialized, will be inserted after initialization.
     */
    protected transient Set<Entity> observers = new HashSet<>();

    // ===========================================================
    // dynamic info

    /** last sequence for ack, set in sent telegram, used for ack'ing */
    @JsonInclude(Include.NON_NULL)
    protected Integer lastSequenceForAck;

    /** value that was last reported (i.e. sent to MFS) */
    protected String lastReportedValue;

    /** time when the value was last reported (i.e. sent to MFS) */
    @JsonInclude(Include.NON_DEFAULT)
    protected long lastReportTime;

    // ===========================================================
    // methods

    @Override
    public CsPlantVariable clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the same observers set
            // until onReset or setObservers replaces it.
            return (CsPlantVariable) super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;   // not reachable
        }
    }

    /**
     * Assigns a new empty observer set instead of clearing the old one, so a clone that still
     * holds the previous set keeps its observers.
     */
    public void onReset() {
        observers = new HashSet<>();
        lastSequenceForAck = null;
        lastReportedValue = null;
        lastReportTime = 0;
    }

    /**
     * Appends to results instead of throwing. An MFS-managed variable that is both one-shot and
     * cyclic gets two messages. For SOC-managed variables only the combination of one-shot and
     * cyclic is illegal, and it is rated HIGH.
     */
    public void onValidate(Entity entity, List<ValidationMessage> results) {
        if (mfsManaged) {
            if (oneShot)
                results.add(new ValidationMessage(entity, "SDXP PlantVariable",
                        name + " is configured as MFS-managed and one-shot which is not a legal combination", ValidationMessage.Severity.MEDIUM));
            if (cycleInterval > 0)
                results.add(new ValidationMessage(entity, "SDXP PlantVariable",
                        name + " is configured as MFS-managed and with cyclic interval which is not a legal combination", ValidationMessage.Severity.MEDIUM));
        }
        else {
            if (oneShot && (cycleInterval > 0))
                results.add(new ValidationMessage(entity, "SDXP PlantVariable",
                        name + " is configured as one-shot and with cyclic interval which is not a legal combination", ValidationMessage.Severity.HIGH));
        }
    }

    /**
     * @param request request for a single variable, or null
     * @param repeated variable is reported again, for one-shot there should the same value be sent again
     */
    public SdxpCsPlantVariableStructure toStruct(SdxpCsPlantVariableRequest request, boolean repeated) {
        SdxpCsPlantVariableStructure struct = new SdxpCsPlantVariableStructure();
        struct.setVariableName(name);
        // One-shot has three cases, and request takes precedence over repeated. A non-null request
        // sends an empty value and leaves lastReportedValue unchanged. A repeat resends
        // lastReportedValue. Otherwise value "start" becomes "start_" plus the current timestamp
        // string, which is kept for later repeats.
        if (oneShot) {
            if (request != null)
                struct.setVariableValue("");   // button released
            else if (repeated)
                struct.setVariableValue(lastReportedValue);   // same value
            else {
                struct.setVariableValue(value + "_" + SdxpUtils.getNowAsTimeStampString(0L));   // button was pressed
                lastReportedValue = struct.getVariableValue();
            }
        }
        else {
            // Ordinary variables always send and remember the plain value, whether or not the call
            // is a repeat or a reply to a request.
            struct.setVariableValue(value);
            lastReportedValue = value;
        }

        // Set in every branch, including the empty reply to a request, so it marks the last
        // structure built rather than the last value change.
        lastReportTime = System.currentTimeMillis();
        return struct;
    }

    public SdxpCsPlantVariableParamInfoStructure toParamInfoStruct() {
        SdxpCsPlantVariableParamInfoStructure struct = new SdxpCsPlantVariableParamInfoStructure();
        struct.setVariableName(name);
        // The direction depends on mfsManaged alone: true gives MFS2PLC and false gives PLC2MFS.
        if (isMfsManaged())
            struct.setInformationDirection("MFS2PLC");
        else
            struct.setInformationDirection("PLC2MFS");
        struct.setTcpConnectionNumber(tcpConnection);
        return struct;
    }

    // ===========================================================
    // getters/setters

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public boolean isMfsManaged() { return mfsManaged; }
    public void setMfsManaged(boolean mfsManaged) { this.mfsManaged = mfsManaged; }

    public boolean isOneShot() { return oneShot; }
    public void setOneShot(boolean oneShot) { this.oneShot = oneShot; }

    public int getCycleInterval() { return cycleInterval; }
    public void setCycleInterval(int cycleInterval) { this.cycleInterval = cycleInterval; }

    public int getTcpConnection() { return tcpConnection; }
    public void setTcpConnection(int tcpConnection) { this.tcpConnection = tcpConnection; }

    public boolean isBookToWms() { return bookToWms; }
    public void setBookToWms(boolean bookToWms) { this.bookToWms = bookToWms; }

    public void addObserver(Entity observer) { observers.add(observer); }

    /**
     * Replaces the set as a whole; later addObserver calls add to whatever set was supplied here.
     */
    public void setObservers(Set<Entity> observers) { this.observers = observers; }
    public Set<Entity> getObservers() { return observers; }

    public Integer getLastSequenceForAck() { return lastSequenceForAck; }
    public void setLastSequenceForAck(Integer lastSequenceForAck) { this.lastSequenceForAck = lastSequenceForAck; }

    public String getLastReportedValue() { return lastReportedValue; }
    public long getLastReportTime() { return lastReportTime; }
}
