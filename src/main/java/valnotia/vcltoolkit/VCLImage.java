/*
 * An off-screen image backed by a native screen-compatible virtual device, sized when the image is
 * constructed. Drawing goes through getGraphics, which wraps a new native device context opened on
 * that virtual device. AWT consumers get pixel data only after getSource has created the bitmap
 * decoder. From then on, flush or updateDecoder copies the device into a native bitmap, feeds its
 * bytes to the decoder and notifies watchers. drawOn copies a clipped region between this image's
 * device and another graphics' device, and finalize frees the virtual device.
 */
package valnotia.vcltoolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

import valnotia.bitmap.BitmapDecoder;
import valnotia.io.MemoryInputStream;

public class VCLImage extends XImage
{
    /**
     * Native handle of the virtual device; the toolkit returning zero means creation failed, and
     * the constructor then throws.
     */
    private int id;

    /**
     * Created lazily by getSource; while it is null, updateDecoder and flush do nothing.
     */
    private BitmapDecoder bitmapDecoder;

    VCLImage(VCLToolkit toolkit, int width, int height)
    {
        this.width  = width  ;
        this.height = height ;

        id = toolkit.createScreenCompatibleDevice() ;


        if(id == 0)
        {
            throw new NullPointerException("VCLImage()") ;
        }
        VCLVirtualDevice.setSize(id, this.width, this.height) ;
    }

    /**
     * Registers the observer and reports readiness at once, because the pixels exist in the device
     * from construction on.
     */
    public boolean prepare(int w, int h, ImageObserver o)
    {
        addWatcher(o) ;

        return true ;
    }

    /**
     * WIDTH and HEIGHT are set unless that dimension is -1; ALLBITS and FRAMEBITS are always set.
     */
    public int check(int w, int h, ImageObserver o)
    {
        addWatcher(o) ;

        int flag = 0 ;
        flag |= (width  ==  -1 ? 0 : ImageObserver.WIDTH  ) ;
        flag |= (height ==  -1 ? 0 : ImageObserver.HEIGHT ) ;

        // All data are available
        flag |= ImageObserver.ALLBITS | ImageObserver.FRAMEBITS ;

        return flag ;
    }

    public ImageProducer getSource()
    {
        // The new decoder is filled right away, so the first consumer sees the current device
        // contents.
        if (bitmapDecoder == null)
        {
            bitmapDecoder = new BitmapDecoder(true) ;
            updateDecoder() ;
        }
        return bitmapDecoder ;
    }
    VCLGraphics getVCLGraphics()
    {
        // Each call opens a fresh context on this image's virtual device; a zero handle means
        // failure and leads to the exception below.
        int conDev = VCLVirtualDevice.createDevice(id) ;
        if(conDev != 0)
        {
           VCLGraphics xGraph = new VCLGraphics(conDev, false, Color.white) ;

           VCLDevice.free(conDev) ;

           return xGraph ;
        }

        throw new NullPointerException("VCLImage.getVCLGraphics(devId)") ;
    }
    public Graphics getGraphics()
    {
        return getVCLGraphics() ;
    }

    public void flush()
    {
        updateDecoder() ;
    }

    public void updateDecoder()
    {
        if (bitmapDecoder != null)
        {
            VCLGraphics      xGraph = getVCLGraphics() ;
            // Captures the whole image, from (0,0) to width by height, as a native bitmap whose
            // bytes are read before the bitmap handle is released.
            int              bitId  = xGraph.createBitmap(0, 0, width, height) ;
            byte[]           buf    = VCLBitmap.getData(bitId) ;

            VCLBitmap.free(bitId) ;

            try
            {
                // A decoding failure is only logged; watchers are still notified with whatever the
                // decoder holds.
                bitmapDecoder.read(new MemoryInputStream(buf), false);
            }
            catch(Exception e)
            {
                System.err.println(new StringBuffer("VCLImage.updateDecoder(): ").
                                    append(e).toString()) ;
            }
            notifyWatchers() ;
        }
    }

    public void finalize()
    {
          VCLVirtualDevice.free(id) ;
    }

    synchronized public boolean drawOn(VCLGraphics        g,
                                       Color              backgroundColor,
                                       ImageObserver      observer,
                                       int                x,
                                       int                y,
                                       int                right,
                                       int                bottom,
                                       int                sx1,
                                       int                sy1,
                                       int                sx2,
                                       int                sy2)
    {
        addWatcher(observer) ;

        VCLGraphics  xGraph = getVCLGraphics() ;
        // Clip the draw Rectangle
        Rectangle    rect  = new Rectangle(x, y, right - x,  bottom - y).
                                            intersection(g.clipRect) ;


        // Each source edge moves by the amount clipping cut from the matching destination edge,
        // unscaled. For example, with x=10, right=110, sx1=0, sx2=100 and a clip starting at 30,
        // rect.x is 30, so x1 becomes 20 and x2 stays 100 if the right edge is not clipped.
        int          x1 = sx1 + (rect.x - x) ;
        int          x2 = sx2 - (right  - (rect.x + rect.width)) ;
        int          y1 = sy1 + (rect.y - y) ;
        int          y2 = sy2 - (bottom - (rect.y + rect.height)) ;

        int          dx1 = rect.x ;
        int          dx2 = rect.x + rect.width ;
        int          dy1 = rect.y ;
        int          dy2 = rect.y + rect.height ;

        Dimension    srcSize = new Dimension(x2 - x1, y2 - y1) ;
        Dimension    dstSize = new Dimension(dx2 - dx1, dy2 - dy1) ;

        g.drawLine(0, 0, 0, 0) ;

        // Passes g's device and this image's device together with the clipped source and
        // destination rectangles.
        VCLDevice.copyTo(g.device_id, xGraph.device_id, new Point(x1, y1), srcSize,
                         new Point(dx1, dy1), dstSize) ;
        return true ;
    }
}
