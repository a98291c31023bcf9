/*
 * Builds and drives the main SWT window. createSShell assembles a shell with three tabs, a
 * progress area with a cancel button and a version label, then registers Message listeners that
 * pass input locking, dialogs and progress onto the UI thread. open and waitUntilDisposed follow;
 * the latter runs the event loop until the shell closes and then disposes the display. A second
 * constructor opens a separate on-top window that shows, for one numeric code, its parent codes
 * read from Database as a two-column tree. The static icon array and static tree are shared by
 * these parts, and createSShell must run first for the overview window to show icons.
 */
package org.ixronia.gui;

import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.ixronia.Configuration;
import org.ixronia.Database;
import org.ixronia.FileIO;
import org.ixronia.MCT;
import org.ixronia.Message;
import org.ixronia.listener.AcceptInputListener;
import org.ixronia.listener.ErrorListener;
import org.ixronia.listener.MessageListener;
import org.ixronia.listener.ProgressListener;

/**
 * Main GUI class.
 *
 */
public class GUI {

	
  /**
   * Indices 0 to 4 hold the soc, hlgt, hlt, pt and llt icons, and 5 to 9 hold the matching _tmp
   * variants, all loaded by createSShell; until then every entry is null.
   */
  static Image [] layerIcons = {null, null, null, null, null, null, null, null, null, null};
	
	private Configuration conf;
	private Display display;
	/**
	 * Main window; it stays null until createSShell runs, so open, showMessage and
	 * waitUntilDisposed need that call first.
	 */
	private Shell sShell = null;  
	private TabFolder tabFolder = null;  
	private ProgressBar progressBar = null;
	private Button btnCancel = null;  
	private Label lblActionString = null; 
	private Label lblProgress = null;  
	private Label lblMctVersion = null;

	/**
	 * Static so that ExpandAllItemsListener can reach it; each new overview window replaces it,
	 * and expansion always acts on the most recent one.
	 */
	static Tree tree = null;
	
	private VersionComposite cmpVersion = null;  
	private CodingComposite cmpCoding = null;
	private QAExportComposite cmpQAExport = null;
	
	/**
	 * Only fetches the display and configuration; no widget exists until createSShell is called.
	 */
	public GUI()
	{
		display = Display.getDefault();
		conf = Configuration.getInstance();
	}
	
	/**
	 * Overview window, rebuilt by each call of the two-argument constructor.
	 */
	static Shell myshell = null;
	
	/**
	 * value must be a decimal code; layernumber 3 makes that code the tree root under the PT icon,
	 * and 4 makes it the root under the LLT icon with its PT below. Any other layer leaves the
	 * tree empty, so the window is disposed unopened. display and conf are left unassigned here.
	 */
	public GUI(String value,final int layernumber)
	{
	  try {
  		// syncExec runs the build on the UI thread and blocks the caller until the window is built
  		// and opened, or disposed.
  		Display.getDefault().syncExec(new Runnable() {				
  			public void run() {
  			  
  			  myshell = new Shell(display,SWT.ON_TOP | SWT.CLOSE);
  			  myshell.setText("Overview");
  			  Image icon32 = null;
  			  
  			  try {
            // The returned ImageIcon is discarded; the call only prints a message to stderr when
            // the resource is missing.
            createImageIcon("/images/icon32.png", "Test");
            icon32 = new Image(display, getClass().getResourceAsStream("/images/icon32.png"));
            myshell.setImage(icon32);
            // SWT images hold native resources, so the window icon is disposed together with its
            // window.
            final Image shellIcon = icon32;
            myshell.addDisposeListener(new DisposeListener() {
              public void widgetDisposed(DisposeEvent e) {shellIcon.dispose();}
            });
          }catch(Exception e) {Message.error(e);}
          
          GridLayout gridLayout = new GridLayout();
          gridLayout.numColumns = 2;
          myshell.setLayout(gridLayout);
          tree = new Tree(myshell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL); 
          GridData gridData = new GridData(GridData.FILL_BOTH);
          gridData.horizontalSpan = 1;
          tree.setLayoutData(gridData);
          
  			  // Without loaded MedDRA data the shell is created with an empty tree and is disposed
  			  // unopened.
  			  if(Database.isMeddraLoaded()) {
  			    if(layernumber == 3){
    			    try{
    			      // A non-numeric value throws NumberFormatException. The catch below prints
    			      // it, the window never opens, and the final visibility check disposes it.
    			      int mypkPT_Code = (Integer.parseInt(value));
    			      
    			      String strPTName = Database.getLltName(mypkPT_Code);        
    			      tree.setHeaderVisible(true);
    			      TreeColumn column1 = new TreeColumn(tree, SWT.NONE);
    			      column1.setText("TreeView");
    			      column1.setWidth(420);
    			      column1.setAlignment(SWT.LEFT);
    			      TreeColumn column2 = new TreeColumn(tree, SWT.NONE);
    			      column2.setText("Code");
    			      column2.setWidth(80);
    			      column2.setAlignment(SWT.CENTER);          
    			  
              TreeItem ti2 = new TreeItem(tree,SWT.NONE);
              ti2.setText(new String[] {strPTName, String.valueOf(mypkPT_Code)});
              // With createSShell not yet run, layerIcons[3] is null and the item gets no image.
              ti2.setImage(layerIcons[3]);    
              
              // Each row yields one HLT, HLGT and SOC code plus the p flag used to pick icons.
              ResultSet rsall = Database.getAllVarbyPT(mypkPT_Code);
              
              while(rsall.next()){
                int varHlt = rsall.getInt("hlt_code");
                int varHlgt = rsall.getInt("hlgt_code");
                int varSoc = rsall.getInt("Soc_code");
                // p picks the icon set: true gives the plain icons (for example, index 2,
                // hlt.png), false gives the _tmp ones (index 7, hlt_tmp.png). The same choice
                // applies to the HLGT and SOC items below.
                boolean varP= rsall.getBoolean("p");
                            
                // Each row adds its own HLT item under the PT root, with the HLGT item as its
                // child and the SOC item as the grandchild.
                TreeItem ti3 = new TreeItem(ti2, SWT.NONE);
                String tmpStringName = Database.getHLTNamebyCode(varHlt);
                ti3.setText(new String[] {tmpStringName, String.valueOf(varHlt)});
                if(varP)
                ti3.setImage(layerIcons[2]);
                else
                  ti3.setImage(layerIcons[7]);
                
                ArrayList listhltgt = new ArrayList(); 
                     
                String tmpStringName2 = Database.getHLGTNamebyCode(varHlgt);
                
                if(!listhltgt.contains(tmpStringName2))
                {
                TreeItem ti4 = new TreeItem(ti3, SWT.NONE);
                ti4.setText(new String[] {tmpStringName2, String.valueOf(varHlgt)});
                listhltgt.add(tmpStringName2);
                if(varP)
                  ti4.setImage(layerIcons[1]);
                else
                  ti4.setImage(layerIcons[6]);
                ArrayList list = new ArrayList();                     
                String tmpStringName3 = Database.getSOCNamebyCode(varSoc);
                
                if(!list.contains(tmpStringName3))
                {
                TreeItem ti5 = new TreeItem(ti4, SWT.NONE);
                list.add(tmpStringName3);
                ti5.setText(new String[] {tmpStringName3, String.valueOf(varSoc)});
                if(varP)
                ti5.setImage(layerIcons[0]);
                else
                ti5.setImage(layerIcons[5]);
                }
                }
                }
              // 550 pixels leaves room for the two columns (420 + 80 = 500) plus the tree border
              // and scroll bar.
              myshell.setSize(550, 300);
              myshell.open();
              
              
              // Runs after open on the tree just built; its five fixed levels cover the deepest
              // chain here, LLT, PT, HLT, HLGT, SOC.
              ExpandAllItemsListener expandListener = new ExpandAllItemsListener(true);
              expandListener.expandTreeItems();
    			    }catch(Exception e){System.err.println(e.getMessage());}
  			    }
  			  
  			  
  			  if(layernumber == 4){
            
            try{
              // The root item shows value as given while lookups use the parsed int; for "0123"
              // the tree shows 0123 but queries use 123.
              int mypkLLT_Code = (Integer.parseInt(value));
            
            String strLLTName = Database.getLltName(mypkLLT_Code);
            
            tree.setHeaderVisible(true);
            TreeColumn column1 = new TreeColumn(tree, SWT.NONE);
            column1.setText("TreeView");
            column1.setWidth(420);
            column1.setAlignment(SWT.LEFT);
            TreeColumn column2 = new TreeColumn(tree, SWT.NONE);
            column2.setText("Code");
            column2.setWidth(80);
            column2.setAlignment(SWT.CENTER);
            
            TreeItem ti = new TreeItem(tree,SWT.NONE);
            ti.setText(new String[] {strLLTName, value});
            ti.setImage(layerIcons[4]);
            
            // The PT code for this LLT anchors the same HLT, HLGT and SOC subtree that layer 3
            // builds.
            int mypkPT_Code = Database.getPTbyLLT(mypkLLT_Code);
          
          String strPTName = Database.getLltName(mypkPT_Code);        
        
          TreeItem ti2 = new TreeItem(ti,SWT.NONE);
          ti2.setText(new String[] {strPTName, String.valueOf(mypkPT_Code)});
          ti2.setImage(layerIcons[3]);    
          
          ResultSet rsall = Database.getAllVarbyPT(mypkPT_Code);
          
          while(rsall.next()){
            int varHlt = rsall.getInt("hlt_code");
            int varHlgt = rsall.getInt("hlgt_code");
            int varSoc = rsall.getInt("Soc_code");
            boolean varP= rsall.getBoolean("p");
                        
            TreeItem ti3 = new TreeItem(ti2, SWT.NONE);
            String tmpStringName = Database.getHLTNamebyCode(varHlt);
            ti3.setText(new String[] {tmpStringName, String.valueOf(varHlt)});
            if(varP)
            ti3.setImage(layerIcons[2]);
            else
              ti3.setImage(layerIcons[7]);
            
            
            ArrayList listhltgt = new ArrayList(); 
                 
            String tmpStringName2 = Database.getHLGTNamebyCode(varHlgt);
            
            if(!listhltgt.contains(tmpStringName2))
            {
            TreeItem ti4 = new TreeItem(ti3, SWT.NONE);
            ti4.setText(new String[] {tmpStringName2, String.valueOf(varHlgt)});
            listhltgt.add(tmpStringName2);
            if(varP)
              ti4.setImage(layerIcons[1]);
            else
              ti4.setImage(layerIcons[6]);
            ArrayList list = new ArrayList();                     
            String tmpStringName3 = Database.getSOCNamebyCode(varSoc);
            
            if(!list.contains(tmpStringName3))
            {
            TreeItem ti5 = new TreeItem(ti4, SWT.NONE);
            list.add(tmpStringName3);
            ti5.setText(new String[] {tmpStringName3, String.valueOf(varSoc)});
            if(varP)
            ti5.setImage(layerIcons[0]);
            else
            ti5.setImage(layerIcons[5]);
            }
            } 
            }
          myshell.setSize(550, 300);
          myshell.open();
          
          
          ExpandAllItemsListener expandListener = new ExpandAllItemsListener(true);
          expandListener.expandTreeItems();
          }catch(Exception e){System.err.println(e.getMessage());} 
        }
            
  		  }
  		  // Whatever the reason the window did not open (no data, another layer number, or an
  		  // exception before open), it is disposed here, which also disposes its icon through the
  		  // listener above.
  		  if (!myshell.isVisible()) myshell.dispose();
  			}
	    });
	  }catch(Exception e){System.err.println(e.getMessage());}
	}
  
  /**
   * Expands or collapses the static tree. As a SelectionListener it can be attached to a widget,
   * and both the plain and the default selection run the same walk.
   */
  static class ExpandAllItemsListener implements SelectionListener{
    
    private boolean expand = false;
    
    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public ExpandAllItemsListener(Boolean expand){
      this.expand = expand;
    }
    
    public void widgetDefaultSelected(SelectionEvent e){
      expandTreeItems();
    }
    
    public void widgetSelected(SelectionEvent e){
      expandTreeItems();
    }
    
    /**
     * Walks exactly five levels below the tree, setting each item's expanded state. Items deeper
     * than five levels keep their state, and leaves are set but show no change.
     */
    public void expandTreeItems(){
      TreeItem[] treeItemsA = tree.getItems();
      
      if(treeItemsA != null){
        for(TreeItem treeItem1 : treeItemsA){
          treeItem1.setExpanded(expand);
          
          TreeItem[] treeItemsB = treeItem1.getItems();
          if(treeItemsB != null){
            for(TreeItem treeItem2 : treeItemsB){
              treeItem2.setExpanded(expand);
              
              TreeItem[] treeItemsC = treeItem2.getItems();
              if(treeItemsC != null){
                for(TreeItem treeItem3 : treeItemsC){
                  treeItem3.setExpanded(expand);
                  
                  TreeItem[] treeItemsD = treeItem3.getItems();
                  if(treeItemsD != null){
                    for(TreeItem treeItem4 : treeItemsD){
                      treeItem4.setExpanded(expand);
                      
                      TreeItem[] treeItemsE = treeItem4.getItems();
                      if(treeItemsE != null){
                        for(TreeItem treeItem5 : treeItemsE){
                          treeItem5.setExpanded(expand);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
		  
  /**
   * Loads a Swing icon from the classpath relative to this class; a missing resource is reported
   * on stderr and null is returned.
   */
  protected ImageIcon createImageIcon( String path, String description ){
    URL imgURL = getClass().getResource(path);
    if( imgURL != null ){ return new ImageIcon( imgURL, description ); }
    else{
      System.err.println( "Couldn't find file: " + path );
      return null;
    }
  }
  /**
   * This method initializes sShell
   */
  public void createSShell()
  {
    try 
    {     
      // With no parent given, the shell opens on the default display, the one the no-argument
      // constructor stored.
      sShell = new Shell(SWT.CLOSE | SWT.MIN | SWT.RESIZE);      
      sShell.setText(conf.getLocalization("TitleBar", "[" + conf.getLocalization("NoFileOpened") + "]"));
      
      Image icon32 = null;
      
      try {
        createImageIcon("/images/icon32.png", "Test");
        // getResourceAsStream yields null for a missing file, and SWT's Image constructor then
        // throws; the catch reports this and the shell keeps no icon.
        icon32 = new Image(display, getClass().getResourceAsStream("/images/icon32.png"));
        sShell.setImage(icon32);
      }catch(Exception e) {Message.error(e);}
      
      // All ten icons load in one try; if one fails, entries before it stay loaded and the rest
      // stay null.
      try 
      {
        layerIcons[0] = new Image(display, getClass().getResourceAsStream("/images/soc.png"));
        layerIcons[1] = new Image(display, getClass().getResourceAsStream("/images/hlgt.png"));
        layerIcons[2] = new Image(display, getClass().getResourceAsStream("/images/hlt.png"));
        layerIcons[3] = new Image(display, getClass().getResourceAsStream("/images/pt.png"));
        layerIcons[4] = new Image(display, getClass().getResourceAsStream("/images/llt.png"));
        layerIcons[5] = new Image(display, getClass().getResourceAsStream("/images/soc_tmp.png"));
        layerIcons[6] = new Image(display, getClass().getResourceAsStream("/images/hlgt_tmp.png"));
        layerIcons[7] = new Image(display, getClass().getResourceAsStream("/images/hlt_tmp.png"));
        layerIcons[8] = new Image(display, getClass().getResourceAsStream("/images/pt_tmp.png"));
        layerIcons[9] = new Image(display, getClass().getResourceAsStream("/images/llt_tmp.png"));
        
      } 
      catch (Exception e) 
      {
        Message.error(e);
      }
  
      // The tab folder is created before the labels it is attached to in setLayout; setLayout runs
      // only after every widget exists.
      createTabFolder();
        
      lblActionString = new Label (sShell, SWT.NONE);
      lblProgress = new Label (sShell, SWT.RIGHT);
      // The range 0 to 100 matches progressChanged, which treats its value as a percentage; for
      // example, 42 fills the bar to 42 and shows "42%".
      progressBar = new ProgressBar(sShell,SWT.SMOOTH);
      progressBar.setMinimum(0);
      progressBar.setMaximum(100);
      btnCancel = new Button(sShell,SWT.NONE);
      // Stays disabled until the first progressChanged enables it; progressReset disables it
      // again.
      btnCancel.setEnabled(false);
      btnCancel.setText(conf.getLocalization("C&ancel"));  
      btnCancel.addSelectionListener(new SelectionAdapter() 
      {
        public void widgetSelected(SelectionEvent e) 
        {
          // Only signals the FileIO singleton; the bar and labels reset when a progressReset
          // arrives.
          FileIO.getInstance().stop();
         
        }
      }); 
      lblMctVersion = new Label (sShell, SWT.RIGHT);
      lblMctVersion.setText(MCT.VERSION);
      
      // Layout data refers to every widget above, so it must come after their creation; listeners
      // are registered last so their callbacks find all widgets built.
      setLayout();
      addListener();
      
      Display.setAppName(conf.getLocalization("MeddraCodingTool"));
      
      // pack sizes the shell to its preferred size, which then becomes the minimum so a resize
      // cannot shrink it below what the layout needs.
      sShell.pack();
      sShell.setMinimumSize(sShell.getSize());
      
      // Runs after pack, once the shell has been laid out.
      cmpVersion.attachLogoToBottom();
    } 
    catch (Exception e) 
    {
      // A failure here is only reported, so the shell may be left partly built.
      Message.error(e);
    }
  }
  
  private void createTabFolder()
  {
    tabFolder = new TabFolder(sShell, SWT.NONE);
    tabFolder.setEnabled(true);
    
    cmpVersion = new VersionComposite(this, tabFolder);
    cmpCoding = new CodingComposite(this, tabFolder);
    cmpQAExport = new QAExportComposite(this, tabFolder);
    
    TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setControl(cmpVersion);
    tabItem.setText(conf.getLocalization("VersionControl"));
    
    TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
    tabItem1.setControl(cmpCoding);
    tabItem1.setText(conf.getLocalization("Coding"));

    TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
    tabItem2.setControl(cmpQAExport);
    tabItem2.setText(conf.getLocalization("QAExport"));
  }
  
  private void setLayout()
  {
    // The 5 pixel margins inset every percentage attachment below from the shell edges.
    FormLayout formLayout = new FormLayout();
    formLayout.marginWidth = 5;
    formLayout.marginHeight = 5;
    sShell.setLayout(formLayout);
    
    FormData formData = new FormData();
    formData.right =  new FormAttachment(100);
    formData.bottom = new FormAttachment(100);
    lblMctVersion.setLayoutData(formData);   
    
    formData = new FormData();
    // The right edge sits at 70% of the client width; with a 1000 pixel client area the button
    // ends near x = 700 and the progress bar spans from 300 to 5 pixels left of the button.
    formData.right = new FormAttachment(70);
    formData.bottom =  new FormAttachment(100);
    btnCancel.setLayoutData(formData); 
    
    formData = new FormData();
    formData.left = new FormAttachment(30);
    formData.right = new FormAttachment(btnCancel, -5);
    // A top attachment with SWT.CENTER centres the bar vertically on the cancel button instead of
    // aligning their edges.
    formData.top = new FormAttachment(btnCancel, 0, SWT.CENTER);    
    progressBar.setLayoutData(formData);
    
    formData = new FormData();
    formData.width = 40;
    formData.right = new FormAttachment(70);
    // Attaching the bottom to the button means its top edge, so this label sits 1 pixel above the
    // button.
    formData.bottom = new FormAttachment(btnCancel, -1);    
    lblProgress.setLayoutData(formData);
    
    formData = new FormData();
    formData.left = new FormAttachment(30);
    formData.right = new FormAttachment(lblProgress, -5);
    formData.bottom = new FormAttachment(btnCancel, -1);    
    lblActionString.setLayoutData(formData);
    
    formData = new FormData();
    formData.left = new FormAttachment(0);
    formData.right =  new FormAttachment(100);
    formData.top = new FormAttachment(0);
    // The tab folder takes all space above the status labels, so resizing the shell only grows the
    // tabs.
    formData.bottom = new FormAttachment(lblActionString, -5);
    tabFolder.setLayoutData(formData);
  }
  
  public Shell getShell()
  {
    return sShell;
  }
  
  public void open()
  {
    sShell.open();
  }
  
  public static int showMessage(Shell parent, String title, String msg, int type) 
  {
    MessageBox mb = new MessageBox(parent, type);
    mb.setText(title);
    mb.setMessage(msg);
    return mb.open();
  }
  
  public int showMessage(String title, String msg, int type) 
  {
    return showMessage(sShell, title, msg, type);
  }
  
  /**
   * Standard SWT event loop: dispatch pending events, sleep when none are queued. Once the main
   * shell closes, the display itself is disposed, so no window of this program can be used after
   * this returns.
   */
  public void waitUntilDisposed()
  {
    while (!sShell.isDisposed()) 
    {
      if (!display.readAndDispatch()) 
      {
        display.sleep();
      }
    }
    display.dispose();
  }
  
  private void addListener()
  {
    // Every listener below first checks the display and then queues its work with asyncExec,
    // because widgets may only be touched on the UI thread; callers on other threads return at
    // once without waiting.
    Message.addAcceptInputListener(new AcceptInputListener()
    {
      public void acceptInput(final boolean accept)
      {
        if (!display.isDisposed())
        {
          display.asyncExec(new Runnable() 
          {
            public void run() 
            {
              // Disabling the tab folder blocks input to all three tabs, while the cancel button
              // outside it stays usable.
              tabFolder.setEnabled(accept);
            }
          });
        }
      }
    });
    
    Message.addMessgeListener(new MessageListener()
    {
      public void message(final String title, final String msg, final int type)
      {
        if (!display.isDisposed())
        {
          display.asyncExec(new Runnable() 
          {
            public void run() 
            {
              // Shows the dialog on the main shell; its result is not passed back to the caller.
              showMessage(title, msg, type);
            }
          });
        }
      }
    });
    
    Message.addErrorListener(new ErrorListener()
    {
      public void errorOccured(final String title, final String msg)
      {
        if (!display.isDisposed())
        {
          display.asyncExec(new Runnable() 
          {
            public void run() 
            {
              showMessage(title, msg, SWT.ICON_ERROR);
            }
          });
        }
      }
    });
    
    Message.addProgressListener(new ProgressListener()
    {
      public void actionStringChanged(final String newMsg) 
      {
        if (!display.isDisposed())
        {
          display.asyncExec(new Runnable() 
          {
            public void run() 
            {
              lblActionString.setText(newMsg);
            }
          });
        }
      }
      
      public void progressReset()
      {
        if (!display.isDisposed())
        {
          display.asyncExec(new Runnable() 
          {
            public void run() 
            {
              // Clears the bar and both labels together so no stale percent or action text stays
              // after a task ends.
              progressBar.setSelection(0);
              lblActionString.setText("");
              lblProgress.setText("");
              btnCancel.setEnabled(false);
            }
          });
        }
      }
      
      public void progressChanged(final int progress)
      {
        if (!display.isDisposed())
        {
          display.asyncExec(new Runnable() 
          {
            public void run() 
            {
              progressBar.setSelection(progress);
              lblProgress.setText(progress + "%");
              // Any progress report re-enables cancelling, even after an earlier reset.
              btnCancel.setEnabled(true);
            }
          });
        }
      }     
    });
  }
  
  /**
   * Selects the tab at the given index.
   * 
   * @param tabIndex index of the tab as listed in the gui.
   * @see org.eclipse.swt.widgets.TabFolder#getItemCount()
   */
  public void switchTab(int tabIndex)
  {
    // Index 0 is the version tab, 1 coding and 2 QA export, in their order of creation; an index
    // outside 0 to 2 makes getItem throw.
    TabItem tabItem = tabFolder.getItem(tabIndex);
    tabFolder.setSelection(tabItem);
  }
  
  
}
