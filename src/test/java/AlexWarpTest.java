/*
 * Drives AlexWarp through its entry points and the old AWT event methods, then checks the outcome
 * by grabbing the canvas image's pixels. Test pictures are lossless PNG temp files, red on the
 * left half and blue on the right, so any moved or mixed pixel shows up as a changed value.
 * Stand-alone tests find the program's window by diffing Frame.getFrames around main, send menu
 * choices and Ctrl keys as Event objects to handleEvent, and leave the frame to closeWindow.
 * Applet tests answer the applet's host calls from a map of page parameters and record every URL
 * the applet asks to show.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/**
 * Runs AlexWarp as the stand-alone program (through main and OurFrame) and as an applet (through
 * start, with the page's parameters handed in by a stand-in host). Needs a display.
 */
public class AlexWarpTest
{
 /**
  * Opaque ARGB values; TYPE_INT_RGB pictures and forced-RGB grabs both report alpha 0xff, so
  * pixels compare exactly against these.
  */
 static final int RED = 0xffff0000;
 static final int BLUE = 0xff0000ff;
 /**
  * Both labels name Ctrl+Z: the first Edit item switches between them, and the same key does
  * either job.
  */
 static final String UNDO = "Undo   (Ctrl+Z)";
 static final String REDO = "Redo   (Ctrl+Z)";

 /**
  * Only the frame found by the latest startApp, so a test that starts the program twice must
  * dispose the first frame itself.
  */
 Frame m_frame;

 @After
 public void closeWindow ()
  {
   if (m_frame != null)
     m_frame.dispose ();
  }

 /* Writes a picture, red on the left half and blue on the right, and returns its path. */
 static File picture (int width, int height) throws Exception
  {
   // For width 100, columns 0 to 49 are RED and 50 to 99 are BLUE.
   BufferedImage image = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
   for (int y = 0; y < height; y++)
     for (int x = 0; x < width; x++)
       image.setRGB (x, y, x < width / 2 ? RED : BLUE);
   // PNG keeps the two colours exact, so the original-pixel comparisons below can use
   // assertArrayEquals.
   File file = File.createTempFile ("picture", ".png");
   file.deleteOnExit ();
   ImageIO.write (image, "png", file);
   return file;
  }

 /* Starts the stand-alone program and returns its frame. */
 Frame startApp (String... args)
  {
   // Any frame absent from this snapshot after main returns is taken as the program's; if several
   // appear, the last one iterated wins.
   Set<Frame> before = new HashSet<Frame> (List.of (Frame.getFrames ()));
   AlexWarp.main (args);
   for (Frame f : Frame.getFrames ())
     if (!before.contains (f))
       m_frame = f;
   return m_frame;
  }

 /**
  * Looks only at direct children, so callers pass the container that holds the canvas itself; null
  * means none was found.
  */
 static WarpCanvas canvasOf (Container app)
  {
   for (Component c : app.getComponents ())
     if (c instanceof WarpCanvas)
       return (WarpCanvas) c;
   return null;
  }

 static int[] pixels (Image image) throws Exception
  {
   // Sizes of -1 grab the whole image, and forceRGB gives default ARGB ints; grabPixels returns
   // false on a five-second timeout or abort, failing the test.
   PixelGrabber grabber = new PixelGrabber (image, 0, 0, -1, -1, true);
   assertTrue (grabber.grabPixels (5000));
   return (int[]) grabber.getPixels ();
  }

 /* Drags across the middle of the picture and waits for the warp to finish. */
 static void drag (WarpCanvas canvas) throws Exception
  {
   // The drag starts at x = 50, the red/blue border of a 100 by 80 picture, so a warp moves colour
   // across it; the wait below is at most 100 × 50 ms = 5 s.
   assertTrue (canvas.mouseDown (null, 50, 30));
   canvas.mouseDrag (null, 60, 35);
   assertTrue (canvas.mouseUp (null, 70, 40));
   for (int i = 0; i < 100 && !canvas.ready (); i++)
     Thread.sleep (50);
   assertTrue (canvas.ready ());
  }

 /* Sends a menu choice or a key press through the frame, as AWT does. */
 static void choose (Frame frame, MenuItem item)
  {
   // Mirrors AWT's action argument: a plain item sends its label, a checkbox item its current
   // state, so the state must be set before calling this.
   Object arg = item.getLabel ();
   if (item instanceof CheckboxMenuItem)
     arg = Boolean.valueOf (((CheckboxMenuItem) item).getState ());
   frame.handleEvent (new Event (item, Event.ACTION_EVENT, arg));
  }

 static void ctrlKey (Frame frame, char letter)
  {
   // A control letter arrives as its code, letter - 'A' + 1, with CTRL_MASK set: 'Z' gives 26, 'C'
   // gives 3, 'V' gives 22.
   frame.handleEvent (new Event (frame, 0, Event.KEY_PRESS, 0, 0, letter - 'A' + 1, Event.CTRL_MASK));
  }

 static MenuItem editItem (Frame frame, int index)
  {
   // Menu 1 is Edit; the tests use item 0 for undo/redo, item 2 for the smoothing checkbox and
   // item 4 for reset.
   return frame.getMenuBar ().getMenu (1).getItem (index);
  }

 @Test
 public void startsWithMenusAndNoPicture ()
  {
   Frame frame = startApp ();
   assertTrue (frame.isShowing ());
   assertEquals ("File", frame.getMenuBar ().getMenu (0).getLabel ());
   assertEquals ("Edit", frame.getMenuBar ().getMenu (1).getLabel ());
   assertEquals ("About", frame.getMenuBar ().getMenu (2).getLabel ());
   // The frame's first component is the container holding the canvas; with no picture named,
   // nothing is loaded and undo stays disabled.
   assertFalse (canvasOf ((Container) frame.getComponent (0)).initialized ());
   assertFalse (editItem (frame, 0).isEnabled ());
  }

 @Test
 public void loadsPictureGivenOnCommandLineAndFitsTheFrame () throws Exception
  {
   File file = picture (500, 380);
   Frame frame = startApp (file.getPath ());
   WarpCanvas canvas = canvasOf ((Container) frame.getComponent (0));
   assertTrue (canvas.initialized ());
   // shown[499] is the last pixel of the first row, in the blue half since 499 ≥ 250; the size
   // check holds because the frame is packed to the picture.
   int[] shown = pixels (canvas.getImage ());
   assertEquals (500 * 380, shown.length);
   assertEquals (RED, shown[0]);
   assertEquals (BLUE, shown[499]);
   assertTrue (frame.getSize ().width >= 500 && frame.getSize ().height >= 380);
  }

 @Test
 public void pictureThatCannotBeLoadedLeavesTheWindowOpenWithNoPicture () throws Exception
  {
   // Covers a missing file and a file whose content is text, not an image; each leaves the window
   // open with no picture.
   Frame frame = startApp (new File ("no-such-picture.png").getAbsolutePath ());
   assertTrue (frame.isShowing ());
   assertFalse (canvasOf ((Container) frame.getComponent (0)).initialized ());
   frame.dispose ();

   File notAPicture = File.createTempFile ("text", ".png");
   notAPicture.deleteOnExit ();
   Files.writeString (notAPicture.toPath (), "not a picture");
   frame = startApp (notAPicture.getPath ());
   assertFalse (canvasOf ((Container) frame.getComponent (0)).initialized ());
  }

 @Test
 public void dragWarpsAndUndoRedoAndResetRestoreIt () throws Exception
  {
   Frame frame = startApp (picture (100, 80).getPath ());
   WarpCanvas canvas = canvasOf ((Container) frame.getComponent (0));
   int[] original = pixels (canvas.getImage ());
   // Ctrl+Z with nothing to undo must leave the picture untouched.
   ctrlKey (frame, 'Z');
   assertArrayEquals (original, pixels (canvas.getImage ()));
   drag (canvas);
   int[] warped = pixels (canvas.getImage ());
   assertFalse (Arrays.equals (original, warped));
   assertTrue (editItem (frame, 0).isEnabled ());

   // Undo then redo must give back exactly the warped pixels, and the item's label flips with each
   // step.
   ctrlKey (frame, 'Z');
   assertArrayEquals (original, pixels (canvas.getImage ()));
   assertEquals (REDO, editItem (frame, 0).getLabel ());
   choose (frame, editItem (frame, 0));
   assertArrayEquals (warped, pixels (canvas.getImage ()));
   assertEquals (UNDO, editItem (frame, 0).getLabel ());

   // Reset restores the original, and item 0 then brings the warp back, so a reset can itself be
   // undone.
   choose (frame, editItem (frame, 4));
   assertArrayEquals (original, pixels (canvas.getImage ()));
   choose (frame, editItem (frame, 0));
   assertArrayEquals (warped, pixels (canvas.getImage ()));
  }

 /* Counts the colours of the picture that are neither of its two. */
 static int blended (int[] pixels)
  {
   // Any pixel other than the two picture colours can only come from mixing them.
   int count = 0;
   for (int p : pixels)
     if (p != RED && p != BLUE)
       count++;
   return count;
  }

 @Test
 public void smoothWarpingBlendsAndItsMenuItemTurnsItOff () throws Exception
  {
   Frame frame = startApp (picture (100, 80).getPath ());
   WarpCanvas canvas = canvasOf ((Container) frame.getComponent (0));
   drag (canvas);
   assertTrue (blended (pixels (canvas.getImage ())) > 0);

   CheckboxMenuItem smooth = (CheckboxMenuItem) editItem (frame, 2);
   // The state is set first so the event carries false, as after a real click; reset then clears
   // the smoothed warp before the second drag.
   smooth.setState (false);
   choose (frame, smooth);
   choose (frame, editItem (frame, 4));
   drag (canvas);
   assertEquals (0, blended (pixels (canvas.getImage ())));
  }

 @Test
 public void dragThatEndsWhereItStartsDoesNotWarp () throws Exception
  {
   Frame frame = startApp (picture (100, 80).getPath ());
   WarpCanvas canvas = canvasOf ((Container) frame.getComponent (0));
   int[] original = pixels (canvas.getImage ());
   // A mouseUp at the mouseDown point returns false and starts no warp, so the canvas is ready at
   // once and undo stays disabled.
   assertTrue (canvas.mouseDown (null, 50, 30));
   assertFalse (canvas.mouseUp (null, 50, 30));
   assertTrue (canvas.ready ());
   assertArrayEquals (original, pixels (canvas.getImage ()));
   assertFalse (editItem (frame, 0).isEnabled ());
  }

 @Test
 public void copyAndPasteGoThroughTheSystemClipboard () throws Exception
  {
   Frame frame = startApp (picture (100, 80).getPath ());
   WarpCanvas canvas = canvasOf ((Container) frame.getComponent (0));
   Clipboard clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard ();
   // Ctrl+C places the canvas image on the system clipboard, read back here as imageFlavor.
   ctrlKey (frame, 'C');
   Image copied = (Image) clipboard.getData (DataFlavor.imageFlavor);
   assertArrayEquals (pixels (canvas.getImage ()), pixels (copied));

   drag (canvas);
   BufferedImage other = new BufferedImage (60, 40, BufferedImage.TYPE_INT_RGB);
   clipboard.setContents (new ImageTransferable (other, DataFlavor.imageFlavor), null);
   // Pasting a 60 by 40 image replaces the picture (2400 pixels) and leaves undo disabled even
   // though a warp came first.
   ctrlKey (frame, 'V');
   assertEquals (60 * 40, pixels (canvas.getImage ()).length);
   assertFalse (editItem (frame, 0).isEnabled ());
  }

 // The applet, started as its host would start it.

 List<URL> m_shown = new ArrayList<URL> ();

 /**
  * params are name/value pairs and must have even length. The temp picture is written only to
  * learn the directory every picture shares, which becomes the code base, so tests name images by
  * bare file name.
  */
 AlexWarp startApplet (String... params) throws Exception
  {
   File dir = picture (100, 80).getParentFile ();
   Map<String, String> map = new HashMap<String, String> ();
   for (int i = 0; i < params.length; i += 2)
     map.put (params[i], params[i + 1]);
   // One proxy serves as both AppletStub and AppletContext; getAppletContext returns the proxy
   // itself and unknown calls return null, so absent parameters read as null.
   Object host = Proxy.newProxyInstance (getClass ().getClassLoader (),
     new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, method, args) ->
      {
       switch (method.getName ())
        {
         case "getParameter": return map.get (args[0]);
         case "getCodeBase": case "getDocumentBase": return dir.toURI ().toURL ();
         case "getAppletContext": return proxy;
         case "getImage": return Toolkit.getDefaultToolkit ().getImage ((URL) args[0]);
         case "showDocument": m_shown.add ((URL) args[0]); return null;
         case "isActive": return true;
         default: return null;
        }
      });
   AlexWarp applet = new AlexWarp ();
   applet.setStub ((AppletStub) host);
   // start is the only lifecycle call made, so the checks below see what start builds.
   applet.start ();
   return applet;
  }

 static List<String> buttonLabels (AlexWarp applet)
  {
   List<String> labels = new ArrayList<String> ();
   // The applet's first component is its button panel, and every child there is cast to Button.
   for (Component c : ((Container) applet.getComponent (0)).getComponents ())
     labels.add (((Button) c).getLabel ());
   return labels;
  }

 @Test
 public void appletShowsRelabelledButtonsAndWarps () throws Exception
  {
   File file = picture (100, 80);
   // Each button and the checkbox take their labels from the page; only the redo label is absent
   // until an undo turns the undo button into redo.
   AlexWarp applet = startApplet ("image", file.getName (), "undo", "Back", "redo", "Fwd",
                                  "reset", "Again", "about", "Info", "smooth", "Soft");
   assertEquals (List.of ("Back", "Again", "Info"), buttonLabels (applet));
   Checkbox smooth = (Checkbox) ((Container) applet.getComponent (2)).getComponent (0);
   assertEquals ("Soft", smooth.getLabel ());
   WarpCanvas canvas = canvasOf (applet);
   assertTrue (canvas.initialized ());
   int[] original = pixels (canvas.getImage ());

   drag (canvas);
   Button undo = (Button) ((Container) applet.getComponent (0)).getComponent (0);
   assertTrue (undo.isEnabled ());
   // action picks its step from the argument: "Back" undoes and relabels the button "Fwd", a
   // Boolean from the checkbox sets smoothing, and "Info" asks the context to show a page.
   applet.action (new Event (undo, Event.ACTION_EVENT, "Back"), "Back");
   assertEquals ("Fwd", undo.getLabel ());
   assertArrayEquals (original, pixels (canvas.getImage ()));

   applet.action (new Event (smooth, Event.ACTION_EVENT, Boolean.FALSE), Boolean.FALSE);
   assertFalse (applet.smoothWarping ());
   applet.action (new Event (undo, Event.ACTION_EVENT, "Info"), "Info");
   // No author parameter was given, and exactly one page, this one, was asked for.
   assertEquals (List.of (new URL ("http://www.author.example")), m_shown);
  }

 @Test
 public void appletBackgroundColourFromThePage () throws Exception
  {
   String image = picture (100, 80).getName ();
   // Six hex digits are read with or without a leading '#'; "#12" leaves the background unset, so
   // getBackground returns null.
   assertEquals (new Color (0xFF, 0x88, 0x00), startApplet ("image", image, "bgcolor", "#FF8800").getBackground ());
   assertEquals (new Color (0xFF, 0x88, 0x00), startApplet ("image", image, "bgcolor", "FF8800").getBackground ());
   assertNull (startApplet ("image", image, "bgcolor", "#12").getBackground ());
  }

 @Test
 public void appletHidesButtonsAndLeavesAboutOutForTheCreditedAuthor () throws Exception
  {
   String image = picture (100, 80).getName ();
   // "HIDE" drops the Undo and Reset buttons; About stays out when the author parameter equals the
   // page the About action opens, and stays in for any other value.
   assertEquals (List.of ("About"), buttonLabels (startApplet ("image", image, "buttons", "HIDE")));
   assertEquals (List.of ("Undo", "Reset"),
                 buttonLabels (startApplet ("image", image, "author", "http://www.author.example")));
   assertEquals (List.of ("Undo", "Reset", "About"),
                 buttonLabels (startApplet ("image", image, "author", "www.other.example")));
  }

 @Test
 public void appletWithoutImageParameterThrows () throws Exception
  {
   // start refuses to run without an image parameter and reports it through this exact message.
   try
    {
     startApplet ("bgcolor", "#FF8800");
     fail ();
    }
   catch (RuntimeException ex)
    {
     assertEquals ("No \"image\" parameter specified.", ex.getMessage ());
    }
  }
}
