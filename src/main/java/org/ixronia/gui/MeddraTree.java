/*
 * Shows the MedDRA hierarchy from Database as an SWT tree that fills itself in lazily.
 * buildMeddraTreeTL fills the top SOC layer. Each item that is not a leaf gets one empty-text
 * placeholder child so that it shows an expander, and insertTreeItems replaces that placeholder
 * with real children from the next DataType layer on expand or double-click. Every item carries
 * its code and layer under the data keys "code" and "layer". selectTreeItem rebuilds the tree and
 * walks a code path down to one item.
 */
package org.ixronia.gui;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.ixronia.Database;
import org.ixronia.Message;
import org.ixronia.dataformat.DataType;

public class MeddraTree extends Tree {

	public MeddraTree(Composite c) {
		super(c, SWT.BORDER);
		this.addTreeListener(new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				TreeItem root = (TreeItem) e.item;
				// An empty-text first child is the placeholder, which means this item's children
				// are not loaded yet.
				if (root.getItem(0).getText().equals(""))
					insertTreeItems(root);
			}
		});
		this.addMouseListener(new MouseAdapter() {
			// Event handler for mouse double-click
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (getSelectionCount() > 0) {
					TreeItem selection = getSelection()[0];
					// A first top item without a layer means the tree holds items other than the
					// built hierarchy. Double-clicking an LLT or PT item there rebuilds the tree
					// and jumps to that item through its code path from Database.
					if (getItem(0).getData("layer") == null && selection.getData("layer") != null) {
						switch ((DataType) selection.getData("layer")) {
						case LLT:
							selectTreeItem(Database.getCodesByLlt((int) selection.getData("code")));
							break;
						case PT:
							selectTreeItem(Database.getCodesByPt((int) selection.getData("code")));
							break;
						default:
							break;
						}
					} else if (selection.getData("layer") != DataType.LLT) {
						selection.setExpanded(!selection.getExpanded()); // Toggle
																			// expanded
																			// status
						if (selection.getItem(0).getText().equals(""))
							insertTreeItems(selection);
					}
				} else {
					// A double-click with nothing selected resets the tree to its top layer.
					buildMeddraTreeTL();
				}
			}
		});
	}

	/**
	 * This empty override allows Tree to be subclassed, which SWT otherwise refuses.
	 */
	@Override
	protected void checkSubclass() {
	}

	// Produces the top layer of the MedDRA tree
	public void buildMeddraTreeTL() {
		removeAll();
		if (Database.isMeddraLoaded()) {
			ResultSet rs = Database.getMeddraItems(DataType.SOC, 0);
			try {
				while (rs.next()) {
					TreeItem ti = new TreeItem(this, SWT.NONE);
					ti.setText(rs.getString("soc_name"));
					ti.setData("code", rs.getInt("soc_code"));
					ti.setData("layer", DataType.SOC);
					ti.setImage(GUI.layerIcons[DataType.SOC.ordinal()]);
					// Placeholder child that gives the item an expander until insertTreeItems
					// loads its children.
					new TreeItem(ti, SWT.NONE);
				}
			} catch (SQLException e) {
				Message.error(e);
			}
		}
	}

	// Selects a given sequence of MedDRA entries in the tree
	public void selectTreeItem(int[] codes) {
		buildMeddraTreeTL();
		TreeItem[] items = getItems();
		// Each codes[i] is matched among the items reached so far; matches at intermediate levels
		// are loaded and expanded, and the last match is selected.
		for (int i = 0; i < codes.length; i++) {
			for (int j = 0; j < items.length; j++) {
				if ((int) items[j].getData("code") == codes[i]) {
					if (i < codes.length - 1) {
						insertTreeItems(items[j]);
						items[j].setExpanded(true);
					} else {
						select(items[j]);
						// Sends a Selection event so that listeners react as if the user had
						// clicked.
						notifyListeners(SWT.Selection, new Event());
						final TreeItem tiFinal = items[j];
						if (!getDisplay().isDisposed())
							getDisplay().asyncExec(new Runnable() {
								public void run() {
									try {
										showItem(tiFinal);
									} catch (Exception e) { // Exceptions are deliberately ignored here
									}
								}
							});
					}
					// Descends into the matched item's children for the next code. If a code is
					// not found, the next code is searched at the same level.
					items = items[j].getItems();
					break;
				}
			}
		}
	}

	// Expands the tree... It inserts the corresponding MedDRA entries of given
	// TreeItem
	private void insertTreeItems(TreeItem root) {
		// The child layer is the DataType constant after the parent's, and its column names are
		// dt.toString() plus "_name" and "_code".
		DataType dt = DataType.values()[((DataType) root.getData("layer")).ordinal() + 1];
		String layerName = dt.toString();
		ResultSet rs = Database.getMeddraItems(dt, (int) root.getData("code"));
		try {
			while (rs.next()) {
				TreeItem ti = new TreeItem(root, SWT.NONE);
				ti.setText(rs.getString(layerName + "_name"));
				ti.setData("code", rs.getInt(layerName + "_code"));
				ti.setData("layer", dt);
				ti.setImage(GUI.layerIcons[dt.ordinal()]);
				// Only layers before LLT get a placeholder, because LLT items have no children.
				if (dt.ordinal() < DataType.LLT.ordinal())
					new TreeItem(ti, SWT.NONE);
			}
		} catch (SQLException e) {
			Message.error(e);
		}
		// The placeholder was created first, so index 0 still holds it after the new children are
		// appended.
		root.getItem(0).dispose();
	}

}
