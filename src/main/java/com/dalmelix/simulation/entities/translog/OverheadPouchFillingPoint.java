/*
 * Decides the route of each bin at a filling point and confirms loadings to the matching loading
 * station. On reset it looks up the BinScanner and OverheadLoadingStation that share its function
 * point number. nextOverheadEntity never passes a carrier on. Each call instead polls the scanner:
 * a new bin at its head starts a decision timeout, and a cd telegram or the timeout then writes a
 * "direction" tag onto that bin. A CT telegram switches test modes, which override cd decisions
 * when the timeout fires. The bin after an induct decision triggers a loading confirmation.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.translog.OverheadPouchFillingPointDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageCEStationScanEvent;
import com.obtedor.ocs.telegram.RceMessageCTTestModeActivateEvent;
import com.obtedor.ocs.telegram.RceMessageCTTestModeStateEvent;
import com.obtedor.ocs.telegram.RceMessageCdDecisionPointCommand;
import com.obtedor.ocs.telegram.RceMessageCfCarrierLostEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.util.List;

import javax.swing.JFrame;

@JsonIgnoreProperties({ "accumulationOutputPort", "defaultOutputPort" })
public class OverheadPouchFillingPoint extends AbstractOverheadUnit implements IRceTelegramHandler {
	private static final long serialVersionUID = 1L;
	// A cd command's destination is compared against these values and stored in lastDirection, so
	// any positive destination counts as induct.
	private static final int ERROR = 0;
	private static final int INDUCT = 1;

	@PropertyTooltip("The function point describing the junction between error and induct direction.")
	protected int functionPointNumber;
	@PropertyTooltip("The directionNumber of the BinConveyor representing the induct lane.")
	protected int inductDirection;
	// Passed to startTimeOut each time a new bin reaches the scanner.
	@PropertyTooltip("The time window in ms in which a decision cd message must arrive for each induction.<br>If this amount of time expires without a cd message arrived the bin will take the error route. ")
	protected int decisionTimeout;

	// Resolved on reset by matching functionPointNumber. Stays null when no entity in the model
	// carries that number.
	protected transient BinScanner scanner;
	protected transient OverheadLoadingStation loadingStation;

	// Id of the scanner's head bin that is being decided. It is null until a bin is seen and again
	// after its loading is confirmed.
	@RuntimeState
	protected transient String currentBin;
	@RuntimeState
	private transient boolean decisionMessageReceived;
	@RuntimeState
	private transient boolean alternatingFlag;
	@RuntimeState
	private transient OverheadAutoInductTestMode testMode;
	// Holds the raw value handed to setBinDirection, so the loading confirmation in
	// nextOverheadEntity fires for any non-zero value.
	@RuntimeState
	private transient int lastDirection;

	public OverheadPouchFillingPoint() {
		super(OverheadUnitType.CPL);
		sizex = 0.5;
		sizey = 0.5;
		sizez = 0.5;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("functionPoint", functionPointNumber, "FillingPoint");
		setIntegerProperty("decisionTimeout", decisionTimeout, "FillingPoint");
		setIntegerProperty("inductDirection", inductDirection, "FillingPoint");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		decisionTimeout = getIntegerProperty("decisionTimeout");
		functionPointNumber = getIntegerProperty("functionPoint");
		inductDirection = getIntegerProperty("inductDirection");
	}

	@Override
	public void onReset() {
		super.onReset();
		// Both lookups use functionPointNumber, so it must already hold its configured value when
		// reset runs.
		scanner = getBinScanner();
		loadingStation = getLoadingStation();
		currentBin = null;
		decisionMessageReceived = false;
		// Alternating test mode sends the first bin after a reset to induct.
		alternatingFlag = true;
		testMode = OverheadAutoInductTestMode.DISABLED;
		// After a reset no loading is confirmed until a bin has been sent to induct.
		lastDirection = ERROR;
	}

	// Returns the first loading station whose function point equals this one's, or null.
	private OverheadLoadingStation getLoadingStation() {
		List<OverheadLoadingStation> loadingStations = core.getEntitiesByClass(OverheadLoadingStation.class);
		for (OverheadLoadingStation loading : loadingStations) {
			if (loading.getFunctionPoint() == functionPointNumber) {
				return loading;
			}
		}
		return null;
	}

	// Always returns null and only uses the call to poll the scanner.
	@Override
	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, @SuppressWarnings("unused") AbstractOverheadEntity input) {
		// Loading is confirmed when all of these hold: the previous bin went to a non-error
		// direction, scanner output 1 is empty, and the scanner's head item is a different bin.
		// Example: bin A sent to induct, then B appears; the station is confirmed, currentBin
		// cleared, and the next block picks up B.
		if (currentBin != null && scanner != null && scanner.getOutputs().get(1).hasItem() == false && scanner.getItems().isEmpty() == false && currentBin.equals(scanner.getItems().get(0).getId()) == false && lastDirection != ERROR) {
			if (loadingStation != null) {
				loadingStation.onLoadingConfirmed();
			}
			currentBin = null;
		}
		// A head item that differs from currentBin is a new arrival: it is recorded and the
		// decision timer starts. Both blocks run in one call, so a confirmed bin is replaced at
		// once.
		if (scanner != null && scanner.getItems().isEmpty() == false && (currentBin == null || currentBin.equals(scanner.getItems().get(0).getId()) == false)) {
			currentBin = scanner.getItems().get(0).getId();
			onBinScannerReached(currentBin);
		}

		return null;
	}

	@Override
	protected boolean isAccumulationOutput(@SuppressWarnings("unused") int port) {
		return true;
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor) {
		visitor.visit(this);
	}

	// Returns the first scanner whose function point equals this one's, or null.
	private BinScanner getBinScanner() {
		List<BinScanner> scanners = core.getEntitiesByClass(BinScanner.class);
		for (BinScanner junktion : scanners) {
			if (junktion.getFunctionPointNumber() == this.functionPointNumber) {
				return junktion;
			}
		}
		return null;
	}

	@Override
	public Object clone() {
		// Logs and returns null when the superclass clone throws.
		try {
			return (OverheadPouchFillingPoint) super.clone();
		}
		catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	// Builds a CE telegram from the carrier's transport unit type value and its carrier id.
	public void sendStationScanEvent(OverheadCarrier carrier) {
		RceMessageCEStationScanEvent cE = new RceMessageCEStationScanEvent();
		cE.setTuType(carrier.getTuType().getValue());
		cE.setCarrierId(carrier.getCarrierId());
		sendTelegram(cE);
	}

	// CT and cd telegrams are handled here; every other telegram goes to the superclass.
	@Override
	public void onRceTelegram(RceTelegramNORM telegram) {
		if (telegram instanceof RceMessageCTTestModeActivateEvent) {
			RceMessageCTTestModeActivateEvent ct = (RceMessageCTTestModeActivateEvent) telegram;
			handleTestModeActivate(ct);
		}
		else if (telegram instanceof RceMessageCdDecisionPointCommand) {
			RceMessageCdDecisionPointCommand cd = (RceMessageCdDecisionPointCommand) telegram;
			handleDecisionPointCommand(cd);
		}
		else {
			super.onRceTelegram(telegram);
		}
	}

	private void handleTestModeActivate(RceMessageCTTestModeActivateEvent ct) {
		// The state event echoes the new mode before any component log lines.
		testMode = OverheadAutoInductTestMode.getEnum(ct.getTestMode());
		sendTestModeStatusEvent();
		if (testMode.equals(OverheadAutoInductTestMode.COMPONENT)) {
			core.logInfo(this, "Pretending to open and close left and right flap.");
			core.logInfo(this, "Pretending to open and close left and right flap simultaneously.");
			core.logInfo(this, "Pretending to run and stop abc-conveyor.");
		}
	}

	public void sendTestModeStatusEvent() {
		RceMessageCTTestModeStateEvent testModeState = new RceMessageCTTestModeStateEvent();
		testModeState.setTestMode(testMode.getTestId());
		sendTelegram(testModeState);
	}

	@Override
	public boolean hasRecoveryMode() {
		return true;
	}

	@SuppressWarnings("static-method")
	public void handleDecisionPointCommand(RceMessageCdDecisionPointCommand cd) {
		if (currentBin != null) {
			if (cd.getCarrierDest() == ERROR && cd.getCarrierId().equals(this.currentBin)) {
				decisionMessageReceived = true;
				setBinDirection(cd.getCarrierDest());
				return;
			}
			else if (cd.getCarrierDest() > ERROR && cd.getCarrierId().equals(this.currentBin)) {
				decisionMessageReceived = true;
				setBinDirection(cd.getCarrierDest());
				return;
			}
		}
	}

	// Clears the flag so that a decision recorded for the previous bin cannot suppress this bin's
	// timeout, then arms the timer whose expiry calls onTimeout.
	private void onBinScannerReached(@SuppressWarnings("unused") String binId) {
		decisionMessageReceived = false;
		core.logInfo(this, "waiting for cd message for " + this.decisionTimeout + "ms");
		startTimeOut(this.decisionTimeout);
	}

	// Tags the scanner's head item with the scanner's noread direction for ERROR and with
	// inductDirection for any other value.
	private void setBinDirection(int direction) {
		lastDirection = direction;
		if (direction == ERROR) {
			core.logInfo(this, "Bin:" + scanner.getBinId() + "is moving to error direction.");
			scanner.getItems().get(0).setIntegerTag("direction", scanner.getNoreadDirection());
		}
		else {
			core.logInfo(this, "Bin:" + scanner.getBinId() + "is moving to induct direction.");
			scanner.getItems().get(0).setIntegerTag("direction", inductDirection);
		}
	}

	@Override
	public void onTimeout() {
		if (checkExecuteTestMode() == false && scanner != null && scanner.getBinId().isEmpty() == false && this.hasDecisionMessage() == false) {
			core.logInfo(this, "Timeout no cd message received for bin with id:" + scanner.getBinId() + ".");
			setBinDirection(ERROR);
			onReportCarrierLost(currentBin);
			decisionMessageReceived = false;
		}
		scanner.triggerEntity();
	}

	// Returns true when a test mode took over the decision; COMPONENT returns true without setting
	// any direction. Example for ALTERNATING after a reset: first bin induct, second error, third
	// induct.
	private boolean checkExecuteTestMode() {
		switch (testMode) {
			case COMPONENT:
				core.logWarn(this, "Component test mode is still activated.");
				return true;
			case ALL_INDUCT:
				core.logInfo(this, "Sending bin to induct due to active all induct test mode.");
				setBinDirection(INDUCT);
				return true;
			case ALL_ERROR:
				core.logInfo(this, "Sending bin to error due to active all error test mode.");
				setBinDirection(ERROR);
				return true;
			case ALTERNATING:
				if (alternatingFlag) {
					core.logInfo(this, "Sending bin to induct due to active alternating test mode.");
					setBinDirection(INDUCT);
					alternatingFlag = false;
				}
				else {
					core.logInfo(this, "Sending bin to error due to active alternating test mode.");
					setBinDirection(ERROR);
					alternatingFlag = true;
				}
				return true;
			case DISABLED:
				core.logDebug(this, "Test mode is deactivated.");
				return false;
			default:
				core.logWarn(this, "Test mode of type: " + testMode + "has not been implemented yet.");
				return false;
		}
	}

	private boolean hasDecisionMessage() {
		return this.decisionMessageReceived;
	}

	// Sends a cf telegram carrying the given id.
	public void onReportCarrierLost(String carrierId) {
		RceMessageCfCarrierLostEvent cf = new RceMessageCfCarrierLostEvent();
		cf.setCarrierId(carrierId);
		sendTelegram(cf);
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new OverheadPouchFillingPointDialog(parent);
	}

	public int getFunctionPointNumber() {
		return this.functionPointNumber;
	}

	public void setFunctionPointNumber(int functionPointNumber) {
		this.functionPointNumber = functionPointNumber;
	}
	
	public OverheadAutoInductTestMode getTestMode() {
		return this.testMode;
	}

	public void setTestMode(OverheadAutoInductTestMode testMode) {
		this.testMode = testMode;
	}
	
}
