/*
 * Wraps an image as a libGDX texture for drawing, optionally keeping its Pixmap pixels for
 * editing. createBlank gives an editable RGBA8888 image, while decode and fromSourceRegion give
 * read-only ones, for which getPixmap and getBuffer throw. The private constructor defers all
 * setup, including the texture upload, to the main thread.
 */
package drawing;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.ui.MainThreadRunner;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;

public class CanvasImage {
    private Pixmap pixmap;
    private Texture textureData;
    private TextureRegion texture;

    private int width;
    private int height;

    private boolean mutable;

    private CanvasImage(Pixmap pixmap , boolean mutable) {
        // Every field is set inside this runnable; if runOnMainThread defers it, the object
        // reports zero size and null textures until it runs.
        MainThreadRunner.runOnMainThread(
                new Runnable() { public void run(){
                    CanvasImage.this.pixmap = pixmap;
                    CanvasImage.this.width = pixmap.getWidth();
                    CanvasImage.this.height = pixmap.getHeight();
                    CanvasImage.this.mutable = mutable;
                    CanvasImage.this.textureData = new Texture(pixmap , false);
                    CanvasImage.this.texture = new TextureRegion(CanvasImage.this.textureData);
                    CanvasImage.this.texture.flip(false,true);
                    // Immutable images keep only the texture; the pixmap is released.
                    if(!mutable) {
                        CanvasImage.this.pixmap.dispose();
                        CanvasImage.this.pixmap = null;
                    }
                }});
    }

    public static CanvasImage createBlank(int width , int height) {
        if(width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }

        Pixmap pixmap = new Pixmap(width , height , Pixmap.Format.RGBA8888);
        CanvasImage canvasImage = new CanvasImage(pixmap , true);
        return canvasImage;
    }

    public static CanvasImage fromSourceRegion(CanvasImage source, int x , int y , int wx , int wy , int flip) {

        if(source == null) {throw new IllegalArgumentException("source is null");}
        // The region shares the source's texture instead of copying pixels, and the result is
        // read-only.
        TextureRegion texture_region = new TextureRegion(source.getTextureData() , x, y, wx, wy);
        texture_region.flip(false,true);

        // Applied on top of the base vertical flip: 2 mirrors horizontally, 1 flips vertically
        // again so the two cancel, 3 does both, any other value keeps only the base flip.
        if(flip == 2){
            texture_region.flip(true,false);
        }else if(flip == 1){
            texture_region.flip(false,true);
        }else if(flip == 3){
            texture_region.flip(true,true);
        }
        CanvasImage canvasImage = new CanvasImage(texture_region);
        return canvasImage;
    }

    public static CanvasImage decode(byte[] encoded_image, int offset , int limit) {

        // limit is a byte count, not an end index: offset 10 and limit 100 copy bytes 10 through
        // 109 for Pixmap to decode.
        byte[] nbytes = Arrays.copyOfRange(encoded_image , offset , limit + offset);

        Pixmap pixmap = new Pixmap(nbytes , 0 , nbytes.length);
        CanvasImage canvasImage = new CanvasImage(pixmap , false);

        return canvasImage;
    }

    public Graphics getBuffer() {
        if(!mutable) { throw new IllegalStateException("Image is immutable");}
        return new Graphics(this);
    }

    public int getHeight() {
        return this.height;
    }

    public Pixmap getPixmap() {
        if(!mutable) { throw new IllegalStateException("Image is immutable");}
        return this.pixmap;
    }

    public TextureRegion getTexture() {

        // Builds an unflipped region only when none has been set.
        if(this.texture == null) {
            this.texture = new TextureRegion(this.textureData);
        }
        return this.texture;
    }

    public Texture getTextureData() {
        return this.textureData;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Wraps an existing region directly, without the main-thread hop; it has no pixmap and is
     * read-only.
     */
    public CanvasImage(TextureRegion texture){
        this.textureData = texture.getTexture();
        this.texture = texture;
        this.width = texture.getRegionWidth();
        this.height = texture.getRegionHeight();
        this.mutable = false;
    }

}
