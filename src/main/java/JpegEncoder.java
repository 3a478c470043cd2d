import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

// Writes an image to a stream as a JPEG, with the JDK's own JPEG writer.
class JpegEncoder
{
 /**
  * quality runs from 0 to 100. panel is the observer used while the image's size and pixels are
  * read.
  */
 JpegEncoder (Image image, int quality, OutputStream out, Component panel)
  {
   m_image = image;
   m_quality = quality;
   m_out = out;
   m_panel = panel;
  }

 void Compress () throws IOException
  {
   // JPEG has no alpha, so the image is drawn onto an RGB one first.
   BufferedImage rgb = new BufferedImage (m_image.getWidth (m_panel), m_image.getHeight (m_panel),
                                          BufferedImage.TYPE_INT_RGB);
   rgb.getGraphics ().drawImage (m_image, 0, 0, m_panel);

   ImageWriter writer = ImageIO.getImageWritersByFormatName ("jpeg").next ();
   ImageWriteParam param = writer.getDefaultWriteParam ();
   param.setCompressionMode (ImageWriteParam.MODE_EXPLICIT);
   param.setCompressionQuality (m_quality / 100f);
   ImageOutputStream ios = ImageIO.createImageOutputStream (m_out);
   writer.setOutput (ios);
   writer.write (null, new IIOImage (rgb, null, null), param);
   writer.dispose ();
   ios.flush ();
  }

 Image m_image;
 int m_quality;
 OutputStream m_out;
 Component m_panel;
}
