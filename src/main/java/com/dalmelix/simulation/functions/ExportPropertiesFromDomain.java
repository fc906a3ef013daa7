/*
 * Lets the user pick a domain, a property-name substring and an entity class in one dialog, then a
 * target file, and exports property values for the matching entities. The domain list merges the
 * non-empty domains of all entities and entity groups into one sorted set. The class list holds
 * the simple class names of all entities. The export runs on a background thread and reads the
 * dialog's selections when that thread starts. Any failure there is shown to the user and logged
 * on the core.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportPropertiesFromDomain implements UserFunction {

    @Override
    public String getTitle() {
        return "Export Properties from Domain";
    }

    @Override
    public String getToolTip() {
        return "Create a file which contains updated property values for entities in selected domain.";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
    	
        // A TreeSet removes duplicate simple names and sorts them, so each class appears once and
        // in alphabetical order in the type combo.
        TreeSet<String> entityClassNames = new TreeSet<>();
        for (Entity entity : core.getEntities()) {
            entityClassNames.add(entity.getClass().getSimpleName());
        }
        
        // Passed unchanged to CoreUtils.exportProperties.
        String delimiter = "#";
        
        // choose filepath for export of changed given properties
        final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
        fileChooser.setDialogTitle("Select File...");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3,1,5,5));
        
        final JComboBox<String> domainCombo = new JComboBox<>();
        // The blank first entry is the default selection; when it is left selected, only entities
        // whose domain equals the empty string pass the domain filter.
        domainCombo.addItem("");
        // Entity domains and group domains go into the same TreeSet, so a domain used by both
        // appears only once and all entries are sorted.
        Set<String> domainNames = new TreeSet<>();
        domainNames.addAll(core.getEntities().stream().filter(e -> !e.getDomain().isEmpty()).map(e -> e.getDomain()).distinct().collect(Collectors.toList()));
        domainNames.addAll(core.getEntityGroups().values().stream().filter(e -> !e.getDomain().isEmpty()).map(e -> e.getDomain()).distinct().collect(Collectors.toList()));
        domainNames.forEach(d -> domainCombo.addItem(d));
        final JTextField property = new JTextField("");
        final JComboBox<String> cb = new JComboBox<>(entityClassNames.toArray(new String[entityClassNames.size()]));
        panel.add(DialogUtils.createLabelledComponent("Domain:", domainCombo, 300, 125));
        panel.add(DialogUtils.createLabelledComponent("Property name contains substring:", property, 300, 125));
        panel.add(DialogUtils.createLabelledComponent("Select entities of type for export:", cb, 300, 200));
        // The file chooser is only opened after OK here, so cancelling the summary dialog ends the
        // function without any file prompt.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                final String filename = fileChooser.getSelectedFile().getAbsolutePath();
                new Thread(new Runnable() {
                    @Override
                    public void run()  {
                        try {
                        	// Entities are kept only if both their domain and their simple class
                        	// name equal the combo selections. They are then sorted by id, so the
                        	// export order does not depend on the core's entity order.
                        	List<Entity> entitiesToExport = core.getEntities().stream()
                        			.filter(e -> e.getDomain().equals(domainCombo.getSelectedItem()))
                        			.filter((e -> e.getClass().getSimpleName().equals(cb.getSelectedItem())))
                        			.sorted(Comparator.comparing(Entity::getId))
                        			.collect(Collectors.toList());
                            // The property text field is passed as the substring filter for
                            // property names.
                            CoreUtils.exportProperties(core, entitiesToExport, filename, delimiter, property.getText());
                        } catch (Exception e) {
                            DialogUtils.showError("Unable to generate file entries. See log file for details.", null);
                            core.logError(this, "unable to generate file entries: " + e.toString(), e);
                        }
                    }
                }).start();
            }
        }
        
        // The export completes on its own thread, and the function always returns false.
        return false;
    }

    /**
     * Returns the current frame.
     */
    public JFrame getCurrentFrame() {
        // The editor is checked before the animation window, so the editor wins when both are
        // visible; null is returned when neither is visible.
        if (Editor.getCurrentInstance().isVisible()) {
            return Editor.getCurrentInstance();
        }

        if (Animation.getCurrentInstance().isVisible()) {
            return Animation.getCurrentInstance();
        }

        return null;
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }

}
