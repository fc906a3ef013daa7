package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.FilterableTree;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.events.ItemMovedEvent;
import com.dalmelix.simulation.functions.ContextFunction;
import com.dalmelix.simulation.start.SimulationApplication;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.StringUtils;

public class DialogUtils {

    /**
     * Adds the {@link JComponent} to the panel and sets its tooltip text (this will be nicely formatted).
     *
     * @param panel            for adding the component
     * @param componentToAdd   which was added to the panel
     * @param componentToolTip the tooltip of the component
     * @return returns the added component
     */
    public static JComponent addWithTooltip(JPanel panel, JComponent componentToAdd, String componentToolTip) {
        panel.add(componentToAdd);
        componentToAdd.setToolTipText(formatTooltip(null, componentToolTip));
        return componentToAdd;
    }

    /**
     *
     * @param caption       title of the button
     * @param actionListener action of the button
     * @return the button configured by the parameters
     */
    public static JButton createButton(String caption, ActionListener actionListener) {
        JButton button = new JButton(caption);
        button.addActionListener(actionListener);
        return button;
    }

    /**
     * Creates a JButton with the Properties from the {@link Action} object.
     *
     * @param action property of button
     * @return the button configured by the parameter
     */
    public static JButton createToolBarButton(Action action) {
        JButton btnToolBar = new JButton(action);
        // The text is cleared so the button shows only the action's icon.
        btnToolBar.setText("");
        btnToolBar.setHideActionText(true);
        return btnToolBar;
    }

    /**
     * Creates a JPanel with the given layout at the given position.
     *
     * @param component for the middle of the panel
     * @param layout    of the new panel
     * @param index     of the component
     * @return the wrapped component with the given layout
     */
    public static JPanel wrap(JComponent component, LayoutManager layout, int index) {
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        // A negative index appends at the end.
        if (index >= 0) {
            panel.add(component, index);
        } else {
            panel.add(component);
        }
        return panel;
    }

    /**
     * Creates a JPanel with the BorderLayout. Caption is on the left side with the given label text. Component on the right side.
     *
     * @param caption   for the left side of the panel
     * @param component for the right side of the panel
     * @return the labelled input component with the given text
     */
    public static JPanel createLabelledComponent(String caption, JComponent component) {
        return createLabelledComponent(caption, component, 125, 125);
    }

    /**
     * Creates a JPanel with the BorderLayout. Caption is on the left side with the given label text. Component on the right side.
     *
     * @param caption     for the left side of the panel
     * @param component   for the right side of the panel
     * @param labelWidth  Preferred width of the caption
     * @param textWidth   Preferred width of the component
     * @return the labelled input component with the given text
     */
    public static JPanel createLabelledComponent(String caption, JComponent component, int labelWidth, int textWidth) {
        JLabel label = new JLabel(caption);
        label.setPreferredSize(new Dimension(labelWidth, 20));
        // Overwrites the component's preferred size. The row height is always 20.
        component.setPreferredSize(new Dimension(textWidth, 20));

        JPanel labelledComponent = new JPanel();
        labelledComponent.setLayout(new BorderLayout());
        // With CENTER empty, WEST and EAST keep their preferred widths and any extra width stays
        // as a gap between them.
        labelledComponent.add(label, BorderLayout.WEST);
        labelledComponent.add(component, BorderLayout.EAST);
        return labelledComponent;
    }

    /**
     * Creates a JPanel with the BorderLayout. Caption is on the left side with the given label text. Component on the right side.
     *
     * @param caption     for the left side of the panel
     * @param component   for the right side of the panel
     * @param labelWidth  Preferred width of the caption
     * @param textHeight  Preferred height of the component
     * @param textWidth   Preferred width of the component
     * @return the labelled input component with the given text
     */
    public static JPanel createLabelledComponent(String caption, JComponent component, int labelWidth, int textHeight, int textWidth) {
        JLabel label = new JLabel(caption);
        label.setPreferredSize(new Dimension(labelWidth, 20));
        component.setPreferredSize(new Dimension(textWidth, textHeight));

        JPanel labelledComponent = new JPanel();
        labelledComponent.setLayout(new BorderLayout());
        labelledComponent.add(label, BorderLayout.WEST);
        labelledComponent.add(component, BorderLayout.EAST);
        return labelledComponent;
    }

    /**
     * Creates a JPanel with the BorderLayout. Caption is on the left side with the given label text. Scrollable component on the right side.
     *
     * @param caption     for the left side of the panel
     * @param component   for the right side of the panel
     * @param labelWidth  Preferred width of the caption
     * @param textHeight  Preferred height of the component
     * @param textWidth   Preferred width of the component
     * @return the labelled input component with the given text
     */
    public static JPanel createLabelledScrollableComponent(String caption, JComponent component, int labelWidth, int textHeight, int textWidth) {
        JLabel label = new JLabel(caption);
        label.setPreferredSize(new Dimension(labelWidth, 20));
        JPanel labelledComponent = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setPreferredSize(new Dimension(textWidth, textHeight));
        scrollPane.getViewport().setView(component);

        labelledComponent.setLayout(new BorderLayout());
        labelledComponent.add(label, BorderLayout.WEST);
        labelledComponent.add(scrollPane, BorderLayout.EAST);

        return labelledComponent;
    }

    /**
     * Creates a JPanel with the BorderLayout. Caption is on the left side with the given label text, key in the middle and value on the right side.
     *
     * @param caption    for the left side of the panel
     * @param key        for the middle of the panel
     * @param value      for the right side of the panel
     * @param labelWidth Preferred width of the caption
     * @param textWidth  Preferred width of the component
     * @return the labelled input component with the given text
     */
    public static JPanel createLabelledKeyValueComponents(String caption, JComponent key, JComponent value, int labelWidth, int textWidth) {
        JLabel label = new JLabel(caption);
        label.setPreferredSize(new Dimension(labelWidth, 20));
        key.setPreferredSize(new Dimension(textWidth, 20));
        value.setPreferredSize(new Dimension(textWidth, 20));

        JPanel labelledComponent = new JPanel();
        // The key sits in CENTER and takes the extra width. The 10 px is the horizontal gap.
        labelledComponent.setLayout(new BorderLayout(10, 0));
        labelledComponent.add(label, BorderLayout.WEST);

        //arranged left to right: label, key, value
        labelledComponent.add(key, BorderLayout.CENTER);
        labelledComponent.add(value, BorderLayout.EAST);

        return labelledComponent;
    }

    /**
     * Creates a JPanel with the BoxLayout. For adding the tab to the tabbedpane with the given caption
     *
     * @param caption for the tabbedpane
     * @param tabbedPane to add the panel
     * @return the tabpanel
     */
    public static JPanel createTabPanel(String caption, JTabbedPane tabbedPane) {
        JPanel tabInternal = new JPanel();
        tabInternal.setLayout(new BoxLayout(tabInternal, BoxLayout.Y_AXIS));
        tabInternal.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel tab = new JPanel();
        tab.setLayout(new BorderLayout());
        tab.add(tabInternal, BorderLayout.CENTER);
        tabbedPane.addTab(caption, tab);
        // Returns the inner Y-axis panel, not the tab. Callers add their rows there, and the
        // BorderLayout wrapper lets it fill the tab.
        return tabInternal;
    }

    /**
     * Gets the icon by the given filename from the ressource folder.
     *
     * @param fileName Filename including extension.
     * @return the icon of the filename
     */
    public static ImageIcon createIcon(String fileName) {
        try {
            final String packagepath = "/com/dalmelix/simulation/img/";
            // A missing resource or a failed read lands in the catch.
            BufferedImage image = ImageIO.read(DialogUtils.class.getResource(packagepath + fileName));
            return new ImageIcon(image);
        } catch (Exception exInvalidIcon) {
            if (SimulationApplication.getCore(null) != null) {
                SimulationApplication.getCore(null).logError(fileName, "could not create icon: " + fileName, exInvalidIcon);
            }
            // Any failure yields null; the error is logged only when a core exists. Callers must
            // accept a null icon.
            return null;
        }

    }

    /**
     * creates a DefaultMutableTreeNode to show the entries conveniently on tree
     *
     * @param name of entry
     * @param leaf whether the node is a leaf
     * @return content
     */
    public static DefaultMutableTreeNode createNode(final String name, final boolean leaf) {
        return new FilterableTree.Node(name, leaf);
    }

    /**
     * Returns the image for the given filename.
     *
     * @param fileName Filename including extension.
     * @return the image with the given name
     */
    public static Image createImage(String fileName) {
        try {
            final String packagepath = "/com/dalmelix/simulation/img/";
            return ImageIO.read(DialogUtils.class.getResource(packagepath + fileName));
        } catch (Exception exInvalidIcon) {
            if (SimulationApplication.getCore(null) != null) {
                SimulationApplication.getCore(null).logError(fileName, "could not create image: " + fileName, exInvalidIcon);
            }
            return null;
        }

    }

    /**
     * @param fileName Filename including extension.
     * @return the audiofile with the given name
     */
    public static Clip playClip(String fileName) {

        try {
            final String packagepath = "/com/dalmelix/simulation/img/";
            URL url = DialogUtils.class.getResource(packagepath + fileName);
            final AudioInputStream aistrIO = AudioSystem.getAudioInputStream(url);
            final Clip clip = AudioSystem.getClip();
            clip.open(aistrIO);
            // start() returns at once while the clip plays on. The returned clip stays open and
            // belongs to the caller.
            clip.start();
            return clip;

        } catch (Exception exInvalidIcon) {
            if (SimulationApplication.getCore(null) != null) {
                SimulationApplication.getCore(null).logError(fileName, "could not play clip: " + fileName, exInvalidIcon);
            }
            return null;
        }

    }

    /**
     * Shows the information dialog with the given string.
     *
     * @param strInfo The info (can be html).
     * @param frame frame component
     */
    public static void showInfo(String strInfo, Component frame) {
        JOptionPane.showMessageDialog(frame, strInfo, "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows the error dialog with the given string.
     *
     * @param strError The error (can be html).
     * @param frame frame component
     */
    public static void showError(String strError, Component frame) {
        JOptionPane.showMessageDialog(frame, strError, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the confirm dialog with the given string.
     *
     * @param strMessage message to display.
     * @param frame frame component
     * @return the result of the user action
     */
    public static int showConfirmDialog(String strMessage, Component frame) {
        return JOptionPane.showConfirmDialog(frame, strMessage, "Question", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
    
    /**
     * Shows a confirm dialog for found item on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param simulationCore the core holding the search tree
     * @return the found item
     */
    public static Item confirmItem(Window parent, Core simulationCore){
        ConfirmResult cr = confirmItemOrEntityOrGroup(parent, simulationCore);
        // Only the first found item is returned; entities and groups are ignored.
        return cr.items.isEmpty() ? null : cr.items.get(0);
    }

    /**
     * Shows a confirm dialog for one or more log files.
     *
     * @param parent the parent frame.
     * @return list of selected log files
     */
    public static final List<String> confirmLogFiles(Window parent) {

        final JCheckBox c0 = new JCheckBox("antsim.log", true);
        final JCheckBox c1 = new JCheckBox("antsim.1.log", false);
        final JCheckBox c2 = new JCheckBox("antsim.2.log", false);
        final JCheckBox c3 = new JCheckBox("antsim.3.log", false);
        final JCheckBox c4 = new JCheckBox("antsim.4.log", false);
        final JCheckBox c5 = new JCheckBox("antsim.5.log", false);
        final JCheckBox c6 = new JCheckBox("antsim.6.log", false);
        final JCheckBox c7 = new JCheckBox("antsim.7.log", false);
        final JCheckBox c8 = new JCheckBox("antsim.8.log", false);
        final JCheckBox c9 = new JCheckBox("antsim.9.log", false);
        final JCheckBox c10 = new JCheckBox("antsim.10.log", false);

        JPanel searchInput = new JPanel();
        searchInput.setLayout(new GridLayout(11, 1, 2, 2));
        searchInput.add(c0);
        searchInput.add(c1);
        searchInput.add(c2);
        searchInput.add(c3);
        searchInput.add(c4);
        searchInput.add(c5);
        searchInput.add(c6);
        searchInput.add(c7);
        searchInput.add(c8);
        searchInput.add(c9);
        searchInput.add(c10);

        // GridLayout rows must match the 11 checkboxes.
        int result = JOptionPane.showConfirmDialog(null, searchInput, "Log Files", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            List<String> list = new ArrayList<>();
            if (c0.isSelected()) {
                list.add("antsim.log");
            }
            if (c1.isSelected()) {
                list.add("antsim.1.log");
            }
            if (c2.isSelected()) {
                list.add("antsim.2.log");
            }
            if (c3.isSelected()) {
                list.add("antsim.3.log");
            }
            if (c4.isSelected()) {
                list.add("antsim.4.log");
            }
            if (c5.isSelected()) {
                list.add("antsim.5.log");
            }
            if (c6.isSelected()) {
                list.add("antsim.6.log");
            }
            if (c7.isSelected()) {
                list.add("antsim.7.log");
            }
            if (c8.isSelected()) {
                list.add("antsim.8.log");
            }
            if (c9.isSelected()) {
                list.add("antsim.9.log");
            }
            if (c10.isSelected()) {
                list.add("antsim.10.log");
            }
            // Reversed, so the highest-numbered selected file comes first and the base log last.
            Collections.reverse(list);
            return list;
        }
        else{
            // Cancel gives null; OK with nothing checked gives an empty list.
            return null;
        }
    }

    public static JPanel createBorder(JComponent comp, int top, int bottom) {

        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        panel.setLayout(new BorderLayout());
        // top sets the top and left insets, bottom the bottom and right insets.
        panel.setBorder(BorderFactory.createEmptyBorder(top, top, bottom, bottom));
        panel.add(comp);
        return panel;
    }

    public static class ConfirmResult {

        public List<Item> items = new ArrayList<>();
        public List<Entity> entities = new ArrayList<>();
        public String groupName;

        /**
         * Results are only created inside DialogUtils.
         */
        private ConfirmResult() {
            // disabled
        }
    }

    /**
     * Shows a confirm dialog for found item, entity, or group on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param simulationCore the core holding the search tree
     * @return a gathering of search results
     */
    public static ConfirmResult confirmItemOrEntityOrGroup(Window parent, Core simulationCore) {
        return confirmAnything(parent, simulationCore, true, true, true);
    }

    /**
     * Shows a confirm dialog for found entity or group on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param simulationCore the core holding the search tree
     * @return a gathering of search results
     */
    public static ConfirmResult confirmEntityOrGroup(Window parent, Core simulationCore) {
        return confirmAnything(parent, simulationCore, false, true, true);
    }

    /**
     * Shows a confirm dialog for found item, entity, or group on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param simulationCore the core holding the search tree
     * @param findItems whether to find items (an Entity might have many)
     * @param findEntities whether to find entities
     * @param findGroups whether to find groups
     * @return a gathering of search results
     */
    public static ConfirmResult confirmAnything(Window parent, Core simulationCore, boolean findItems, boolean findEntities, boolean findGroups) {

        // We prepopulate our search tree in a sorted data structure
        Map<String, Object> search = new TreeMap<>();

        // All kinds share one sorted map, so an equal key put later replaces an earlier one. Per
        // entity the order is id, alias id, items, groups, and later entities replace earlier
        // ones.
        for (Entity e : simulationCore.getEntities()) {

            // add entities to search
            if (findEntities) {
                // clients may have either an id or an alias id
                search.put(e.getId(), e);
                search.put(e.getAliasId(), e);
            }

            // add items to search
            if (findItems) {
                for (Item i : e.getItems()) {
                    search.put(i.getId(), i);
                }
            }

            // add groups to search
            if (findGroups) {
                for (String g : e.getGroups()) {
                    search.put(g, g);
                }
            }
        }

        // We build up the title of search
        StringBuilder sb = new StringBuilder();
        // With items and groups only, the title becomes "Find Item/Group...".
        if (findItems) {
            sb.append("Item");
        }
        if (findEntities) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append("Entity");
        }
        if (findGroups) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append("Group");
        }
        sb.append("...");

        // We prepare some simple GUI elements
        JPanel searchInput = new JPanel();
        searchInput.setLayout(new BorderLayout());
        JComboBox<String> searchBox = new JComboBox<>();
        searchInput.add(searchBox, BorderLayout.NORTH);
        JLabel lblError = new JLabel();
        searchInput.add(lblError, BorderLayout.SOUTH);

        enableAutoCompletion(searchBox);
        enableAutoFocus(searchBox);

        // We initialize the GUI elements with search items
        for (String item : search.keySet()) {
            searchBox.addItem(item);
        }
        // Preselects the first suggestion's text so the first keystroke replaces it.
        String choice = (String) searchBox.getSelectedItem();
        if (choice != null) {
            JTextField editor = (JTextField) searchBox.getEditor().getEditorComponent();
            editor.setSelectionStart(0);
            editor.setSelectionEnd(choice.length());
        }
        searchBox.addAncestorListener(new RequestFocusListener());

        // We show the GUI until we find something or the user cancels
        while (true) {

            // now we get the results from the user
            ConfirmResult cr = new ConfirmResult();
            // searchInput is reused on each pass, so the typed text and the error label stay
            // visible when the dialog reopens.
            int result = JOptionPane.showConfirmDialog(parent, searchInput, "Find " + sb.toString(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.OK_OPTION) {
                // we compute the results
                choice = (String) searchBox.getSelectedItem();
                if (choice != null) {
                    // Several names may be entered, separated by ',' or ';'. Each is trimmed and
                    // looked up on its own.
                    for (String entry : choice.split("[,;]")) {
                        // we clear the entry and search for it
                        String trimmedEntry = entry.trim();
                        Object riddle = search.get(trimmedEntry);
                        // if nothing was found we retry with the part before the "-" sign
                        if (riddle == null && trimmedEntry.contains("-")) {
                            // Only the part before the first '-' is retried, e.g. "C1-03" falls
                            // back to "C1".
                            String aliasEntry = trimmedEntry.split("-")[0];
                            riddle = search.get(aliasEntry);
                        }

                        // we found it ... now we can put it to the result
                        if (riddle instanceof String) {
                            // Only one group is kept; a later group in the input replaces an
                            // earlier one.
                            cr.groupName = (String) riddle;
                        } else if (riddle instanceof Entity) {
                            cr.entities.add((Entity) riddle);
                        } else if (riddle instanceof Item) {
                            cr.items.add((Item) riddle);
                        }
                    }
                }

                // Returning the result if not empty
                if (!cr.items.isEmpty() || !cr.entities.isEmpty() || !StringUtils.isEmpty(cr.groupName)) {
                    return cr;
                }
                else{
                    // Showing info and repeat
                    lblError.setText("Found nothing for \"" + choice + "\"");
                }
            }
            else {
                // Cancel returns an empty result, never null. confirmItem relies on this.
                return cr;
            }
        }
    }

    /**
     * Shows a confirm dialog for valid groups on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param title the dialog title.
     * @param filterEntities for which the group selection is important
     * @return the selected group name
     */
    public static String confirmGroup(Window parent, String title, List<Entity> filterEntities) {
        // A TreeSet merges the groups of all entities, sorted and without duplicates.
        Set<String> values = new TreeSet<>();
        for (Entity entity : filterEntities) {
            values.addAll(entity.getGroups());
        }
        return confirmGroup(parent, title, values);
    }

    /**
     * Shows a confirm dialog for valid groups on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param title the dialog title.
     * @param core the core holding the group mapping
     * @param filterEntity filter entity of the group selection
     * @return the selected group name
     */
    public static String confirmGroup(Window parent, String title, Core core, Entity filterEntity) {
        Set<String> values = new TreeSet<>(core.getEntityGroupNames());
        if (filterEntity != null) {
            // Only groups the entity is not yet in are offered. A null entity offers all groups.
            values.removeAll(filterEntity.getGroups());
        }
        return confirmGroup(parent, title, values);
    }

    /**
     * Shows a confirm dialog for valid groups on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param title the dialog title.
     * @param entries the group names to show
     * @return the selected group name
     */
    public static String confirmGroup(Window parent, String title, Set<String> entries) {

        JComboBox<String> searchBox = new JComboBox<>();
        enableAutoCompletion(searchBox);
        enableAutoFocus(searchBox);

        for (String entry : entries) {
            searchBox.addItem(entry);
        }

        // With no entries there is nothing to preselect and choice stays null.
        String choice = (String) searchBox.getSelectedItem();
        if (choice != null) {
            JTextField editor = (JTextField) searchBox.getEditor().getEditorComponent();
            editor.setSelectionStart(0);
            editor.setSelectionEnd(choice.length());
        }
        int result = JOptionPane.showConfirmDialog(parent, searchBox, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            // The box is editable, so the result may be typed text not among the entries.
            choice = (String) searchBox.getSelectedItem();
            return choice;
        }

        return null;
    }

    /**
     * Shows a confirm dialog for valid point of views on the frame with the given string.
     *
     * @param parent the parent frame.
     * @param title the dialog title.
     * @param povNames point of view names for the selection
     * @return the selected point of view
     */
    public static String confirmPointOfView(Window parent, String title, Collection<String> povNames) {

        // sorted names
        Set<String> values = new TreeSet<>(povNames);

        JComboBox<String> searchBox = new JComboBox<>();
        enableAutoCompletion(searchBox);
        enableAutoFocus(searchBox);

        for (String entry : values) {
            searchBox.addItem(entry);
        }

        String choice = (String) searchBox.getSelectedItem();
        if (choice != null) {
            JTextField editor = (JTextField) searchBox.getEditor().getEditorComponent();
            editor.setSelectionStart(0);
            editor.setSelectionEnd(choice.length());
        }
        int result = JOptionPane.showConfirmDialog(parent, searchBox, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            choice = (String) searchBox.getSelectedItem();
            return choice;
        }

        return null;
    }

    /**
     * Scans for the users input if it "matches" with the values inside the JComboBox.
     *
     * @param box The jcombobox for the input.
     */
    public static void enableAutoCompletion(final JComboBox<? extends Object> box) {
        box.setEditable(true);
        box.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                JTextField field = (JTextField) box.getEditor().getEditorComponent();
                // We only care for letters and digits
                if (Character.isLetterOrDigit(e.getKeyChar())) {
                    for (int i = 0; i < box.getItemCount(); i++) {
                        Object itemObj = box.getItemAt(i);
                        if (itemObj != null) {
                            String name = itemObj.toString();
                            String input = field.getText();
                            // Prefix matching is case-sensitive, and the first matching entry in
                            // list order wins.
                            if (name.startsWith(input)) {
                                // The caret is kept so that, once the full name is set, only the
                                // completed suffix is selected. Typing "Al" against "Alpha" leaves
                                // "pha" selected, and the next key overwrites it.
                                int caret = field.getCaretPosition();
                                box.setSelectedIndex(i);
                                field.setText(name);
                                // caret to the end of the completed name ...
                                field.setCaretPosition(name.length());
                                // ... and select back to where the user was typing
                                field.moveCaretPosition(caret);
                                // the first match wins
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Automatically sets the focus on the component.
     *
     * @param component Component to focus.
     */
    public static void enableAutoFocus(final JComponent component) {
        component.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                component.requestFocusInWindow();

                if (component instanceof JTextField) {
                    JTextField textComponent = (JTextField) component;
                    textComponent.selectAll();
                }

                if (component instanceof JComboBox<?>) {
                    JComboBox<?> comboBox = (JComboBox<?>) component;
                    comboBox.getEditor().selectAll();
                }
                // Removes itself, so focus and select-all happen only the first time the component
                // is added to a shown hierarchy.
                component.removeAncestorListener(this);
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    /**
     * Shows the add tag dialog.
     *
     * @param title   Title of the dialog.
     * @param allTags The tags offered for selection.
     * @param parent   The parent frame of all dialogs
     * @return A new tag / value pair as an array.
     */
    public static final Object[] showSetTagDialog(String title, Set<String> allTags, Window parent) {

        // key input with input dropdown
        JComboBox<String> keyInput = new JComboBox<>();
        for (String str : allTags) {
            keyInput.addItem(str);
        }
        DialogUtils.enableAutoCompletion(keyInput);
        DialogUtils.enableAutoFocus(keyInput);

        // value type input
        JComboBox<String> valueTypeInput = new JComboBox<>();
        valueTypeInput.addItem("Boolean");
        valueTypeInput.addItem("Integer");
        valueTypeInput.addItem("Long");
        valueTypeInput.addItem("Float");
        valueTypeInput.addItem("Double");
        valueTypeInput.addItem("String");

        JTextField valueInput = new JTextField("value");

        JPanel configPanel = new JPanel();
        configPanel.setLayout(new GridLayout(3, 1, 5, 5));
        configPanel.add(DialogUtils.createLabelledComponent("Tag:", keyInput, 50, 200));
        configPanel.add(DialogUtils.createLabelledComponent("Type:", valueTypeInput, 50, 200));
        configPanel.add(DialogUtils.createLabelledComponent("Value:", valueInput, 50, 200));

        int result = JOptionPane.showConfirmDialog(parent, configPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            try {
                String key = (String) keyInput.getSelectedItem();
                // A null key becomes "".
                if (key == null) {
                    key = "";
                }

                Object val = null;
                // Indices follow the addItem order above: 0 Boolean through 5 String. Both must
                // change together.
                if (valueTypeInput.getSelectedIndex() == 0) {
                    // parseBoolean never throws; anything but "true" (any case) becomes false.
                    val = Boolean.parseBoolean(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 1) {
                    val = Integer.parseInt(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 2) {
                    val = Long.parseLong(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 3) {
                    val = Float.parseFloat(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 4) {
                    val = Double.parseDouble(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 5) {
                    val = valueInput.getText();
                }
                // create new key value pair
                return new Object[]{key, val};

            } catch (Exception exSetTag) {
                // A parse failure, e.g. "12.5" as Integer, returns null, the same as Cancel.
                return null;
            }
        }
        return null;
    }

    /**
     * Shows the edit tag dialog.
     *
     * @param title Title of the dialog.
     * @param key The current tag.
     * @param value The current value.
     * @param parent The parent component.
     * @return A new tag / value pair as an array.
     */
    public static final Object[] showEditTagDialog(String title, String key, Object value, Window parent) {

        // key input with input dropdown
        JComboBox<String> keyInput = new JComboBox<>();
        keyInput.addItem(key);
        keyInput.setEnabled(false);

        // value type input
        JComboBox<String> valueTypeInput = new JComboBox<>();
        valueTypeInput.addItem("Boolean");
        valueTypeInput.addItem("Integer");
        valueTypeInput.addItem("Long");
        valueTypeInput.addItem("Float");
        valueTypeInput.addItem("Double");
        valueTypeInput.addItem("String");
        // The type comes from the value's runtime class. Any other class, and null, is treated as
        // String and read back as text.
        if (value instanceof Boolean) {
            valueTypeInput.setSelectedItem("Boolean");
        } else if (value instanceof Integer) {
            valueTypeInput.setSelectedItem("Integer");
        } else if (value instanceof Long) {
            valueTypeInput.setSelectedItem("Long");
        } else if (value instanceof Float) {
            valueTypeInput.setSelectedItem("Float");
        } else if (value instanceof Double) {
            valueTypeInput.setSelectedItem("Double");
        } else {
            valueTypeInput.setSelectedItem("String");
        }
        // the types are not editable
        valueTypeInput.setEnabled(false);

        // value input
        JTextField valueInput = new JTextField();
        // A null value is prefilled with the text "value".
        valueInput.setText(value == null ? "value" : value.toString());
        DialogUtils.enableAutoFocus(valueInput);

        JPanel configPanel = new JPanel();
        configPanel.setLayout(new GridLayout(3, 1, 5, 5));
        configPanel.add(DialogUtils.createLabelledComponent("Tag:", keyInput, 50, 200));
        configPanel.add(DialogUtils.createLabelledComponent("Type:", valueTypeInput, 50, 200));
        configPanel.add(DialogUtils.createLabelledComponent("Value:", valueInput, 50, 200));

        int result = JOptionPane.showConfirmDialog(parent, configPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {

            try {
                // key
                String newK = (String) keyInput.getSelectedItem();
                if (newK == null) {
                    newK = "";
                }

                // value
                Object newV = null;
                if (valueTypeInput.getSelectedIndex() == 0) {
                    newV = Boolean.parseBoolean(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 1) {
                    newV = Integer.parseInt(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 2) {
                    newV = Long.parseLong(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 3) {
                    newV = Float.parseFloat(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 4) {
                    newV = Double.parseDouble(valueInput.getText());
                }
                if (valueTypeInput.getSelectedIndex() == 5) {
                    newV = valueInput.getText();
                }
                // edit new key value pair
                return new Object[]{newK, newV};

            } catch (Exception exEditTag) {
                return null;
            }
        }
        return null;
    }

    /**
     * Shows the get tag dialog.
     *
     * @param title   The title.
     * @param allTags All the tags of an entity or item.
     * @param parent   The parent frame.
     * @return The selected tag key.
     */
    public static final String showGetTagDialog(String title, Set<String> allTags, JFrame parent) {

        // tag input
        JComboBox<String> keyInput = new JComboBox<>();
        for (String key : allTags) {
            keyInput.addItem(key);
        }
        DialogUtils.enableAutoCompletion(keyInput);
        DialogUtils.enableAutoFocus(keyInput);

        JPanel configPanel = new JPanel();
        configPanel.setLayout(new FlowLayout());
        configPanel.add(DialogUtils.createLabelledComponent("Tag:", keyInput, 50, 200));

        int result = JOptionPane.showConfirmDialog(parent, configPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            // Returns the typed or chosen text, not necessarily one of allTags.
            Object selected = keyInput.getSelectedItem();
            return selected == null ? null : selected.toString();
        } else {
            return null;
        }
    }

    /**
     * Estimates the usable bounds of the screen.
     *
     * @param component component.
     * @return the bounds.
     */
    public static final Rectangle getEffectiveScreenBounds(Component component) {
        // The component needs a graphics configuration, which it gets once it is in a displayed
        // hierarchy.
        GraphicsConfiguration cfg = component.getGraphicsConfiguration();
        Rectangle bounds = cfg.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(cfg);
        // Screen insets (e.g. a taskbar) are cut off. A 1920x1080 screen at 0,0 with a 40 px
        // bottom inset gives 0,0,1920x1040.
        Rectangle effectiveBounds = new Rectangle();
        effectiveBounds.x = bounds.x + insets.left;
        effectiveBounds.y = bounds.y + insets.top;
        effectiveBounds.height = bounds.height - insets.top - insets.bottom;
        effectiveBounds.width = bounds.width - insets.left - insets.right;
        return effectiveBounds;
    }

    /**
     * Returns a cached instance of our preferred decimal format.
     *
     * @return decimal value.
     */
    public static Format getDecimalFormat() {
        return decimalFormat;
    }

    /**
     * It finds the correct position within the tree.
     *
     * @param parent       the parent node to whom the node should be added
     * @param nodeToBeAdded the node which should be added
     */
    public static void addNodeSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode nodeToBeAdded) {

        int n = parent.getChildCount();
        if (n == 0) {
            parent.add(nodeToBeAdded);
            return;
        }
        DefaultMutableTreeNode node = null;
        for (int i = 0; i < n; i++) {
            node = (DefaultMutableTreeNode) parent.getChildAt(i);
            // Inserts before the first child whose text sorts after the new node. An equal text
            // goes after the existing equals. This keeps an already sorted child list sorted
            // (case-sensitive String order).
            if (node.toString().compareTo(nodeToBeAdded.toString()) > 0) {
                parent.insert(nodeToBeAdded, i);
                return;
            }
        }
        //no place found, add at last position
        parent.add(nodeToBeAdded);
    }

    /**
     * Draws a dashed rectangle within the given graphics object.
     *
     * @param graphics graphics.
     * @param xFrom x coordinate of the first point.
     * @param yFrom y coordinate of the first point.
     * @param xTo x coordinate of the second point.
     * @param yTo y coordinate of the second point.
     */
    public static void drawDashedRect(Graphics graphics, int xFrom, int yFrom, int xTo, int yTo) {
        Graphics2D g = (Graphics2D) graphics;
        // xPoints and yPoints are shared static arrays, so only one call may run at a time. The
        // corners go in the order from, (xFrom,yTo), to, (xTo,yFrom).
        xPoints[0] = xFrom;
        yPoints[0] = yFrom;
        xPoints[1] = xFrom;
        yPoints[1] = yTo;
        xPoints[2] = xTo;
        yPoints[2] = yTo;
        xPoints[3] = xTo;
        yPoints[3] = yFrom;
        // The caller's stroke is restored afterwards.
        Stroke s = g.getStroke();
        g.setStroke(getDashedStroke());
        g.drawPolygon(xPoints, yPoints, xPoints.length);
        g.setStroke(s);
    }

    /**
     * Returns true if a BufferedImage is empty.
     *
     * @param img The image to check.
     * @return true if empty.
     */
    public static boolean isImageEmpty(BufferedImage img) {
        for (int x = 0; x < img.getWidth(null); x++) {
            for (int y = 0; y < img.getHeight(null); y++) {
                int rgb = img.getRGB(x, y);
                // Empty means every pixel is ARGB 0, fully transparent. An opaque black pixel is
                // 0xFF000000 and counts as content. A zero-size image is empty.
                if (rgb != 0x00000000) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return Stroke the stroke.
     */
    public static Stroke getDashedStroke() {
        return dashStroke;
    }

    /**
     * @return Stroke the stroke.
     */
    public static Stroke getDashedStroke2() {
        return dashStroke2;
    }

    /**
     * @return Stroke the stroke.
     */
    public static Stroke getNormalStroke() {
        return normalStroke;
    }

    /**
     * @return Stroke the stroke.
     */
    public static Stroke getWideStroke() {
        return wideStroke;
    }

    /**
     *
     * Methods to format a long value
     * without using format classes
     *
     * 12345 -> 12 345
     *
     * 123456789 -> 123 456 789
     *
     * 12345678901 -> 12 345 678 901
     *
     */
    public static void fastNumberFormat(long value, char sep, StringBuilder sb) {

        String digits = Long.toString(value);
        // Offsets the counter so a separator lands after each leading group. For "12345" (length
        // 5) mod starts at 1 and reaches 3 after "12", giving "12 345". For "123456" it starts at
        // 3 and reaches 6 after "123", giving "123 456". The result is appended to sb, which is
        // not cleared first.
        int mod = 3 - digits.length() % 3;
        int i;
        for (i = 0; i < digits.length(); i++) {
            sb.append(digits.charAt(i));
            mod++;
            // The i < length - 1 check keeps a separator from trailing the last digit.
            if (mod % 3 == 0 && i < digits.length() - 1) {
                sb.append(sep); //separator
            }
        }
    }

    // internal
    public final static int xPoints[] = new int[4];

    public final static int yPoints[] = new int[4];

    public static final BasicStroke dashStroke = new BasicStroke(0.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[]{1, 0, 1}, 1);

    public static final BasicStroke dashStroke2 = new BasicStroke(0.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{2, 0, 2}, 2);

    public static final BasicStroke normalStroke = new BasicStroke(1);

    public static final BasicStroke wideStroke = new BasicStroke(3);

    /**
     * Locale.US fixes '.' as the decimal point whatever the default locale is. "0.00" always shows
     * two decimals: 3.14159 gives "3.14" and 0.5 gives "0.50". DecimalFormat is not thread-safe,
     * so this shared instance must be used from one thread at a time.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Simple abstract class for predefined abstract actions.
     */
    public abstract static class BasicAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        /**
         * Assigned context function, if any.
         */
        private ContextFunction function;

        /**
         * Creates a BasicAction with the given parameters.
         *
         * @param caption of the button
         * @param toolTip of the button
         */
        public BasicAction(String caption, String toolTip) {
            super(caption);
            putValue(Action.SHORT_DESCRIPTION, toolTip);
        }

        /**
         * Creates a BasicAction with the given parameters. Reads the icon from the ressources folder.
         *
         * @param caption of the button
         * @param toolTip of the button
         * @param icon     to be shown for the button
         */
        public BasicAction(String caption, String toolTip, String icon) {
            super(caption);
            putValue(Action.SHORT_DESCRIPTION, toolTip);
            // A missing icon file leaves SMALL_ICON null.
            putValue(Action.SMALL_ICON, createIcon(icon));
        }

        /**
         * Creates a BasicAction with the given parameters. A non-zero key code sets an accelerator key.
         *
         * @param caption    of the button
         * @param toolTip    of the button
         * @param keyEvent   key code of the accelerator
         * @param inputEvent modifiers of the accelerator
         */
        public BasicAction(String caption, String toolTip, int keyEvent, int inputEvent) {
            super(caption);
            putValue(Action.SHORT_DESCRIPTION, toolTip);
            // A key code of 0 means no accelerator.
            if (keyEvent != 0) {
                putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyEvent, inputEvent));
            }
        }

        /**
         * Creates a BasicAction with the given parameters. A non-zero key code sets an accelerator key.
         *
         * @param caption    of the button
         * @param toolTip    of the button
         * @param icon        to be shown for the button
         * @param keyEvent   key code of the accelerator
         * @param inputEvent modifiers of the accelerator
         */
        public BasicAction(String caption, String toolTip, String icon, int keyEvent, int inputEvent) {
            super(caption);
            putValue(Action.SHORT_DESCRIPTION, toolTip);
            putValue(Action.SMALL_ICON, createIcon(icon));
            if (keyEvent != 0) {
                putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyEvent, inputEvent));
            }
        }

        /**
         * Constructor for ContextFunction usage as an extended action.
         *
         * @param caption  of the button
         * @param function Assigned function
         */
        public BasicAction(String caption, ContextFunction function) {
            // This constructor sets no tooltip or icon.
            super(caption);
            this.function = function;
        }

        /**
         * Returns the associated context function.
         *
         * @return assigned function
         */
        public ContextFunction getFunction() {
            return function;
        }

    }

    /**
     * Shows a warning message window.
     *
     * @param frame   Frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @return returns the message window
     */
    public static JDialog showExtendedWarningMessage(Window frame, String caption, String message) {
        return showExtendedWarningMessage(frame, caption, message, 400, 300, true, true);
    }

    /**
     * Shows a warning message window.
     *
     * @param frame   Frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @param width   of the window
     * @param height  of the window
     * @return returns the message window
     */
    public static JDialog showExtendedWarningMessage(Window frame, String caption, String message, int width, int height) {
        return showExtendedWarningMessage(frame, caption, message, width, height, true, true);
    }

    /**
     * Shows a warning message window.
     *
     * @param parent    Parent frame of the dialog
     * @param caption   Caption of the window
     * @param message   Message
     * @param width     of the window
     * @param height    of the window
     * @param isModal   Is the window modal or not
     * @param resizable Is the window resizable or not
     * @return returns the message window
     */
    public static JDialog showExtendedWarningMessage(Window parent, String caption, String message, int width, int height, boolean isModal, boolean resizable) {
        return showExtendedMessageDialog(parent, caption, message, width, height, isModal, resizable, false, UIManager.getIcon("OptionPane.warningIcon"));
    }

    /**
     * Shows a warning message window.
     *
     * @param parent  Parent frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @param width   of the window
     * @param height  of the window
     * @return returns the message window
     */
    public static JDialog showExtendedWarningMessageHtml(Window parent, String caption, String message, int width, int height) {
        return showExtendedMessageDialog(parent, caption, message, width, height, true, true, true, UIManager.getIcon("OptionPane.warningIcon"));
    }

    /**
     * Shows an error message window.
     *
     * @param parent  The parent frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @return returns the message window
     */
    public static JDialog showExtendedErrorMessage(Window parent, String caption, String message) {
        return showExtendedErrorMessage(parent, caption, message, 400, 300, true, true);
    }

    /**
     * Shows an error message window.
     *
     * @param parent  Frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @param width   of the window
     * @param height  of the window
     * @return returns the message window
     */
    public static JDialog showExtendedErrorMessage(Window parent, String caption, String message, int width, int height) {
        return showExtendedErrorMessage(parent, caption, message, width, height, true, true);
    }

    /**
     * Shows an error message window
     *
     * @param parent    Parent frame of the dialog
     * @param caption   Caption of the window
     * @param message   Message
     * @param width     of the window
     * @param height    of the window
     * @param isModal   Is the window modal or not
     * @param resizable Is the window resizable or not
     * @return returns the message window
     */
    public static JDialog showExtendedErrorMessage(Window parent, String caption, String message, int width, int height, boolean isModal, boolean resizable) {
        return showExtendedMessageDialog(parent, caption, message, width, height, isModal, resizable, false, UIManager.getIcon("OptionPane.errorIcon"));
    }

    /**
     * Shows an information message window.
     *
     * @param parent  The parent frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @return returns the message window
     */
    public static JDialog showExtendedInformationMessage(Window parent, String caption, String message) {
        return showExtendedInformationMessage(parent, caption, message, 400, 300, true, true);
    }

    /**
     * Shows an information message window.
     *
     * @param parent  The parent frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @return returns the message window
     */
    public static JDialog showExtendedInformationMessageHtml(Window parent, String caption, String message) {
        return showExtendedInformationMessageHtml(parent, caption, message, 400, 300, true, true);
    }

    /**
     * Shows an information message window.
     *
     * @param parent  Frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @param width   of the window
     * @param height  of the window
     * @return returns the message window
     */
    public static JDialog showExtendedInformationMessage(Window parent, String caption, String message, int width, int height) {
        return showExtendedInformationMessage(parent, caption, message, width, height, true, true);
    }

    /**
     * Shows an information message window.
     *
     * @param parent  Frame of the dialog
     * @param caption Caption of the window
     * @param message Message
     * @param width   of the window
     * @param height  of the window
     * @return returns the message window
     */
    public static JDialog showExtendedInformationMessageHtml(Window parent, String caption, String message, int width, int height) {
        return showExtendedInformationMessageHtml(parent, caption, message, width, height, true, true);
    }

    /**
     * Shows an information message window
     *
     * @param parent    Parent frame of the dialog
     * @param caption   Caption of the window
     * @param message   Message
     * @param width     of the window
     * @param height    of the window
     * @param isModal   Is the window modal or not
     * @param resizable Is the window resizable or not
     * @return returns the message window
     */
    public static JDialog showExtendedInformationMessage(Window parent, String caption, String message, int width, int height, boolean isModal, boolean resizable) {
        return showExtendedMessageDialog(parent, caption, message, width, height, isModal, resizable, false, UIManager.getIcon("OptionPane.informationIcon"));
    }

    /**
     * Shows an information message window
     *
     * @param parent    Parent frame of the dialog
     * @param caption   Caption of the window
     * @param message   Message
     * @param width     of the window
     * @param height    of the window
     * @param isModal   Is the window modal or not
     * @param resizable Is the window resizable or not
     * @return returns the message window
     */
    public static JDialog showExtendedInformationMessageHtml(Window parent, String caption, String message, int width, int height, boolean isModal, boolean resizable) {
        return showExtendedMessageDialog(parent, caption, message, width, height, isModal, resizable, true, UIManager.getIcon("OptionPane.informationIcon"));
    }

    /**
     * Shows an extended message dialog.
     *
     * @param parent    Parent frame of the dialog
     * @param caption   Caption of the window
     * @param message   Message
     * @param width     of the window
     * @param height    of the window
     * @param isModal   Is the window modal or not
     * @param resizable Is the window resizable or not
     * @param isHtml    Is text html (or a regular text)
     * @param icon      Icon of the dialog
     * @return returns the message window
     */
    public static JDialog showExtendedMessageDialog(Window parent, String caption, String message, int width, int height, boolean isModal, boolean resizable, boolean isHtml, Icon icon) {
        JDialog dlgMessage = new JDialog(parent);
        dlgMessage.setModal(isModal);
        dlgMessage.setResizable(resizable);
        dlgMessage.setTitle(caption);
        dlgMessage.setSize(width, height);
        dlgMessage.setLocationRelativeTo(parent);
        dlgMessage.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JButton bttOK = new JButton("OK");
        bttOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                dlgMessage.setVisible(false);
                dlgMessage.dispose();
            }
        });
        dlgMessage.getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent anEvent) {
                dlgMessage.setVisible(false);
                dlgMessage.dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // message area
        JEditorPane jta = new JEditorPane();
        if (isHtml) {
            jta.setContentType("text/html");
        } else {
            jta.setContentType("text/plain");
        }
        // Makes the pane use the font set below, also for html content.
        jta.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        jta.setFont(new JTextField().getFont());
        jta.setText(message);
        jta.setEditable(false);

        // main panel
        JPanel pnlMsg = new JPanel();
        pnlMsg.setLayout(new BorderLayout(5, 5));
        pnlMsg.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        // icon panel
        JPanel pnlLeft = new JPanel();
        pnlLeft.setLayout(new BorderLayout());
        pnlLeft.add(new JLabel(icon), BorderLayout.NORTH);

        // panel center
        JPanel pnlCenter = new JPanel();
        pnlCenter.setLayout(new BorderLayout(5, 5));
        pnlCenter.add(new JScrollPane(jta), BorderLayout.CENTER);
        pnlCenter.add(pnlLeft, BorderLayout.WEST);

        // panel south
        JPanel pnlSouth = new JPanel();
        pnlSouth.setLayout(new FlowLayout(FlowLayout.CENTER));
        pnlSouth.add(bttOK);

        // add to main dialog
        pnlMsg.add(pnlCenter, BorderLayout.CENTER);
        pnlMsg.add(pnlSouth, BorderLayout.SOUTH);
        dlgMessage.add(pnlMsg);
        // Enter triggers OK; OK and Escape both hide and dispose the dialog.
        dlgMessage.getRootPane().setDefaultButton(bttOK);
        dlgMessage.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                bttOK.requestFocus();
            }
        });
        // If modal, this blocks until the dialog is closed, and the returned dialog is already
        // disposed. If not modal, it returns at once.
        dlgMessage.setVisible(true);
        return dlgMessage;
    }

    /**
     * Creates a {@link JPanel} used for filtering the {@link FilterableTree} children.
     *
     * @param tree the {@link FilterableTree} for which the {@link JPanel} is built
     * @return the filter {@link JPanel} for the given tree
     */
    public static JPanel createTreeNodeFilterPanel(FilterableTree tree) {
        JPanel context = new JPanel(new BorderLayout());
        context.add(new JLabel("Filter: "), BorderLayout.WEST);

        JTextField nodeFilter = new JTextField();
        
        BasicAction clearFilter = new BasicAction("Clear Filter", "clear the filter", "cancel.png") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                nodeFilter.setText("");
            }
        };

        // Enabled only while the tree reports an active filter. Clearing the text fires
        // removeUpdate, which disables the button again.
        clearFilter.setEnabled(false);
        context.add(nodeFilter);

        nodeFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent anEvent) {
                // Insert and remove both reapply the whole text as the filter.
                tree.setNodeFilter(nodeFilter.getText());
                // Highlight the filter field while a filter is active
                nodeFilter.setBackground(tree.hasFilter() ? Color.YELLOW : SystemColor.text);
                clearFilter.setEnabled(tree.hasFilter());
            }

            @Override
            public void insertUpdate(DocumentEvent anEvent) {
                tree.setNodeFilter(nodeFilter.getText());
                // Highlight the filter field while a filter is active
                nodeFilter.setBackground(tree.hasFilter() ? Color.YELLOW : SystemColor.text);
                clearFilter.setEnabled(tree.hasFilter());
            }

            @Override
            public void changedUpdate(DocumentEvent anEvent) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        });

        JButton btnClearFilter = createToolBarButton(clearFilter);
        btnClearFilter.setPreferredSize(new Dimension(18, 18));
        context.add(btnClearFilter, BorderLayout.EAST);

        return context;
    }

    public static Entity getNextOrPreviousEntity(Window parent, List<Entity> selectedEntities, boolean next) {

        // Exactly one selected entity is required.
        if (selectedEntities.isEmpty() || selectedEntities.size() != 1) {
            return null;
        } else {
            Entity selectedEntity = selectedEntities.get(0);
            List<Entity> possibleEntities = next ? selectedEntity.getOutputs() : selectedEntity.getInputs();
            if (possibleEntities.isEmpty()) {
                return null;
            } else if (possibleEntities.size() == 1) {
                // A single candidate is returned without a dialog.
                return possibleEntities.get(0);
            } else {
                JComboBox<String> searchBox = new JComboBox<>();

                enableAutoCompletion(searchBox);
                enableAutoFocus(searchBox);

                for (Entity entity : possibleEntities) {
                    int layer = entity.getLayer();
                    searchBox.addItem(entity.getId() + " (" + layer + " - " + selectedEntity.getCore().getLayerName(layer) + ")");
                }
                int result = JOptionPane.showConfirmDialog(parent, searchBox, "Next possible Entities/Layers ..", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Combo indices match possibleEntities because both are filled in the same order.
                // Typed text matching no entry gives index -1 and so null.
                if (result == JOptionPane.OK_OPTION && searchBox.getSelectedIndex() >= 0 && searchBox.getSelectedIndex() < possibleEntities.size()) {
                    return possibleEntities.get(searchBox.getSelectedIndex());
                }
            }
        }
        return null;

    }

    public static Color getCompanyColor() {
        return new Color(240, 240, 240);
    }

    public static JComponent createLogoBar() {

        JLabel logoLabel = new JLabel(DialogUtils.createIcon("img_OBTEDORLogoHeader.png"));

        JPanel glue = new JPanel();
        // Zero width and 20 px height keep the bar at least 20 px tall while the logo sits at the
        // right.
        glue.setPreferredSize(new Dimension(0, 20));
        glue.setBackground(getCompanyColor());

        JPanel panel = new JPanel();
        panel.setBackground(getCompanyColor());

        panel.setLayout(new BorderLayout());
        panel.add(glue, BorderLayout.CENTER);
        panel.add(logoLabel, BorderLayout.EAST);

        panel.setBorder(new EmptyBorder(0, 0, 0, 3));

        return panel;
    }

    public static JComponent decorateWithLogo(JComponent compo) {

        JPanel panel = new JPanel();
        panel.setBackground(getCompanyColor());

        panel.setLayout(new BorderLayout());
        compo.setBackground(getCompanyColor());
        // The component's own border is removed so it blends into the bar.
        compo.setBorder(null);
        panel.add(compo, BorderLayout.CENTER);

        JLabel logoLabel = new JLabel(DialogUtils.createIcon("img_OBTEDORLogoHeader.png"));
        panel.add(logoLabel, BorderLayout.EAST);

        panel.setBorder(new EmptyBorder(1, 1, 1, 3));

        return panel;
    }

    public static String getLinkViewDescription(int view) {
        switch (view) {
            case 0:
                return "Background";
            case 1:
                return "Foreground";
            case 2:
                return "Input Ports";
            case 3:
                return "Output Ports";
            case 4:
                return "In/Out Ports";
            case 5:
                return "All Ports";
            case 6:
                return "Hide";
            default:
                return "Unknown";
        }
    }

    public static String getGhostViewDescription(int view) {
        switch (view) {
            case 0:
                return "Configured";
            case 1:
                return "Show All";
            // 2 and every other value, negatives included, map to "Hide".
            default:
                return "Hide";
        }
    }

    public static long getFileSize(String path, String filename) {
        // The parts are joined as they are, so path must end with a separator.
        return getFileSize(path + filename);
    }

    public static long getFileSize(String fileName) {
        try {
            File file = new File(fileName);
            // File.length gives 0 for a missing file.
            return file.length();
        } catch (Exception _e) {
            return 0L;
        }
    }

    // line-by-line regex match done in Java, without an external process
    public static String grepByJava(String strFilter, String path, String logFileName) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader buffy = new BufferedReader(new InputStreamReader(new FileInputStream(path + logFileName), "UTF-8"))) {
            String actualLine = null;
            Pattern pattern = Pattern.compile(strFilter);
            while ((actualLine = buffy.readLine()) != null) {
                Matcher matcher = pattern.matcher(actualLine);
                // matches() requires the whole line to match, not just a part.
                if (matcher.matches()) {
                    sb.append(actualLine);
                    sb.append("\n");
                }
            }
        } catch (Exception exGrep) {
            // On failure the error text and stack trace become the returned text, after any lines
            // already matched.
            sb.append("unable to grep file " + logFileName + ":" + exGrep.toString());
            for (StackTraceElement elem : exGrep.getStackTrace()) {
                sb.append("\t");
                sb.append(elem.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public static String grepByCommand(String strFilter, String path, String logFileName) {
        StringBuilder sb = new StringBuilder();
        // pattern and file are passed as separate arguments, executed in the directory path
        String[] grepCommand = new String[]{"grep", "-e", strFilter, "--", logFileName};
        try {
            // Runs in directory path. "--" keeps a file name starting with '-' from being read as
            // an option. The pattern uses grep's own regex syntax, not Java's.
            Process process = Runtime.getRuntime().exec(grepCommand, null, new File(path));
            try (BufferedReader buffy = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String actualLine = null;
                while ((actualLine = buffy.readLine()) != null) {
                    sb.append(actualLine);
                    sb.append("\n");
                }
            }
        } catch (Exception exGrep) {
            sb.append("unable to grep file " + logFileName + ":" + exGrep.toString());
            for (StackTraceElement elem : exGrep.getStackTrace()) {
                sb.append("\t");
                sb.append(elem.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public static String grep(String strFilter, String path, String logFileName) {
        // Java matching is used, so filters follow java.util.regex and full-line semantics.
        return grepByJava(strFilter, path, logFileName);
    }

    public static List<String> grepItemPath(String item, long verticalSequenceNumber, String path, String logFileName) {
        String ouputTag = ", output=";
        String inputTag = ", input=";
        String itemTag = ", item=";
        // The filter must cover the whole line because grepByJava uses matches(), hence the
        // leading and trailing ".*". The item and the sequence number go into the pattern as they
        // are, so any regex characters in them act as regex syntax.
        final String strFilter = ".*" + ItemMovedEvent.class.getSimpleName() + ".*" + ouputTag + ".*" + inputTag + ".*" + itemTag + item + ".*" + verticalSequenceNumber + ".*";
        String grep = grep(strFilter, path, logFileName);
        List<String> l = new ArrayList<>();
        String lastLine = "";
        StringBuilder sb = new StringBuilder();
        // Each matched line adds the text between ", output=" and ", input=", in file order. Only
        // lines ended by '\n' are parsed, and grepByJava ends every matched line with one.
        for (int i = 0; i < grep.length(); i++) {
            char c = grep.charAt(i);
            if (c == '\n') {
                lastLine = sb.toString();
                int start = lastLine.indexOf(ouputTag) + ouputTag.length();
                int end = lastLine.indexOf(inputTag);
                if (start >= ouputTag.length() && end >= start) {
                    String str = lastLine.substring(start, end);
                    l.add(str);
                }
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // After the loop, the last matched line also adds the text between ", input=" and ",
        // item=", so the list ends with the final target. With no match lastLine stays empty, end
        // is -1 and nothing is added.
        int start = lastLine.indexOf(inputTag) + inputTag.length();
        int end = lastLine.indexOf(itemTag);
        if (start != -1 && end != -1) {
            String str = lastLine.substring(start, end);
            l.add(str);
        }
        return l;
    }

    public static String formatTooltip(String key, String tooltip) {

        // A null tooltip stays null so setToolTipText turns the tooltip off.
        if (tooltip == null) {
            return null;
        }
        if (key == null) {
            // The html wrapper lets Swing render markup and line breaks in the text.
            return "<html>" + tooltip + "</html>";
        }
        // When key and tooltip are equal, the key is shown once, in bold.
        if (StringUtils.equals(key, tooltip)) {
            return "<html><b>" + key + "</b></html>";
        } else {
            return "<html><b>" + key + "</b><br>" + tooltip + "</html>";
        }

    }

    public static void copyAsTextToClipboard(Object stringable) {
        // null is ignored; anything else is copied as its String.valueOf text.
        if (stringable != null) {
            StringSelection stringSelection = new StringSelection(String.valueOf(stringable));
            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
            clpbrd.setContents(stringSelection, new ClipboardOwner() {
                @Override
                public void lostOwnership(Clipboard clpbrd, Transferable t) {
                }
            });
        }
    }

    public static String pasteAsTextFromClipboard() {
        Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
            // Non-text content or a null from getContents ends in the catch and yields null.
            return (String) trans.getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isClipboardAvailable() {
        return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
    }

    public static JComboBox<String> createPropertyKeyInput(List<? extends IPropertyContainer> list) {
        final JComboBox<String> keyInput = new JComboBox<>();
        DialogUtils.enableAutoCompletion(keyInput);
        DialogUtils.enableAutoFocus(keyInput);

        // collect the property keys of all containers
        Set<String> allProperties = new TreeSet<>();
        for (IPropertyContainer entity : list) {
            entity.prepareAllProperties().forEach(prop -> {
                allProperties.add(prop.getKey());
            });
        }
        // id is left out
        allProperties.remove("id");

        final List<String> keyList = new ArrayList<>(allProperties);
        // allProperties is a TreeSet, so keyList is already in this order.
        Collections.sort(keyList);
        for (String key : keyList) {
            keyInput.addItem(key);
        }

        return keyInput;
    }

    public static JScrollPane createPropertyInfo(JComboBox<String> keyInput, List<? extends IPropertyContainer> list) {
        // we are in html mode
        JEditorPane keyHints = new JEditorPane();
        keyHints.setContentType("text/html");
        keyHints.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        keyHints.setFont(new JTextField().getFont());
        keyHints.setEditable(false);

        keyInput.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemStateEvent) {
                String key = (String) keyInput.getSelectedItem();
                // property info is taken from the first element
                Property p = list.get(0).getProperty(key);

                if (p != null) {
                    String propTip = list.get(0).getPropertyTooltip(key);
                    StringBuilder sb = new StringBuilder();
                    if (propTip != null) {
                        sb.append(propTip);
                    }
                    if (StringUtils.isNotEmpty(p.getCategory())) {
                        if (sb.length() > 0) {
                            sb.append("<br>");
                        }
                        sb.append("<b>Category:</b> ").append(p.getCategory());
                    }
                    keyHints.setText(sb.toString());
                } else {
                    keyHints.setText("");
                }
            }
        });

        // The two selection changes below need at least two keys in keyInput. Selecting an index
        // that is already selected fires no ItemEvent, so index 1 is selected first to make the
        // switch to 0 fill the hints.
        keyHints.setPreferredSize(new Dimension(400, 120));
        keyHints.setBackground(new JLabel().getBackground());

        // show info
        keyInput.setSelectedIndex(1); // change the selection so the listener fires
        keyInput.setSelectedIndex(0); // now select first one to see hints
        JScrollPane scrollKeyHints = new JScrollPane(keyHints);
        scrollKeyHints.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        return scrollKeyHints;
    }

    // creates a read-only text field for a status bar
    public static JTextField createStatusBarTextField(int position, int width, String tooltip, JPanel statusbar) {
        JTextField status = new JTextField(tooltip);
        status.setEditable(false);
        // setBounds only takes effect if statusbar has a null layout. The tooltip argument is used
        // as the initial text.
        status.setBounds(3 + position, 3, width, 20);
        status.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        if (statusbar != null) {
            statusbar.add(status);
        }
        return status;
    }

}
