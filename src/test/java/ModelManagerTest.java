/*
 * Drives the applet end to end as a user would. host() builds it on the event thread against a
 * code-base folder and finds its tree and editor pane; the tests then select tree nodes and click
 * Tools items through invokeAndWait, so each step finishes before its checks. The tests rely on
 * Tools being menu 1, with Plot at 0 and View Dataset at 1, and on two runs of five datasets each.
 * Plot windows are found by title and disposed after every test. The Exit test runs main in a
 * second JVM, since Exit is expected to end whatever JVM it runs in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Hosts the applet as javaws does, with the built target/ folder as its code base, and runs its
 * jobs through the menus and the tree.
 */
public class ModelManagerTest {
    /**
     * Resolved against the working directory, so the help page and .dat files must already be
     * built into target.
     */
    static final File CODE_BASE = new File("target");

    /**
     * A fresh folder for each test, used as a code base holding only some of the files.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    Test applet;
    JTree tree;
    JEditorPane pane;

    /** A small AppletStub whose code base is the folder; init() runs on the event thread. */
    void host(File codeBase) throws Exception {
	// Document base and code base share one URL, so lookups relative to either resolve into the
	// same folder.
	final URL base = codeBase.toURI().toURL();
	applet = new Test();
	applet.setStub(new AppletStub() {
		public boolean isActive() { return true; }
		public URL getDocumentBase() { return base; }
		public URL getCodeBase() { return base; }
		// Every parameter reads as absent and there is no applet context, so init must manage
		// without both.
		public String getParameter(String name) { return null; }
		public AppletContext getAppletContext() { return null; }
		public void appletResize(int width, int height) { }
	    });
	// Blocks until init returns, so the lookups below see the finished content pane.
	SwingUtilities.invokeAndWait(applet::init);
	tree = find(applet.getContentPane(), JTree.class);
	pane = find(applet.getContentPane(), JEditorPane.class);
    }

    /**
     * Depth-first: a child is tested before its own children are searched, so the first match in
     * component order wins, and null means none.
     */
    static <T> T find(Container container, Class<T> type) {
	for (Component child : container.getComponents()) {
	    if (type.isInstance(child)) return type.cast(child);
	    T found = child instanceof Container ? find((Container) child, type) : null;
	    if (found != null) return found;
	}
	return null;
    }

    JMenuItem tools(int index) {
	return applet.getJMenuBar().getMenu(1).getItem(index);
    }

    /**
     * With no indices this gives the root; node(1, 4) is the fifth dataset of the second run.
     */
    DefaultMutableTreeNode node(int... indices) {
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
	for (int i : indices) node = (DefaultMutableTreeNode) node.getChildAt(i);
	return node;
    }

    void pick(int... indices) throws Exception {
	TreePath path = new TreePath(node(indices).getPath());
	// Selecting on the event thread and waiting means the selection listeners that switch Tools on
	// or off have run before the caller checks.
	SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
    }

    void click(JMenuItem item) throws Exception {
	// doClick(0) skips the pressed-look delay, and invokeAndWait returns only after the action
	// listeners finish.
	SwingUtilities.invokeAndWait(() -> item.doClick(0));
    }

    /**
     * Asks the renderer for a non-selected, collapsed, unfocused cell at row 0 rather than
     * hovering, so the tooltip reflects only the node itself.
     */
    String tooltip(DefaultMutableTreeNode node) {
	return ((JComponent) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false,
		node.isLeaf(), 0, false)).getToolTipText();
    }

    /** The pane's text once it holds the expected part; HTML pages load in the background. */
    String paneText(String expected) throws Exception {
	// Polls at most 50 times, 100 ms apart, then returns the text even if the expected part never
	// appeared, leaving the verdict to the caller's assertion.
	for (int i = 0; i < 50 && !pane.getText().contains(expected); i++) Thread.sleep(100);
	return pane.getText();
    }

    /** The shown window of that title, or null. */
    static JFrame window(String title) {
	// Disposed windows from earlier steps are not showing, so they never match.
	for (Window window : Window.getWindows())
	    if (window.isShowing() && window instanceof JFrame && title.equals(((JFrame) window).getTitle()))
		return (JFrame) window;
	return null;
    }

    @After
    public void closeWindows() {
	// Disposes hidden windows too, so Plot frames cannot leak into the next test.
	for (Window window : Window.getWindows()) window.dispose();
    }

    /** Hosts the applet in a JVM of its own and clicks File › Exit; ends with 1 if that goes on. */
    public static void main(String[] args) throws Exception {
	ModelManagerTest test = new ModelManagerTest();
	test.host(CODE_BASE);
	test.click(test.applet.getJMenuBar().getMenu(0).getItem(0));
	// Reached only if the click returned without ending the JVM; 1 differs from the 0 the test
	// expects.
	System.exit(1);
    }

    @org.junit.Test
    public void fileExitEndsTheJvm() throws Exception {
	String java = new File(System.getProperty("java.home"), "bin/java").getPath();
	// Same java binary, classpath and working directory, so the child finds the classes and
	// target; output is discarded so a full pipe cannot stall it.
	Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "ModelManagerTest")
	    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	// waitFor returns false on timeout, turning a hang into a failure.
	assertTrue(process.waitFor(30, TimeUnit.SECONDS));
	assertEquals(0, process.exitValue());
    }

    @org.junit.Test
    public void startShowsMenusTreeAndHelp() throws Exception {
	host(CODE_BASE);
	assertEquals("File", applet.getJMenuBar().getMenu(0).getText());
	assertEquals("Exit", applet.getJMenuBar().getMenu(0).getItem(0).getText());
	JMenu toolsMenu = applet.getJMenuBar().getMenu(1);
	assertEquals("Tools", toolsMenu.getText());
	assertEquals(2, toolsMenu.getItemCount());
	assertEquals("Plot", tools(0).getText());
	assertEquals("View Dataset", tools(1).getText());
	assertFalse(tools(0).isEnabled() || tools(1).isEnabled());

	assertEquals("The Bionome Model Manager", node().toString());
	assertEquals(2, node().getChildCount());
	for (int run = 0; run < 2; run++) {
	    assertEquals("Beeler model run ver " + (run + 1), node(run).toString());
	    assertEquals(5, node(run).getChildCount());
	    for (int set = 0; set < 5; set++) assertTrue(node(run, set).isLeaf());
	}
	// The help page loads in the background, so this waits for its text.
	assertTrue(paneText("Pick a dataset").contains("Pick a dataset"));
    }

    @org.junit.Test
    public void pickingADatasetSwitchesToolsOnAndARunSwitchesThemOff() throws Exception {
	host(CODE_BASE);
	// Dataset index i in either run maps to beeler_(i+1).dat, so (0, 2) shows beeler_3 and (1, 4)
	// shows beeler_5.
	pick(0, 2);
	assertTrue(tools(0).isEnabled() && tools(1).isEnabled());
	pick(1);
	assertFalse(tools(0).isEnabled() || tools(1).isEnabled());
    }

    @org.junit.Test
    public void onlyADatasetHasTheDatasetTooltip() throws Exception {
	host(CODE_BASE);
	assertEquals("This is a Dataset.", tooltip(node(0, 0)));
	assertNull(tooltip(node(0)));
    }

    @org.junit.Test
    public void viewDatasetShowsThePickedFile() throws Exception {
	host(CODE_BASE);
	// Letting the help page finish first stops a late load from overwriting the dataset text.
	paneText("Pick a dataset");
	pick(0, 2);
	click(tools(1));
	assertEquals(Files.readString(new File(CODE_BASE, "beeler_3.dat").toPath()), paneText("intracellular"));
	pick(1, 4);
	click(tools(1));
	assertEquals(Files.readString(new File(CODE_BASE, "beeler_5.dat").toPath()), paneText("-85.2"));
    }

    @org.junit.Test
    public void plotDrawsThePickedFilesPointsInAWindowOfItsOwn() throws Exception {
	host(CODE_BASE);
	pick(1, 4);
	click(tools(0));
	TreePanel.Graph graph = find(window("beeler_5.dat").getContentPane(), TreePanel.Graph.class);
	assertEquals(10, graph.points.size());
	// The ten points run from x 0 to x 420, with y taken from the file's values.
	assertEquals(new Point2D.Double(0, -85.2), graph.points.firstElement());
	assertEquals(new Point2D.Double(420, -85.0), graph.points.lastElement());
	// BufferedImage rejects a zero size, so the graph must already be laid out.
	BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
	SwingUtilities.invokeAndWait(() -> graph.paint(image.getGraphics()));
	int drawn = 0;
	for (int x = 0; x < image.getWidth(); x++)
	    for (int y = 0; y < image.getHeight(); y++)
		if (image.getRGB(x, y) == Color.blue.getRGB()) drawn++;
	// Counts only exact blue pixels; more than half the width in blue shows a line was drawn
	// across the graph.
	assertTrue(drawn > image.getWidth() / 2);
    }

    @org.junit.Test
    public void aDatasetMissingFromTheCodeBaseLeavesThePaneAsItWasAndIsNotPlotted() throws Exception {
	// Only the help page and the first dataset are copied, so beeler_2.dat is missing.
	for (String name : new String[] {"TreeDemoHelp.html", "beeler_1.dat"})
	    Files.copy(new File(CODE_BASE, name).toPath(), new File(folder.getRoot(), name).toPath());
	host(folder.getRoot());
	paneText("Pick a dataset");
	pick(0, 0);
	click(tools(1));
	String shown = paneText("transmembrane");
	pick(0, 1);
	click(tools(1));
	// A failed view must leave the first file's text untouched.
	assertEquals(shown, pane.getText());
	click(tools(0));
	assertNull(window("beeler_2.dat"));
    }
}
