/*
 * Opens a non-modal window that shows a Java object as a filterable tree built by reflection, with
 * a filter panel beneath it. The constructor creates a root named after the object and wires
 * Ctrl+C and a right-click menu. reload then fills the root through InspectUtils, four levels
 * deep. Both copy paths end in copyAsTextToClipboard: a selected node contributes the text after
 * the first colon of its name, while no node means a fresh three-level reflection dump of the
 * whole object.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.InspectUtils;
import com.dalmelix.simulation.utils.ReflectionUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Inspects a Java object using the java reflection mechanism.
 */
public class InspectDialog extends JDialog {
	private static final long			serialVersionUID	= 1L;

	private FilterableTree			tree;
	private FilterableTree.Node		root;
	private JPopupMenu				popup;
	private JMenuItem				copyThis;

	private Object					object;

	public InspectDialog(final Window parent, final Object object) {
		super(parent);

		setModal(false);

		this.object = object;

		setTitle("Inspect");
		setSize(450, 600);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(parent);

		// object.toString() is called here and again in reload, so a null object fails with an
		// exception right away.
		root = new FilterableTree.Node(object.toString(), false);
		tree = new FilterableTree(root);
		tree.setRootVisible(true);
		tree.setDragEnabled(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setFont(PropertyCellRenderer.PLAIN_FONT);
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_C && e.isControlDown()) {
					// Ctrl+C ignores the selection and always copies the whole object, unlike the
					// popup's first entry.
					copyAsTextToClipboard(null);
				}
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					// The listener reads popup and copyThis only when an event arrives. Both are
					// assigned further down in the constructor, before the window is shown.
					if (popup.getComponentCount() > 0 && popup.isEnabled()) {
						final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
						final FilterableTree.Node node = path == null ? null : (FilterableTree.Node)path.getLastPathComponent();
						// Copying a single value is offered only when the click hit a node.
						copyThis.setEnabled(node != null);
						popup.show(e.getComponent(), e.getX(), e.getY());
						// Selecting the clicked path matters because the copyThis action reads the
						// current selection, not the click position.
						if (path != null) {
							tree.setSelectionPath(path);
						} else {
							tree.clearSelection();
						}
					}
				}
			}
		});

		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(new JScrollPane(tree), BorderLayout.CENTER);
		panel.add(DialogUtils.createTreeNodeFilterPanel(tree), BorderLayout.SOUTH);
		add(panel);

		popup = new JPopupMenu();

		copyThis = new JMenuItem("Copy this Value");
		copyThis.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final FilterableTree.Node node = (FilterableTree.Node)tree.getLastSelectedPathComponent();
				if (node != null) {
					copyAsTextToClipboard(node);
				}
			}
		});
		popup.add(copyThis);

		final JMenuItem copyAllAsText = new JMenuItem("Copy Everything");
		copyAllAsText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				copyAsTextToClipboard(null);
			}
		});
		popup.add(copyAllAsText);

		// The tree is filled before showing, then refreshed and focused so the key listener
		// receives Ctrl+C without a click first.
		reload();
		setVisible(true);
		tree.updateUI();
		tree.requestFocusInWindow();
	}

	/**
	 * Inspects the object and updates the hierarchy.
	 */
	public void reload() {
		// This replaces the "Inspect" title set in the constructor.
		setTitle(object.toString() + " (" + object.getClass().getSimpleName() + ")");
		// 4 is the recursion depth for the tree, one more than the depth used for the text copy in
		// copyAsTextToClipboard.
		InspectUtils.inspect(object, 4, root);
	}

	/**
	 * Copies the value of the given node to the clip-board as text.
	 * If no node is given, the whole object is copied with a maximum of 3 recursions.
	 * @param node the node whose value is copied (set to null to copy the whole object)
	 */
	public void copyAsTextToClipboard(final FilterableTree.Node node) {
		String text;
		if (node == null) {
			text = ReflectionUtils.inspect(object, 3);
		} else {
			if (node.getName() == null) {
				text = "null";
			} else {
				// Only the first colon splits the name: a node named "pos: 3:4" copies "3:4", and
				// a name with no colon is copied whole.
				final int i = node.getName().indexOf(":");
				if (i < 0) {
					text = node.getName();
				} else {
					text = node.getName().substring(i + 1).trim();
				}
			}
		}
		DialogUtils.copyAsTextToClipboard(text);
	}

	public Object getObject() {
		return object;
	}

	public void setObject(final Object object) {
		this.object = object;
	}

}
