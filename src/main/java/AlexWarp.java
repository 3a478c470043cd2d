import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URL;

/**
 * Start class for the AlexWarp applet and stand-alone application.
 * It sets up a frame (for the stand-alone app) or reads the applet's
 * parameters and sets up the applet.
 */
public class AlexWarp extends Applet
{
 /**
  * Starts the app.
  */
 public static void main (String[] args)
  {
   // Runs as a stand-alone app, so m_applet stays null. isApplet then returns false and showStatus
   // does nothing.
   AlexWarp warp = new AlexWarp ();
   warp.initApp (args);
  }

 /**
  * Starts the applet.
  */
 public void start ()
  {
   // The browser may call start again after stop. The layout is built only when there is no canvas
   // yet or the canvas reports itself uninitialized.
   if (m_canvas == null || !m_canvas.initialized ())
     initApplet ();
  }

 /**
  * Stops the canvas and background-loader threads, if either of
  * them are running.
  */
 public void stop ()
  {
   // loadImage also calls this, so a new load first stops any loader that is still running.
   if (m_canvas != null)
     m_canvas.stop ();
   if (m_startup != null)
     m_startup.stop ();
  }

 private void commonInit ()
  {
   // Must run before createButtons and createCanvas, which register their constraints with
   // m_layout.
   m_layout = new GridBagLayout ();
   setLayout (m_layout);
   // Undo stays disabled until the first finished warp or reset.
   m_canUndo = false;
   m_redo = false;
  }

 /* Creates the row of buttons (undo/redo, reset, about) */
 private void createButtons (boolean hideButtons, boolean credit)
  {
   // Create a panel to contain the buttons.
   Panel buttonPanel = new Panel ();
   buttonPanel.setLayout (new FlowLayout ());
   GridBagConstraints c = new GridBagConstraints ();
   // gridx 0 on every panel stacks the button row, the canvas and the checkbox in one column, in
   // the order they are added.
   c.gridx = 0;
   c.insets = new Insets (0, 0, 5, 0);
   m_layout.setConstraints (buttonPanel, c);
   add (buttonPanel);

   if (!hideButtons)
    {
     // Add the undo/redo button.
     Button b = new Button (m_undoString);
     buttonPanel.add (b);
     // Kept only when the buttons are shown. With hidden buttons setupActions falls back to the
     // menu item, which is null in an applet, so no undo control is updated.
     m_undoButton = b;

     // Add the reset button.
     b = new Button (m_resetString);
     buttonPanel.add (b);
    }

   // Add the about button.
   if (!credit)
    {
     Button b = new Button (m_aboutString);
     buttonPanel.add (b);
    }
  }

 private void createSmoothCheckbox ()
  {
   // Create a panel to contain the smooth-warping
   // checkbox. Put it on a new line under the buttons.
   Panel buttonPanel = new Panel ();
   buttonPanel.setLayout (new FlowLayout ());
   Checkbox b = new Checkbox (m_smoothString, smoothWarping ());
   buttonPanel.add (b);
   GridBagConstraints c = new GridBagConstraints ();
   c.gridx = 0;
   c.insets = new Insets (5, 0, 0, 0);
   m_layout.setConstraints (buttonPanel, c);
   add (buttonPanel);
  }

 /* Returns the given parameter, or the default string if no
    such parameter was specified. */
 String getString (String parameter, String defaultValue)
  {
   // Only a missing parameter gets the default. A parameter given as an empty string is returned
   // as "".
   String value = getParameter (parameter);
   if (value != null)
    {
     return value;
    }
   return defaultValue;
  }

 /**
  * Called by the system when an action is taken.
  * @return true if the action was handled.
  */
 public boolean action (Event e, Object obj)
  {
   // For a Checkbox the event argument is its new Boolean state. For buttons and menu items obj is
   // the label, which handleAction matches as the command.
   if (e.target instanceof Checkbox)
     handleCheckbox ((Boolean) e.arg);
   else
     handleAction ((String) obj);
   // Always true, so every action counts as handled.
   return true;
  }

 /* Called when the user presses the undo/redo button. */
 private void undo ()
  {
   // calls WarpCanvas.undo.
   m_canvas.undo ();

   // Toggle the button between "Undo" and "Redo".
   m_redo = !m_redo;
   // One control serves both directions: its label flips, and handleAction accepts either string.
   setupActions ();
  }

 /* Called when the user presses the reset button. */
 private void reset ()
  {
   // call WarpCanvas.reset.
   m_canvas.reset ();
   // A reset can itself be undone, and the next press is an undo again.
   m_canUndo = true;
   m_redo = false;
   setupActions ();
  }


 /* Called by the canvas to tell us that warping has finished. */
 void warpFinished ()
  {
   m_redo = false;
   m_canUndo = true;
   setupActions ();
  }

 /* Returns true if smooth warping was selected. */
 boolean smoothWarping ()
  {
   return m_smoove;
  }

 /* Updates the undo/redo button or menu item. */
 private void setupActions ()
  {
   // fix the undo/redo button
   if (m_undoButton != null)
    {
     m_undoButton.setLabel (m_redo ? m_redoString : m_undoString);
     if (m_canUndo)
       m_undoButton.enable ();
     else
       m_undoButton.disable ();
    }
   else if (m_undoMenuItem != null)
    {
      m_undoMenuItem.setLabel (m_redo ? m_redoString : m_undoString);
    if (m_canUndo)
       m_undoMenuItem.enable ();
    else
       m_undoMenuItem.disable ();
    }
  }

 /* Called by main () to kick off the app. */
 private void initApp (String[] args)
  {
   // Setup the button strings.
   m_undoString = "Undo   (Ctrl+Z)";
   m_redoString = "Redo   (Ctrl+Z)";
   m_resetString = "Reset (Start Over)";
   m_smoothString = "Smooth Warping";

   // Create the frame.
   m_frame = new OurFrame ("AlexWarp", this);
   m_frame.add (this);

   // The menus use the button strings, so those must be set first. setupActions needs
   // m_undoMenuItem, so it comes after.
   createMenus (m_frame);
   commonInit ();
   createCanvas ();
   setupActions ();

   // Places the frame at (50, 10), 400 by 300 pixels.
   m_frame.reshape (50, 10, 400, 300);
   m_frame.show ();

   // Was a file specified?
   try
    {
     if (args.length > 0)
      {
       String path = args[0];
       Image image;
       // http and https arguments are fetched as URLs. Any other argument is a local path, which
       // is remembered in m_filename.
       if (path.startsWith ("http://") || path.startsWith ("https://"))
         image = Toolkit.getDefaultToolkit ().getImage (new URL (path));
       else
        {
         m_filename = new File (path);
         image = Toolkit.getDefaultToolkit ().getImage (path);
        }
       loadImage (image);
      }
    }
   catch (Exception ex)
    {
     // A bad argument is only printed, and the window stays open with no image.
     System.out.println (ex);
    }
  }

 /* Called by the applet's start () method to kick off the applet. */
 private void initApplet ()
  {
   m_applet = this;

   // Get the frame that we live in.
   Component container = this;
   // Walks up the parents to the enclosing Frame. m_frame is null if there is none.
   while (!(container instanceof Frame) && container != null)
     container = container.getParent ();
   m_frame = (Frame) container;

   // Init the button strings.
   m_undoString = getString ("undo", "Undo");
   m_redoString = getString ("redo", "Redo");
   m_resetString = getString ("reset", "Reset");
   m_aboutString = getString ("about", "About");
   m_smoothString = getString ("smooth", "Smooth warping");

   commonInit ();

   // Get the background color.
   String backgroundName = getParameter ("bgcolor");
   Color backgroundColor = decodeColor (backgroundName);

   // Set the background color.
   if (backgroundColor != null)
     setBackground (backgroundColor);

   // The "buttons" parameter set to "hide" hides the undo and reset
   // buttons. The about button is left out when the "author"
   // parameter names the credited site.
   String buttons = getParameter ("buttons");
   // Case is ignored, so "HIDE" also hides the buttons.
   boolean hideButtons = "hide".equalsIgnoreCase (buttons);
   String author = getParameter ("author");
   if (author == null)
     author = "";
   if (author.startsWith ("http://"))
     author = author.substring (7);
   boolean credit = author.equals ("www.author.example") ||
     author.equals ("www.author2.example");

   createButtons (hideButtons, credit);
   createCanvas ();
   createSmoothCheckbox ();
   setupActions ();

   // Lastly, load the image.
   String imageName = getParameter ("image");
   // A missing or empty "image" parameter makes start throw, after the buttons and canvas are
   // already added.
   if (imageName != null && !imageName.equals (""))
    {
     Image image = getImage (getCodeBase (), imageName);
     loadImage (image);
    }
   else
     throw new RuntimeException ("No \"image\" parameter specified.");
  }

 /* Converts a string (which is supposed to be a 6-digit hex number)
    into a Color. */
 private static Color decodeColor (String colorName)
  {
   if (colorName != null && !colorName.equals (""))
    {
     try
      {
       // Example: "#FF8800" gives red 255, green 136, blue 0. The leading '#' is optional, and
       // characters after the sixth are ignored.
       if (colorName.charAt (0) == '#')
         colorName = colorName.substring (1);
       int red = Integer.parseInt (colorName.substring (0, 2), 16);
       int green = Integer.parseInt (colorName.substring (2, 4), 16);
       int blue = Integer.parseInt (colorName.substring (4, 6), 16);
       return new Color (red, green, blue);
      }
     catch (Exception ex)
      {
       // Strings shorter than six characters or with non-hex digits end up here, and the default
       // background is kept.
       System.out.println ("Invalid background color: \"" + colorName + "\". The color should " +
         "be a 6-digit hex number (\"#FF8800\" for example).");
       System.out.println (ex);
      }
    }
   return null;
  }

 /* Loads an image into the canvas. A background loader thread
    (m_startup) does the loading; this method waits for it to
    finish, for at most three minutes, updating the status line. */
 private void loadImage (Image image)
  {
   // Stop any running threads.
   String status = "Loading image...";
   showStatus (status);
   // Stops the old loader and the canvas before a new StartupThread takes over the canvas.
   stop ();

   // Start the thread that loads the image into the canvas.
   m_startup = new StartupThread (m_canvas, image, m_frame, m_applet);
   m_startup.start ();

   // The canvas is sized once right away and again after loading, when the image dimensions are
   // known.
   m_canvas.adjustSize ();

   // Wait for the loader, adding a dot to the status
   // every half second.
   long starttime = System.currentTimeMillis ();
   // Blocks the caller while polling, and an interrupted sleep just polls again. The limit is 3 *
   // 60 * 1000 = 180000 ms, about 360 dots. After the timeout the loader is not stopped, and
   // error() picks the message.
   while (m_startup.working ())
    {
     try
      {
       Thread.sleep (500);
      }
     catch (Exception e)
      {
      }
     status += ".";
     showStatus (status);

     // If we've been loading for more
     // than three minutes, give up.
     if (System.currentTimeMillis () - starttime > 3 * 60 * 1000)
       break;
    }

   // Adjust the canvas size again now that the image is loaded.
   m_canvas.adjustSize ();

   // If we couldn't get the image, put up an error.
   if (m_startup.error ())
    {
     showStatus ("Could not load the image.");
    }
   else
    {
     // The canvas holds the new image alone, so there is nothing to undo yet.
     m_canUndo = false;
     m_redo = false;
     setupActions ();
     showStatus ("Ready to go - click and drag on the image to warp it.");
    }
  }

 /**
  * @see Applet#showStatus(String)
  */
 public void showStatus (String s)
  {
   // Don't show the status if we're not in an applet.
   if (m_applet != null)
    {
     super.showStatus (s);
    }
  }

 /* Creates the canvas. */
 private void createCanvas ()
  {
   m_canvas = new WarpCanvas (this);
   GridBagConstraints c = new GridBagConstraints ();
   c.gridx = 0;
   // REMAINDER in both directions lets the canvas take the rest of its row and column.
   c.gridwidth = GridBagConstraints.REMAINDER;
   c.gridheight = GridBagConstraints.REMAINDER;
   m_layout.setConstraints (m_canvas, c);
   add (m_canvas);
  }

 /* Creates the drop-down menus. */
 private void createMenus (Frame frame)
  {
   MenuBar mb = new MenuBar ();
   Menu m;
   MenuItem mi;

   m = new Menu ("File");
   mi = new MenuItem (m_openString);
   m.add (mi);
   mi = new MenuItem (m_saveString);
   m.add (mi);
   m.addSeparator ();
   mi = new MenuItem ("Exit");
   m.add (mi);
   mb.add (m);

   m = new Menu ("Edit");
   mi = new MenuItem (m_undoString);
   m.add (mi);
   m_undoMenuItem = mi;
   m.addSeparator ();
   mi = new CheckboxMenuItem (m_smoothString, smoothWarping ());
   m.add (mi);
   m.addSeparator ();
   mi = new MenuItem (m_resetString);
   m.add (mi);
   mb.add (m);

   m = new Menu ("About");
   // These two items match no command in handleAction, so choosing them does nothing.
   mi = new MenuItem ("Copyright Example Author");
   m.add (mi);
   mi = new MenuItem ("www.author.example");
   m.add (mi);
   mb.add (m);

   frame.setMenuBar (mb);
  }

 /* Called on a menu item or button click. The string is the
    title of the menu item or button, and selects the
    command to run. */
 void handleAction (String cmd)
  {
   try
    {
     // Commands are matched on labels, so a label change must be matched here. A null cmd reaches
     // cmd.equals, throws, and is printed by the catch below.
     if (m_openString.equals (cmd))
       open ();
     else if (m_saveString.equals (cmd))
       save ();
     else if ("Exit".equals (cmd))
       quit ();
     else if (cmd.equals (m_undoString) ||
              cmd.equals (m_redoString))
       undo ();
     else if ("Copy".equals (cmd))
       copy ();
     else if ("Paste".equals (cmd))
       paste ();
     else if (cmd.equals (m_resetString))
       reset ();
     else if (cmd.equals (m_aboutString))
       about ();
    }
   catch (Exception ex)
    {
     ex.printStackTrace ();
    }
  }

 /* Called when a checkbox changes. */
 void handleCheckbox (Boolean b)
  {
   // the only checkbox we have is the "Smooth Warping" checkbox
   m_smoove = b.booleanValue ();
  }

 /* Called when the user presses a key. */
 void keyPress (int key, int modifiers)
  {
   try
    {
     if ((modifiers & Event.CTRL_MASK) != 0)
      {
       // With Ctrl held, a letter arrives as its control code, which is its place in the alphabet:
       // S 19, O 15, Z 26, C 3, V 22.
       if (key == 19)
         save ();
       else if (key == 15)
         open ();
       else if (key == 26 && m_canUndo)
         undo ();
       else if (key == 3)
         copy ();
       else if (key == 22)
         paste ();
      }
    }
   catch (Exception ex)
    {
     ex.printStackTrace ();
    }
  }

 /* Called by the about menu/button. */
 void about ()
  {
   try
    {
     URL url = new URL ("http://www.author.example");
     getAppletContext ().showDocument (url, "_blank");
    }
   catch (Exception ex)
    {
     ex.printStackTrace ();
    }
  }

 /* Called by the close app menu/button. */
 void quit ()
  {
   System.exit (0);
  }


 /* Called when a file>open menu item is selected. */
 private void open () throws Exception
  {
   // FileDialogHelper reads the whole file and hands it
   // to Toolkit.createImage.
   FileDialogHelper.OpenResult result = FileDialogHelper.open (m_frame);
   // null means the dialog was canceled or the file could not be read, and the current image
   // stays.
   if (result == null)
     return;
   m_filename = result.filename;
   loadImage (result.image);
  }

 /* Called when a file>save menu item is selected. */
 private boolean save () throws Exception
  {
   Image image = m_canvas.getImage ();
   // Nothing is saved when the canvas has no image.
   if (image != null)
    {
     String initialDirectory = null;
     String initialFilename = null;
     if (m_filename != null)
      {
       String filename = m_filename.toString ();
       int extension = filename.lastIndexOf ('.');
       if (extension == -1)
         extension = filename.length ();
       File newfilename = new File (filename.substring (0, extension) + ".jpg");
       initialDirectory = newfilename.getParent ();
       initialFilename = newfilename.getName ();
      }
     else
       initialFilename = "Untitled.jpg";

     FileDialogHelper.save (m_frame, image, initialDirectory, initialFilename);
    }
   return true;
  }

 /* Called when a copy menu item is selected. */
 private void copy ()
  {
   try
    {
     Image image = m_canvas.getImage ();
     if (image != null)
      {
       setClipboardContents (image);
      }
    }
   catch (Exception ex)
    {
     ex.printStackTrace ();
    }
  }

 /* Called when a paste menu item is selected. */
 private void paste ()
  {
    try
     {
      Image image = getClipboardContents ();
      if (image != null)
       {
        // A pasted image has no file behind it.
        m_filename = null;
        loadImage (image);
       }
     }
   catch (Exception ex)
    {
     ex.printStackTrace ();
    }
  }

 private void setClipboardContents (Image image) throws Exception
  {
   // This MIME type with class java.awt.Image is the type of DataFlavor.imageFlavor.
   // getClipboardContents builds the same flavor.
   DataFlavor imageFlavor = new DataFlavor ("image/x-java-image;class=java.awt.Image");
   Transferable transferable = new ImageTransferable (image, imageFlavor);
   Clipboard clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard ();
   clipboard.setContents (transferable, null);
  }

 private Image getClipboardContents () throws Exception
  {
   DataFlavor imageFlavor = new DataFlavor ("image/x-java-image;class=java.awt.Image");
   Clipboard clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard ();
   Transferable transferable = clipboard.getContents (null);
   // Clipboard contents of any other type give null, and paste then does nothing.
   if (transferable.isDataFlavorSupported (imageFlavor))
    {
     return (Image) transferable.getTransferData (imageFlavor);
    }
   return null;
  }



 public boolean isApplet ()
  {
   if (m_applet != null)
     return true;
   return false;
  }

 public Frame getFrame ()
  {
   return m_frame;
  }

 private WarpCanvas m_canvas;
 private StartupThread m_startup;
 private GridBagLayout m_layout;
 private boolean m_canUndo;
 private boolean m_redo;
 /**
  * Smooth warping starts on, so the checkbox and menu item start checked.
  */
 private boolean m_smoove = true;
 private Button m_undoButton;
 private MenuItem m_undoMenuItem;
 private File m_filename;
 private Frame m_frame;
 private Applet m_applet;

 private String m_undoString;
 private String m_redoString;
 private String m_resetString;
 private String m_aboutString;
 private String m_smoothString;
 private String m_saveString = "Save As...   (Ctrl+S)";
 private String m_openString = "Open...   (Ctrl+O)";
}
