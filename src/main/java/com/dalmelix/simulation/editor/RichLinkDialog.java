package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.actions.Action;
import com.dalmelix.simulation.actions.RichLinkAction;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * A dialog for editing the properties of rich links.
 */
public class RichLinkDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    protected JTabbedPane tabbedPane;
    protected JButton okButton;
    protected JButton cancelButton;

    protected Entity fromEntity;
    protected Entity toEntity;

    // propertyName - value
    protected PropertyTable properties;

    protected Action action;
    protected boolean quit;

    /**
     * The dialog is modal, so show() blocks until the dialog is hidden. It then returns whatever
     * action onAccept left behind.
     */
    public RichLinkDialog(Window parent) {
        super(parent);
        setModal(true);
        setLayout(new BorderLayout());
        setTitle("RichLinkDialog");
        setSize(350, 400);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // Closing through the window frame only hides the dialog, because of HIDE_ON_CLOSE. This
        // listener marks that case as quit so callers can tell it apart from the Cancel button.
        addWindowListener(
            new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    cancel(true);
                }
            }
        );

        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        okButton = new JButton("OK");
        okButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ok();
                }
            }
        );
        okButton.setDefaultCapable(true);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancel(false);
                }
            }
        );

        // Plain Enter triggers OK through the default button. Ctrl+Enter is also bound below, for
        // the whole focused window.
        getRootPane().setDefaultButton(okButton);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panel.add(DialogUtils.createButton("Reset", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reset loads the values of a freshly built link rather than the stored one, so
                // the table returns to the default values. Nothing is applied until OK.
                MfsRichLink link = new MfsRichLink(fromEntity, toEntity);
                properties.prepare(link.getProperties());
                properties.getModel().fireTableDataChanged();
            }
        }));
        panel.add(okButton);
        panel.add(cancelButton);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.SOUTH);

        getRootPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (okButton.isEnabled())
                            ok();
                    } // ActionPerformed.
                }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        // Only Escape asks before discarding edited values. The Cancel button closes without
        // asking.
        getRootPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (properties.hasAnyValuesChangedNow())
                            if (JOptionPane.showConfirmDialog(RichLinkDialog.this, "There are unsaved changes!\nAre you sure you want to close the dialog and lose the changes?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                                return;
                        cancel(false);
                    } // ActionPerformed.
                }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        onCreate();
    }

    /**
     * If the user clicks okay then the event is registered and the dialog is closed.
     * If the user enters illegal values a dialog is shown and the dialog is still visible.
     */
    private void ok() {

        // A value still open in a cell editor is committed first, so the check sees it.
        properties.acceptEdit();

        // check the tables data and set the global variables
        if (onCheck()) {
            // All fine - set the selected settings
            onAccept();

            // close dialog and return
            setVisible(false);
        }

    }

    /**
     * If the user cancels the dialog then the event is registered and the dialog is closed.
     */
    private void cancel(boolean quit) { // User has closed the dialog
        // quit is true only when the window frame was closed, and false for Cancel and Escape.
        this.quit = quit;
        properties.cancelEdit();
        setVisible(false);
    }

    /**
     * Changes the view to a given element.
     */
    public Action show(Entity from, Entity to, boolean enabled) {
        fromEntity = from;
        toEntity = to;
        action = null;
        quit = false;
        onPrepare(enabled);
        setTitle("Rich Link "+ fromEntity.getId() +" -> "+ toEntity.getId());
        properties.requestFocusInWindow();
        setVisible(true);
        return action;
    }

    /**
     * The method must create all GUI elements using the API above.
     */
    public void onCreate() {
        properties = new PropertyTable(false);
        JPanel paramsTab = DialogUtils.createTabPanel("Properties", tabbedPane);
        paramsTab.add(new JScrollPane(properties), BorderLayout.CENTER);
    }


    /**
     * This method is called when the dialog is prepared to change the view to an element.
     * All controls should be initialized with the properties of the entity.
     * @param enabled if true then the controls can be edited, otherwise all input values
     *                must be disabled.
     */
    public void onPrepare(boolean enabled) {

        properties.setEntity(null);
        // set properties
        MfsRichLink link = fromEntity.getRichLink(toEntity);
        // If the two entities have no link yet, a new link with default values is edited.
        if (link == null)
            link = new MfsRichLink(fromEntity, toEntity);

        properties.prepare(link.getProperties());
        // Defaults always come from a fresh link, whether or not a link already exists.
        properties.setDefaultValues(new MfsRichLink(fromEntity, toEntity));
        properties.setTooltips(PropertyEvaluator.getPropertyTooltips(link, MfsRichLink.class, fromEntity.getCore()));
        // The table stays enabled in read-only mode, so values can still be viewed. Only editing
        // and OK are blocked.
        properties.setReadOnly(!enabled);
        properties.setEnabled(true);

        okButton.setEnabled(enabled);
    }

    /**
     * If the user selected okay then this method is used to verify that all entered values
     * are correct. If not all input values are correct a message is shown and the user has
     * to correct the values. Otherwise all values are accepted.
     */
    public boolean onCheck() {

        // check() returns null when all values are valid. Otherwise the message is shown and the
        // dialog stays open.
        String msg = properties.check();
        if (msg != null){
            DialogUtils.showError(msg, this);
            return false;
        }
        return true;
    }

    /**
     * Store the entered settings and associate it with the passed entity IDs.
     */
    public void onAccept() {

        properties.acceptNewPropertyValues();

        // construct rich link action and return it
        MfsRichLink link = new MfsRichLink(fromEntity, toEntity);
        link.applyProperties(properties.getProperties());
        action = new RichLinkAction(fromEntity, toEntity, link);
    }

    /* ================================================== Getter ================================================= */

    public boolean isQuit() {
        return quit;
    }

    /* ================================================== Setter ================================================= */

    public void setQuit(boolean quit) {
        this.quit = quit;
    }

    /* ================================================== Helper ================================================= */

    @Override
    public String toString() {
        // Valid only after show() has set both entities.
        return getClass().getSimpleName() +"["+ fromEntity.getId() +"-"+ toEntity.getId() +"]";
    }

    public PropertyTable getProperties() {
        return properties;
    }
}
