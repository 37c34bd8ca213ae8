package valnotia.vcltoolkit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

import valnotia.bitmap.BitmapEncoder;
import valnotia.bitmap.BitmapListener;
import valnotia.io.MemoryOutputStream;

public class BmpImage extends XImage implements BitmapListener
{
    private ImageProducer producer;
    int bmpId, mskId, xviewId;
    boolean valid;
    
    BmpImage( VCLToolkit toolkit, ImageProducer prod ){
	producer = prod;
	// The encoder calls back through imageEvent, and the encoder instance is not kept here.
	new BitmapEncoder( this, prod );
    }

    /**
     * Encodes bitmap and mask into new native bitmaps, then marks the image valid and notifies
     * watchers.
     */
    void fillFromEncoder( BitmapEncoder prod ){
	width = prod.width;
	height = prod.height;
	MemoryOutputStream bmpStream = new MemoryOutputStream();
	// Encoding errors are only logged, and create still receives whatever bytes were written.
	try {
	    prod.write( bmpStream );
	}catch(Exception e){
	    System.err.println("VCLImage.refill(): E: "+e);
	}
	// Freed before replacing so a repeated fill does not leave the old native bitmap allocated.
	// The view shows the old bitmaps, so it goes too and drawOn makes a new one.
	if( xviewId != 0 ) XViewNative.free( xviewId );
	xviewId = 0;
	if( bmpId != 0 ) VCLBitmap.free( bmpId );
	bmpId = VCLBitmap.create( bmpStream.getBytes(),
				  width, height );
	if( bmpId == 0 ) throw new NullPointerException("VCLImage.fillFromEncoder(bmpId)");
	{
	    MemoryOutputStream mskStream = new MemoryOutputStream();
	    try {
		prod.writeMask( mskStream );
	    }catch(Exception e){
		System.err.println("VCLImage.refill(Mask): E: "+e);
	    }
	    if( mskId != 0 ) VCLBitmap.free( mskId );
	    mskId = VCLBitmap.create( mskStream.getBytes(),
				      width, height );
	    if( mskId == 0 ) throw new NullPointerException("VCLImage.fillFromEncoder(mskId)");
	}
	valid = true;
	notifyWatchers();
    }

    /**
     * Registers the observer and reports whether the bitmaps have been filled; nothing else starts
     * loading.
     */
    public boolean prepare( int w, int h, ImageObserver observer ){
	addWatcher( observer );
	return valid;
    }
    /**
     * A width or height of -1 counts as unknown and sets no flag.
     */
    public int check( int w, int h, ImageObserver observer ){
	addWatcher( observer );
	int info = 0;
	if( width  != -1 ) info |= ImageObserver.WIDTH;
	if( height != -1 ) info |= ImageObserver.HEIGHT;
	if(valid) info |= ImageObserver.ALLBITS | ImageObserver.FRAMEBITS;
	return info;
    }
    /**
     * Only SINGLEFRAMEDONE and STATICIMAGEDONE refill the bitmaps; other ids are ignored.
     */
    public synchronized void imageEvent( int id, BitmapEncoder prod ){
	switch( id ){
	case ImageConsumer.SINGLEFRAMEDONE:
	case ImageConsumer.STATICIMAGEDONE:
	    fillFromEncoder( prod );
	    break;
	}
    }
    public ImageProducer getSource(){
	return producer;
    }
    public Graphics getGraphics(){
	return null;
    }
    public void flush(){
    }
    /**
     * The handles are zeroed after freeing so a second call frees nothing.
     */
    public void finalize(){
	if( bmpId != 0 ) VCLBitmap.free( bmpId );
	bmpId = 0;
	if( mskId != 0 ) VCLBitmap.free( mskId );
	mskId = 0;
	if( xviewId != 0 )
	    XViewNative.free( xviewId );
    }
    // NOT PART OF JAVA
    public boolean drawOn( VCLGraphics graphics, 
			   Color background,
			   ImageObserver observer,
			   int dx1, int dy1,    int dx2, int dy2,
			   int sx1, int sy1,    int sx2, int sy2 )
    {
	addWatcher( observer );
	// Draws nothing and returns false until fillFromEncoder has run.
	if( valid ){
		// Prepare View on Bitmaps
	    Shape s = graphics.getClip();
	    // Destination corners are inclusive: dx1=10, dx2=19 gives a clip 10 pixels wide. They come
	    // translated, while clipRect takes the graphics' own coordinates.
	    graphics.clipRect( dx1 - graphics.x_off, dy1 - graphics.y_off, dx2 - dx1 + 1, dy2 - dy1 + 1 );
	    // A background colour fills the area first, so it shows where the mask is transparent.
	    if( background != null ){
		Color c = graphics.getColor();
		graphics.setColor( background );
		graphics.fillRect( dx1 - graphics.x_off, dy1 - graphics.y_off, dx2 - dx1 + 1, dy2 - dy1 + 1 );
		graphics.setColor( c );
	    }
	    // A view that cannot be attached to this graphics is freed and made anew.
	    if( xviewId != 0 ){
		if( ! XViewNative.setGraphics( xviewId, 
					       graphics.graphics_id ) ){
		    XViewNative.free( xviewId );
		    xviewId = 0;
		}
	    }
	    if( xviewId == 0 ){
		xviewId = graphics.createBitmapView( bmpId, 
						     mskId,
						     width,
						     height );
		if( xviewId == 0 ) throw new NullPointerException("VCLImage.fillFromEncoder(xviewId)");
	    }
	    graphics.drawLine(0,0,0,0); // set dirty
	    // Zoom is destination size over source size, both inclusive: 20 target pixels from 10
	    // source pixels gives 2.0.
	    XViewNative.setZoom( xviewId, 
			      ((float)dx2-dx1+1)/((float)sx2-sx1+1),
			      ((float)dy2-dy1+1)/((float)sy2-sy1+1));
	    XViewNative.draw( xviewId, dx1, dy1 );
	    graphics.setClip( s );
	}
	return valid;
    }
}
