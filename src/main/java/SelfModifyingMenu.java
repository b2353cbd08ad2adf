/*
 * Builds a menu whose items start disabled and are switched on or off together as the tree
 * selection changes, and sends each click back to the owning applet by the item's label. The owner
 * passes itself as element 0 of the constructor's list, ahead of the labels. After that,
 * update("selected") enables every item and update("deselected") disables every item.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SelfModifyingMenu extends JMenu {
    /**
     * Every item the constructor added, in list order; update walks this to switch them all at
     * once.
     */
    private Vector menuItems = new Vector();
    /**
     * One listener shared by all items; it tells them apart only by their label text.
     */
    private Listener menuItemListener = new Listener();
    private JMenuItem plotItem;
    private JMenuItem toggleItem;
    private JMenuItem enablerItem;
    private JMenuItem menuItem;
    private JMenuItem removeItem;
    private Test parent;
    private static boolean DEBUG = true;

    /** The first element of the list is the owning applet, the rest are item labels. */
    public SelfModifyingMenu(Vector list, String label) {
	super(label);
	// Element 0 must be the applet, since clicks are reported to it through menuActionItem.
	parent = (Test)list.elementAt(0);
	for(int i=1;i<list.size();i++){
	    menuItem = new JMenuItem(list.elementAt(i).toString());
	    menuItem.addActionListener(menuItemListener);
	    add(menuItem);
	    // Items stay off until a dataset leaf is picked in the tree.
	    menuItem.setEnabled(false);
	    menuItems.addElement(menuItem);
	}
    }	

    public void toggleItem() { 
	if (toggleItem.isEnabled()) {
	    toggleItem.setEnabled(false);
	} else {
	    toggleItem.setEnabled(true);
	}
    }

    public void update(String status){
	if(DEBUG)
	    System.err.println("updating the menu "+status);
	// A status other than these two strings leaves every item as it was.
	if (status == "selected") { 
	    for (int j = 0; j < menuItems.size(); j++) {
		menuItem = (JMenuItem)menuItems.elementAt(j);
		menuItem.setEnabled(true);
	    }
	} else if (status == "deselected"){
	    for (int j = 0; j < menuItems.size(); j++) {
		menuItem = (JMenuItem)menuItems.elementAt(j);
		menuItem.setEnabled(false);
	    }
	}
    }

    class Listener implements ActionListener { 
	public void actionPerformed(ActionEvent e) {  
	    JMenuItem item = (JMenuItem) (e.getSource());
	    if (DEBUG) System.err.println("ActionListener!!!"+" item="+item.getText());
	    // The label is the whole message, so renaming an item here means changing the matching
	    // check in menuActionItem too.
	    parent.menuActionItem(item.getText());
	}
    }
}
