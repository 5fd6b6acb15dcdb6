/*
 * Full-screen splash that shows three logo images in turn and then a black screen with a centred
 * loading message. A caller drives it by calling advanceSplash repeatedly, each call sleeping one
 * second before moving on, and polls the static running flag to learn when it is over.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas {

    /** 屏幕宽度 */
    private int screenWidth;

    /** 屏幕高度 */
    private int screenHeight;

    private Image logoImage0;

    private Image logoImage1;

    private Image logoImage2;

    /**
     * Picks what paint draws: 0 to 2 are the logos, 3 the loading screen; only advanceSplash
     * changes it.
     */
    private int stage=0;

    public static boolean running=true;

    private int tick=0;


    protected final void paint(javax.microedition.lcdui.Graphics g) {

        switch(stage){
            case 0:g.drawImage(logoImage0,0,0,0);break;
            case 1:g.drawImage(logoImage1,0,0,0);break;
            case 2:g.drawImage(logoImage2,0,0,0);break;
            // Fills the clip black, writes the message in white at the screen centre, and clears
            // running again.
            case 3:{
                running=false;
                g.setColor(0);
                g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
                g.setColor(16777215);
                g.drawString("加载中",screenWidth/2, screenHeight/2,Graphics.HCENTER|Graphics.TOP);
            }
        }

	}

    /**构造方法*/
    public SplashCanvas(MIDlet midlet) {
        setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        try
        {
            logoImage0=Image.createImage("/logo0.png");
            logoImage1=Image.createImage("/logo1.png");
            logoImage2=Image.createImage("/logo2.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void advanceSplash() {
        tick++;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The first two calls switch to logos 1 and 2 and force an immediate repaint; the third
        // moves to the loading stage and drops the logos without repainting; later calls only
        // raise tick.
        switch(tick) {
            case 1: {
                stage=1;
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 2: {
                stage=2;
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 3:
                stage=3;
                running = false;
                logoImage0=null;
                logoImage1=null;
                logoImage2=null;
                break;
        }
    }
}
