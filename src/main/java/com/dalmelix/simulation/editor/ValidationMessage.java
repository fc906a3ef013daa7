package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.IValidatable;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Rückgaberepräsentation einer Validierung einer Entity im Editor.
 */
public class ValidationMessage implements Comparable<ValidationMessage> {
	/**
	 * Diese Enumeration beschreibt den Schweregrad eines Fehlers aus dem Validation-Dialog.
	 */
	public enum Severity {

		/** Höchster Schweregrad. */
		HIGH("severity-high.png"),

		/** Mittlerer Schweregrad. */
		MEDIUM("severity-medium.png"),

		/** Niedriger Schweregrad. */
		LOW("severity-low.png"),

		/** Kein Fehler -> reine Information. */
		INFO("severity-info.png");

		/** Der Name des Icons für den Schweregrad. */
		private final String imageName;

		/**
		 * Der Konstruktor.
		 * 
		 * @param imageName
		 *            der Name des Icons
		 */
		Severity(String imageName) {
			this.imageName = imageName;
		}

		/**
		 * Der Dateiname des Icons.
		 * 
		 * @return der Dateiname
		 */
		public String getImageName() {
			return imageName;
		}

		/**
		 * Das Icon für diesen Schweregrad.
		 * 
		 * @return das Icon
		 */
		public Icon getIcon() {
			// Icons are loaded lazily once per severity and cached. The file name resolves
			// relative to the package of Severity.
			Icon icon = icons.get(this);
			if (icon == null) {
				synchronized (icons) {
					icon = new ImageIcon(Severity.class.getResource(imageName));
					icons.put(this, icon);
				}
			}
			return icon;
		}

		/**
		 * Gibt alle möglichen Schweregrade als String zurück, mit einem leeren Eintrag am Anfang.
		 * 
		 * @return als String
		 */
		public static String[] allowedValues() {
			// The empty first entry means "none": the result is ["", "HIGH", "MEDIUM", "LOW",
			// "INFO"], length 5.
			String[] result = new String[values().length + 1];
			result[0] = "";
			for (int i = 0; i < values().length; i++) {
				result[i + 1] = values()[i].name();
			}
			return result;
		}
	}

	/** Die Quelle der Validierungsmeldung. */
	private IValidatable entity;

	/** Die Kategorie der Validierungsmeldung. */
	private String category;

	/** Der Text der Validierungsmeldung. */
	private String message;

	/** Der Schweregrad der Validierungsmeldung. */
	private Severity severity;

	/**
	 * Cache für Icons der Klasse.
	 */
	private static final Map<Severity, Icon> icons = new HashMap<>();

	/**
	 * Leaves every field null. compareTo, hashCode and toString need an entity.
	 */
	public ValidationMessage() {

	}

	/**
	 * Erzeugt einen Validierungsmessage-Satz.
	 * 
	 * @param entity
	 *            die entsprechende Entity (wo der Fehler liegt)
	 * @param category
	 *            der Name der Eigenschaft
	 * @param message
	 *            die Beschreibung des Fehlers
	 */
	public ValidationMessage(IValidatable entity, String category, String message) {
		// Without an explicit severity a message is INFO.
		this(entity, category, message, Severity.INFO);
	}

	/**
	 * Erzeugt einen Validierungsmessage-Satz.
	 * 
	 * @param entity
	 *            die entsprechende Entity (wo der Fehler liegt)
	 * @param category
	 *            der Name der Eigenschaft
	 * @param message
	 *            die Beschreibung des Fehlers
	 * @param sev
	 *            der Schweregrad des Fehlers
	 */
	public ValidationMessage(IValidatable entity, String category, String message, Severity sev) {
		this.entity = entity;
		this.category = category;
		this.message = message;
		severity = sev;
	}

	@Override
	public int compareTo(ValidationMessage o) {
		// Ordering is severity, then category, entity id and message text. The entity must be
		// non-null here, and also in hashCode and toString.
		return new CompareToBuilder()
				.append(severity, o.severity)
				.append(category, o.category)
				.append(entity.getId(), o.entity.getId())
				.append(message, o.message)
				.toComparison();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is consistent with compareTo. hashCode uses the same four values.
		if (obj != null && obj.getClass() == getClass()) {
			return compareTo((ValidationMessage) obj) == 0;
		} else {
			return super.equals(obj);
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(severity)
				.append(category)
				.append(entity.getId())
				.append(message)
				.toHashCode();
	}

	/**
	 * Die getestete Entity.
	 * 
	 * @return Entity im Modell
	 */
	public IValidatable getEntity() {
		return entity;
	}

	/**
	 * Der Name der Eigenschaft.
	 * 
	 * @return der Name
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Die Beschreibung des Fehlers.
	 * 
	 * @return die Beschreibung
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Liefert den Schweregrad des Fehlers.
	 * 
	 * @return der Schweregrad
	 */
	public Severity getSeverity() {
		return severity;
	}

	/**
	 * Liefert ein Icon für die Darstellung der Meldung.
	 * 
	 * @return das Icon
	 */
	public Icon getIcon() {
		return severity.getIcon();
	}

	/**
	 * Liefert einen kurzen String für die Meldung.
	 * 
	 * @return die Meldung
	 */
	@Override
	public String toString() {
		// This text is the key under which the dialog stores ignored messages, so changing it
		// makes saved ignores stop matching.
		return entity.toString() + ": " + message;
	}

}
