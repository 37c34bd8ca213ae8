package valnotia.vcltoolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// VCL Graphics /////////////////////////////////
///////////////////////////////////////////////////////////////////////////////
//
// Class to do dumb painting into a component.
//
///////////////////////////////////////////////////////////////////////////////

class VCLGraphics
        extends Graphics
{
                            ////////////// Variables
    static final int    TRANS = 0xFF000000;     // used as "no colour", e.g. no border or no fill

                            // Constants
    static final Color  DEF_COLOR       = Color.black;
    /**
     * Used when no background is given or a null background is set.
     */
    static final Color  DEF_BG_COLOR    = Color.white;


                            // Variables

    int         graphics_id;
    int         device_id;
    int         x_off, y_off;   // Where translate has left us
    /**
     * Always non-null after construction, since resetClipArea sets it. clipRect intersects with
     * it.
     */
    Rectangle   clipRect;
    Color       color = DEF_COLOR;
    Color       background = DEF_BG_COLOR;
    Color       xorMode;
    /**
     * Kept equal to color.getRGB() ^ TRANS by setColor. Opaque red 0xFFFF0000 becomes 0x00FF0000,
     * so only a fully transparent colour collides with TRANS, meaning "no colour".
     */
    int         rgbColor;

    Font            font;
    VCLFontMetrics  metrics;

                            ////////////// Constructors
    VCLGraphics( int    p_deviceId,
                 boolean p_isOwner )
    {
        this( p_deviceId, p_isOwner, null );
    }

    VCLGraphics( int    p_deviceId,         // Dev we are painting into
                 boolean p_isOwner,
                 Color  p_background )           // background colour, white if null
    {
        this.background = (p_background == null) ? Color.white : p_background;

                                // trap the null handle
        if ( p_deviceId == 0 ) throw new NullPointerException( "VCLGraphics()" );

                                // duplicate the device
        this.device_id = VCLDevice.dup(p_deviceId);

                                // trap the null handle
        if ( this.device_id == 0 ) throw new NullPointerException( "VCLGraphics()" );

                                // get a graphics interface to an existing device
        this.graphics_id = VCLDevice.getGraphics(p_deviceId);

                                // trap the null handle
        if ( this.graphics_id == 0 ) throw new NullPointerException( "VCLGraphics()" );

        // Order matters here. setFont(null) builds the metrics, because metrics is still null, and
        // drawString needs them. setColor sets rgbColor, and resetClipArea makes clipRect
        // non-null.
        this.setFont( null );
        this.setColor( DEF_COLOR );
        this.resetClipArea();
        this.setPaintMode();
    }
                        /////////////// Public Methods

    int     getGraphicsId()
    {
        return this.graphics_id;
    }
                            ///////////// OVERRIDDEN FUNCTIONS

public void    resetClipArea()
{
        // the clip is reset to a fixed large area
        this.setClip(new Rectangle(0,0,2000,2000));
        // The Java-side clip records 0,0,2000,2000, while the native region is cleared entirely.
        VCLGraphicsNative.resetClipRegion( this.graphics_id );
}
public void    clearRect( int p_x, int p_y, int p_width, int p_height )
{
                // get current Color
        Color    c = this.color;
                // set backgroundColor for call to fillRect
        this.setColor(this.background);
        // fillRect paints with rgbColor, so the colour is switched to the background for the fill
        // and restored afterwards.
        this.fillRect( p_x, p_y, p_width, p_height );
                // set old Color
        this.setColor(c);
}
            // new method, setting background, default Color.white
void setBackground(Color p_c)
{
        this.background = (p_c == null) ? DEF_BG_COLOR : p_c;
}
public void    clipRect( int p_x, int p_y, int p_width, int p_height )
{
        // Negative sizes clamp to 0. Intersecting with an empty rectangle leaves an empty clip.
        if (p_width <= 0) p_width = 0;
        if (p_height <= 0) p_height = 0;
        setClip(getClipBounds().intersection(new Rectangle(p_x,p_y,p_width,p_height)));
}

public void    copyArea( int p_x, int p_y, int p_width, int p_height, int p_dx, int p_dy)
{
        // Source and target are the same device. The translation applies to both positions, and
        // the size is unchanged.
        VCLDevice.copyTo(this.device_id, this.device_id,
                         new Point(p_x + x_off, p_y + y_off),
                         new Dimension(p_width, p_height),
                         new Point(p_x + x_off + p_dx, p_y + y_off + p_dy),
                         new Dimension(p_width, p_height));
}
public Graphics create()
{
        // The copy gets its own duplicated device handle. Translation, colour, font and background
        // are copied, but the clip is reset.
        VCLGraphics result = new VCLGraphics(this.device_id, false);
        result.translate(this.x_off,this.y_off);
        result.setColor(this.color);
        result.setFont(this.font);
        result.setBackground(background);
        result.resetClipArea();
        return result;
}


public Graphics create( int x, int y, int width, int height )
{
        VCLGraphics result = new VCLGraphics(this.device_id, false);
        result.translate(this.x_off + x, this.y_off + y);
        result.setColor(this.color);
        result.setFont(this.font);
        result.setBackground(background);
        // The clip is set to the given rectangle, which starts at the new origin.
        result.setClip(0, 0, width, height);
        return result;
}


/**
 * Releases the native handles now. finalize then finds the ids zeroed and frees nothing.
 */
public void    dispose()
{
        this.finalize();
}


public void    finalize()
{
        // The graphics handle is freed before the device handle. Each id is zeroed so a repeated
        // call frees nothing twice.
        if ( this.graphics_id != 0 )
        {
            VCLGraphicsNative.free( this.graphics_id );
            this.graphics_id = 0;
        }

        if ( this.device_id != 0 )
        {
            VCLDevice.free( this.device_id );
            this.device_id = 0;
        }
}


public void    drawArc( int p_x, int p_y, int p_width, int p_height, int p_startAngle, int p_arcAngle)
{
        VCLGraphicsNative.setLineColor( this.graphics_id, this.rgbColor );
        // A TRANS fill means only the outline is drawn.
        VCLGraphicsNative.setFillColor( this.graphics_id, TRANS );
        VCLGraphicsNative.drawArc( this.graphics_id,
                         p_x + this.x_off,
                         p_y + this.y_off,
                         p_width, p_height, p_startAngle, p_arcAngle );
}


public void    drawBytes( byte[] p_data, int p_offset, int p_length, int p_x, int p_y )
{
        this.drawString( new String( p_data, p_offset, p_length ), p_x, p_y );
}


public void    drawChars( char p_data[], int p_offset, int p_length, int p_x, int p_y )
{
        this.drawString( new String( p_data, p_offset, p_length ), p_x, p_y );
}

public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver p_observer)
{
        return this.drawImage(img, x, y,
                                img.getWidth(null),
                                img.getHeight(null),
                                bgcolor, p_observer );
}
public boolean drawImage(Image img, int x, int y, ImageObserver p_observer)
{
    return this.drawImage(img, x, y,
                                img.getWidth(null),
                                img.getHeight(null),
                                p_observer);
}
public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver p_observer)
{
    return this.drawImage(img, x, y, x + width - 1, y + height - 1,
                          0,   0,  img.getWidth(null)  - 1,
                                   img.getHeight(null) - 1,bgcolor, p_observer);
}
public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver p_observer)
{
    // Width and height become inclusive corners: x = 10 with width 5 gives dx2 = 14. The source
    // likewise spans 0 to width-1.
    return this.drawImage(img, x, y, x + width - 1, y + height - 1,
                          0,   0,  img.getWidth(null)  - 1,
                                   img.getHeight(null) - 1,p_observer);
}
public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                         int sx1, int sy1, int sx2, int sy2, Color bgcolor,
                         ImageObserver p_observer)
{
    // img must be an XImage, or a ClassCastException is thrown.
    return ((XImage)img).drawOn( this, bgcolor, p_observer,
                                 dx1 + this.x_off,
                                 dy1 + this.y_off,
                                 dx2 + this.x_off,
                                 dy2 + this.y_off,
                                 sx1,
                                 sy1,
                                 sx2,
                                 sy2 );
}
public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                         int sx1, int sy1, int sx2, int sy2,
                         ImageObserver p_observer)
{
    return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,null,p_observer);
}
public void    drawLine( int p_x1, int p_y1, int p_x2, int p_y2)
{
        VCLGraphicsNative.setLineColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.drawLine( this.graphics_id,
                                    p_x1 + this.x_off,
                                    p_y1 + this.y_off,
                                    p_x2 + this.x_off,
                                    p_y2 + this.y_off );
}


public void    drawOval( int p_x, int p_y, int p_width, int p_height)
{
        VCLGraphicsNative.setLineColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.setFillColor( this.graphics_id, TRANS );
        VCLGraphicsNative.drawOval( this.graphics_id,
                        p_x + this.x_off,
                        p_y + this.y_off,
                        p_width, p_height );
}


public void    drawPolygon( int p_x[], int p_y[], int p_nop)
{
        Polygon     poly = new Polygon( p_x, p_y, p_nop );

        // The offsets are applied through Polygon.translate before the points go to native code.
        poly.translate( this.x_off, this.y_off );

        VCLGraphicsNative.setLineColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.setFillColor( this.graphics_id, TRANS );
        VCLGraphicsNative.drawPolygon(  this.graphics_id,poly.xpoints,
                                        poly.ypoints,
                                        poly.npoints );
}


public void    drawPolygon(Polygon p_poly)
{
        this.drawPolygon( p_poly.xpoints, p_poly.ypoints, p_poly.npoints );
}


public void    drawPolyline( int[] p_xPoints, int[] p_yPoints, int p_nPoints)
{
        Polygon     poly = new Polygon( p_xPoints, p_yPoints, p_nPoints );

        poly.translate( this.x_off, this.y_off );

        VCLGraphicsNative.setLineColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.setFillColor( this.graphics_id, TRANS );
        VCLGraphicsNative.drawPolyLine( this.graphics_id,poly.xpoints,
                                        poly.ypoints,
                                        poly.npoints );
}


public void    drawRect( int p_x, int p_y, int p_width, int p_height)
{
        VCLGraphicsNative.setLineColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.setFillColor( this.graphics_id, TRANS );
        VCLGraphicsNative.drawRect( this.graphics_id, p_x + this.x_off,
                                    p_y + this.y_off, p_width, p_height );
}


public void    drawRoundRect( int p_x, int p_y, int p_width, int p_height, int p_arcWidth, int p_arcHeight)
{
        VCLGraphicsNative.setLineColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.setFillColor( this.graphics_id, TRANS );
        VCLGraphicsNative.drawRoundedRect(
                                    this.graphics_id,
                                    p_x + this.x_off,
                                    p_y + this.y_off,
                                    p_width, p_height, p_arcWidth, p_arcHeight );
}


public void    drawString( String p_str, int p_x, int p_y)
{
        // metrics is never null after construction, because the constructor calls setFont.
        VCLGraphicsNative.setFont(  this.graphics_id, this.metrics.getFontId() );
        // y is the baseline; subtracting the ascent gives the top edge native code expects.
        // Baseline 20 with ascent 12 draws at 8.
        VCLGraphicsNative.setTextColor( this.graphics_id, this.color.getRGB() ^ TRANS );
        VCLGraphicsNative.drawString( this.graphics_id, p_x + this.x_off,
                                        p_y + this.y_off - this.metrics.getAscent(), p_str );
}


            // attributes are ignored, only the plain text is drawn
public void    drawString( AttributedCharacterIterator p_iterator, int p_x, int p_y)
{
        StringBuffer    text = new StringBuffer();

        // Every character from first to DONE is appended; the attributes are dropped.
        for ( char c = p_iterator.first(); c != AttributedCharacterIterator.DONE; c = p_iterator.next() )
            text.append( c );

        this.drawString( text.toString(), p_x, p_y );
}


public void   fillArc( int p_x, int p_y, int p_width, int p_height, int p_startAngle, int p_arcAngle)
{
        // Arcs of 360 degrees or more are drawn as a full filled oval. Smaller arcs are drawn as a
        // pie with no border.
        if ( p_arcAngle >= 360 )
            this.fillOval( p_x, p_y, p_width, p_height );
        else
        {
            VCLGraphicsNative.setLineColor( this.graphics_id, TRANS );// no border.
            VCLGraphicsNative.setFillColor(  this.graphics_id, this.rgbColor );

            VCLGraphicsNative.drawPie( this.graphics_id,
                        p_x + this.x_off,
                        p_y + this.y_off,
                        p_width, p_height, p_startAngle, p_arcAngle ); //no border
        }
}


public void    fillOval( int p_x, int p_y, int p_width, int p_height)
{
        VCLGraphicsNative.setLineColor( this.graphics_id, TRANS );// no border.
        VCLGraphicsNative.setFillColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.drawOval( this.graphics_id,
                            p_x + this.x_off,
                            p_y + this.y_off,
                            p_width, p_height );
}


public void    fillPolygon( int[] p_xPoints, int[] p_yPoints, int p_nPoints)
{
        Polygon     poly = new Polygon( p_xPoints, p_yPoints, p_nPoints );

        poly.translate( this.x_off, this.y_off );

        VCLGraphicsNative.setLineColor( this.graphics_id, TRANS );// no border.
        VCLGraphicsNative.setFillColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.drawPolygon(
                this.graphics_id, poly.xpoints, poly.ypoints, poly.npoints ); //no border
}


public void    fillPolygon(Polygon p_p)
{
        this.fillPolygon( p_p.xpoints, p_p.ypoints, p_p.npoints );
}


public void    fillRect( int p_x, int p_y, int p_width, int p_height)
{
        VCLGraphicsNative.setLineColor( this.graphics_id,  TRANS );// no border.
        VCLGraphicsNative.setFillColor( this.graphics_id, this.rgbColor );
        VCLGraphicsNative.drawRect( this.graphics_id,
                            p_x + this.x_off,
                            p_y + this.y_off, p_width, p_height );
}


public void    fillRoundRect( int p_x, int p_y, int p_width, int p_height, int p_arcWidth, int p_arcHeight)
{
        VCLGraphicsNative.setLineColor( this.graphics_id, TRANS );// no border.
        VCLGraphicsNative.setFillColor( this.graphics_id, this.rgbColor );

        VCLGraphicsNative.drawRoundedRect(
                    this.graphics_id,
                    p_x + this.x_off,
                    p_y + this.y_off,
                    p_width, p_height, p_arcWidth, p_arcHeight );
}
/*
 * Gets the current clipping area as a copy of the clip rectangle.
 * @return    the current clipping area.
 */
public Shape getClip()
{
    // Returns a fresh copy, so changing it does not alter this context's clip.
    return getClipBounds();
}
/*
 * Gets the bounding rectangle of the current clipping area.
 * @return    a <code>Rectangle<code> object which encapsulates the
 *            bounds of the current clipping area.
 */
public Rectangle getClipBounds()
{
    return new Rectangle(clipRect.x - x_off, clipRect.y - y_off, clipRect.width, clipRect.height);
}
/*
 * Gets this graphics context's current color.
 * @return    this graphics context's current color.
 * @see          java.awt.Color
 * @see          java.awt.Graphics#setColor
 */
public Color getColor()
{
    return color ;
}

    /**
      * Gets current font.
      * @return    this graphics context's current font.
      * @see       java.awt.Font
      * @see       java.awt.Graphics#setFont
      */
    public Font getFont()
{
    return font;
}
    /**
     * Gets the font metrics of the current font.
     * @return    the font metrics of this graphics
     *              context's current font.
     * @see java.awt.FontMetrics
     */
    public FontMetrics getFontMetrics()
    {
        return metrics;
    }
    /**
     * Gets the font metrics for the specified font.
     * @return    the font metrics for the specified font.
     * @param f the specified font <code>Font</code>
     * @see             java.awt.FontMetrics
     * @see     java.awt.Graphics#getFontMetrics()
     */
    public FontMetrics getFontMetrics(Font f)
    {
        // The font is switched only to build its metrics, then restored. The returned object stays
        // valid because setFont creates new metrics rather than changing old ones.
        Font oldFont = font;
        setFont (f);
        FontMetrics fm = getFontMetrics ();
        setFont (oldFont);
        return fm;
    }
    /**
     * Sets the current clip to the rectangle specified by the given
     * coordinates.
     * <p>
     * Rendering operations have no effect outside of the clipping area.
     * @param x the <i>x</i> coordinate of the rectangle to use as the clip
     * @param y the <i>y</i> coordinate of the rectangle to use as the clip
     * @param width the width of the rectangle to use as the clip
     * @param height the height of the rectangle to use as the clip
     * @see #clipRect
     * @see #setClip(Shape)
     */
    public void setClip(int x, int y, int width, int height)
    {
        // Negative sizes clamp to 0, giving an empty clip.
        if (width <= 0) width = 0;
        if (height <= 0) height = 0;
        clipRect = new Rectangle(x + x_off,y + y_off,width,height);
        // The native region is replaced, not intersected. clipRect performs the intersection in
        // Java before calling here. clipRect and the native region hold translated coordinates.
        VCLGraphicsNative.setClipRegion(graphics_id, clipRect.x,clipRect.y,width,height);
    }
    /**
     * Sets the current clip to the specified shape.  Only
     * <code>Rectangle</code> shapes are supported; <code>null</code>
     * resets the clip.
     *
     * <p>Rendering operations have no effect outside of the clipping area.
     *
     * @param clip the <code>Shape</code> to use to set the clip
     * @see #setClip(int, int, int, int)
     * @see #clipRect
     */
    public void setClip(Shape clip)
    {
        // A null shape resets the clip. Any shape other than a Rectangle throws.
        if (clip==null){
            resetClipArea();
        } else if (clip instanceof java.awt.Rectangle){
            java.awt.Rectangle r = (java.awt.Rectangle)clip;


            setClip(r.x,r.y,r.width,r.height);
        }else{
            throw new IllegalArgumentException("setClip(Shape) only supports Rectangle objects");
        }
    }
    /**
     * Sets this graphics context's current color to the specified
     * color.  All subsequent graphics operations using this graphics
     * context use this specified color.
     * @param c the new rendering color.
     * @see        java.awt.Color
     * @see        java.awt.Graphics#getColor
     */
    public void setColor(Color c)
    {
        // A null colour falls back to black. rgbColor must be recomputed together with color.
        color = (c == null) ? DEF_COLOR : c;
        rgbColor = color.getRGB() ^ TRANS;
    }
    /**
     * Sets this graphics context's font and recreates the font metrics
     * when the font changes.
     * @param f the new font, may be <code>null</code>
     */
    public void setFont(Font f)
    {
        // Fonts are compared by identity, so an equal but distinct Font still rebuilds the
        // metrics. A null metrics forces the first build.
        if ( this.font != f || metrics == null)
        {
            int     fontId = 0;

            this.font = f;

            if ( this.font != null )
            {
                ((VCLFontPeer)this.font.getPeer()).setSize( this.font.getSize() );

                VCLGraphicsNative.setFont(  this.graphics_id,   ((VCLFontPeer)this.font.getPeer()).getID() );

                fontId = ((VCLFontPeer)this.font.getPeer()).getID();
            }

            // fontId stays 0 when the font is null. The metrics then take a null Font.
            metrics = new VCLFontMetrics ( this.font, VCLGraphicsNative.getFontMetrics( this.graphics_id, fontId ) );
        }
    }
    /**
     * Sets the Paint mode of this graphics context to overwrite the
     * destination with this graphics context's current color.
     */
    public void setPaintMode()
    {
        VCLGraphicsNative.setPaintMode( this.graphics_id );
        this.xorMode = null;
    }
    /**
     * Sets the logical pixel operation function to the XOR mode.
     * This selects the <i>XOR</i> paint mode which alternates the pixels
     * between the current color and a specified XOR color.
     * @param c1 the XOR alternation color
     */
    public void setXORMode(Color c1)
    {
        this.xorMode = c1;
        // The XOR colour is converted the same way as rgbColor.
        VCLGraphicsNative.setXORMode(this.graphics_id, this.xorMode.getRGB() ^ TRANS);
    }
    /**
     * Returns the String representation of this Graphics object.
     * @return  a <code>String</code> representing this graphics context.
     */
    public String toString()
    {
        return super.toString();
    }
    /**
     * Sets the offset that is added to all coordinates used in
     * subsequent rendering operations on this graphics context.
     * @param x1   the <i>x</i> offset.
     * @param y1   the <i>y</i> offset.
     */
    public void translate(int x1, int y1)
    {
        // Offsets are added: translate(5,5) twice leaves the offset at 10,10.
        this.x_off += x1;
        this.y_off += y1;
    }
                            ////////////// My Mehods


    public String[] getFontList()
    {
        return VCLGraphicsNative.getFontList( this.graphics_id );
    }

    public int getScreenResolution()
    {
        return VCLGraphicsNative.getScreenResolution( this.graphics_id );
    }

    public int createBitmap(int p_x, int p_y, int p_width, int p_height)
    {
        // The translation offset is added to the position.
        return VCLGraphicsNative.createBitmap(graphics_id,
                                              p_x + this.x_off,
                                              p_y + this.y_off,
                                              p_width,
                                              p_height);
    }

                // create a bitmap view of a portion of this graphics
    public int createBitmapView(int p_x, int p_y, int p_width, int p_height)
    {
        // The position is passed as given, without the translation offset.
        return VCLGraphicsNative.createBitmapView(graphics_id, p_x, p_y, p_width, p_height);
    }

} ///////////////// end ////////////////
