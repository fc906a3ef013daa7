/*
 * Non-modal dialog that searches the core's entities against up to six property conditions, lists
 * the hits in a text area and can push them as the selection of the owning Editor or Animation.
 * The constructor builds the input rows from every property key found across the entities and then
 * shows itself. search walks all entities, optionally keeping only the editor's current layer.
 * Each entity is tested with match or matchColors, and the result can be inverted. The hits fill
 * matches and the result area. select hands on whatever matches holds, so it reflects the most
 * recent search.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A dialog for searching entities.
 */
public class SearchDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Number of condition rows. propertyBox, compareBox and valueField each hold exactly this many
     * entries, and index i of the three lists forms one row.
     */
    private static final int inputFields = 6;

    /**
     * Kept as a Frame; select and search check its runtime type for Editor or Animation.
     */
    protected Frame parent;
    protected Core core;

    // result
    protected JTextArea resultArea;

    // buttons
    protected JButton selectButton;
    protected JCheckBox invert;
    protected JButton searchButton;
    protected JButton closeButton;

    // search parameters
    protected List<JComboBox<String>> propertyBox;
    protected List<JComboBox<String>> compareBox;
    protected List<JTextField> valueField;

    /**
     * Honoured only when the parent is an Editor; with any other parent the layer restriction is
     * ignored.
     */
    protected JCheckBox layer;

    // position search
    protected JTextField poszFrom;
    protected JTextField poszTo;

    /**
     * Created once and reused: each search clears and refills this same list, and select passes
     * this instance on as the selection.
     */
    protected List<Entity> matches;

    /**
     * Chooses matchColors instead of match in search, and triggers the preset rows after the
     * dialog is shown.
     */
    protected boolean colorSearch;

    public SearchDialog(Frame parent, Core core, boolean color) {
        // Non-modal, so the setVisible call in this constructor returns at once and the colour
        // presets after it still run.
        super(parent, false);
        this.parent = parent;
        this.core = core;

        colorSearch = color;

        setLayout(new BorderLayout());
        setTitle("Search");
        setSize(500, 500);
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        matches = new ArrayList<>();

        resultArea = new JTextArea();

        selectButton = new JButton("Select Matches");
        selectButton.addActionListener(
            new ActionListener() {
                @Override public void actionPerformed(ActionEvent event) {
                    select();
                }
            }
        );

        invert = new JCheckBox("Invert Search");
        searchButton = new JButton("Search");
        searchButton.addActionListener(
            new ActionListener() {
                @Override public void actionPerformed(ActionEvent event) {
                    search(true);
                }
            }
        );
        searchButton.setDefaultCapable(true);

        closeButton = new JButton("Close");
        closeButton.addActionListener(
            new ActionListener() {
                @Override public void actionPerformed(ActionEvent event) {
                    setVisible(false);
                    dispose();
                }
            }
        );

        JPanel editPanel = new JPanel();
        editPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // createInputs fills the three row lists, so it must run before the colour presets that
        // index into them.
        editPanel.add(createInputs());

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        leftPanel.add(selectButton);

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        rightPanel.add(invert);
        rightPanel.add(searchButton);
        rightPanel.add(closeButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(leftPanel, BorderLayout.WEST);
        buttonPanel.add(rightPanel, BorderLayout.EAST);

        getContentPane().add(editPanel, BorderLayout.NORTH);
        // createResultArea wraps the resultArea created above, so that field has to exist first.
        getContentPane().add(createResultArea(), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Plain Enter is bound for the whole window, so it starts a search even while the focus is
        // in a value field.
        getRootPane().registerKeyboardAction(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    search(true); // enter pressed
                } // ActionPerformed.
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        getRootPane().registerKeyboardAction(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    dispose();
                } // ActionPerformed.
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        setVisible(true);

        // Row 0 tests property color with "=" against the given text. Row 1 only names
        // backgroundColor and leaves its value empty. In matchColors such a row counts only when
        // the entity has that property and the property may be empty.
        if (colorSearch) {
            propertyBox.get(0).setSelectedItem("color");
            compareBox.get(0).setSelectedItem("=");
            valueField.get(0).setText("255,255,255,255");
            propertyBox.get(1).setSelectedItem("backgroundColor");
        }
    }

    public JPanel createInputs() {
        // create inputs
        Set<String> keys = CoreUtils.getAllProperties(core.getEntities());

        propertyBox = new ArrayList<>();
        compareBox = new ArrayList<>();
        valueField = new ArrayList<>();
        for (int i = 0; i < inputFields; i++) {
            propertyBox.add(new JComboBox<String>());
            compareBox.add(new JComboBox<String>());
            valueField.add(new JTextField());
        }

        JPanel panel = new JPanel();
        // One extra grid row holds the layer checkbox below the condition rows.
        panel.setLayout(new GridLayout(inputFields+1, 1, 5, 5));
        for (int i = 0; i < inputFields; i++)
            panel.add(createInput(keys, propertyBox.get(i), compareBox.get(i), valueField.get(i)));
        // Row 0 starts on "*", which the per-row match treats as any property key.
        propertyBox.get(0).setSelectedItem("*");

        layer = new JCheckBox();
        panel.add(DialogUtils.createLabelledComponent("Restrict to current layer", layer, 200, 100));
        return panel;
    }

    public JPanel createInput(Set<String> keys, JComboBox<String> property, JComboBox<String> compare, JTextField value) {

        DialogUtils.enableAutoCompletion(property);
        property.setPreferredSize(new Dimension(200, 20));
        compare.setPreferredSize(new Dimension(50, 20));
        value.setPreferredSize(new Dimension(150, 20));

        for (String key : keys)
            property.addItem(key);
        // An empty key marks a row as unused; match and matchColors skip it.
        property.setSelectedItem("");

        // The order of these items matters. match reads getSelectedIndex and passes it as the mode
        // to CoreUtils.matchProperty, for example 0 for "=" and 6 for "<". Reordering or inserting
        // items changes which comparison a mode number selects.
        compare.addItem("=");
        compare.addItem("!=");
        compare.addItem("*=");
        compare.addItem("=*");
        compare.addItem("*=*");
        compare.addItem("=n=");
        compare.addItem("<");
        compare.addItem("<=");
        compare.addItem(">");
        compare.addItem(">=");

        // add everything into the panel
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(property);
        panel.add(compare);
        panel.add(value);

        return panel;
    }

    public JPanel createResultArea() {
        JTabbedPane tab = new JTabbedPane();
        tab.addTab("Results", new JScrollPane(resultArea));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(tab, BorderLayout.CENTER);

        return panel;
    }

    public void select() {
        // The two checks are independent; if the parent is neither an Editor nor an Animation,
        // select does nothing.
        if (parent instanceof Editor) {
            Editor editor = (Editor) parent;
            editor.setSelection(matches);
            editor.repaint();
        }
        if (parent instanceof Animation) {
            Animation animation = (Animation) parent;
            animation.setSelection(matches);
            animation.repaint();
        }
    }

    public void search(boolean showResult) {
        // reset selected elements
        int currentLayer = -1;
        if (layer.isSelected() && parent instanceof Editor)
            currentLayer = ((Editor) parent).getLayer();

        matches.clear();
        StringBuilder totalResult = new StringBuilder();

        for (Entity entity : core.getEntities()) {
            if (currentLayer >= 0 && currentLayer != entity.getLayer())
                continue;

            // Each entity gets its own buffer of matched property lines, which is copied into the
            // total only when the entity counts as a hit. With invert on, a hit is an entity that
            // failed, and its buffer holds only the lines from rows that matched before the
            // failing one.
            StringBuilder entityResult = new StringBuilder();
            boolean hit = colorSearch ? matchColors(entity, entityResult) : match(entity, entityResult);
            if (invert.isSelected())
                hit = !hit;

            if (hit) {
                totalResult.append(entity.toString());
                totalResult.append("\n");
                totalResult.append(entityResult);
                matches.add(entity);
            }
        }

        resultArea.setText(totalResult.toString());
        // Both callers here pass true; with false, only the text area is updated.
        if (showResult)
            DialogUtils.showInfo(matches.size() +" matches found.", this);
    }

    /**
     * Logical AND over all rows with a non-empty key. If every key is empty the loop never fails,
     * so every entity matches.
     */
    public boolean match(Entity entity, StringBuilder builder) {
        // match all properties
        for (int i = 0; i < inputFields; i++) {
            String key = propertyBox.get(i).getSelectedItem().toString();
            int mode = compareBox.get(i).getSelectedIndex();
            String value = valueField.get(i).getText();
            if (!key.isEmpty() && !match(entity, key, value, mode, builder))
                return false;
        }
        return true;
    }

    /**
     * A row counts only if the entity has a property with that key and either the value text is
     * non-empty or the property may be empty. The first counted row that fails makes the result
     * false. If no row counts, the result is false as well, so an entity without color or
     * backgroundColor never matches.
     */
    public boolean matchColors(Entity entity, StringBuilder builder) {
        // match all properties
        boolean found = false;
        for (int i = 0; i < inputFields; i++) {
            String key = propertyBox.get(i).getSelectedItem().toString();
            int mode = compareBox.get(i).getSelectedIndex();
            String value = valueField.get(i).getText();
            if (!key.isEmpty()) {
                Property property = entity.getProperty(key);
                if (property != null && (!value.isEmpty() || property.mayBeEmpty())) {
                    found = true;
                    if (!match(entity, key, value, mode, builder))
                        return false;
                }
            }
        }
        return found;
    }

    /**
     * Tests every property of the entity and returns true if at least one passes
     * CoreUtils.matchProperty. Each passing property appends a line, so key "*" can add several
     * lines for one entity.
     */
    public boolean match(Entity entity, String key, String value, int mode, StringBuilder builder) {
        // matches a property
        boolean result = false;
        for (Property property : entity.getProperties()) {
            if ((key.equals("*") || property.getKey().equals(key)) && CoreUtils.matchProperty(property, value, mode)) {
                builder.append("  - ");
                builder.append(property.getKey());
                builder.append("=");
                builder.append(property.toString());
                builder.append("\n");
                result = true;
            }
        }
        return result;
    }


    /* ================================================== Getter ================================================= */

    public Core getCore() {
        return core;
    }

    public JTextArea getResultArea() {
        return resultArea;
    }

    public JButton getSelectButton() {
        return selectButton;
    }

    public JButton getSearchButton() {
        return searchButton;
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    public List<JComboBox<String>> getPropertyBox() {
        return propertyBox;
    }

    public List<JComboBox<String>> getCompareBox() {
        return compareBox;
    }

    public List<JTextField> getValueField() {
        return valueField;
    }

    public List<Entity> getMatches() {
        return matches;
    }


    /* ================================================== Setter ================================================= */

    public void setCore(Core core) {
        this.core = core;
    }

    public void setResultArea(JTextArea resultArea) {
        this.resultArea = resultArea;
    }

    public void setSelectButton(JButton selectButton) {
        this.selectButton = selectButton;
    }

    public void setSearchButton(JButton searchButton) {
        this.searchButton = searchButton;
    }

    public void setCloseButton(JButton closeButton) {
        this.closeButton = closeButton;
    }

    /**
     * Replacing these lists changes what match reads, but the components already placed in the
     * panel stay as they are.
     */
    public void setPropertyBox(List<JComboBox<String>> propertyBox) {
        this.propertyBox = propertyBox;
    }

    public void setCompareBox(List<JComboBox<String>> compareBox) {
        this.compareBox = compareBox;
    }

    public void setValueField(List<JTextField> valueField) {
        this.valueField = valueField;
    }

    /**
     * search clears and refills whichever list is set here, and select hands that same list on.
     */
    public void setMatches(List<Entity> matches) {
        this.matches = matches;
    }
}
