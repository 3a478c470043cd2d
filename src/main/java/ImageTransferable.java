import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Simple implementation of Transferable for an Image.
 * Used by getClipboardContents and setClipboardContents.
 */
class ImageTransferable implements Transferable
 {
  private Image m_image;
  private DataFlavor m_flavor;

  ImageTransferable (Image image, DataFlavor flavor)
   {
    m_image = image;
    m_flavor = flavor;
   }

  public Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException
   {
    // Any flavor other than the one given at construction is refused, as Transferable requires.
    if (!isDataFlavorSupported (flavor))
      throw new UnsupportedFlavorException (flavor);
    return m_image;
   }

  public boolean isDataFlavorSupported (DataFlavor flavor)
   {
    // We don't convert/coerce anything, so the only one we support is the one we're given.
    return flavor.equals (m_flavor);
   }

  public DataFlavor[] getTransferDataFlavors ()
   {
    // Builds a new array on each call, so a caller cannot change the stored flavor list.
    DataFlavor[] flavors = { m_flavor };
    return flavors;
   }
 }
