import java.applet.Applet;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;

// Loads an image into the canvas. Create it and start it like a
// thread: it waits for the image, reads its pixels and hands them
// to the canvas.
class StartupThread extends Thread
{
 /**
  * frame is the stand-alone app's frame, which is fitted to the image. applet is null in the
  * stand-alone app; in an applet the page sets the size.
  */
 StartupThread (WarpCanvas canvas, Image image, Frame frame, Applet applet)
  {
   m_canvas = canvas;
   m_image = image;
   m_frame = frame;
   m_applet = applet;
  }

 public void run ()
  {
   try
    {
     // Wait until the image has loaded, or failed to.
     MediaTracker tracker = new MediaTracker (m_canvas);
     tracker.addImage (m_image, 0);
     tracker.waitForID (0);
     int width = m_image.getWidth (m_canvas);
     int height = m_image.getHeight (m_canvas);
     if (!tracker.isErrorID (0) && width > 0 && height > 0)
      {
       // Read the pixels and hand them to the canvas.
       int[] pixels = new int[width * height];
       PixelGrabber grabber = new PixelGrabber (m_image, 0, 0, width, height, pixels, 0, width);
       if (grabber.grabPixels ())
        {
         m_canvas.init (m_image, pixels, width, height);
         if (m_applet == null && m_frame != null)
           m_frame.pack ();
         m_error = false;
        }
      }
    }
   catch (InterruptedException ex)
    {
    }
   m_working = false;
  }

 /* Returns true until the image has loaded or failed to. */
 boolean working ()
  {
   return m_working;
  }

 /* Returns true if the image could not be loaded. */
 boolean error ()
  {
   return m_error;
  }

 WarpCanvas m_canvas;
 Image m_image;
 Frame m_frame;
 Applet m_applet;
 volatile boolean m_working = true;
 volatile boolean m_error = true;
}
