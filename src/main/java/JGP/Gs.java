/*
 * Holds all screen state in statics, shared by the canvas built last: the screen id and two
 * parameters, a ring buffer of key events, a bit set of commands, the hotkeys, and a list of
 * controls with one focus index. Key callbacks turn codes into ids 1 to 8, queue press and release
 * events, and turn hotkeys or menu keys into command bits that screens read with ctHasCmd. Drawing
 * is lazy: dirtyScr grows one bounding box, the next hb repaints only that box, and paint draws
 * the visible controls.
 */
package JGP;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//******************************************************************************
// class Gs
// the screen canvas: screen switching, keys, events, commands, controls and
// dirty marks. The screens themselves extend it.
//******************************************************************************

public class Gs extends Canvas
{
  /**
   * showFr, sShowFr and drawFr all draw through this field, so they can only be called from
   * painting code.
   */
  public static Graphics graphics;    // set only during a paint
  /**
   * tick counts beats since the last switchScr, which resets it, and key presses stamp it into
   * actDnTick.
   */
  public static int tick, viewParam1, viewParam2;
  public static int uiType;    // 1 menu (focus moves), 2 pages (no focus)
  public static boolean[] actDn = new boolean[9];    // key ids 1..8 held down
  /**
   * Beat on which each key id was last pressed, comparable with tick; index 0 is unused because
   * key id 0 is never stored.
   */
  public static int[] actDnTick = new int[9];

  final static int SCR_W = 176, SCR_H = 208;
  /**
   * Queue capacity in events; evt holds three ints per event, and a press that arrives while 16
   * events wait is dropped.
   */
  final static int EVT_MAX = 16;

  private static Gs scr;
  private static int scrID;
  private static int[] evt = new int[EVT_MAX * 3];
  /**
   * evtFirst is the slot of the oldest event and evtNum is how many events follow it, wrapping at
   * EVT_MAX.
   */
  private static int evtFirst, evtNum;
  private static int cmds;    // bit n: command n given since the last clear
  private static int[] hk = new int[9];    // command of each key id, -1 none
  private static Vector cts = new Vector();
  /**
   * Because focus indexes cts, it must go back to -1 whenever cts is emptied, as setScr does.
   */
  private static int focus = -1;    // index in cts
  private static boolean dirty;
  /**
   * Bounding box of everything dirtied since the last repaint, stored as left, top, right and
   * bottom edges; it is valid only while dirty is set.
   */
  private static int dX1, dY1, dX2, dY2;

  //******************************************************************************
  // Code
  //******************************************************************************

  public Gs()
  {
    // switchScr reaches the live screen through this static, so a Gs must exist before the first
    // switchScr.
    scr = this;
    setFullScreenMode(true);
  }

  public static int getScrID()
  {
    return scrID;
  }

  // set screen id at once; clr: 1 events, 2 commands, 4 keys down, 8 picture
  public static void switchScr(int id, int clr, int p1, int p2)
  {
    scrID = id;
    viewParam1 = p1;
    viewParam2 = p2;
    // Tick restarts at 0 so a screen can time things from its switch.
    tick = 0;
    if ((clr & 1) != 0) {
      clrEvt();
    }
    if ((clr & 2) != 0) {
      clrCtCmd();
    }
    if ((clr & 4) != 0) {
      for (int k = 0; k < actDn.length; k++) {
        actDn[k] = false;
      }
    }
    if ((clr & 8) != 0) {
      dirtyScr();
    }
    // setScr runs after the clearing, so a screen that overrides it adds its controls and hotkeys
    // to an empty list. With clr 15, events, commands and held keys are cleared and the whole
    // screen is marked dirty.
    scr.setScr();
  }

  // drop the old screen's controls and hotkeys
  protected void setScr()
  {
    cts.removeAllElements();
    focus = -1;
    for (int k = 0; k < hk.length; k++) {
      hk[k] = -1;
    }
  }

  public void hb()
  {
    // The flag is cleared before repaint, which runs later, so anything dirtied during that paint
    // starts a fresh box for the next beat; repaint takes a width and height, so the edges are
    // turned back into sizes.
    tick++;
    if (dirty) {
      dirty = false;
      repaint(dX1, dY1, dX2 - dX1, dY2 - dY1);
    }
  }

  protected void paint(Graphics g)
  {
    // Controls draw in list order, each clipped to its own box, so a later control covers an
    // earlier one where they overlap; hidden controls (bit 0) are skipped, and the clip is opened
    // to the full screen at the end.
    for (int i = 0; i < cts.size(); i++) {
      Ct ct = (Ct) cts.elementAt(i);
      if ((ct.flags & 1) == 0) {
        g.setClip(ct.x, ct.y, ct.w, ct.h);
        ct.paint(g, i == focus);
      }
    }
    g.setClip(0, 0, SCR_W, SCR_H);
  }

  //******************************************************************************
  // Keys and events
  //******************************************************************************

  protected synchronized void keyPressed(int keyCode)
  {
    // Like keyReleased this is synchronized on the canvas, so code holding that lock sees no key
    // change halfway through.
    int k = keyId(keyCode);
    if (k == 0) {
      return;
    }
    actDn[k] = true;
    actDnTick[k] = tick;
    addEvt(1, k, keyCode);
    // A hotkey wins over navigation and only raises its command bit. In a menu (uiType 1), up and
    // down move the focus, and fire or the 5 key raise the bit numbered by the focused control's
    // id; an id of 3 sets bit 3, so ids must stay in 0..31.
    if (hk[k] >= 0) {
      cmds |= 1 << hk[k];
    } else if (uiType == 1) {
      if (k == 2 || k == 4) {
        moveFocus(k == 2 ? -1 : 1);
      } else if ((k == 7 || k == 8) && focus >= 0) {
        cmds |= 1 << ((Ct) cts.elementAt(focus)).id;
      }
    }
  }

  protected synchronized void keyReleased(int keyCode)
  {
    // A release only clears the held flag and queues an event; it never gives a command.
    int k = keyId(keyCode);
    if (k != 0) {
      actDn[k] = false;
      addEvt(2, k, keyCode);
    }
  }

  // 1 left, 2 up, 3 right, 4 down, 5 left soft, 6 right soft, 7 fire, 8 the 5 key
  private int keyId(int keyCode)
  {
    // The codes -6 and -7 and the 5 key are mapped before getGameAction is asked, so the 5 key
    // gets id 8 even where the device gives it the FIRE action.
    if (keyCode == -6) {
      return 5;
    }
    if (keyCode == -7) {
      return 6;
    }
    if (keyCode == KEY_NUM5) {
      return 8;
    }
    switch (getGameAction(keyCode)) {
    case LEFT:
      return 1;
    case UP:
      return 2;
    case RIGHT:
      return 3;
    case DOWN:
      return 4;
    case FIRE:
      return 7;
    default:
      // Any other key gets 0, which both key handlers ignore.
      return 0;
    }
  }

  private static void addEvt(int type, int k, int keyCode)
  {
    // A full queue drops the new event instead of overwriting the oldest.
    if (evtNum == EVT_MAX) {
      return;
    }
    // Index of the slot after the last event, times three ints; for example, evtFirst 14 and
    // evtNum 3 give slot 1, which is index 3.
    int i = (evtFirst + evtNum) % EVT_MAX * 3;
    evt[i] = type;
    evt[i + 1] = k;
    evt[i + 2] = keyCode;
    evtNum++;
  }

  public static int getEvtNum()
  {
    return evtNum;
  }

  // take the oldest event into e: type (1 press, 2 release), key id, key code
  public static void getEvt(int[] e)
  {
    // The queue is not checked here, so callers must test getEvtNum() > 0 first.
    System.arraycopy(evt, evtFirst * 3, e, 0, 3);
    evtFirst = (evtFirst + 1) % EVT_MAX;
    evtNum--;
  }

  public static void clrEvt()
  {
    // Resetting only the count empties the queue, because slots are always addressed from
    // evtFirst.
    evtNum = 0;
  }

  //******************************************************************************
  // Commands and controls
  //******************************************************************************

  public static boolean ctHasCmd(int n)
  {
    // Bits stay set until clrCtCmd, so a command given twice before it is read reads as once.
    return (cmds & (1 << n)) != 0;
  }

  public static void clrCtCmd()
  {
    cmds = 0;
  }

  // key id k gives command cmd
  public static void regHk(int cmd, int k)
  {
    // Key ids run from 1 to 8. setScr sets every entry back to -1, so hotkeys must be registered
    // again after each switchScr.
    hk[k] = cmd;
  }

  public static void addCt(Ct ct)
  {
    cts.addElement(ct);
    // The first focusable control added gets the focus; later additions never move it.
    if (focus < 0 && ct.canFocus()) {
      focus = cts.size() - 1;
    }
    ct.dirty();
  }

  public static Ct getCt(int id)
  {
    for (int i = 0; i < cts.size(); i++) {
      Ct ct = (Ct) cts.elementAt(i);
      if (ct.id == id) {
        return ct;
      }
    }
    // An unknown id gives null, and requestFocus then gets -1 from indexOf, which leaves nothing
    // focused.
    return null;
  }

  public static void requestFocus(int id)
  {
    setFocus(cts.indexOf(getCt(id)));
  }

  private static void setFocus(int i)
  {
    // Both the old and the new control are dirtied so the highlight moves on screen.
    if (focus >= 0) {
      ((Ct) cts.elementAt(focus)).dirty();
    }
    focus = i;
    if (focus >= 0) {
      ((Ct) cts.elementAt(focus)).dirty();
    }
  }

  // move the focus to the next enabled button in direction d
  private static void moveFocus(int d)
  {
    // The scan starts at the neighbour in direction d and stops at either end without wrapping. If
    // nothing focusable lies that way the focus stays where it is, and disabled buttons and Stat
    // frames are passed over.
    for (int i = focus + d; i >= 0 && i < cts.size(); i += d) {
      if (((Ct) cts.elementAt(i)).canFocus()) {
        setFocus(i);
        return;
      }
    }
  }

  //******************************************************************************
  // Painting
  //******************************************************************************

  public static void dirtyScr()
  {
    dirtyScr(0, 0, SCR_W, SCR_H);
  }

  public static void dirtyScr(int x, int y, int w, int h)
  {
    // The first mark after a repaint sets the box and later marks widen it to the union;
    // (10,10,20,20) then (50,0,10,10) give 10..60 across and 0..30 down.
    if (!dirty) {
      dX1 = x;
      dY1 = y;
      dX2 = x + w;
      dY2 = y + h;
      dirty = true;
      return;
    }
    dX1 = Math.min(dX1, x);
    dY1 = Math.min(dY1, y);
    dX2 = Math.max(dX2, x + w);
    dY2 = Math.max(dY2, y + h);
  }

  // draw the w x h frame at (sx, sy) of img centred on (x, y); the clip is left on the frame
  public static void showFr(Image img, int x, int y, int sx, int sy, int w, int h, boolean dirty)
  {
    // setClip replaces whatever clip was set before; sShowFr keeps it instead.
    graphics.setClip(x - w / 2, y - h / 2, w, h);
    drawFr(img, x, y, sx, sy, w, h, dirty);
  }

  // the same as showFr within the caller's clip, which is restored
  public static void sShowFr(Image img, int x, int y, int sx, int sy, int w, int h, boolean dirty)
  {
    // The caller's clip is saved, narrowed with clipRect so the frame shows only where the two
    // overlap, and then put back.
    int cx = graphics.getClipX(), cy = graphics.getClipY();
    int cw = graphics.getClipWidth(), ch = graphics.getClipHeight();
    graphics.clipRect(x - w / 2, y - h / 2, w, h);
    drawFr(img, x, y, sx, sy, w, h, dirty);
    graphics.setClip(cx, cy, cw, ch);
  }

  private static void drawFr(Image img, int x, int y, int sx, int sy, int w, int h, boolean dirty)
  {
    // Shifting the sheet by the frame's own offset puts frame (sx, sy) inside the clip box; a 16
    // px frame at sx 32 and sy 0 centred on (100, 50) draws the image from (60, 42).
    graphics.drawImage(img, x - w / 2 - sx, y - h / 2 - sy, Graphics.LEFT | Graphics.TOP);
    if (dirty) {
      dirtyScr(x - w / 2, y - h / 2, w, h);
    }
  }

  //******************************************************************************
  // Controls: placed by their top-left corner; flag bit 0 hidden, bit 1 disabled
  //******************************************************************************

  public static abstract class Ct
  {
    /**
     * flags holds bit 0 for hidden and bit 1 for disabled; sf and cf take the bit number, not the
     * mask.
     */
    int id, x, y, w, h, flags;

    Ct(int id, int x, int y, int w, int h)
    {
      this.id = id;
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
    }

    public void sf(int f)
    {
      setFlags(flags | (1 << f));
    }

    public void cf(int f)
    {
      setFlags(flags & ~(1 << f));
    }

    private void setFlags(int f)
    {
      // Only a real change dirties the box, so setting a flag that is already set costs no
      // repaint.
      if (f != flags) {
        flags = f;
        dirty();
      }
    }

    boolean canFocus()
    {
      // By default a control can't take focus, so addCt and moveFocus pass it by.
      return false;
    }

    void dirty()
    {
      dirtyScr(x, y, w, h);
    }

    abstract void paint(Graphics g, boolean focused);
  }

  // a button: a box with its text centred
  public static class Bt extends Ct
  {
    String text;

    public Bt(int id, String text, int x, int y, int w, int h)
    {
      super(id, x, y, w, h);
      this.text = text;
    }

    boolean canFocus()
    {
      // Only a button with no flag at all takes focus, so moveFocus skips hidden and disabled
      // buttons.
      return flags == 0;
    }

    void paint(Graphics g, boolean focused)
    {
      g.setColor(focused ? 0xffcc00 : 0xffffff);
      // Width and height are passed one less so the border's right and bottom lines stay inside
      // the control's clip.
      g.fillRect(x, y, w - 1, h - 1);
      g.setColor(0x0);
      g.drawRect(x, y, w - 1, h - 1);
      // Disabled text is grey; the text is centred across and moved down by half the height left
      // over after the font.
      g.setColor((flags & 2) != 0 ? 0x999999 : 0x0);
      g.setFont(Gl.sf);
      g.drawString(text, x + w / 2, y + (h - Gl.sf.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    }
  }

  // a frame of an image; never focused
  public static class Stat extends Ct
  {
    Image img;
    int sx, sy;

    public Stat(int id, Image img, int x, int y, int w, int h, int sx, int sy)
    {
      super(id, x, y, w, h);
      this.img = img;
      this.sx = sx;
      this.sy = sy;
    }

    void paint(Graphics g, boolean focused)
    {
      // The image is shifted by (sx, sy) so its frame at that offset lands on the control's
      // corner, and the clip set by paint hides the rest.
      g.drawImage(img, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
    }
  }
}
