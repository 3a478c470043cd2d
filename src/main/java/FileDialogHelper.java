import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jnlp.UnavailableServiceException;
import javax.swing.JOptionPane;

/**
 * Opens and saves images. Uses the jnlp file services when they
 * are available, otherwise pops up the standard FileDialog.
 */
public class FileDialogHelper
{
 /**
  * Returned by open: the decoded image and the file it came from.
  */
 public static class OpenResult 
{
    public Image image;
    public File filename;
  } 
  /**
  * Pops up a jnlp dialog to get a file to load, if possible,
  * otherwise pops up a FileDialog.
  * @return null if the user canceled or the file could not be read.
  */
  public static OpenResult open (Frame frame)
  {
    OpenResult result = new OpenResult();
    InputStream in = null;
    try 
    {     
      try
      {        
        // Try the jnlp open service first.
        JnlpHelper.OpenResult jnlpResult = JnlpHelper.open();
        if (jnlpResult == null)
          return null;
        result.filename = jnlpResult.filename;
        in = jnlpResult.stream;
      }
      catch (UnavailableServiceException ex)
      {
        // If that failed, pop up a normal FileDialog.
        result.filename = doApplicationFileDialog (frame, "Open:", null, null, FileDialog.LOAD);
        if (result.filename == null)
          return null;
        in = new BufferedInputStream (new FileInputStream (result.filename), 2048);       
      }
      // If we have a stream, read it all and make an image.
      if (in != null)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream. The whole file is held in memory before
        // createImage.
        try
        {
          for (int got; (got = in.read (buf)) > 0;)          
            out.write(buf, 0, got);
        }
        finally
        {
          in.close();        
        }
        // Toolkit.createImage can return before decoding ends, so the image may not know its size
        // yet.
        result.image = Toolkit.getDefaultToolkit().createImage (out.toByteArray());
        return result;
      }      
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Any failure, including a read error, is shown in a dialog, and open returns null.
      JOptionPane.showMessageDialog (frame, ex.toString());   
    }
    return null;
  }


  /**
  * Saves the image as a JPEG, through the jnlp save service if
  * possible, otherwise to a file picked in a FileDialog.
  */
  public static void save (Frame frame, Image image, String initialDirectory, String initialFilename)
  {
    try
    {
    try 
    {
      // The jnlp service takes a stream, so the JPEG is encoded into memory first. When the
      // service is unavailable, the image is encoded again straight into the chosen file.
      ByteArrayOutputStream bout = new ByteArrayOutputStream ();
      saveImage (image, bout, frame);
      InputStream in = new ByteArrayInputStream (bout.toByteArray());
      JnlpHelper.save (in);
    }
    catch (UnavailableServiceException ex)
    {
      File f = doApplicationFileDialog (frame, "Save:", initialDirectory, initialFilename, FileDialog.SAVE);
      // The user canceled the dialog.
      if (f == null)
        return;
      OutputStream out = new BufferedOutputStream (new FileOutputStream (f));
      saveImage (image, out, frame);
    }    
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      JOptionPane.showMessageDialog (frame, ex.toString());   
    }
  }
  
  private static void saveImage (Image image, OutputStream out, Component panel) throws IOException
  {
    try
    {
      JpegEncoder encoder = new JpegEncoder (image, 75, out, panel);
      encoder.Compress ();
    }
    finally
    {
      // The stream is closed even when encoding fails, so callers must not reuse it.
      if (out != null)
        out.close ();
    }
  }

  /**
  * Pops up a FileDialog, to get a File.
  * @return null if the user canceled.
  */
  static File doApplicationFileDialog (Frame parent, String title, String initialDirectory, String initialFilename, int mode)
    throws IOException
  {
    FileDialog fd = new FileDialog (parent, title, mode);
    if (initialDirectory != null)
      fd.setDirectory (initialDirectory);
    if (initialFilename != null)
      fd.setFile (initialFilename);
    // show blocks until the modal dialog closes. getFile is null on cancel.
    fd.show();
    String name = fd.getFile ();
    String dir = fd.getDirectory ();
    if (name != null && dir != null)
      return new File (dir, name);
    return null;
  }
}
