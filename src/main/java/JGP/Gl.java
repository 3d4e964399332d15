/*
 * Starts the game as a MIDlet. startApp makes this instance reachable through gl, creates the two
 * fonts once, and on the first start only switches to screen 5 and launches a heartbeat thread
 * that calls the screen's hb about every 100 ms. pauseApp only stops painting, and destroyApp
 * clears beat so the loop ends at its next check. Sound and random numbers are static helpers, and
 * getRand needs initApp2 to have run first.
 */
package JGP;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

//******************************************************************************
// class Gl
// the MIDlet: shows the screen, runs its heartbeat, holds fonts, sound and random
//******************************************************************************

public class Gl extends MIDlet implements Runnable
{
  public static Gl gl;
  public static Font sf, mf;    // small plain, medium bold
  public static int vol = 2;    // 0..4
  public static boolean enablePainting;

  final static int BEAT_MS = 100;
  final static int[] SND_NOTE = { 72, 84 };  // 0 volume click, 1 bubbles popping
  /**
   * Tone length in ms for the same index as SND_NOTE; playSnd(n) reads both arrays, so they must
   * keep the same length.
   */
  final static int[] SND_MS = { 60, 150 };

  private static Random rand;
  private Gs scr;
  /**
   * It is volatile so the heartbeat thread sees the null that destroyApp writes and leaves its
   * loop; while it is set it also marks that first start-up has run.
   */
  private volatile Thread beat;

  //******************************************************************************
  // Code
  //******************************************************************************

  public Gl(Gs s)
  {
    scr = s;
  }

  protected void startApp()
  {
    gl = this;
    // Fonts are made only on the first start; a resume after pauseApp reuses them.
    if (sf == null) {
      sf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      mf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
    enablePainting = true;
    // Only the first start switches screens and starts the thread; a later startApp just
    // re-enables painting and shows the screen again.
    if (beat == null) {
      Gs.switchScr(5, 15, 0, 0);
      beat = new Thread(this);
      beat.start();
    }
    Display.getDisplay(this).setCurrent(scr);
  }

  protected void pauseApp()
  {
    enablePainting = false;
  }

  public void destroyApp(boolean unconditional)
  {
    beat = null;
    notifyDestroyed();
  }

  // the heartbeat: the screen's hb() every BEAT_MS until destroyApp
  public void run()
  {
    // The loop ends after the current beat once destroyApp sets beat to null; the sleep is not cut
    // short, so that can take up to one more beat.
    while (beat == Thread.currentThread()) {
      scr.hb();
      try {
        Thread.sleep(BEAT_MS);
      } catch (InterruptedException ex) {
        // An interrupt ends the heartbeat for good: beat stays set, so startApp never starts a new
        // thread.
        return;
      }
    }
  }

  // second start-up step, run by the loading screen
  public static void initApp2()
  {
    // The generator is seeded with the clock; until this runs rand is null and getRand would throw
    // a NullPointerException.
    rand = new Random(System.currentTimeMillis());
  }

  // a random int that is never negative
  public static int getRand()
  {
    // The unsigned shift clears the sign bit, so callers can take % n directly; for example, -2
    // becomes 2147483647.
    return rand.nextInt() >>> 1;
  }

  public static void playSnd(int n)
  {
    // Volume 0 plays nothing; levels 1 to 4 become 25 to 100 on playTone's 0 to 100 scale.
    if (vol == 0) {
      return;
    }
    try {
      Manager.playTone(SND_NOTE[n], SND_MS[n], vol * 25);
    } catch (MediaException ex) {
      // no sound: play goes on
    }
  }
}
