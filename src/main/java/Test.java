/*
 * Sets up the applet: a menu bar with an Exit item and a Tools menu, and a bordered scroll pane
 * holding the dataset tree panel. The tree panel reports selection changes through updatemenu,
 * which enables or disables the Tools items. A Tools click comes back through menuActionItem,
 * which asks the tree panel to plot or show the last picked dataset. init builds the menus before
 * the tree panel, so the Tools menu exists before any selection can be reported.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

public class Test extends JApplet{
    /**
     * Enabled and disabled through updatemenu as the tree selection changes; menuActionItem
     * handles its clicks.
     */
    private SelfModifyingMenu toolsMenu;
    private Vector list;
    private TreePanel treePanel;
    private ImageIcon icon;
    
    protected String iconFilename = "images/middle.gif";
    private static boolean DEBUG = true;

    /**
     * Builds the File menu with a single Exit item that ends the process.
     */
    private JMenu createFileMenu(){
	JMenu fileMenu = new JMenu("File");
	fileMenu.add("Exit").addActionListener(new ExitListener());

	JMenu helpMenu = new JMenu("Help");

	return fileMenu;
    }
   
    public void createMenus(JMenuBar menuBar){
	menuBar.add(createFileMenu());
	Vector list=new Vector();
	// The menu's constructor reads element 0 as the owner to call back, so the applet goes first;
	// the strings after it become item labels and must match the checks in menuActionItem.
	list.addElement(this);
	list.addElement("Plot");
	list.addElement("View Dataset");
	toolsMenu=new SelfModifyingMenu(list,"Tools");
	menuBar.add(toolsMenu);
    }

    /**
     * Resolves a relative name against the directory of the applet's code; returns null when the
     * two cannot form a URL.
     */
    protected URL getURL(String filename) {
	URL codeBase = getCodeBase();
	URL url = null;
	
	//Create the URL for the image.
	try {
	    url = new URL(codeBase,filename);
	} catch (java.net.MalformedURLException e) {
	    System.err.println("Couldn't create image: "
			   + "badly specified URL");
	    return null;
	}
	return url;
    } 
    
    public void init() {
	
	JMenuBar menuBar = new JMenuBar();
	list=new Vector();
	// The Tools menu is created here, before the tree panel whose selection listener calls
	// updatemenu on it.
	createMenus(menuBar);
	this.setJMenuBar(menuBar);
	Container contentPane = this.getContentPane();
	
	URL iconURL=getURL(iconFilename);
	icon=new ImageIcon(iconURL,"a splat");
	
	// The panel takes this applet as its parent, so selection changes reach updatemenu and dataset
	// file names resolve against this code base.
	treePanel=new TreePanel(this,icon);
    
	
	
	JComponent newComponent=new JScrollPane(treePanel);
	
	newComponent.setBorder(BorderFactory.createTitledBorder("Model Manager"));
	
	// FlowLayout keeps the titled scroll pane at its preferred size instead of stretching it over
	// the content pane.
	contentPane.setLayout(new FlowLayout());
	contentPane.add(newComponent);
	
	
    }
    /**
     * Dispatches on the clicked item's label; both items act on the last selected leaf's dataset.
     */
    public void menuActionItem(String label){
	if(DEBUG) System.err.println("in updateMenu "+label);
	// Labels must match exactly the strings given in createMenus; an unknown label does nothing.
	if(label.equals("Plot")) {
	    
	    System.err.println("menuActionItem="+label);
	    treePanel.plotData();
	}
	if(label.equals("View Dataset")) {
	    System.err.println("menuActionItem="+label);
	    treePanel.viewData();
	}
    }
    
    /**
     * Forwards "selected" or "deselected" from the tree panel's selection listener to the Tools
     * menu.
     */
    public void updatemenu(String status){
	toolsMenu.update(status);
    }

}
