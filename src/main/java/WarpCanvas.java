/*
 * Shows an image and warps it when the user drags a line across it. mouseDown records a start
 * point, mouseDrag clips and redraws the red line, and mouseUp swaps the pixel buffers and starts
 * an ImageWarper. warpFinished rebuilds the image and accepts input again. The two live buffers
 * double as a one-step undo, and m_origPixels keeps the pixels for reset. init must supply the
 * image and pixels before warping works.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.MemoryImageSource;

class WarpCanvas extends Canvas
{
    private AlexWarp m_app; 
    private ImageWarper m_warper;
    private Point m_fromPoint;
    private Point m_toPoint;
    private int m_pixels[];
    private int m_oldPixels[];
    private int m_origPixels[];
    private int m_length;
    private Image m_image;
    private int m_width;
    private int m_height;
    private boolean m_ready;

    /**
     * Starts at 400x300; if the app already has a size, the canvas takes it minus a 20 by 30
     * margin, so 640x480 becomes 620x450.
     */
    WarpCanvas(AlexWarp app) {
        m_width = 400;
        m_height = 300;
        m_app = app;
        Dimension d = m_app.getSize();
        if (d.width > 0 && d.height > 0) {
        	d.width -= 20;
        	d.height -= 30;
	        m_width = d.width;
    	    m_height = d.height;
	        setSize(d);
        }
    }

    boolean initialized() {
        if (m_image != null)
            return true;
        return false;
    }

    /**
     * False until init and again from mouseUp until warpFinished, so new drags are refused
     * meanwhile.
     */
    boolean ready() {
        return m_ready;
    }

    public Dimension preferredSize() 
    { 
        return new Dimension(m_width, m_height); 
    }

    public Dimension minimumSize() 
    { 
        return preferredSize(); 
    }

    Image getImage() {		
        return m_image;
    }


    /**
     * Swapping instead of copying makes the current buffer the previous one without allocating.
     */
    private void swapPixelArrays() {
        int temp[] = m_pixels;
        m_pixels = m_oldPixels;
        m_oldPixels = temp;
    }

    private void createImageFromPixels() {
        m_image = createImage(new MemoryImageSource(m_width, m_height, m_pixels, 0, m_width));
    }

    void reset() {
        if (m_image == null)
            return;

        // Swapping first keeps the pre-reset pixels in m_oldPixels, so undo can still bring them
        // back.
        swapPixelArrays();
        System.arraycopy(m_origPixels, 0, m_pixels, 0, m_length);
        createImageFromPixels();
        repaint();
    }

    void undo() {
        if (m_image == null)
            return;

        // A second undo swaps back again, so undo alternates between the last two states.
        swapPixelArrays();
        createImageFromPixels();
        repaint();
    }

    /**
     * Expects width*height pixels in row order, as MemoryImageSource reads them; the array becomes
     * the canvas's live buffer, copied once for reset.
     */
    void init(Image image, int pixels[], int width, int height) {
        m_image = image;
        m_pixels = pixels;
        m_length = pixels.length;
        m_oldPixels = new int[m_length];
        m_origPixels = new int[m_length];
        System.arraycopy(pixels, 0, m_origPixels, 0, m_length);
        m_height = height;
        m_width = width;
        m_ready = true;
    }

    void adjustSize() {
        if (m_image == null) {
            resize(400, 300);
        } else {
            resize(m_width, m_height);
        }
        // Revalidating the parent lets the layout pick up the new size.
        getParent().invalidate();
        getParent().validate();
        repaint();
    }

    public void stop() {
        if (m_warper != null)
            m_warper.stop();
        m_warper = null;
    }

    /**
     * Rebuilds the image from m_pixels, which the warp wrote into, and reopens the canvas to
     * drags.
     */
    void warpFinished() {
        createImageFromPixels();
        m_ready = true;
        m_warper = null;
        m_app.warpFinished();
        repaint();
    }

    public void paint(Graphics g) {
	for (Component c = this; c != null; c = c.getParent())
	    System.out.println(c.getName() + " " + c.isVisible());
        if (m_image != null) {
            g.drawImage(m_image, 0, 0, this);
        } else {
            // Before an image exists, an applet shows a loading message and a standalone app shows
            // instructions.
            if (m_app.isApplet()) {
                g.setFont(new Font("sans-serif", Font.PLAIN, 16));
                g.drawString("Loading...", 10, 180);
            } else {
                g.setFont(new Font("sans-serif", Font.PLAIN, 14));
                g.drawString("To choose an image to warp,", 10, 30);
                g.drawString("select \"Open\" from the \"File\" menu.", 10, 50);
            }
        }

        // Both points are set only during a drag, so the line appears just then.
        if (m_fromPoint != null && m_toPoint != null) {
            g.setColor(Color.red);
            g.drawLine(m_fromPoint.x, m_fromPoint.y, m_toPoint.x, m_toPoint.y);
            g.setColor(Color.black);
        }
    }

    /**
     * Painting directly skips the background clear of the default update.
     */
    public void update(Graphics g) {
        paint(g);
    }


    public boolean mouseDown(Event e, int x, int y) {
        // Presses outside the image or while a warp runs are ignored.
        if (!pointInImage(x, y) || m_ready == false)
            return false;

        m_fromPoint = new Point(x, y);
        return true;
    }

    public boolean mouseDrag(Event e, int x, int y) {
        if (m_fromPoint == null)
            return false;

        Point newPoint = clipToImage(m_fromPoint, x, y);
        // Repaints only when the clipped endpoint actually moves.
        if (m_toPoint == null || !m_toPoint.equals(newPoint)) {
            m_toPoint = newPoint;
            repaint();
        }

        return true;
    }

    public boolean mouseUp(Event e, int x, int y) {
        if (m_fromPoint == null)
            return false;

        m_toPoint = clipToImage(m_fromPoint, x, y);

        if (m_fromPoint.equals(m_toPoint))
            return false;

        m_ready = false;
        // After the swap the shown pixels sit in m_oldPixels, passed first, and the older buffer
        // is reused as m_pixels.
        swapPixelArrays();
        // The end point goes before the start point, each copied so clearing the fields below
        // cannot touch them.
        m_warper = new ImageWarper(this, m_oldPixels, m_pixels, m_width, m_height,
                                     new Point(m_toPoint.x, m_toPoint.y),
                                     new Point(m_fromPoint.x, m_fromPoint.y),
									m_app.smoothWarping());
        m_warper.start();

        // Clearing both removes the line and makes the next drag need a fresh mouseDown.
        m_toPoint = null;
        m_fromPoint = null;

        return true;
    }

    private boolean pointInImage(int x, int y) {
        if (x >= 0 && x < m_width && y >= 0 && y < m_height)
            return true;
        return false;
    }

    /**
     * Pulls the end point back onto the image along the line from the start; from (100,100) on
     * 400x300, (500,150) has slope 0.125, so x becomes 399 and y 100+37, giving (399,137).
     */
    private Point clipToImage(Point from, int x, int y) {
        int dx = x - from.x;
        int dy = y - from.y;

        // A vertical or horizontal drag needs only one coordinate clamped.
        if (dx == 0) {
            if (y < 0) y = 0;
            if (y >= m_height) y = m_height - 1;
        }
        else if (dy == 0) {
            if (x < 0) x = 0;
            if (x >= m_width) x = m_width - 1;
        }
        else {
            double slope = ((double)dy) / dx;

            // Each check sees the values changed by the checks before it, so a point past a corner
            // is clipped by x and then by y.
            if (x < 0) {
                x = 0;
                y = from.y + (int)(slope * (x - from.x));
            }
            if (x >= m_width) {
                x = m_width - 1;
                y = from.y + (int)(slope * (x - from.x));
            }
            if (y < 0) {
                y = 0;
                x = from.x + (int)((y - from.y) / slope);
            }
            if (y >= m_height) {
                y = m_height - 1;
                x = from.x + (int)((y - from.y) / slope);
            }
        }

        return new Point(x, y);
    }
}
