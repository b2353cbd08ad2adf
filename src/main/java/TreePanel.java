/*
 * Shows a tree of model runs whose leaves are datasets, above an HTML pane that first loads a help
 * page. Each dataset file name is resolved against the applet's code base when its node is built.
 * Picking a leaf enables the applet's Tools menu and remembers that dataset's URL, and picking a
 * category disables the menu. The applet then calls viewData to load that URL into the HTML pane,
 * or plotData to read number pairs from it and draw them as a line graph in a new window.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class TreePanel extends JPanel {
    private JEditorPane htmlPane;
    private static boolean DEBUG = true;

    private URL helpURL;
    /**
     * URL of the most recently picked leaf; only the selection listener sets it, and picking a
     * category leaves it unchanged.
     */
    private URL dataURL;
    private ImageIcon dataIcon;
    /**
     * Receives the menu updates and supplies the code base that getURL resolves against.
     */
    private Test parent;
    
    public TreePanel(JApplet applet,ImageIcon icon) {

	dataIcon=icon;
	// Must be set before createNodes runs, because each DatasetInfo resolves its file through
	// getURL, which reads parent's code base.
	parent=(Test)applet;
	DefaultMutableTreeNode top =
	    new DefaultMutableTreeNode("The Bionome Model Manager");
	createNodes(top);
    
	//Create a tree that allows one selection at a time.
	final JTree tree = new JTree(top);
	// With single selection, getLastSelectedPathComponent in the listener names the one picked
	// node.
	tree.getSelectionModel().setSelectionMode
	    (TreeSelectionModel.SINGLE_TREE_SELECTION);

	//Register for Tooltip events.
	ToolTipManager.sharedInstance().registerComponent(tree);

	// The renderer gives dataset leaves their tooltip; it only appears because the tree is
	// registered with ToolTipManager above.
	tree.setCellRenderer(new MyRenderer(this,dataIcon));

	//Listen for when the selection changes.
	tree.addTreeSelectionListener(new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent e) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
			tree.getLastSelectedPathComponent();
		    // Null when nothing is selected any more; the menu and dataURL are then left as they
		    // were.
		    if (node == null) return;
		    Object nodeInfo = node.getUserObject();
		
		    // Every leaf built by createNodes holds a DatasetInfo, so the cast below holds; the
		    // root and categories have children and take the other branch.
		    if (node.isLeaf()){
			DatasetInfo dataset = (DatasetInfo)nodeInfo;
			parent.updatemenu("selected");
			dataURL=dataset.setURL;
			if (DEBUG){
			    System.err.println("Must be a leaf node");
			    System.err.println("dataset.setURL: "+dataset.setURL);
			}
		    } else {
			parent.updatemenu("deselected");
			if (DEBUG) {
			    System.err.println("Must be a non-leaf node");
			}
		    }
		    if (DEBUG) {
			    System.out.println("nodeInfo.toString(): "
					   + nodeInfo.toString());
		    }
		}
	    });

	//Create the scroll pane and add the tree to it. 
	JComponent treeView = new JScrollPane(tree);

	//Create the HTML viewing pane.
	htmlPane = new JEditorPane();
	// Read-only, so the pane only displays the help page or a dataset.
	htmlPane.setEditable(false);
	initHelp();
	JComponent htmlView = new JScrollPane(htmlPane);

	//Add the scroll panes to a split pane.
	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	splitPane.setTopComponent(treeView);
	splitPane.setBottomComponent(htmlView);

	// Neither pane can be dragged smaller than 100 by 50 pixels; the divider starts 100 pixels
	// down in a 300 by 300 split pane.
	Dimension minimumSize = new Dimension(100, 50);
	htmlView.setMinimumSize(minimumSize);
	treeView.setMinimumSize(minimumSize);
	splitPane.setDividerLocation(100); 
	splitPane.setPreferredSize(new Dimension(300, 300));

	//Add the split pane to this panel.
	add(splitPane,BorderLayout.CENTER);

    }

    /**
     * Adds two categories under the root with five dataset leaves each; both runs list the same
     * labels and file names, so both resolve to the same five URLs.
     */
    private void createNodes(DefaultMutableTreeNode top){
	DefaultMutableTreeNode data=null;
	DefaultMutableTreeNode category=null;
	
	category=new DefaultMutableTreeNode("Beeler model run ver 1");
	top.add(category);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Transmembrane Potential","beeler_1.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Ex-cell Na+ Concentration","beeler_2.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy In-cell Na+ Concentration","beeler_3.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Ex-cell Na+ Concentration","beeler_4.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Transmembrane Potential","beeler_5.dat"));
	category.add(data);
	
	category=new DefaultMutableTreeNode("Beeler model run ver 2");
	top.add(category);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Transmembrane Potential","beeler_1.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Ex-cell Na+ Concentration","beeler_2.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy In-cell Na+ Concentration","beeler_3.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Ex-cell Na+ Concentration","beeler_4.dat"));
	category.add(data);
	data=new DefaultMutableTreeNode(new DatasetInfo("Lou Rudy Transmembrane Potential","beeler_5.dat"));
	category.add(data);
    }

  /** Show the given URL in the HTML pane. */
    private void displayURL(URL url) {
	System.err.println("display the url");
	htmlPane.removeAll();
	// A failed setPage may already have swapped the kit and emptied the pane, so the shown page
	// is put back.
	EditorKit kit = htmlPane.getEditorKit();
	Document shown = htmlPane.getDocument();
	try {
            // On success the pane picks an editor kit for the content type and replaces the shown
            // page with this URL's content.
            htmlPane.setPage(url);
	} catch (IOException ioe) {
	    System.err.println("Attempted to read a bad URL: " + url);
	    htmlPane.setEditorKit(kit);
	    htmlPane.setDocument(shown);
        }
    }

    protected URL getURL(String filename) {
	// A bare name such as beeler_1.dat resolves to that file in the directory holding the applet's
	// code.
	URL codeBase = parent.getCodeBase();
	URL url = null;
	// Create the URL for the image.
	try {
	    url = new URL(codeBase,filename);
	} catch (java.net.MalformedURLException e) {
	    System.err.println("Couldn't create image: "
			   + "badly specified URL");
	    return null;
	}
	System.err.println("URL="+url);
	return url;
    } 
  /**
   * Loads TreeDemoHelp.html from the applet's code directory into the HTML pane; any exception on
   * the way is only logged.
   */
  private void initHelp() {
      String s = null;
    try {
      s = "TreeDemoHelp.html";
      helpURL = getURL(s);
      if (DEBUG) {
	System.out.println("Help URL is "+helpURL);
      }
      displayURL(helpURL);
    } catch (Exception e) {
      System.err.println("Couldn't create help URL: " + s);
    }
  }
  
   /**
    * Loads the last picked dataset into the HTML pane in place of the help page; a failed load
    * keeps the page that was shown.
    */
   public void viewData(){
      if(DEBUG) System.err.println("URL="+dataURL);
      displayURL(dataURL);
  }

    /**
     * Draws the last picked dataset as a line graph in a window of its own. Each line that holds
     * two numbers is a point (time, value); the others, such as the header, are skipped.
     */
    public void plotData(){
	if(DEBUG) System.err.println("URL="+dataURL);
	Vector points=new Vector();
	// The whole file is read before any window opens, and the reader is closed on every way out of
	// this block.
	try (BufferedReader in=new BufferedReader(new InputStreamReader(dataURL.openStream()))) {
	    String line;
	    while((line=in.readLine())!=null){
		// Only the first two whitespace-separated tokens count: "0.5 -84.2" gives the point (0.5,
		// -84.2) and a third token is ignored, while a blank line or a lone number throws
		// NoSuchElementException and is skipped.
		StringTokenizer tokens=new StringTokenizer(line);
		try {
		    points.addElement(new Point2D.Double(Double.parseDouble(tokens.nextToken()),
							 Double.parseDouble(tokens.nextToken())));
		} catch (NoSuchElementException | NumberFormatException notAPoint) {
		    // Not a point, such as the header line.
		}
	    }
	} catch (IOException ioe) {
	    System.err.println("Attempted to read a bad URL: " + dataURL);
	    // An unreadable URL opens no window.
	    return;
	}
	// The applet sandbox forbids exit on close, so the window is only disposed.
	JFrame frame=new JFrame(new File(dataURL.getPath()).getName());
	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	frame.getContentPane().add(new Graph(points));
	frame.pack();
	frame.setVisible(true);
    }

    /** A line through the points, scaled to fit the component. */
    static class Graph extends JComponent {
	/**
	 * Points in file order; the polyline joins them in that order, so x values need not be sorted.
	 */
	Vector points;
	private static final int MARGIN=20;

	Graph(Vector points) {
	    this.points=points;
	    setPreferredSize(new Dimension(400, 300));
	}

	/**
	 * Maps the points' bounding box onto the area inside a 20-pixel margin, with y flipped so
	 * larger values sit higher. At the preferred 400 by 300 size that area is 360 by 260, so the
	 * smallest x lands at 20 and the largest at 380, the largest y at 20 and the smallest at 280.
	 */
	protected void paintComponent(Graphics g) {
	    int width=getWidth()-2*MARGIN;
	    int height=getHeight()-2*MARGIN;
	    g.setColor(Color.white);
	    // Painting the background first means an empty dataset still shows a blank framed plot
	    // area.
	    g.fillRect(0, 0, getWidth(), getHeight());
	    g.setColor(Color.gray);
	    g.drawRect(MARGIN, MARGIN, width, height);
	    if (points.isEmpty()) return;
	    Rectangle2D bounds=new Rectangle2D.Double();
	    // Seeding the box with the first point as a zero-size rectangle lets add grow it to
	    // exactly the points' extent; the default empty rectangle at the origin would also pull
	    // (0, 0) into the bounds.
	    bounds.setFrameFromDiagonal((Point2D)points.firstElement(), (Point2D)points.firstElement());
	    for (int i = 1; i < points.size(); i++) bounds.add((Point2D)points.elementAt(i));
	    int[] xs=new int[points.size()];
	    int[] ys=new int[points.size()];
	    for (int i = 0; i < points.size(); i++) {
		Point2D p=(Point2D)points.elementAt(i);
		xs[i]=MARGIN+(int)(width*(p.getX()-bounds.getMinX())/bounds.getWidth());
		// Subtracting from MARGIN+height flips the axis, since screen y grows downward.
		ys[i]=MARGIN+height-(int)(height*(p.getY()-bounds.getMinY())/bounds.getHeight());
	    }
	    g.setColor(Color.blue);
	    g.drawPolyline(xs, ys, points.size());
	}
    }

    /**
     * Tree user object for a leaf: toString gives the label the tree shows, and setURL is resolved
     * once here through the enclosing panel's getURL, so this class needs a panel instance.
     */
    private class DatasetInfo {
	public String setName;
	public URL setURL;
	public String prefix="http://models.example/bionome/swing/tree3/";

	public DatasetInfo(String name, String filename) {
	    this.setName = name;
	    // Null when the file name cannot form a URL against the code base.
	    setURL = getURL(filename);
	}

    public String toString() {
	return setName;
    }
    }

  /**
   * Keeps the default tree look and adds a tooltip on dataset leaves.
   */
  private static class MyRenderer extends DefaultTreeCellRenderer {        
        private final TreePanel treePanel;
	ImageIcon tutorialIcon;
        public MyRenderer(TreePanel treePanel, ImageIcon icon) {          
            super();
            this.treePanel = treePanel;
	    tutorialIcon=icon;
        }                 

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                               boolean sel,
                               boolean expanded,
                               boolean leaf,
                               int row,
                               boolean hasFocus) { 
            // This one component is returned for every cell, so anything set on it carries over to
            // the next cell; that is why the tooltip below is reset to null for non-leaves instead
            // of being left alone.
            super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
            // Only the leaves are datasets, so only they get this tooltip. It shows only
            // because the tree is registered with ToolTipManager.
            setToolTipText(leaf ? "This is a Dataset." : null);
            return this;
        }
          
        /**
         * True when the node's dataset name contains "Tutorial", matched case-sensitively; the
         * node must hold a DatasetInfo, or the cast fails.
         */
        protected boolean isTutorialBook(Object value) {                        
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            DatasetInfo setInfo  = (DatasetInfo)(node.getUserObject());
            String title = setInfo.setName;
            if (title.indexOf("Tutorial") >= 0) { 
                return true;    
            }                   
            return false;       
        }                       
  }                             

}
