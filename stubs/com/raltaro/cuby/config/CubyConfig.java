// Stand-in for the outside library com.raltaro.cuby (not served by any registry): root of the Cuby server configuration (cubyConfig.xml).
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlRootElement(name = "cubyConfig")
public class CubyConfig {
	private String systemName;
	private String persistenceFile;
	private Integer shuttleRegistrationPort;
	private boolean enableErrorOnCalibrationMismatch;
	private Boolean variableDepth;
	private Aisles aisles;
	private ConnectionsContainer connections;
	private MaintenanceUI maintenanceInterface;
	private ShuttleLogBackupConfig shuttleLogBackup;
	private StatusTrackerConfig statusTracker;
	private ShuttleDefaultKinematicParametersContainer shuttleDefaultKinematicParameters;
	private TuDimensionsContainer tuDefaultDimensions;
	private HealthStateRequestSchedule healthStateRequestSchedule;
	private LighthouseConnectionConfig lighthouseConnection;
	private CustomerData customerData;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setPersistenceFile(String persistenceFile) {
		this.persistenceFile = persistenceFile;
	}

	public Integer getShuttleRegistrationPort() {
		return shuttleRegistrationPort;
	}

	public void setShuttleRegistrationPort(int port) {
		this.shuttleRegistrationPort = port;
	}

	public boolean isEnableErrorOnCalibrationMismatch() {
		return enableErrorOnCalibrationMismatch;
	}

	public void setEnableErrorOnCalibrationMismatch(boolean enabled) {
		this.enableErrorOnCalibrationMismatch = enabled;
	}

	public void setVariableDepth(boolean variableDepth) {
		this.variableDepth = variableDepth;
	}

	/** Never null. */
	public Aisles getAisles() {
		if (aisles == null) {
			aisles = new Aisles();
		}
		return aisles;
	}

	public void setAisles(Aisles aisles) {
		this.aisles = aisles;
	}

	/** Never null. */
	public ConnectionsContainer getConnections() {
		if (connections == null) {
			connections = new ConnectionsContainer();
		}
		return connections;
	}

	public void setConnections(ConnectionsContainer connections) {
		this.connections = connections;
	}

	public MaintenanceUI getMaintenanceInterface() {
		return maintenanceInterface;
	}

	public void setMaintenanceInterface(MaintenanceUI maintenanceInterface) {
		this.maintenanceInterface = maintenanceInterface;
	}

	public ShuttleLogBackupConfig getShuttleLogBackup() {
		return shuttleLogBackup;
	}

	public void setShuttleLogBackup(ShuttleLogBackupConfig shuttleLogBackup) {
		this.shuttleLogBackup = shuttleLogBackup;
	}

	public StatusTrackerConfig getStatusTracker() {
		return statusTracker;
	}

	public void setStatusTracker(StatusTrackerConfig statusTracker) {
		this.statusTracker = statusTracker;
	}

	public ShuttleDefaultKinematicParametersContainer getShuttleDefaultKinematicParameters() {
		return shuttleDefaultKinematicParameters;
	}

	public void setShuttleDefaultKinematicParameters(ShuttleDefaultKinematicParametersContainer parameters) {
		this.shuttleDefaultKinematicParameters = parameters;
	}

	public TuDimensionsContainer getTuDefaultDimensions() {
		return tuDefaultDimensions;
	}

	public void setTuDefaultDimensions(TuDimensionsContainer tuDefaultDimensions) {
		this.tuDefaultDimensions = tuDefaultDimensions;
	}

	public void setHealthStateRequestSchedule(HealthStateRequestSchedule schedule) {
		this.healthStateRequestSchedule = schedule;
	}

	public LighthouseConnectionConfig getLighthouseConnection() {
		return lighthouseConnection;
	}

	public void setCustomerData(CustomerData customerData) {
		this.customerData = customerData;
	}

	public static class Aisles {
		private List<AisleConfig> aisle;

		public List<AisleConfig> getAisle() {
			if (aisle == null) {
				aisle = new ArrayList<>();
			}
			return aisle;
		}
	}

	/** Times of the day when the server asks the shuttles for their health states. */
	public static class HealthStateRequestSchedule {
		@XmlSchemaType(name = "time")
		private List<XMLGregorianCalendar> requestTime;

		public List<XMLGregorianCalendar> getRequestTime() {
			if (requestTime == null) {
				requestTime = new ArrayList<>();
			}
			return requestTime;
		}
	}
}
