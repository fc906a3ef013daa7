/*
 * Models a loading station on an overhead carrier track. It holds each carrier that stops at its
 * first input, exchanges catch, call and loaded telegrams with a host, and lets the carrier go
 * only once a call is recorded for it. When a carrier stops, nextOverheadEntity puts its id into
 * carriersForLoading and sends a catch-exit event; in auto mode without a filling point it also
 * starts a timeout that confirms loading. onRceTelegram feeds catch, delete and call commands into
 * carriersCatched and carriersCalled; a recorded call lets nextOverheadEntity route the carrier
 * onward, and onCarrierPassed clears its entries and sends an entry confirmation. onReset must run
 * before the other handlers because it creates the collections they share, and onStarted
 * subscribes to the first bin conveyor input so tote scans are reported.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.translog.OverheadLoadingStationRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitCommand;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC1CatchDeleteCommand;
import com.obtedor.ocs.telegram.RceMessageC7CallEntryCommand;
import com.obtedor.ocs.telegram.RceMessageCCBufferBalancingCommand;
import com.obtedor.ocs.telegram.RceMessageCTTestModeActivateEvent;
import com.obtedor.ocs.telegram.RceMessageCTTestModeStateEvent;
import com.obtedor.ocs.telegram.RceMessageClItemLoadedEvent;
import com.obtedor.ocs.telegram.RceMessageLOOP;
import com.obtedor.ocs.telegram.RceMessageM0CatchExitEvent;
import com.obtedor.ocs.telegram.RceMessageM1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageMlItemLoadedEvent;
import com.obtedor.ocs.telegram.RceMessageSTToteBarcodeScanEvent;
import com.obtedor.ocs.telegram.RceMessageSwSetStationAutomaticCommand;
import com.obtedor.ocs.telegram.RceMessageT0CatchExitCommand;
import com.obtedor.ocs.telegram.RceMessageT7CallEntryCommand;
import com.obtedor.ocs.telegram.RceTelegramNORM;
import com.obtedor.ocs.telegram.ThicknessCategory;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * TLOG loading station implementation using MFS interface.
 */
@JsonIgnoreProperties({"capacity","accumulationOutputPort","defaultOutputPort"})
public class OverheadLoadingStation extends AbstractOverheadReader {
	private static final long serialVersionUID = 1L;
	
	// Carrier id used in catch, delete and call commands for an unread carrier; it switches the
	// green lamp and lets a call match a held carrier whose barcode was not read.
	public static final String NOREAD = "NOREAD";
	
	@PropertyTooltip("Configure this flag to true for automatic releasing carrier after sending an cl, this option is for testing only.")
	protected boolean automaticRelease;

	@PropertyTooltip("Configure this flag to true for loading to be confirmed automatically instead of being required to be confirmed by MFS.")
	protected boolean automaticConfirm;
	
	// Passed to startTimeOut when a new carrier stops in auto mode and no filling point was found;
	// onTimeout then confirms loading.
	@PropertyTooltip("This time (in ms) determines how long automatic confirmation takes, when activated.")
	protected long automaticTime;
	
	@PropertyTooltip("When configured and when a BinScanner is linked to this entity, <br>stop of a bin item at the respective scanner will trigger an ST message being sent to MFS to report the tote barcode.")
	protected boolean toteBarcodeScan;

	// Also used by getFillingPoint on reset to pick the filling point with the same number.
	@PropertyTooltip("The function point describing the junction between error and induct direction.")
	protected int functionPointNumber;
	
	@PropertyTooltip("The station unit type number can be configured here (for information only).")
	protected int unitTypeNumber;
	
	@PropertyTooltip("The station unit type name (e.g. “CI2”) can be configured here (for information only).")
	protected String unitTypeString;

	
	// Seeded from automaticConfirm on reset, then switched at run time by Sw and CT telegrams or
	// setAutoMode; it gates both the auto-confirm timeout and forwarding to the filling point.
	@RuntimeState
	protected transient boolean autoMode;

	// First input that is a BinConveyor, found on reset; onStarted registers this station as its
	// observer so tote arrivals reach onInputObserverTrigger.
	protected transient BinConveyor binConveyor;
	
	// Ids of carriers that stopped and await loading, kept in string order, so first() is the
	// smallest id by text, which catch and call handling treat as the carrier in line.
	@RuntimeState
	protected transient TreeSet<String> carriersForLoading;

	// Accepted catch commands per carrier id; hasOrder needs an entry here as well as in
	// carriersForLoading.
	@RuntimeState
	protected transient TreeMap<String,CarrierData> carriersCatched;

	// Call commands per carrier id; a present key lets nextOverheadEntity pass the carrier to the
	// output, and the entry removed on pass supplies its thickness category.
	@RuntimeState
	protected transient Map<String,CarrierData> carriersCalled;
	
	// Carrier at the first input that is already registered, so repeated nextOverheadEntity calls
	// while it stands still neither resend the catch-exit event nor restart the timeout; cleared
	// when it passes.
	@RuntimeState
	protected transient OverheadCarrier handledCarrier;

	// Set by onLoadingConfirmed, and cleared when a new carrier is registered or the list of
	// carriers for loading becomes empty; selects the second occupied color.
	@RuntimeState
	protected transient boolean loaded;
	
	// Seeded from automaticRelease and flipped by toggleRelease; when set, sendItemLoadedEvent
	// fakes a call command for the loaded carrier.
	@RuntimeState
	protected transient boolean release;
	
	/**
	 * When an NOREAD is catched, this boolean is set to true and a green lamp is turned on and painted on this entity. Lamp gets turned off once a catch delete command for NOREAD is received.
	 * Utility for the operator.
	 */
	@RuntimeState
	private transient boolean greenStationLampEnabled;

	// Looked up on reset by function point number; when non-null in auto mode, routing requests
	// are forwarded to it and no timeout is started.
	protected transient OverheadPouchFillingPoint fillingPoint;
	
	// count of called carrier from CC messages only (without adding them to carriersForLoading list)
	private transient int ccMessageCalledCarriers = 0;
	// Id of the carrier last called on behalf of a CC command, used together with the counter
	// above, which holds the number of calls still owed.
	private transient String ccMessageCalledCarrier;

	// Fixes the unit type passed to the superclass and sets defaults for the informational unit
	// type number and name.
	public OverheadLoadingStation() {
		super(OverheadUnitType.CI2);
		this.sizex = 0.5;
		this.sizey = 0.5;
		this.sizez = 0.5;
		
		unitTypeNumber = 215;
		unitTypeString = "CI2";
	}
	
	@Override
	public void onAttributesChanged() {
		// Publishes each configurable field as a property in the Loading group; the keys must
		// match those read back in onPropertiesChanged, where functionPointNumber is stored under
		// functionPoint.
		super.onAttributesChanged();
		
		setBooleanProperty("automaticRelease", automaticRelease, "Loading");
		setBooleanProperty("automaticConfirm", automaticConfirm, "Loading");
		setLongProperty("automaticTime",automaticTime,"Loading");
		setBooleanProperty("toteBarcodeScan", toteBarcodeScan, "Loading");
		setIntegerProperty("functionPoint", functionPointNumber, "Loading");
		setIntegerProperty("unitTypeNumber", unitTypeNumber, "Loading");
		setStringProperty("unitTypeString", unitTypeString, "Loading");
	}
	
	@Override
	public void onPropertiesChanged() {
		automaticRelease = getBooleanProperty("automaticRelease");
		automaticConfirm = getBooleanProperty("automaticConfirm");
		automaticTime = getLongProperty("automaticTime");
		toteBarcodeScan = getBooleanProperty("toteBarcodeScan");
		functionPointNumber = getIntegerProperty("functionPoint");
		unitTypeNumber = getIntegerProperty("unitTypeNumber");
		unitTypeString = getStringProperty("unitTypeString");
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			// Any exception while cloning is logged and the caller gets null.
			return (OverheadLoadingStation)super.clone();
		}
		catch (Exception e) {
			core.logError(this, "unable to clone entity: "+e.toString(),e);
			return null;
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new OverheadLoadingStationRuntimeDialog(parent);
	}
	
	@Override
	public void onReset() {
		// Rebuilds all run-time state: modes are copied from their configured flags, collections
		// are recreated empty, and the filling point and bin conveyor are looked up again, so
		// property or layout changes take effect on the next run.
		super.onReset();
		greenStationLampEnabled = false;
		handledCarrier = null;
		autoMode = automaticConfirm;
		release = automaticRelease;
		carriersCatched = new TreeMap<String,CarrierData>();
		carriersCalled = new TreeMap<String,CarrierData>();
		loaded = false;
		carriersForLoading = new TreeSet<String>();
		fillingPoint = getFillingPoint();
		
		// Clears pending CC calls so none carry over from a previous run.
		ccMessageCalledCarrier = null;
		ccMessageCalledCarriers = 0;
		
		// Cleared before the scan so a conveyor that is no longer an input is not kept.
		binConveyor = null;
		for (Entity input : inputs) {
			if (input instanceof BinConveyor) {
				// remember the first bin conveyor input
				binConveyor = (BinConveyor)input;
				break;
			}
		}
	}

	@Override
	public void onStarted() {
		super.onStarted();
		
		// With no bin conveyor input no observer is added, so tote scans are never reported.
		if (binConveyor != null) {
			binConveyor.addObserver(this);
		}
	}

	@Override
	public void onInputObserverTrigger(Entity entity, Item item) {
		// Both the flag and a non-null item are required; the entity argument is passed on but the
		// sent telegram holds only the item id.
		if (toteBarcodeScan && item != null) {
			
			core.logInfo(this, "bin "+item+" arrived at loading station");
			
			sendToteBarcodeScanEvent(entity,item);
		}
	}

	@Override
	public double getInputStopDistance(OverheadCarrier carrier) {
		return 0;
	}
	
	@Override
	protected boolean isAccumulationOutput(int port) {
		// Every output port is treated as accumulating.
		return true;
	}
	
	@Override
	public void onVisited(OverheadEntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean hasOrder(OverheadCarrier carrier) {
		// True only when the carrier has stopped here for loading and has also received a catch
		// command; a call alone does not count.
		return carriersForLoading.contains(carrier.getCarrierId()) && carriersCatched.containsKey(carrier.getCarrierId());
	}
	
	@Override 
	public Color getBackgroundColor() {
		// Colors are checked in priority order: error, no-read, idle, loaded, caught, else
		// waiting; e.g. one carrier stopped and caught but not yet loaded shows the busy color.
		if (isError()) {
			// always display error color when in error
			return core.entityErrorColor;
		}
		if (noRead) {
			return core.getEntityInterruptColor();
		}
		if (carriersForLoading.isEmpty()) {
			return getBackgroundColorIdle();
		}
		if (loaded) {
			return core.entityOccupiedColor2;
		}
		if (!carriersCatched.isEmpty()) {
			return core.entityBusyColor;
		}
		return core.entityOccupiedColor1;
	}

	@Override
	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier,AbstractOverheadEntity input) {
		// Returning null keeps the carrier where it is; only a called carrier still listed for
		// loading gets a real next entity from the superclass.
		if (carriersCalled.containsKey(carrier.getCarrierId())) {
			// carrier has been called, route it to the output until it has been passed successfully again
			if (carriersForLoading.contains(carrier.getCarrierId())) {
				return super.nextOverheadEntity(carrier,input);
			}
		}
		else {
			// An uncalled carrier is only handled once it has come to rest at this station.
			if (!carrier.isMoving() && carrier.isAtEntity(this)) {
				// carrier has stopped at the loading and carrier has not been called
					
				callNextCCMessageCarrier();
				
				// The CC call above uses handledCarrier as it stood before this stop is
				// registered, so on a carrier's first stop the pending call usually applies on a
				// later invocation; only the carrier first in line at input 0 is registered.
				if (isFirstInputCarrier(carrier,0)) {
					// The equality check makes the registration below happen once per stop,
					// although this method is called repeatedly for a resting carrier.
					boolean isHandledCarrier = handledCarrier != null && handledCarrier.equals(carrier);
					
					if (!isHandledCarrier) {
						// first input node carrier not yet handled => wait for loading
						carriersForLoading.add(carrier.getCarrierId());
						loaded = false;
						sendCarrierInPositionEvent(carrier);
					}
					
					// The timeout is started only for a newly registered carrier; with a filling
					// point present, confirmation is left to it.
					if (autoMode && fillingPoint==null && !isHandledCarrier) {
						if (core.isDebugLog()) {
							core.logDebug(this, "start auto load confirm for in "+automaticTime+"ms");
						}
						startTimeOut(automaticTime);
					}
					
					handledCarrier = carrier;
				}
			}
		}
		

		// Runs for every routing request in auto mode, called or not, and the filling point's
		// result is discarded.
		if (autoMode && fillingPoint != null) {
			fillingPoint.nextOverheadEntity(carrier, input);
		}

		return null;
	}

	@Override
	public void onCarrierPassed(OverheadCarrier carrier,AbstractOverheadEntity next,AbstractOverheadEntity from) {
		// Clearing handledCarrier lets the next carrier at the first input be registered as new.
		if (handledCarrier != null && handledCarrier.equals(carrier)) {
			handledCarrier = null;
		}
		
		if (carrier != null) {
			carriersForLoading.remove(carrier.getCarrierId());

			CarrierData carrierData = carriersCalled.remove(carrier.getCarrierId());
			// The thickness category from the call command travels with the carrier; a pass
			// without a recorded call sets UNKNOWN.
			carrier.setThicknessCategory(carrierData != null ? carrierData.getThicknessCategory() : ThicknessCategory.UNKNOWN);
			
			carriersCatched.remove(carrier.getCarrierId());
			// loaded stays set while other carriers remain listed.
			if (carriersForLoading.isEmpty()) {
				loaded = false;
			}
			
			// The entry confirmation is sent for every non-null passing carrier, whether or not it
			// was called.
			sendEntryConfirmEvent(carrier);
		}
	}

	public void onLoadingConfirmed() {
		// Confirms loading for the carrier currently held, whether triggered by the timeout or
		// from outside; with no held carrier it only logs.
		if (handledCarrier == null) {
			core.logWarn(this, "loading confirmed but no carrier being loaded: ignore");
		}
		else {
			core.logInfo(this, "loading confirmed for carrier: "+handledCarrier);

			sendItemLoadedEvent(handledCarrier);
			loaded = true;
		}
	}

	@Override
	public void onRceTelegram(RceTelegramNORM telegram) {
		// Dispatches by telegram type: T variants carry a numeric carrier id converted to text and
		// no thickness, C variants carry a text id and a thickness category; anything unmatched
		// goes to the superclass.
		if (telegram instanceof RceMessageSwSetStationAutomaticCommand) {
			RceMessageSwSetStationAutomaticCommand sw = (RceMessageSwSetStationAutomaticCommand)telegram;
			if (sw.isTargetStateOn()) {
				core.logInfo(this, "handle auto mode switch ON");
				
				autoMode = true;
			}
			else {
				core.logInfo(this, "handle auto mode switch OFF");
				
				autoMode = false;
			}
		}
		else if (telegram instanceof RceMessageCTTestModeActivateEvent) {
			RceMessageCTTestModeActivateEvent ct = (RceMessageCTTestModeActivateEvent)telegram;
			handleTestModeActivate(ct);
		}
		else if (telegram instanceof RceMessageT0CatchExitCommand) {
			RceMessageT0CatchExitCommand t0 = (RceMessageT0CatchExitCommand)telegram;
			handleCatchMessage(CarrierData.of(String.valueOf(t0.getCarrierId())), t0);
		}
		else if (telegram instanceof RceMessageC0CatchExitCommand) {
			RceMessageC0CatchExitCommand c0 = (RceMessageC0CatchExitCommand) telegram;
			handleCatchMessage(CarrierData.of(c0.getCarrierId(),c0.getThicknessCategory()),c0);
		}
		else if (telegram instanceof RceMessageT7CallEntryCommand) {
			RceMessageT7CallEntryCommand t7 = (RceMessageT7CallEntryCommand)telegram;
			handleCallMessage(CarrierData.of(String.valueOf(t7.getCarrierId())),t7);
		}
		else if (telegram instanceof RceMessageC7CallEntryCommand) {
			RceMessageC7CallEntryCommand c7 = (RceMessageC7CallEntryCommand)telegram;
			handleCallMessage(CarrierData.of(c7.getCarrierId(),c7.getThicknessCategory()),c7);
		}
		else if ((Object)telegram instanceof RceMessageCCBufferBalancingCommand) {
			RceMessageCCBufferBalancingCommand cc = (RceMessageCCBufferBalancingCommand)(Object)telegram;
			handleBufferBalancingEvent(cc);
		}
		else if (telegram instanceof RceMessageC1CatchDeleteCommand){
			RceMessageC1CatchDeleteCommand c1 = (RceMessageC1CatchDeleteCommand)telegram;
            // Only the carrier id of the delete command is used.
            handleDeleteCatchMessage(CarrierData.of(String.valueOf(c1.getCarrierId())),c1);
        }
		else
			super.onRceTelegram(telegram);
	}

	@Override
	public boolean hasRecoveryMode() {
		return true;
	}
	
	private void handleTestModeActivate(RceMessageCTTestModeActivateEvent ct) {
		// Test modes 1 and 0 switch auto mode; any other value leaves it as is, but the current
		// state is still reported back.
		if(ct.getTestMode() == 1) {
			core.logInfo(this, "handle test mode switch ON");
			
			autoMode = true;
		} else if(ct.getTestMode() == 0) {
			core.logInfo(this, "handle test mode switch OFF");
			
			autoMode = false;
		} else {
			core.logWarn(this, "Test mode of type:"+ct.getTestMode()+"not implemented yet.");
		}
		
		sendTestModeStatusEvent();
	}
	
	private void sendTestModeStatusEvent() {
		RceMessageCTTestModeStateEvent testModeState = new RceMessageCTTestModeStateEvent();
		
		// The reported test mode mirrors autoMode, which a Sw command or setAutoMode may also have
		// changed.
		if(autoMode) {
			testModeState.setTestMode(1);
		} else {
			testModeState.setTestMode(0);
		}
		
		sendTelegram(testModeState);
	}
	
	public void handleCatchMessage(CarrierData carrierData,RceMessageLOOP message) {
		core.logInfo(this, "handle catch command: carrierForLoading="+carrierData.getCarrierId()+": "+message);
		
		// A NOREAD catch turns the lamp on even when the command is rejected below.
		if(carrierData.getCarrierId().equals(NOREAD)) {
			greenStationLampEnabled = true;
		}
		
		if (!carriersForLoading.isEmpty()) {
			// Only the first id in string order is accepted; e.g. with carriers "10" and "9"
			// listed, "10" sorts first, so a catch for "9" is rejected.
			if (carriersForLoading.first().equals(carrierData.getCarrierId())) {
				// putIfAbsent keeps the first catch data for a carrier; a repeat only logs.
				if (carriersCatched.putIfAbsent(carrierData.getCarrierId(), carrierData) != null) {
					core.logWarn(this, "ignore duplicate catch command");
				}
			}
			else {
				core.logWarn(this,"received catch command for wrong carrier for loading! "+carrierData.getCarrierId()+"!="+carriersForLoading.first());
			}
		}
		else {
			core.logWarn(this,"received catch command but no carrier for loading!");
		}
	}
	
	public void handleDeleteCatchMessage(CarrierData carrierData,RceMessageLOOP message) {
        core.logInfo(this, "handle delete catch command: carrier="+carrierData.getCarrierId()+": "+message);
        
        if(carrierData.getCarrierId().equals(NOREAD)) {
            greenStationLampEnabled = false;
        }
        
        // Removing a catch that was never recorded has no effect; only a NOREAD delete turns the
        // lamp off.
        carriersCatched.remove(carrierData.getCarrierId());
    }
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		
		if (greenStationLampEnabled) {
			// The lamp sits at the first corner point with a diameter of half the distance between
			// the first two x points; e.g. x points 100 and 140 give 20 pixels.
			final int diameter = (xpointsi[1] - xpointsi[0]) / 2;
			g.setColor(new Color(0, 255, 0));
			g.fillOval(xpointsi[0], ypointsi[0], diameter, diameter);
			g.setColor(getForegroundColor());
			g.drawOval(xpointsi[0], ypointsi[0], diameter, diameter);
		}
	}

	public void handleCallMessage(CarrierData carrierData,RceMessageLOOP message) {
		String carrierId = carrierData.getCarrierId();
		
		core.logInfo(this, "handle call command: carrierForLoading="+carrierId+": "+message);
		
		// A call for the held carrier is recorded so it may leave; a duplicate keeps the first
		// data and its thickness category.
		if(handledCarrier != null && handledCarrier.getCarrierId().equals(carrierId)){
            if(carriersCalled.putIfAbsent(carrierData.getCarrierId(), carrierData) != null) {
                core.logWarn(this, "ignore duplicate call command");
            }
		}
		else if(handledCarrier != null && handledCarrier.isNoRead() && carrierId.equals(NOREAD)) {
		    if(carriersCalled.putIfAbsent(carrierData.getCarrierId(), carrierData) != null) {
		        core.logWarn(this, "ignore duplicate call command");
		    }
		}
		else if (!carriersForLoading.isEmpty()) {
			// Id "0" is taken as a call for the listed carrier that sorts first, with the
			// command's thickness category; put replaces any earlier call data for that carrier.
			if (carrierId.equals("0")) {
				core.logWarn(this, "received call command for carrierId = 0; lets call the first carrier "+carriersForLoading.first()+" in line");
				carriersCalled.put(carriersForLoading.first(), CarrierData.of(carriersForLoading.first(), carrierData.getThicknessCategory()));
			}
			else {
				core.logWarn(this,"received call command for wrong carrier for loading! "+carrierId+"!="+carriersForLoading.first());
			}
		}
		else {
			core.logWarn(this,"received call command but no carrier for loading!");
		}
	}

	@Override
	public void onTimeout() {
		// Confirms loading only while no call is recorded; once any carrier is called, the timeout
		// is just logged.
		if (carriersCalled.isEmpty()) {
			core.logInfo(this, "handle auto load confirm timeout for carriers: "+carriersForLoading);

			onLoadingConfirmed();
		}
		else {
			core.logWarn(this, "handle auto load confirm timeout but in wrong state");
		}
	}

	public void sendCarrierInPositionEvent(OverheadCarrier carrier) {
		// The extended interface sends a C0 with text id and tu type; otherwise an M0 whose id
		// goes through getLongValueOfOrZero.
		if (isExtendedBarcodeInterface()) {	
			// The no-read id is reset and no-read state decided anew on each stop: a readable
			// carrier becomes BROKEN_STATION when the station is set to no-read or a random
			// no-read hits, and an unread carrier with a non-persistent type becomes NORMAL.
			carrier.resetNoReadId();
			
			RceMessageC0CatchExitConfirmEvent c0 = new RceMessageC0CatchExitConfirmEvent();
			if (!carrier.isNoRead() && (noRead || isRandomNoRead(carrier))) {
				carrier.enable(OverheadCarrierNoReadType.BROKEN_STATION);
			}
			else if(carrier.isNoRead() && !carrier.getNoReadType().isPersistent()) {
				carrier.enable(OverheadCarrierNoReadType.NORMAL);
			}
			
			// Unread carriers are reported under their no-read id and the matching no-read tu
			// type, which a NOREAD call can later match.
			if (carrier.isNoRead()) {
				c0.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
				c0.setCarrierId(carrier.getNoReadId());
			}
			else {
				c0.setCarrierId(carrier.getCarrierId());
				c0.setTuType(carrier.getTuType().getValue());
			}
			
			sendTelegram(c0);
		}
		else {	
			RceMessageM0CatchExitEvent m0 = new RceMessageM0CatchExitEvent();
			m0.setCarrierId(getLongValueOfOrZero(carrier.getCarrierId()));
			sendTelegram(m0);
		}
	}

	public void sendToteBarcodeScanEvent(Entity entity, Item item) {
		RceMessageSTToteBarcodeScanEvent st = new RceMessageSTToteBarcodeScanEvent();
		st.setBarcode(item.getId());
		sendTelegram(st);
	}

	public void sendItemLoadedEvent(final OverheadCarrier overheadCarrier) {
		if (isExtendedBarcodeInterface()) {	
			RceMessageClItemLoadedEvent cl = new RceMessageClItemLoadedEvent();
			cl.setCarrierId(overheadCarrier.getCarrierId());
			// The C variant reports tu type CARRIER, not the carrier's own type as the catch-exit
			// and entry events do.
			cl.setFull();
			cl.setTuType(OverheadCarrierType.CARRIER.getValue());
			sendTelegram(cl);
		}
		else {
			RceMessageMlItemLoadedEvent ml = new RceMessageMlItemLoadedEvent();
			ml.setCarrierId(getLongValueOfOrZero(overheadCarrier.getCarrierId()));
			ml.setFull();
			sendTelegram(ml);
		}
		
		// With release on, the call is faked right after the loaded event, so the carrier can
		// leave without a host command; the null message only shows up in the log line.
		if(release) {
			core.logWarn(this, "Auto release is activated, pretending receipt of call message. This has to be deactivated when using mfs.");
			this.handleCallMessage(CarrierData.of(overheadCarrier.getCarrierId()), null);
		}
	}

	public void sendEntryConfirmEvent(OverheadCarrier carrier) {
		if (isExtendedBarcodeInterface()) {	
			RceMessageC1CallEntryConfirmEvent c1 = new RceMessageC1CallEntryConfirmEvent();
			
			// Id and tu type are chosen the same way as in the catch-exit event, so both telegrams
			// name the carrier alike.
			if (carrier.isNoRead()) {
				c1.setCarrierId(carrier.getNoReadId());
				c1.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
			}
			else {
				c1.setCarrierId(carrier.getCarrierId());
				c1.setTuType(carrier.getTuType().getValue());
			}
			sendTelegram(c1);
		}
		else {	
			RceMessageM1CallEntryConfirmEvent m1 = new RceMessageM1CallEntryConfirmEvent();
			m1.setCarrierId(getLongValueOfOrZero(carrier.getCarrierId()));
			sendTelegram(m1);
		}
	}
	
	@Override
	public String getUnitTypeString() {
		return unitTypeString;
	}
	
	@Override
	public int getUnitTypeNumber() {
		return unitTypeNumber;
	}
	
	private OverheadPouchFillingPoint getFillingPoint() {
		// Returns the first filling point in the core whose function point number equals this
		// station's, or null if none matches.
		List<OverheadPouchFillingPoint> fillingPoints = core.getEntitiesByClass(OverheadPouchFillingPoint.class);
		
		// lookup filling point over function point number
		for (OverheadPouchFillingPoint fp : fillingPoints) {
			if (fp.getFunctionPointNumber() == functionPointNumber) {
				return fp;
			}
		}
		
		return null;
	}

	public boolean isAutomaticConfirm() {
		return automaticConfirm;
	}
	
	public void setAutomaticConfirm(boolean automaticConfirm) {
		this.automaticConfirm = automaticConfirm;
	}
	
	public long getAutomaticTime() {
		return automaticTime;
	}
	
	public void setAutomaticTime(long automaticTime) {
		this.automaticTime = automaticTime;
	}
	
	public boolean isToteBarcodeScan() {
		return toteBarcodeScan;
	}

	public void setToteBarcodeScan(boolean toteBarcodeScan) {
		this.toteBarcodeScan = toteBarcodeScan;
	}

	// Returns the live set, so callers change the station's own state.
	public TreeSet<String> getCarriersForLoading() {
		return carriersForLoading;
	}

	public boolean isCatchReceived(String carrier) {
		return carriersCatched.containsKey(carrier);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isCallReceived(String carrier) {
		return carriersCalled.containsKey(carrier);
	}

	public boolean isAutoMode() {
		return autoMode;
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public int getFunctionPoint() {
		return functionPointNumber;
	}

	public void setFunctionPoint(int functionPoint) {
		this.functionPointNumber = functionPoint;
	}

	public boolean isRelease() {
		return release;
	}

	// Flips auto release at run time; onReset sets it back from automaticRelease.
	public void toggleRelease() {
		if(release) {
			this.release = false;
		} else {
			this.release = true;
		}
	}

	// Adds an id without a stop or catch-exit event; the id then counts as waiting for loading.
	public void addCarrierForLoading(String carrierId) {
		this.carriersForLoading.add(carrierId);
	}
	
	public OverheadCarrier getHandledCarrier() {
		return handledCarrier;
	}

	/**
	 * If the CC-message is received, we call the carrier waiting at the station in any case. 
	 */
	private void handleBufferBalancingEvent(RceMessageCCBufferBalancingCommand cc) {
		// A count of zero or less cancels pending CC calls; a positive count replaces the previous
		// one and immediately tries to call the held carrier.
		core.logInfo(this, "Received RceMessageCCBufferBalancingCommand");
		int amount = cc.getNumberOfCarriers();

		if(amount <= 0) {
			ccMessageCalledCarrier = null;
			ccMessageCalledCarriers = 0;
		} else {
			ccMessageCalledCarriers = amount;
			callNextCCMessageCarrier();
		}

	}
	
	/**
	* Its kind of a workaround: When a carrier arrives in the ccMessage-case we actually dont know the carrierName.
	* So we have to wait for the carrier to arrive at the station and then add it to a list which will be called.
	*/
	private void callNextCCMessageCarrier() {
		// Stops early while currentCCMessageCarrierInStation reports the last CC-called carrier as
		// held; otherwise each call uses one from the count, e.g. a count of 2 with a held carrier
		// records it as called and leaves 1 for a later stop.
		if(currentCCMessageCarrierInStation()) {
			return;
		}
		
		if(ccMessageCalledCarriers==0) {
			ccMessageCalledCarrier = null;
			return;
		}
		
		// With no held carrier the count is kept, and nextOverheadEntity retries on the next stop.
		if(handledCarrier != null) {
			// Recorded like a call command, so nextOverheadEntity will route this carrier to the
			// output.
			carriersCalled.put(handledCarrier.carrierId, CarrierData.of(handledCarrier.carrierId));
			ccMessageCalledCarrier = handledCarrier.carrierId;
			
			ccMessageCalledCarriers--;
		}
	}
	
	/**
	 * Returns true while the current carrier from a CC message is sitting at the station,
	 * to prevent calling the next carrier waiting at the station.
	 * 
	 * @return true if the current CC carrier is the handled carrier of this station
	 */
	private boolean currentCCMessageCarrierInStation() {
		// With no CC-called carrier recorded, nothing blocks the next call.
		if(ccMessageCalledCarrier==null) {
			return false;
		}

		if((this.handledCarrier!= null && this.handledCarrier.getId().equals(ccMessageCalledCarrier))) {
			return true;
		}
		
		if(carriersCalled.containsKey(ccMessageCalledCarrier)) {
			return false;
		} else {
			
			return false;
		}
	}
}
