/*
 * Progress widget that shows an animated sprite while a transfer is in state 6. The animation
 * flag, the sprite and the instance list are static, so every instance shows the same animation.
 * State changes arrive through the StateListener callback of the first instance created, which
 * showCurrent registers with the transfer manager, and each change triggers a repaint of every
 * instance on a shown form.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RollingProgressItem extends Widget implements StateListener {
    
    private static boolean animating = false;
    private static byte state = 0;
    private static Sprite rollingSprite;
    private static AnimatedSprite rollingAnimation;
    /**
     * A fixed object used only as the monitor guarding the shared static state.
     */
    private static final Boolean lock = new Boolean(true);
    private static boolean firstInstance = true;
    private static final Vector instances = new Vector();
    private static RollingProgressItem current;
    private static int w = 240, h = 320;
    private static int spriteWidth; // Width of a single frame


    public RollingProgressItem(AttributeMap specs) {
        super(null, specs);
        // The first instance becomes the one showCurrent registers, and every instance is listed
        // for refreshAll.
        synchronized (lock) {
            if (firstInstance) {
                current = this;
                firstInstance = false;
            }
            instances.addElement(this);
        }
    }
    
    /**
     * Paints only while animating, loading the sprite on demand. Each paint advances one frame and
     * requests another repaint, so the animation runs until animating is cleared; errors are
     * swallowed and nothing is drawn.
     */
    public void paint(Graphics g, int width, int height) {
        if (animating) {
            if (rollingAnimation == null) loadRollingImage();
            try {
                rollingAnimation.paint(g, width, height);
                rollingAnimation.tick();
                super.requestRepaint();
            } catch (Throwable t) { }
        }
    }
    
    public static void showCurrent() {
        SessionData.getTransferManager().addListener(current);
    }
    
    public void onStateObject(StoredRecord object) {
    
    }
    
    public void onStateChange(FileTransfer provider, byte newState) {
        synchronized(lock) {
            // A repeat of the current state is ignored, so no redundant refresh happens.
            if (newState == state) return;
            
            switch (newState) {
                 case 6 :
                     animating = true;
                     loadRollingImage();
                     break;
                 // State 10 keeps the animation as it was; every other state except 6 stops it.
                 case 10 :
                     break;
                 default:
                     animating = false;
            }            
            state = newState;
            refreshAll();
         }
    }
    
    public void onStateText(String value, boolean fileSent) {
    
    }
    
    public void onStateMessage(String status) {
    
    }
    
    public void onStateByte(byte value){
    
    }
    
    private synchronized void loadRollingImage() {
        if (rollingAnimation == null) {
            // Any failure leaves rollingAnimation null, and paint retries the load on its next
            // call.
            try {
                Image rollingImage = Image.createImage("/backup_rolling.png");
                // The strip holds four frames side by side: a 400-pixel-wide image gives 100-pixel
                // frames at the full image height.
                spriteWidth = rollingImage.getWidth() / 4;
                int h = rollingImage.getHeight();
                rollingSprite = new Sprite(rollingImage, spriteWidth, h);
                rollingAnimation = new AnimatedSprite(null, rollingSprite , 100L, 1, true);
            } catch (IOException ioe) {
            } catch (IllegalArgumentException iae) {
            } catch (Throwable t) {
            }
        }
    }     
       
    public static void refreshAll() {
        synchronized (lock) {
            for (int i=0; i < instances.size(); i++) {
                RollingProgressItem instance = (RollingProgressItem) instances.elementAt(i);
                // Only instances whose parent form is shown are asked to repaint.
                if (instance.getParentForm().isShown()) instance.requestRepaint();
            }
        }
    }
    
    protected int measureHeight(int maxHeight) {
        //Sprite height is never taken into account
        return 23;
    }
    
    /**
     * Width is always the fixed 240, whatever space is offered.
     */
    protected int measureWidth(int maxWidth) {
        return w;
    }
}
