import java.awt.Point;
import java.awt.Rectangle;

// This class does the work of warping the image. Create it and start
// it like a thread: it warps once, then tells the canvas it is done.
class ImageWarper extends Thread
{
 /**
  * srcPixels and destPixels are row-major, w by h, and each holds at least w*h entries. fromPoint
  * and toPoint use the same pixel coordinates.
  */
 ImageWarper (WarpCanvas listener, int[] srcPixels, int[] destPixels, int w, int h, Point toPoint, Point fromPoint, boolean smoove)
  {
   m_listener = listener;
   m_srcPixels = srcPixels;
   m_destPixels = destPixels;
   m_fromPoint = fromPoint;
   m_toPoint = toPoint;
   m_width = w;
   m_height = h;
   m_smoove = smoove;
  }

 public void run ()
  {
   // warpFinished is called on this thread, not on the event thread.
   warpPixels ();
   
   // Let the canvas know that warping's done.
   m_listener.warpFinished ();
  }

 // This does the warping. A square centered on the to point,
 // whose half-size is twice the distance between the from and to
 // points, is split into four rectangles at the to point. Each
 // rectangle is warped so that the picture at the from point is
 // pulled to its corner at the to point.
 private void warpPixels ()
  {
   // First, figure out how big those squares are.
   int dx = m_toPoint.x - m_fromPoint.x;
   int dy = m_toPoint.y - m_fromPoint.y;
   // The cast applies before doubling. From (10,10) to (13,14) gives sqrt 25 = 5 and dist 10, so
   // the square spans 10 pixels each way from the to point. From (0,0) to (1,1) gives 1 and dist
   // 2.
   int dist = (int) Math.sqrt (dx * dx + dy * dy) * 2;
   Rectangle r = new Rectangle ();

   // The four corners of the region we'll warp over.
   Point nw = new Point (0, 0);
   Point ne = new Point (0, 0);
   Point sw = new Point (0, 0);
   Point se = new Point (0, 0);

   // Copy the source over the pixels before warping. That way,
   // everything outside the warped square stays as it started out.
   System.arraycopy (m_srcPixels, 0, m_destPixels, 0, m_width * m_height);

   // If the from-point and the to-point are the same, there's nothing to warp.
   if (dist == 0)
    {
     return;
    }

   //
   // This warps the northwest rectangle.
   //

   // Get the rectangle.
   setRect (r, m_toPoint.x - dist, m_toPoint.y - dist, m_toPoint.x, m_toPoint.y);
   // Clipping can leave a width or height of zero or less, and then warpRegion writes nothing.
   clipRect (r, m_width, m_height);

   // Setup the corners for warping.
   setPt (nw,  r.x, r.y);
   setPt (ne,  r.x+r.width, r.y);
   setPt (sw, r.x, r.y+r.height);
   // In each quadrant the corner at the to point samples the picture at the from point.
   setPt (se, m_fromPoint.x, m_fromPoint.y);

   // Do the warping.
   warpRegion (r, ne, nw, se, sw);

   //
   // This warps the northeast rectangle.
   //

   setRect (r, m_toPoint.x, m_toPoint.y - dist, m_toPoint.x + dist, m_toPoint.y);
   clipRect (r, m_width, m_height);
   setPt (nw, r.x, r.y);
   setPt (ne, r.x + r.width, r.y);
   setPt (sw, m_fromPoint.x, m_fromPoint.y);
   setPt (se, r.x + r.width, r.y + r.height);
   warpRegion (r, ne, nw, se, sw);

   //
   // This warps the southwest rectangle.
   //

   setRect (r, m_toPoint.x - dist, m_toPoint.y, m_toPoint.x, m_toPoint.y + dist);
   clipRect (r, m_width, m_height);
   setPt (nw, r.x, r.y);
   setPt (ne, m_fromPoint.x, m_fromPoint.y);
   setPt (sw, r.x, r.y+r.height);
   setPt (se, r.x+r.width, r.y + r.height);
   warpRegion (r, ne, nw, se, sw);

   //
   // This warps the southeast rectangle.
   //

   setRect (r, m_toPoint.x, m_toPoint.y, m_toPoint.x + dist, m_toPoint.y + dist);
   clipRect (r, m_width, m_height);
   setPt (nw, m_fromPoint.x, m_fromPoint.y);
   setPt (ne, r.x+r.width,r.y);
   setPt (sw, r.x, r.y+r.height);
   setPt (se, r.x+r.width, r.y+r.height);
   warpRegion (r, ne, nw, se, sw);
  }

 // Fills destRect in m_destPixels with pixels sampled from
 // m_srcPixels across the quadrilateral given by the four
 // corner points.
 private void warpRegion (Rectangle destRect, Point ne, Point nw, Point se, Point sw)
  {
   int dx = destRect.width;
   int dy = destRect.height;
   // A zero width or height gives an infinite reciprocal, but the matching loop then runs no
   // times, so it never reaches an index.
   double invDX = 1.0 / dx;
   double invDY = 1.0 / dy;
   // Column col samples along a line from the top edge (nw toward ne) to the bottom edge (sw
   // toward se). Destination pixels near the to-point corner read source pixels near the from
   // point.
   for (int col = 0; col < dx; col++)
    {
     double fraction = col * invDX;
     double x1 = nw.x + (ne.x - nw.x) * fraction;
     double y1 = nw.y + (ne.y - nw.y) * fraction;
     double x2 = sw.x + (se.x - sw.x) * fraction;
     double y2 = sw.y + (se.y - sw.y) * fraction;
     double xin = x1;
     double yin = y1;
     double dxin = (x2 - x1) * invDY;
     double dyin = (y2 - y1) * invDY;
     // Walks the rectangle column by column, and each step down adds m_width.
     int toPixel = destRect.x + col + destRect.y * m_width;

     for (int row = 0; row < dy; row++)
      {
       // Get the pixel.
       int pixelValue;
       if (m_smoove)
         pixelValue = interpolatePixel (xin, yin);
       else
        {
         // getPixel clamps its own copy of the sample point, so the walk down the column goes on.
         pixelValue = getPixel ((int) xin, (int) yin);
        }
       m_destPixels[toPixel] = pixelValue;

       // Figure out where in the piece of image we're
       // taking pixels from.
       xin += dxin;
       yin += dyin;
       toPixel += m_width;
      }
     }
  }

 private final int interpolatePixel (double x, double y)
  {
   // (xint, yint) is the pixel containing (x, y).
   int xint = (int) x;
   int yint = (int) y;

   // (xfrac, yfrac) is the offset of (x, y) from the pixel's center.
   // Positive is right/down. Negative is left/up.
   double xfrac = x - xint - .5;
   double yfrac = y - yint - .5;

   // "weight" is how close (xint, yint) is to (x, y).
   double xweight = (xfrac > 0) ? (1 - xfrac) : (1 + xfrac);
   double yweight = (yfrac > 0) ? (1 - yfrac) : (1 + yfrac);
   int xint2 = (xfrac > 0) ? (xint + 1) : (xint - 1);
   int yint2 = (yfrac > 0) ? (yint + 1) : (yint - 1);
   double xweight2 = 1 - xweight;
   double yweight2 = 1 - yweight;

   // m_color is reused for every pixel, so one warper must not sample on two threads.
   m_color.reset ();
   m_color.add (getPixel (xint, yint), xweight * yweight);
   m_color.add (getPixel (xint2, yint), xweight2 * yweight);
   m_color.add (getPixel (xint, yint2), xweight * yweight2);
   m_color.add (getPixel (xint2, yint2), xweight2 * yweight2);
   // Add the nearest pixel once more and halve the sum.
   m_color.add (getPixel (xint, yint));
   m_color.times (0.5);
   return m_color.toInt ();
  }

 // Returns the source pixel at (x, y), clamped to the image.
 private final int getPixel (int x, int y)
  {
   if (x < 0)
     x = 0;
   if (x >= m_width)
     x = m_width-1;
   if (y < 0)
     y = 0;
   if (y >= m_height)
     y = m_height-1;
   return m_srcPixels[x + y * m_width];
  }

 // Clips the rectangle r to width and height w and h.
 // Modifies the rectangle to all fall within the bounds.
 private void clipRect (Rectangle r, int w, int h)
  {
   if (r.x < 0)
    {
     // A negative x shrinks the width by the part left of the image: x -5 with width 20 becomes x
     // 0 with width 15.
     r.width += r.x;
     r.x = 0;
    }
   if (r.y < 0)
    {
     r.height += r.y;
     r.y = 0;
    }
   if (r.x + r.width >= w)
    {
     // Keeps r.x + r.width at most w - 1, so every written index stays in range. The last column
     // and row are never warped.
     r.width = w - r.x - 1;
    }
   if (r.y + r.height >= h)
    {
     r.height = h - r.y - 1;
    }
  }

 // Sets a rectangle.
 private void setRect (Rectangle r, int left, int top, int right, int bottom)
  {
   r.x = left;
   r.y = top;
   r.width = right-left;
   r.height = bottom - top;
  }

 // Sets a point.
 private void setPt (Point pt, int x, int y)
  {
   pt.x = x;
   pt.y = y;
  }

 WarpCanvas m_listener;
 Point m_fromPoint;
 Point m_toPoint;
 int m_width;
 int m_height;
 int[] m_srcPixels;
 int[] m_destPixels;
 boolean m_smoove;
 MyColor m_color = new MyColor ();
}
