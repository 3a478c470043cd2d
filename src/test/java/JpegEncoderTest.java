/*
 * Saves a 40 by 30 two-colour image through JpegEncoder into memory and decodes the bytes with
 * ImageIO, checking size and colours within a tolerance since JPEG is lossy. A second test gives
 * the encoder a stream whose every write fails and expects the IOException to reach the caller.
 */
import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Saves a picture as FileDialogHelper does: a canvas image, quality 75, through JpegEncoder.
 */
public class JpegEncoderTest
{
 /* A 40 by 30 canvas image, red on the left half and blue on the right. */
 static Image canvasImage ()
  {
   // i % 40 is the column, so columns 0 to 19 are red and 20 to 39 blue.
   int[] pixels = new int[40 * 30];
   for (int i = 0; i < pixels.length; i++)
     pixels[i] = i % 40 < 20 ? AlexWarpTest.RED : AlexWarpTest.BLUE;
   return Toolkit.getDefaultToolkit ().createImage (new MemoryImageSource (40, 30, pixels, 0, 40));
  }

 static void assertNear (int expected, int actual)
  {
   // Shifts 0, 8 and 16 compare blue, green and red; alpha is skipped, and each channel may differ
   // by up to 24.
   for (int shift = 0; shift < 24; shift += 8)
     assertEquals ((expected >> shift) & 0xff, (actual >> shift) & 0xff, 24);
  }

 @Test
 public void writesJpegOfTheSameSizeAndColours () throws Exception
  {
   ByteArrayOutputStream out = new ByteArrayOutputStream ();
   new JpegEncoder (canvasImage (), 75, out, new Canvas ()).Compress ();
   BufferedImage saved = ImageIO.read (new ByteArrayInputStream (out.toByteArray ()));
   assertEquals (40, saved.getWidth ());
   assertEquals (30, saved.getHeight ());
   // Both samples lie 15 columns from the colour border at x = 20, where JPEG compression blurs
   // colours the most.
   assertNear (AlexWarpTest.RED, saved.getRGB (5, 15));
   assertNear (AlexWarpTest.BLUE, saved.getRGB (35, 15));
  }

 @Test(expected = IOException.class)
 public void streamThatFailsRaisesIOException () throws Exception
  {
   // Every write throws, so any byte Compress tries to write fails.
   OutputStream broken = new OutputStream ()
    {
     public void write (int b) throws IOException
      {
       throw new IOException ("disk full");
      }
    };
   new JpegEncoder (canvasImage (), 75, broken, new Canvas ()).Compress ();
  }
}
