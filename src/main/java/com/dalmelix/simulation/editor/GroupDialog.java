/*
 * A modal editor for one entity group, with tabs for generic, MFS, SDXP and OCS property tables,
 * the description, child entities, child groups and tags. showDialog looks the group up by name in
 * the core, or creates one, fills every tab through update, and blocks until the dialog closes. OK
 * first commits any open cell edits, then runs onCheck over the tables, and on success onAccept
 * builds a fresh EntityGroup with its MFS group, SDXP area and OCS component. These objects are
 * returned to the caller wrapped in an EditGroupAction, while Cancel leaves the action null.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.actions.Action;
import com.dalmelix.simulation.actions.EditGroupAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class GroupDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    protected Core core;

    protected String groupName;

    /**
     * Set by showDialog; when the core has no group of that name, a new EntityGroup with that name
     * is used instead.
     */
    protected EntityGroup group;

    /**
     * The component whose properties the OCS tab currently shows; it changes with the combo
     * selection and is replaced by a new instance in onAccept.
     */
    protected AbstractOverheadComponent ocsComponent;

    protected JTextArea description;

    protected PropertyTable properties;

    protected PropertyTable mfsProperties;

    protected PropertyTable sdxpProperties;

    protected PropertyTable ocsProperties;

    protected BasicTable entities;

    protected TagsTable tags;

    protected GroupsTable groups;

    protected JButton okButton;

    protected JButton deleteButton;

    protected JMenuItem removeEntityAction;

    protected JComboBox<String> ocsComponentCombo;

    /**
     * Reset to null on each showDialog and assigned only in onAccept, so cancel, Escape and window
     * close all return null.
     */
    protected Action action;

    public GroupDialog(Frame owner) {
        // Modal, so setVisible in showDialog blocks until the dialog is disposed.
        super(owner, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // A title-bar close goes through cancel, so open cell edits are discarded before disposal.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        setSize(520, 500);
        setLocationRelativeTo(owner);
        setLayout(new BorderLayout());
        description = new JTextArea();
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        JPanel deletePanel = new JPanel();
        deletePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Empties the child entity and child group rows, then runs the normal OK path, so the
        // resulting action carries empty child lists and still has to pass onCheck.
        deleteButton = DialogUtils.createButton("Delete Group", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                entities.setRowCount(0);
                groups.setRowCount(0);
                ok();
            }
        });
        deletePanel.add(deleteButton);
        JPanel okPanel = new JPanel();
        okPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = DialogUtils.createButton("OK", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        okPanel.add(okButton);
        okPanel.add(DialogUtils.createButton("Cancel", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }));
        buttonPanel.add(deletePanel, BorderLayout.BEFORE_LINE_BEGINS);
        buttonPanel.add(okPanel, BorderLayout.AFTER_LINE_ENDS);
        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the four property tables are asked about changes; edits to the description,
                // entities, tags or groups close without the prompt.
                if (properties.hasAnyValuesChangedNow() || mfsProperties.hasAnyValuesChangedNow()
                        || sdxpProperties.hasAnyValuesChangedNow() || ocsProperties.hasAnyValuesChangedNow()) {
                    int result = JOptionPane.showConfirmDialog(GroupDialog.this,
                            "There are unsaved changes!\nAre you sure you want to close the dialog and lose the changes?",
                            "Question", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                cancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JTabbedPane tabbed = new JTabbedPane();
        properties = new PropertyTable(false);
        JPanel paramsTab = DialogUtils.createTabPanel("Properties", tabbed);
        paramsTab.add(new JScrollPane(properties), BorderLayout.CENTER);
        // mfs
        mfsProperties = new PropertyTable(false);
        paramsTab = DialogUtils.createTabPanel("MFS", tabbed);
        paramsTab.add(new JScrollPane(mfsProperties), BorderLayout.CENTER);
        // sdxp
        sdxpProperties = new PropertyTable(false);
        paramsTab = DialogUtils.createTabPanel("SDXP", tabbed);
        paramsTab.add(new JScrollPane(sdxpProperties), BorderLayout.CENTER);
        // ocs
        ocsProperties = new PropertyTable(false);
        paramsTab = DialogUtils.createTabPanel("OCS", tabbed);
        ocsComponentCombo = new JComboBox<String>();
        // The blank first entry stands for "no OCS component"; onPrepareOcsComponent selects index
        // 0 when ocsComponent is null.
        ocsComponentCombo.addItem("");
        final Map<String, Class<? extends AbstractOverheadComponent>> ocsComponents = Editor.getCurrentInstance()
                .getRegisteredOverheadComponents();
        ocsComponents.keySet().forEach(type -> ocsComponentCombo.addItem(type));
        ocsComponentCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change also fires DESELECTED for the old item, so only SELECTED is
                // acted on. The chosen type name is then mapped to its registered class.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateOcsComponent(ocsComponents.get(ocsComponentCombo.getSelectedItem()));
                }
            }
        });
        paramsTab.add(
                DialogUtils.createLabelledComponent("Module Type", ocsComponentCombo, 150, 350));
        paramsTab.add(new JScrollPane(ocsProperties), BorderLayout.CENTER);
        tabbed.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        tabbed.addTab("Description", new JScrollPane(description));
        add(tabbed, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        entities = new BasicTable(new String[] { "Child Entity" }) {
            private static final long serialVersionUID = 1L;

            @Override
            public void onShowPopupMenu(MouseEvent e) {
                // Refreshes "Ungroup Entity" before the menu opens so its enabled state matches
                // the current selection.
                refreshEntitiesPopup();
                super.onShowPopupMenu(e);
            }
        };
        entities.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        removeEntityAction = entities.addPopupMenuItem("Ungroup Entity", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (GroupDialog.this.isEnabled()) {
                    entities.removeSelectedRows(true);
                    refreshEntitiesPopup();
                }
            }
        });
        tags = new TagsTable(getOwner());
        groups = new GroupsTable(getOwner(), "Child Group");
        JPanel entitiesTab = DialogUtils.createTabPanel("Entities", tabbed);
        JPanel groupsTab = DialogUtils.createTabPanel("Groups", tabbed);
        JPanel tagsTab = DialogUtils.createTabPanel("Tags", tabbed);
        entitiesTab.setLayout(new BorderLayout());
        entitiesTab.add(new JScrollPane(entities), BorderLayout.CENTER);
        tagsTab.setLayout(new BorderLayout());
        tagsTab.add(new JScrollPane(tags), BorderLayout.CENTER);
        groupsTab.setLayout(new BorderLayout());
        groupsTab.add(new JScrollPane(groups), BorderLayout.CENTER);
    }

    /**
     * Returns at once when the class is unchanged. This also makes the listener event fired by
     * setSelectedItem in onPrepareOcsComponent harmless.
     */
    protected void updateOcsComponent(Class<? extends AbstractOverheadComponent> componentClass) {
        if (ocsComponent != null) {
            if (ocsComponent.getClass() == componentClass) {
                return;
            } else {
                // Commits any cell being edited so its text counts among the values carried over
                // below.
                ocsProperties.acceptEdit();
            }
        }
        AbstractOverheadComponent newComponent = AbstractOverheadComponent.getNewInstance(componentClass);
        ocsProperties.setDefaultValues(newComponent);
        if (newComponent == null || ocsComponent == null || newComponent.getClass() != ocsComponent.getClass()) {
            if (newComponent != null) {
                // Values carry over by key. Each property of the new component takes its value
                // from the OCS table first, then from the group's stored component, so a key
                // shared by both types keeps its value across a type switch.
                for (Property property : newComponent.prepareProperties()) {
                    String oldValue = ocsProperties.getPropertyValueForKey(property.getKey());
                    if (oldValue == null && group.getOcsComponent() != null) {
                        oldValue = group.getOcsComponent().getPropertyValueForKey(property.getKey());
                    }
                    if (oldValue != null) {
                        property.parse(oldValue);
                    }
                }
            }
            ocsComponent = newComponent;
            // Keeps the combo's current enabled state, which is off in read-only mode.
            onPrepareOcsComponent(ocsComponentCombo.isEnabled());
        }
    }

    /**
     * Returns the EditGroupAction built on OK, or null if the dialog was closed any other way.
     */
    public Action showDialog(Core _core, String _groupName, boolean _enabled) {
        core = _core;
        groupName = _groupName;
        group = core.getEntityGroup(groupName);
        if (group == null) {
            group = new EntityGroup(core, groupName);
        }
        setTitle(groupName + " [Group]");
        action = null;
        // Must run before setVisible, because setVisible blocks until the dialog closes.
        update(_enabled);
        setVisible(true);
        return action;
    }

    public void update(boolean _enabled) {
        core.updateEntityGroups();
        // A TreeSet sorts the ids and drops duplicates; for example ids "b", "a", "a" give the two
        // rows "a" and "b".
        Set<String> set = new TreeSet<String>();
        List<Entity> list = core.getEntitiesInGroup(groupName);
        for (Entity entity : list) {
            set.add(entity.getId());
        }
        int row = 0;
        entities.setRowCount(set.size());
        for (String id : set) {
            entities.setValueAt(id, row, 0);
            row++;
        }
        refreshEntitiesPopup();
        entities.setEnabled(_enabled);
        // prepare fields
        description.setText(group.getDescription());
        // Each model's property list is cleared before it is passed to prepare; the MFS, SDXP and
        // OCS models below follow the same pattern.
        group.getProperties().clear();
        properties.prepare(group);
        // Defaults come from a freshly constructed group of the same name.
        properties.setDefaultValues(new EntityGroup(core, groupName));
        properties.setReadOnly(!_enabled);
        // The table stays enabled, and editing is controlled by the read-only flag set just above.
        properties.setEnabled(true);
        MfsGroup capacityGroup = core.getMfsGroup(groupName);
        // A missing MFS group, and below a missing SDXP area, is replaced by a new one with the
        // group's name, so the tabs always have a model to show.
        if (capacityGroup == null) {
            capacityGroup = new MfsGroup(groupName);
        }
        capacityGroup.getProperties().clear();
        mfsProperties.prepare(capacityGroup);
        mfsProperties.setDefaultValues(new MfsGroup(groupName));
        mfsProperties.setReadOnly(!_enabled);
        mfsProperties.setEnabled(true);
        SdxpCsArea sdxpArea = core.getSdxpCsArea(groupName);
        if (sdxpArea == null) {
            sdxpArea = new SdxpCsArea(groupName);
        }
        sdxpArea.getProperties().clear();
        sdxpProperties.prepare(sdxpArea);
        sdxpProperties.setDefaultValues(new SdxpCsArea(groupName));
        sdxpProperties.setReadOnly(!_enabled);
        sdxpProperties.setEnabled(true);
        onPrepareTags(_enabled);
        onPrepareGroups(_enabled);
        // Reloaded from the group on every update, discarding any type chosen in an earlier
        // session.
        ocsComponent = group.getOcsComponent();
        onPrepareOcsComponent(_enabled);
        // buttons
        deleteButton.setEnabled(_enabled);
        okButton.setEnabled(_enabled);
    }

    public void onPrepareTags(boolean _enabled) {
        Set<String> tagKeys = new HashSet<String>(group.getTags().keySet());
        // Offers the union of the group's own tag keys and the editor's registered tags, so a tag
        // that is not registered can still be chosen.
        tagKeys.addAll(Editor.getCurrentInstance().getRegisteredTags().keySet());
        tags.setComboTags(tagKeys);
        tags.onPrepare(_enabled, group.getTags());
    }

    public void onPrepareGroups(boolean _enabled) {
        Set<String> otherGroupNames = new TreeSet<String>(core.getEntityGroupNames());
        // A group is never offered as its own child.
        otherGroupNames.remove(groupName);
        groups.setComboGroups(otherGroupNames);
        groups.onPrepare(_enabled, core.getChildGroupNames(groupName), group);
    }

    /**
     * Accepts a null ocsComponent. The combo then falls back to the blank entry, and
     * setDefaultValues receives whatever getNewInstance returns for null.
     */
    public void onPrepareOcsComponent(boolean _enabled) {
        ocsComponentCombo.setEnabled(_enabled);
        ocsProperties.setReadOnly(!_enabled);
        ocsProperties.setEnabled(true);
        if (ocsComponent != null) {
            ocsComponent.getProperties().clear();
        }
        ocsProperties.prepare(ocsComponent);
        ocsProperties.setDefaultValues(AbstractOverheadComponent.getNewInstance(ocsComponent));
        if (ocsComponent != null) {
            ocsComponentCombo.setSelectedItem(ocsComponent.getType());
        } else {
            ocsComponentCombo.setSelectedIndex(0);
        }
    }

    protected void refreshEntitiesPopup() {
        // Removal is enabled only when a row is selected in a non-empty table.
        removeEntityAction.setEnabled(entities.getSelectedRow() >= 0 && entities.getRowCount() > 0);
    }

    /**
     * Cell edits are committed first so onCheck sees text still being typed. If a check fails, the
     * dialog stays open for correction.
     */
    public void ok() {
        // finish cell edit
        properties.acceptEdit();
        mfsProperties.acceptEdit();
        sdxpProperties.acceptEdit();
        ocsProperties.acceptEdit();
        // check
        if (onCheck()) {
            onAccept();
            dispose();
        }
    }

    public void cancel() {
        // cancel cell edit
        properties.cancelEdit();
        mfsProperties.cancelEdit();
        sdxpProperties.cancelEdit();
        ocsProperties.cancelEdit();
        dispose();
    }

    /**
     * Checks run in a fixed order: the generic table, the group's own check, then MFS, SDXP and
     * OCS. Only the first non-null message is shown.
     */
    public boolean onCheck() {
        String msg = properties.check();
        if (msg == null) {
            msg = group.onCheck(properties);

        }
        if (msg == null) {
            msg = mfsProperties.check();
        }
        if (msg == null) {
            msg = sdxpProperties.check();
        }
        if (msg == null) {
            msg = ocsProperties.check();
        }
        if (msg != null) {
            DialogUtils.showError(msg, this);
            return false;
        }
        return true;
    }

    public void onAccept() {
        Map<String, Entity> map = CoreUtils.idMap(core);
        // get the child entities
        List<Entity> childEntities = new LinkedList<Entity>();
        // Ids that are not in the core's id map are skipped rather than reported.
        for (int row = 0; row < entities.getRowCount(); row++) {
            String id = (String) entities.getValueAt(row, 0);
            Entity entity = map.get(id);
            if (entity != null) {
                childEntities.add(entity);
            }
        }
        // create new group
        properties.acceptNewPropertyValues();
        // A new group object is built; the loaded group is not modified here, and the changes
        // reach the core only through the returned action.
        EntityGroup newGroup = new EntityGroup(core, groupName);
        newGroup.acceptProperties(properties);
        // get the child groups
        List<String> childGroups = groups.onAccept();
        // get the tags
        tags.onAccept(newGroup.getTags());
        // get the description
        newGroup.setDescription(description.getText());
        // mfs group
        mfsProperties.acceptNewPropertyValues();
        MfsGroup mfsGroup = new MfsGroup(groupName);
        mfsGroup.acceptProperties(mfsProperties);
        newGroup.setMfsGroup(mfsGroup);
        // sdxp area
        sdxpProperties.acceptNewPropertyValues();
        SdxpCsArea sdxpArea = new SdxpCsArea(groupName);
        sdxpArea.acceptProperties(sdxpProperties);
        newGroup.setSdxpCsArea(sdxpArea);
        // ocs component
        ocsProperties.acceptNewPropertyValues();
        if (ocsComponent != null) {
            try {
                // A fresh instance of the same class, made through its no-argument constructor,
                // receives the edited values. If construction throws, the new group gets no OCS
                // component.
                ocsComponent = ocsComponent.getClass().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                ocsComponent = null;
            }
            if (ocsComponent != null) {
                ocsComponent.acceptProperties(ocsProperties);
            }
        }
        // Null when the blank entry was selected or construction failed.
        newGroup.setOcsComponent(ocsComponent);
        // the action
        action = new EditGroupAction(childEntities, groupName, childGroups, newGroup, Editor.getCurrentInstance());
    }

    public EntityGroup getGroup() {
        return group;
    }
}
