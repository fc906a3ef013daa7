package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.IValidatable;
import com.dalmelix.simulation.core.NoSuchEntity;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Die Dialogbox zur Validierung des Modells.
 */
public class ValidationDialog extends JDialog {
	/** Version. */
	private static final long serialVersionUID = 1L;

	private final Core core;
	private final JTree tree;
	private final DefaultMutableTreeNode root;
	private DefaultMutableTreeNode ignoredNode;
	private final ValidationCellRenderer renderer;
	private final JProgressBar progressBar;
	private final JButton validateButton;
	private JButton restoreButton;

	private JPopupMenu popup;
	private JMenuItem ignoreMessage;
	private JMenuItem restoreMessage;

	private static List<ValidationMessage> ignoredMessages;

	/**
	 * Der Konstruktor, der den Dialog anzeigt und die Validierung startet.
	 * 
	 * @param editor
	 *            das Editor-Fenster
	 * @param core
	 *            der Kern des Modells
	 */
	public ValidationDialog(final Editor editor, final Core core) {
		// The dialog is non-modal, so the editor stays usable while it is open. The editor is the
		// owner, which getEditor casts back to Editor.
		super(editor, false);

		this.core = core;

		setLayout(new BorderLayout());
		setTitle("Validation");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(900, 600);
		setLocationRelativeTo(editor);

		// die Fortschrittsanzeigeleiste
		progressBar = new JProgressBar(0, core.getEntities().size() + core.getEntityGroups().size()
				+ 5);
		// The maximum is one step per entity and per group plus five, while doValidate makes only
		// four fixed steps. With 10 entities and 2 groups the maximum is 17 and validation
		// advances 16 before refreshTree resets the bar to zero.
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setString("");

		renderer = new ValidationCellRenderer();
		root = new DefaultMutableTreeNode("Validation");

		// der Baum für die Anzeige der Meldungen
		tree = new JTree(root);
		tree.setCellRenderer(renderer);
		tree.setExpandsSelectedPaths(true);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Selektion im Baum wurde geändert
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				// Only message leaves move the editor focus. Category nodes and the root are
				// ignored.
				if ((node != null) && node.isLeaf() && (node.getUserObject() instanceof ValidationMessage)) {
					IValidatable entity = ((ValidationMessage) node.getUserObject()).getEntity();
					// die gewählte Entity im Editor fokussieren
					if (entity instanceof Entity) {
						editor.focusEntity((Entity) entity);
					} else if (entity instanceof EntityGroup) {
						editor.focusGroup(entity.getId());
					}
				}
			}
		});

		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if ((SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) && (popup.getComponentCount() > 0)) {
					// gibt es ein Menü für die Aktion?
					if (popup.isEnabled()) {
						TreePath path = tree.getPathForLocation(e.getX(), e.getY());
						DefaultMutableTreeNode node = (path == null) ? null : (DefaultMutableTreeNode) path.getLastPathComponent();

						// "Ignorieren" nur für reine Meldungen aktivieren
						boolean isValidationMessageNode = (node != null) && (node.getUserObject() instanceof ValidationMessage);
						// ignoredNode is replaced on every run, so the identity check always
						// refers to the current tree.
						boolean isIgnored = (node != null) && (node.getParent() == ignoredNode);

						// Ignore is enabled only for visible messages, Restore only for ones under
						// the ignored node. Category nodes get neither.
						ignoreMessage.setEnabled(isValidationMessageNode && (!isIgnored));
						restoreMessage.setEnabled(isValidationMessageNode && isIgnored);

						popup.show(e.getComponent(), e.getX(), e.getY());
						// The clicked path is selected so the menu actions can read it through
						// getLastSelectedPathComponent. A click on empty space clears the
						// selection, and then both actions do nothing.
						if (path != null) {
							tree.setSelectionPath(path);
						} else {
							tree.clearSelection();
						}
					}
				} else if (e.getClickCount() >= 2) {
					// Doppelklick --> Eigenschaftsbox öffnen
					showEntity();
				}
			}
		});

		// Shortcut für Enter hinzufügen
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					showEntity();
				}
			}
		});

		// der Button, um alle ignorierten Meldungen wiederherzustellen
		restoreButton = DialogUtils.createButton("Restore Ignored Messages", e -> {
			// Clearing the core's list and revalidating puts every message back under its severity
			// and category.
			core.getIgnoredValidationMessages().clear();
			refresh();
		});

		// der Button um die Validierung erneut durchzuführen
		validateButton = DialogUtils.createButton("Refresh", e -> refresh());

		popup = new JPopupMenu();

		ignoreMessage = new JMenuItem("Ignore Message");
		ignoreMessage.addActionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			if ((node != null) && (node.getUserObject() instanceof ValidationMessage)) {
				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
				node = new DefaultMutableTreeNode(node.getUserObject());
				ValidationMessage message = (ValidationMessage) node.getUserObject();
				// The ignore key stored in the core is the message's toString text, so it holds
				// across runs as long as entity and text stay the same.
				core.getIgnoredValidationMessages().add(message.toString());
				ignoredMessages.add(message);
				((DefaultTreeModel) tree.getModel()).insertNodeInto(node, ignoredNode, ignoredNode.getChildCount());
				restoreButton.setEnabled(true);
			}
		});
		popup.add(ignoreMessage);

		restoreMessage = new JMenuItem("Restore Message");
		restoreMessage.addActionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			if ((node != null) && (node.getUserObject() instanceof ValidationMessage)) {
				ValidationMessage message = (ValidationMessage) node.getUserObject();
				core.getIgnoredValidationMessages().remove(message.toString());
				ignoredMessages.remove(message);
				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
				node = new DefaultMutableTreeNode(node.getUserObject());
				// Category nodes are not removed when they become empty. A null result therefore
				// means this category had no visible message in the current run, so the tree is
				// rebuilt instead.
				DefaultMutableTreeNode category = getCategoryParent(message);
				if (category == null) {
					// kein passender Kategorie-Knoten vorhanden, Baum neu aufbauen
					refresh();
					return;
				}
				((DefaultTreeModel) tree.getModel()).insertNodeInto(node, category, category.getChildCount());
				// Restore All stays enabled only while ignored messages remain.
				restoreButton.setEnabled(!ignoredMessages.isEmpty());
			}
		});
		popup.add(restoreMessage);

		JPanel barPanel = new JPanel();
		barPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		barPanel.setLayout(new BorderLayout());
		barPanel.add(progressBar, BorderLayout.CENTER);

		// Panel mit den Validierungs-Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(restoreButton);
		buttonPanel.add(validateButton);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		tabbedPane.addTab("Result", new JScrollPane(tree));

		// die Tabpage in das Dialogpanel einfügen
		JPanel tabPanel = new JPanel();
		tabPanel.setLayout(new BorderLayout());
		tabPanel.add(tabbedPane, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(barPanel, BorderLayout.CENTER);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		tabPanel.add(southPanel, BorderLayout.SOUTH);
		add(tabPanel, BorderLayout.CENTER);

		// The dialog is shown before validation starts. Validation itself runs in a background
		// thread started by runValidation.
		setVisible(true);

		// den Anfangsinhalt beseitigen
		root.setUserObject("Validation");
		root.removeAllChildren();
		tree.updateUI();

		// Validierung starten
		runValidation(null, null, null);
	}

	/**
	 * Aktualisiert die Validierung.
	 */
	private void refresh() {
		DefaultMutableTreeNode selected = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		ValidationMessage selectedMessage;
		Integer selectedRow;
		if ((selected != null) && (selected.getUserObject() instanceof ValidationMessage)) {
			selectedMessage = (ValidationMessage) selected.getUserObject();
			selectedRow = tree.getRowForPath(new TreePath(selected.getPath()));
		} else {
			selectedMessage = null;
			selectedRow = null;
		}

		// Only CategoryLabel objects are kept. Their equals compares severity and category, so
		// labels of the rebuilt nodes match these.
		List<CategoryLabel> expanded = new ArrayList<>();
		Enumeration<TreePath> ex = tree.getExpandedDescendants(new TreePath(root.getPath()));
		while (ex.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) ex.nextElement().getLastPathComponent();
			if (node.getUserObject() instanceof CategoryLabel) {
				expanded.add((CategoryLabel) node.getUserObject());
			}
		}

		root.removeAllChildren();
		runValidation(expanded, selectedMessage, selectedRow);
	}

	/**
	 * Führt die Modellvalidierung durch.
	 */
	protected void runValidation(List<CategoryLabel> expanded, ValidationMessage selectedMessage, Integer selectedRow) {
		// Validation runs off the event thread so the dialog can paint progress. The dialog stays
		// disabled until the queued restore step re-enables it.
		setEnabled(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<ValidationMessage> results = doValidate(core, progressBar);
				// Sorting follows compareTo (severity, category, entity id, message), which sets
				// the order of leaves inside each category.
				Collections.sort(results);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						for (Severity severity : Severity.values()) {
							addSeverity(results, severity);
						}
						// Added after all severity nodes, so "Ignored" is always the last child of the
						// root.
						addIgnored();
						// The count includes ignored messages: 7 results and 2 ignored give "Validation
						// (9)".
						root.setUserObject("Validation (" + (results.size() + ignoredMessages.size()) + ")");
						refreshTree();
						// This is queued after refreshTree's own invokeLater, so expansion and selection
						// are restored on the already updated tree.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								Enumeration<TreeNode> it = root.depthFirstEnumeration();
								boolean foundSelected = false;
								while (it.hasMoreElements()) {
									DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.nextElement();
									TreePath path = new TreePath(node.getPath());
									if (node.getUserObject() instanceof CategoryLabel) {
										if ((expanded != null) && expanded.contains(node.getUserObject())) {
											tree.expandPath(path);
										}
									} else if (Objects.equals(selectedMessage, node.getUserObject())) {
										// die vorherige Selektion wiederherstellen, wenn dieser Knoten sich nicht geändert
										// hat
										tree.setSelectionPath(path);
										tree.scrollPathToVisible(path);
										foundSelected = true;
									}
								}

								// wenn der bisher selektierte Node sich geändert haben sollte ist neu selektieren nicht
								// möglich, dann wenigstens die bisher selektierte Position anzeigen
								if (!foundSelected && (selectedRow != null)) {
									TreePath path = tree.getPathForRow(selectedRow);
									if (path != null) {
										tree.setSelectionPath(path);
										tree.scrollPathToVisible(path);
									}
								}
								setEnabled(true);
							}
						});
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Gibt das Editor-Fenster des Modells zurück
	 * 
	 * @return das Fenster
	 */
	private Editor getEditor() {
		return (Editor) getOwner();
	}

	/**
	 * Zeigt die Eigenschaften der Entity oder Gruppe der ausgewählten Meldung.
	 */
	protected void showEntity() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if ((node != null) && (node.getUserObject() instanceof ValidationMessage)) {
			IValidatable entity = ((ValidationMessage) node.getUserObject()).getEntity();
			// die gewählte Entity in der Eigenschaftsbox anzeigen
			if (entity instanceof Entity) {
				getEditor().showProperties((Entity) entity);
			} else if (entity instanceof EntityGroup) {
				getEditor().showGroup(entity.getId());
			}
		}
	}

	/**
	 * Erhöht den Fortschritt der Validierung und zeigt eine kurze Beschreibung des aktuellen Fortschrittes an.
	 * 
	 * @param message
	 *            kurzer Text der aktuellen Validierung
	 * @param progressBar
	 *            Anzeigeleiste für den Fortschritt
	 */
	public static void incrementProgress(final String message, final JProgressBar progressBar) {
		// A null bar is allowed; doValidate(core) passes null to validate without a dialog.
		if (progressBar != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The value is read when the update runs on the event thread, so queued
					// increments add up.
					int value = progressBar.getValue();
					progressBar.setValue(value + 1);
					progressBar.setString(message);
					progressBar.repaint();
				}
			});
			try {
				Thread.yield();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Aktualisiert die Baumdarstellung.
	 */
	public void refreshTree() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Row 0 is the root; expanding it shows the severity nodes.
				tree.expandRow(0);
				tree.updateUI();
				progressBar.setValue(0);
				progressBar.setString("");
			}
		});
	}

	/**
	 * Prüft ob alle Entities korrekt im Editor gesetzt sind (Klassen sind bekannt, IDs sind eindeutig, verbundene
	 * Entities (InPorts, OutPorts) sind vorhanden) und lässt alle Entities und Entity-Gruppen sich selbst prüfen.
	 * 
	 * @param core
	 *            der Kern des Modells
	 * @return die nicht ignorierten Meldungen
	 */
	public static List<ValidationMessage> doValidate(Core core) {
		return doValidate(core, null);
	}

	protected static List<ValidationMessage> doValidate(Core core, JProgressBar progressBar) {
		incrementProgress("prepare model...", progressBar);
		// The model is reset before any check runs.
		core.reset();

		// ungültige Entity Ids suchen
		incrementProgress("search for broken entity ids...", progressBar);
		List<ValidationMessage> results = new ArrayList<>();

		// Suche nach Entities, deren Klasse nicht vorhanden ist
		core.getEntitiesByClass(NoSuchEntity.class).forEach(entity -> {
			Property property = entity.getProperty("class");
			// An unknown class is marked by this property category. In that case the class value
			// is added to the text.
			if ((property != null) && "*** Unknown Entity Class ***".equals(property.getCategory())) {
				results.add(new ValidationMessage(entity, "entity class", "unknown class " + property.getValue(), Severity.HIGH));
			} else {
				results.add(new ValidationMessage(entity, "entity class", "unknown class", Severity.HIGH));
			}
		});

		// falsche IDs suchen
		Set<Entity> set = CoreUtils.findBrokenIds(core);
		for (Entity entity : set) {
			results.add(new ValidationMessage(entity, "id", "entity id '" + entity.getId() + "' is not unique.", Severity.HIGH));
		}

		// ungültige Portverbindungen suchen
		incrementProgress("search for broken input ports...", progressBar);
		set = CoreUtils.findBrokenInputPorts(core);
		for (Entity entity : set) {
			results.add(new ValidationMessage(entity, "inputPorts", "input ports broken, input entity has no corresponding output port or is not " +
					"in core.", Severity.HIGH));
		}

		// ungültige Ausgangsverbindungen suchen
		incrementProgress("search for broken output ports...", progressBar);
		set = CoreUtils.findBrokenOutputPorts(core);
		for (Entity entity : set) {
			results.add(new ValidationMessage(entity, "outputPorts", "output ports broken, output entity has no corresponding input port or is " +
					"not in core.", Severity.HIGH));
		}

		// Entitäten prüfen
		for (Entity entity : core.getEntities()) {
			incrementProgress("validate entity " + entity.getId() + "...", progressBar);
			entity.onValidate(results);
		}

		// Entity-Gruppen prüfen
		for (EntityGroup eg : core.getEntityGroups().values()) {
			incrementProgress("validate entity group" + eg.getName() + "...", progressBar);
			eg.onValidate(results);
		}

		// Ignorierte Meldungen aufräumen
		List<String> savedIgnored = core.getIgnoredValidationMessages();
		// Saved ignores are matched by toString text (entity plus message text), so severity and
		// category play no part. Saved entries that no longer match any current message are
		// dropped here. For example, saved ["A: x", "B: y"] with only "A: x" found leaves ["A:
		// x"].
		ignoredMessages = results.stream().filter(message -> (savedIgnored.stream().anyMatch(ignored -> message.toString().equals(ignored)))).collect(Collectors.toList());
		results.removeAll(ignoredMessages);
		// The core's own list is cleared and refilled in place, so the cleaned ignore list stays
		// with the model.
		savedIgnored.clear();
		savedIgnored.addAll(ignoredMessages.stream().map(ValidationMessage::toString).collect(Collectors.toList()));

		return results;
	}

	/**
	 * Fügt die Meldungen für einen Schweregrad dem Baum hinzu.
	 * 
	 * @param results
	 *            Liste mit den Meldungen
	 * @param severity
	 *            Schweregrad
	 */
	private void addSeverity(List<ValidationMessage> results, Severity severity) {
		// The TreeSet removes duplicate categories and sorts them by name. A severity node is
		// added only if it has messages, in the declaration order of Severity.
		Set<String> categories = new TreeSet<>();
		for (ValidationMessage message : results) {
			if (message.getSeverity() == severity) {
				categories.add(message.getCategory());
			}
		}
		if (!categories.isEmpty()) {
			DefaultMutableTreeNode severityNode = new CategoryNode(renderer, severity);
			root.add(severityNode);
			for (String category : categories) {
				DefaultMutableTreeNode categoryNode = new CategoryNode(renderer, severity, category);
				for (ValidationMessage message : results) {
					if (severity == message.getSeverity()) {
						if (category.equals(message.getCategory())) {
							categoryNode.add(new DefaultMutableTreeNode(message));
						}
					}
				}
				severityNode.add(categoryNode);
			}
		}
	}

	/**
	 * Liefert den Kategorie-Knoten zur Meldung
	 * 
	 * @return der Knoten oder <code>null</code>, wenn keiner vorhanden ist
	 */
	private DefaultMutableTreeNode getCategoryParent(ValidationMessage message) {
		Enumeration<TreeNode> e = root.preorderEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.getUserObject() instanceof CategoryLabel) {
				CategoryLabel label = (CategoryLabel) node.getUserObject();
				// Severity-only labels have a null category and are skipped. Both severity and
				// category must match.
				if ((label.getCategory() != null) && (label.getSeverity() == message.getSeverity()) && label.getCategory().equals(message.getCategory())) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Fügt die ignorierten Meldungen dem Baum hinzu.
	 */
	private void addIgnored() {
		// The ignored node has no severity and is added even when empty.
		ignoredNode = new CategoryNode(renderer, null, "Ignored");
		root.add(ignoredNode);
		if (ignoredMessages != null) {
			ignoredMessages.forEach(ignore -> {
				ignoredNode.add(new DefaultMutableTreeNode(ignore));
			});
		}
		restoreButton.setEnabled(!ignoredMessages.isEmpty());
	}

	/**
	 * Der Knoten einer Kategorie-Meldung.
	 */
	public static class CategoryNode extends DefaultMutableTreeNode {
		/** Version. */
		private static final long serialVersionUID = 1L;

		/**
		 * Erzeugt den Knoten zur Anzeige.
		 * 
		 * @param renderer
		 *            Darstellungsrenderer
		 * @param severity
		 *            Schweregrad der Meldungen unter diesem Knoten
		 */
		CategoryNode(DefaultTreeCellRenderer renderer, Severity severity) {
			super(new CategoryLabel(severity));
			// The back-reference lets getText count the messages under this node.
			getLabel().setNode(this);
			getLabel().setRenderer(renderer);
		}

		/**
		 * Erzeugt den Knoten zur Anzeige.
		 * 
		 * @param renderer
		 *            Darstellungsrenderer
		 * @param severity
		 *            Schweregrad der Meldungen unter diesem Knoten
		 * @param category
		 *            Kategorie für die Meldungen unter diesem Knoten
		 */
		CategoryNode(DefaultTreeCellRenderer renderer, Severity severity, String category) {
			super(new CategoryLabel(severity, category));
			getLabel().setNode(this);
			getLabel().setRenderer(renderer);
		}

		/**
		 * Gibt das Label des Knotens zurück.
		 * 
		 * @return Label des Knotens
		 */
		CategoryLabel getLabel() {
			return (CategoryLabel) userObject;
		}

	}

	/**
	 * Das Label für eine Knotenbeschreibung
	 */
	public static class CategoryLabel extends JLabel {
		/** Version. */
		private static final long serialVersionUID = 1L;

		/** Der Knoten für dieses Label. */
		private DefaultMutableTreeNode node;

		/** Der Schweregrad. */
		private Severity severity;

		/** Die Kategorie. */
		private String category;

		/**
		 * Erzeugt das Knotenlabel für einen bestimmten Schweregrad.
		 * 
		 * @param severity
		 *            der Schweregrad für die Meldungen unter diesem Knoten
		 */
		CategoryLabel(Severity severity) {
			// Severity must not be null here, since its icon is read.
			super(severity.getIcon());
			this.severity = severity;
		}

		/**
		 * Erzeugt das Knotenlabel für einen bestimmten Schweregrad unter einer bestimmten Kategorie.
		 * 
		 * @param severity
		 *            der Schweregrad für die Meldungen unter diesem Knoten
		 * @param category
		 *            die Kategorie der Meldungen unter diesem Knoten
		 */
		CategoryLabel(Severity severity, String category) {
			super(category);
			this.severity = severity;
			this.category = category;
		}

		/**
		 * Setzt den Knoten.
		 * 
		 * @param node
		 *            der aktuelle Knoten
		 */
		public void setNode(DefaultMutableTreeNode node) {
			this.node = node;
		}

		/**
		 * Übernimmt die Schrift des Renderers.
		 * 
		 * @param renderer
		 *            der Renderer
		 */
		public void setRenderer(DefaultTreeCellRenderer renderer) {
			setFont(renderer.getFont());
		}

		@Override
		public boolean equals(Object obj) {
			// Equality uses only severity and category, so a label from a rebuilt tree equals one
			// collected before refresh. hashCode uses the same fields.
			if (obj != null && obj.getClass() == getClass()) {
				CategoryLabel other = (CategoryLabel) obj;
				return (severity == other.severity) && StringUtils.equals(category, other.category);
			} else {
				return super.equals(obj);
			}

		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(severity).append(category).toHashCode();
		}

		@Override
		public String getText() {
			if (node == null) {
				return super.getText();
			}
			if (category == null) {
				// A severity-only label shows just the count next to its icon.
				return "(" + getCount() + ")";
			} else {
				return category + " (" + getCount() + ")";
			}
		}

		/**
		 * Gibt die Anzahl der Meldungen unter diesem Knoten zurück.
		 * 
		 * @return die Anzahl der Meldungen unter diesem Knoten
		 */
		public int getCount() {
			// A childless node counts as a leaf, and getLeafCount would count it as 1, so that
			// case returns 0. A severity node holding categories of 3 and 2 messages shows 5.
			return ((node == null) || node.isLeaf()) ? 0 : node.getLeafCount();
		}

		/**
		 * Gibt den Schweregrad der Meldungen unter diesem Knoten zurück.
		 * 
		 * @return der Schweregrad
		 */
		public Severity getSeverity() {
			return severity;
		}

		/**
		 * Die Kategorie für die Meldungen unter diesem Knoten.
		 * 
		 * @return Kategorie
		 */
		public String getCategory() {
			return category;
		}

		@Override
		public String toString() {
			if (severity == null) {
				return category;
			}
			if (category == null) {
				return severity.name();
			}
			return severity.name() + "/" + category;
		}

	}

	/**
	 * Der Renderer für die Darstellung der Meldungen im Baum.
	 */
	public static class ValidationCellRenderer extends DefaultTreeCellRenderer {
		/** Version. */
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, exp, leaf, row, hasFocus);
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				// Category labels are components: the renderer's default icon goes on the left and
				// the label itself on the right. A new panel is built on every call.
				if (node.getUserObject() instanceof Component) {
					JPanel panel = new JPanel(new BorderLayout());
					panel.setBackground(getBackground());
					panel.add(new JLabel(getIcon()), BorderLayout.WEST);
					panel.add(new JLabel(" "), BorderLayout.CENTER);
					panel.add((Component) node.getUserObject(), BorderLayout.EAST);
					return panel;
				} else if (node.getUserObject() instanceof ValidationMessage) {
					// Message leaves show their severity icon, with the text from toString.
					setIcon(((ValidationMessage) node.getUserObject()).getIcon());
					return this;
				}
			}
			return this;
		}

	}

}
