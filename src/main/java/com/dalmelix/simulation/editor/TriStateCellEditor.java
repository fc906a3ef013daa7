package com.dalmelix.simulation.editor;

import java.awt.event.ActionEvent;

public class TriStateCellEditor extends AbstractButtonCellEditor<TriStateCheckBox> {
    private static final long serialVersionUID = 1L;

    public TriStateCellEditor(final TriStateCheckBox checkBox) {
        super(checkBox);
    }

    @Override
    public void setValue(Object value) {
        TriState selected = TriState.UNSET;
        // A String is parsed by valueOfStr, so unknown text becomes UNSET, and so does null. Any
        // other type returns early and leaves the button's state unchanged.
        if (value instanceof TriState)
            selected = (TriState) value;
        else if (value instanceof String)
            selected = TriState.valueOfStr((String) value);
        else if (value != null) return;
        button.setState(selected);
    }

    @Override
    public void doToggleValue() {
        button.selectNext();
    }

    @Override
    public Object getCellEditorValue() {
        return button.getState();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The state advances before the superclass handles the event.
        button.selectNext();
        super.actionPerformed(e);
    }
}
