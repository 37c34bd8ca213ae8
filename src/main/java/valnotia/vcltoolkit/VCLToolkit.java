/*
 * Implements an AWT Toolkit over a native toolkit handle: the constructor obtains that handle, a
 * screen-compatible device and a VCLGraphics used for fonts and resolution. Most create methods
 * ask createComponent for a native window id, passing a window class, a service name and WinArgs
 * style bits, then wrap the id in a VCL peer together with this toolkit. createComponent throws
 * NullPointerException when a non-top-level component has no parent peer id; the create methods
 * catch it, log it and return null instead of a peer. Images built from producers become BmpImage,
 * and one EventQueue is kept per toolkit.
 */
package valnotia.vcltoolkit;

import sun.awt.image.FileImageSource;
import sun.awt.image.URLImageSource;

public class VCLToolkit extends java.awt.Toolkit {
	/**
	 * toolkitId goes into every native toolkit call; vDevId is the screen-compatible device and
	 * devId the device made from it for vclGraphics.
	 */
	private int toolkitId, vDevId, devId;
	private VCLGraphics vclGraphics;
	public VCLConsole vclConsole;
	private java.awt.EventQueue eventQueue;

	public VCLToolkit(int nId) {
		// A zero id means native creation failed, so it is rejected before any device is made.
		if(nId == 0)
			throw new NullPointerException("VCLToolkit(empty: Id)");
		toolkitId = nId;

		vclConsole = new VCLConsole();
		vDevId = VCLToolkitNative.createScreenCompatibleDevice(toolkitId);
		if(vDevId == 0)
			throw new NullPointerException("VCLToolkit(empty: vDevId)");
		// The device from createScreenCompatibleDevice is turned into devId, and a 0 from either
		// step aborts construction.
		devId = VCLVirtualDevice.createDevice(vDevId);
		if(devId == 0)
			throw new NullPointerException("VCLToolkit(empty: devId)");
		try{
			// On failure only a message is printed and vclGraphics stays null, yet getFontMetrics,
			// getFontList and getScreenResolution all dereference it.
			vclGraphics = new VCLGraphics(devId, true);
		}catch(Exception e){
			System.err.println("VCLToolkit(graphics)");
		}
		eventQueue = new java.awt.EventQueue();

		// Prints every system property to standard output each time a toolkit is constructed.
		System.getProperties().list(System.out);
		java.lang.String sName = System.getProperty("os.name");
		// The native AWT library is picked by os.name: a "Windows" prefix loads winawt, anything
		// else loads awt, both via loadLibrary.
		if(sName.startsWith("Windows"))
			System.loadLibrary("winawt");
		else
			System.loadLibrary("awt");
	}

	public VCLToolkit(){
		// Creates the native toolkit first; a 0 result is rejected by the other constructor.
		this(VCLToolkitNative.create());
	}

	/**
	 * gets the toolkit ID
 	 */
	public int getId() {
		return toolkitId;
	}

	public void finalize(){
		// Releases the native toolkit when this object is collected.
		VCLToolkitNative.free(toolkitId);
	}

	public void beep() {
		VCLToolkitNative.beep(toolkitId);
	}

	public int checkImage(java.awt.Image img, int width, int height,
						 java.awt.image.ImageObserver ob) {
		// Reports full bits plus width and height for any image and size, without looking at the
		// arguments.
		return java.awt.image.ImageObserver.ALLBITS | java.awt.image.ImageObserver.WIDTH |
			java.awt.image.ImageObserver.HEIGHT;
	}

	protected java.awt.peer.ButtonPeer createButton(java.awt.Button t) {
		VCLButtonPeer button = null;
		try{

			// A SIMPLE component needs a parent peer id, so a Button whose parent has no peer
			// makes createComponent throw and this returns null.
			button = new VCLButtonPeer(createComponent(
				ComponentType.SIMPLE, "pushButton", 0, t),t,this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createButton(" + e + ")");
		}
		return button;
	}

	protected java.awt.peer.CanvasPeer createCanvas(java.awt.Canvas c) {
		VCLCanvasPeer vclCanvas = null;
		try{
			vclCanvas = new VCLCanvasPeer(createComponent(
				ComponentType.SIMPLE, "window", 0, c), c, this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createCanvas(" + e + ")");
		}
		return vclCanvas;
	}

	protected java.awt.peer.CheckboxPeer createCheckbox(java.awt.Checkbox t) {
		VCLCheckboxPeer checkBox = null;
		try{
			// Built from the target and this toolkit alone, so no createComponent call happens
			// here.
			checkBox = new VCLCheckboxPeer(t, this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createCheckbox(" + e + ")");
		}
		return checkBox;
	}

	protected java.awt.peer.CheckboxMenuItemPeer createCheckboxMenuItem
			(java.awt.CheckboxMenuItem t) {
		// Checkbox menu items get no peer; callers receive null.
		return null;
	}

	protected java.awt.peer.ChoicePeer createChoice(java.awt.Choice t) {
		VCLChoicePeer choice = null;
		try{
			choice = new VCLChoicePeer(createComponent(
				ComponentType.CONTAINER, "combobox",
				WinArgs.WA_READONLY | WinArgs.WA_DROPDOWN, t), t, this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createChoice(" + e + ")");
		}
		return choice;
	}

	protected java.awt.peer.DialogPeer createDialog(java.awt.Dialog t) {
		VCLDialogPeer dialog = null;
		try{
			// TOPWINDOW needs no parent, and any Exception is logged here, not only
			// NullPointerException.
			dialog = new VCLDialogPeer(createComponent(
				ComponentType.TOPWINDOW,"modelessdialog",
				WinArgs.WA_BORDER | WinArgs.WA_SIZEABLE | WinArgs.WA_MOVEABLE, t), t, this);
		}catch(Exception e){
			System.err.println("VCLToolkit.createDialog(" + e + ")");
		}
		return dialog;
	}

	protected java.awt.peer.FileDialogPeer createFileDialog
			(java.awt.FileDialog t) {
		VCLFileDialogPeer fileDialog = null;
		try{
			fileDialog = new VCLFileDialogPeer(createComponent(
				ComponentType.TOPWINDOW,
				(t.getMode() == java.awt.FileDialog.SAVE?
					"FileDialog_save" : "FileDialog_open"),
				0, t), t , this);
		}catch(Exception e){
			System.err.println("VCLToolkit.createFileDialog(" + e + ")");
		}
		return fileDialog;
	}

	protected java.awt.peer.FramePeer createFrame(java.awt.Frame t) {
		VCLFramePeer frame = null;
		try{
			if(t instanceof VCLEmbeddedFrame){
				VCLEmbeddedFrame ef = (VCLEmbeddedFrame)t;
				// An embedded frame with a nonzero handle reuses that handle as its peer id;
				// handle 0 takes the same framewindow path as an ordinary Frame.
				if(ef.handle != 0){
					frame = new VCLEmbeddedFramePeer(ef.handle, ef, this);
				}else
				frame = new VCLFramePeer(createComponent(
					ComponentType.TOPWINDOW, "framewindow",
					0, t),t, this);
			}else
				frame = new VCLFramePeer(createComponent(
					ComponentType.TOPWINDOW, "framewindow",
					0, t),t, this);
		}catch(Exception e){
			System.err.println("VCLToolkit.createFrame(" + e + ")");
		}
		return frame;
	}

	public java.awt.Image createImage(byte[] b, int offset, int nLen) {
		// Images from byte arrays are not created; the result is null.
		return null;
	}

	public java.awt.Image createImage(int width, int height) {
		VCLImage image = null;
		try{
			image = new VCLImage(this, width, height);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createImage(" + e + ")");
		}
		return image;
	}

	public java.awt.Image createImage(java.awt.image.ImageProducer pr) {
		// Every producer-based image, including getImage results, becomes a BmpImage.
		return new valnotia.vcltoolkit.BmpImage(this, pr);
	}

	protected java.awt.peer.LabelPeer createLabel(java.awt.Label t) {
		VCLLabelPeer label = null;
		try{
			label = new VCLLabelPeer(createComponent(
				ComponentType.SIMPLE, "fixedtext",0, t), t, this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createLabel(" + e + ")");
		}
		return label;
	}

    protected java.awt.peer.ListPeer createList(java.awt.List t) {
	VCLListPeer list = null;

	try {
            list = new VCLListPeer(this.createComponent(
			    ComponentType.SIMPLE, "listbox", 
                            WinArgs.WA_BORDER, t), t, this);
        } catch (NullPointerException e) {
            System.err.println("VCLToolkit.createList(" + e + ")");
        }
	return list;
    }

	protected java.awt.peer.MenuPeer createMenu(java.awt.Menu t) {
		// Plain menus get the same popup-menu peer class as PopupMenu.
		return new VCLPopupMenuPeer(t);
	}

	protected java.awt.peer.MenuBarPeer createMenuBar(java.awt.MenuBar t) {
		return new VCLMenuBarPeer(t);
	}

	protected java.awt.peer.MenuItemPeer createMenuItem(java.awt.MenuItem t) {
		return new VCLMenuItemPeer(t);
	}

	protected java.awt.peer.PanelPeer createPanel(java.awt.Panel t) {
		VCLPanelPeer panel = null;
		try{
			panel = new VCLPanelPeer(createComponent(
				ComponentType.CONTAINER, "window", 0, t),
					 t, this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createPanel(" + e + ")");
		}
                return panel;
	}

	protected java.awt.peer.PopupMenuPeer createPopupMenu
			(java.awt.PopupMenu t) {
		return new VCLPopupMenuPeer(t);
	}

    protected java.awt.peer.ScrollbarPeer createScrollbar
			(java.awt.Scrollbar t) {
	    VCLScrollbarPeer vclScrollbarPeer = null;
	    try{
		vclScrollbarPeer = new VCLScrollbarPeer(t, this);
	    }catch(NullPointerException e){
		System.err.println("VCLToolkit.createScrollbar(" + e + ")");
	    }
            return vclScrollbarPeer;
	}

	protected java.awt.peer.ScrollPanePeer createScrollPane
			(java.awt.ScrollPane t) {
		VCLScrollPanePeer vclScrollPanePeer = null;
		try{
			vclScrollPanePeer = new VCLScrollPanePeer(createComponent(
				ComponentType.CONTAINER, "window",
				WinArgs.WA_BORDER,t),t,this
			);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createScrollPanePeer(" + e + ")");
		}
                return vclScrollPanePeer;
	}

    protected java.awt.peer.TextAreaPeer createTextArea
			(java.awt.TextArea t) {
		VCLTextAreaPeer vclTextPeer = null;
		try{
			vclTextPeer = new VCLTextAreaPeer(t, this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createTextArea(" + e + ")");
		}
                return vclTextPeer;
	}

	protected java.awt.peer.TextFieldPeer createTextField
			(java.awt.TextField t) {
	    VCLTextFieldPeer vclTextField = null;
	    try{
		vclTextField = new VCLTextFieldPeer(createComponent(
				ComponentType.SIMPLE,
				"edit", WinArgs.WA_BORDER, t),t,this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createTextField(" + e + ")");
		}
                return vclTextField;
	}

	protected java.awt.peer.WindowPeer createWindow(java.awt.Window t) {
			VCLWindowPeer vclWindow = null;

			try{
				vclWindow = new VCLWindowPeer(createComponent(
					ComponentType.TOPWINDOW, "framewindow", 0, t),
						 t, this);
			}catch(NullPointerException e){
				System.err.println("VCLToolkit.createWindow(" + e + ")");
			}
			return vclWindow;
	}

	public java.awt.image.ColorModel getColorModel() {
		return java.awt.image.ColorModel.getRGBdefault();
	}

	public java.awt.FontMetrics getFontMetrics(java.awt.Font f) {
		return vclGraphics.getFontMetrics(f);
	}

	public String[] getFontList() {
		return vclGraphics.getFontList();
	}

	protected java.awt.peer.FontPeer getFontPeer(String name, int style) {
		return new VCLFontPeer(name, style);
	}

	/**
	 * Created as window class 1 under the native window parentId, so it fails when parentId is 0.
	 */
	public VCLEmbeddedFramePeer createEmbeddedFramePeer
		(VCLEmbeddedFrame ef, int parentId ) {
		VCLEmbeddedFramePeer peer = null;
		try{
			// ef is only handed to the peer; its own parent and handle are not consulted.
			peer = new VCLEmbeddedFramePeer(createComponent(
				ComponentType.CONTAINER, "window",
				0, parentId), ef, this);
		}catch(NullPointerException e){
			System.err.println("VCLToolkit.createEmbeddeFramePeer(" + e + ")");
		}
		return peer;
	}

	public java.awt.Image getImage(String sFileName) {
		// The file name is wrapped in an image source and routed through createImage, as the URL
		// is below.
		return createImage(new FileImageSource(sFileName));
	}

	public java.awt.Image getImage(java.net.URL url) {
		return createImage(new URLImageSource(url));
	}

	public java.awt.PrintJob getPrintJob(java.awt.Frame f, String title,
				 				java.util.Properties props) {
		return null;
	}

	public int getScreenResolution() {
		return vclGraphics.getScreenResolution();
	}

	public java.awt.Dimension getScreenSize() {
		// A fixed size, independent of the native device.
		return new java.awt.Dimension(640, 400);
	}

	public java.awt.datatransfer.Clipboard getSystemClipboard() {
		return null;
	}

	protected java.awt.EventQueue getSystemEventQueueImpl() {
		// Returns the queue made in the constructor; a new one is made only if the field is still
		// null.
		if(eventQueue == null)
			eventQueue = new java.awt.EventQueue();
		return eventQueue;
	}

	public boolean prepareImage(java.awt.Image image, int width, int height, java.awt.image.ImageObserver o) {
		((XImage)image).prepare(width, height, o);
                return true;
	}


	public void sync() {}

	int createScreenCompatibleDevice() {
		return VCLToolkitNative.createScreenCompatibleDevice(toolkitId);
	}

	int createComponent(int nWinClass, String sServiceName,
		    int nStyle, java.awt.Component t) {
		// The parent's peer is cast to VCLComponentPeer: a TextField in a Panel whose peer id is
		// 42 gets parent 42, while one with no parent or no parent peer gets 0 and is then
		// rejected for non-top classes.
		java.awt.Component parent = t.getParent();
		VCLComponentPeer parentPeer =
			parent != null ? ((VCLComponentPeer)parent.getPeer()) : null;

		return createComponent(nWinClass, sServiceName, nStyle,
			parentPeer != null ? parentPeer.getID() : 0);
	}

	int createComponent(int nWinClass, String sServiceName,
		    int nStyle, VCLComponentPeer parent) {
		return createComponent(nWinClass, sServiceName, nStyle,
			(parent != null ? parent.getID() : 0));
	}

	int createComponent(int nWinClass, String sServiceName,
		    			int nStyle, int parent) {
	    // only window class 0 may be created without a parent
	    if(nWinClass != ComponentType.TOPWINDOW && parent == 0)
			throw new NullPointerException(
				"VCLToolkit.createComponent(" + sServiceName + ")");

	    // toolkitId is passed first, so the component is made by this toolkit's native instance.
	    return VCLToolkitNative.createComponent(toolkitId, nWinClass,
			sServiceName, nStyle, parent);
	}

	static boolean equal(int nID1, int nID2) {
		// Answers false for any pair, even two equal ids.
		return false;
	}

    @Override
    protected java.awt.peer.DesktopPeer createDesktopPeer(java.awt.Desktop target) {
        // Any request for a desktop peer raises AbstractMethodError.
        throw new AbstractMethodError();
    }
}
