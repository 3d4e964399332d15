/*
 * Runs every screen of a bubble-shooting game: setScr, hb and paint read the current screen id
 * from getScrID and pass control to that screen's set, hb and paint handlers (1 menu, 2 game, 3
 * scores, 4 help, 5 loading, 6 volume, 7 all levels done, 8 name entry). Images are static and
 * loaded on first use, so every screen shares them across screen changes. Handlers read input
 * events into the shared event array or clear them, then move on with switchScr; its last two
 * arguments come back to setGV as viewParam1 and viewParam2. The game screen keeps end-of-level
 * state in gmOver, gmComplete and gvFrozenTick: hbGV sets it and paintGV reads it to animate the
 * result banner.
 */
import JGP.Gs;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//******************************************************************************
// class BubScr
// implement all screens' logic and paint code
//******************************************************************************

public class BubScr extends Gs
{
  /**
   * Shared UI sheet, drawn as the background through paintBg and also the source of the title,
   * volume icons and help arrows.
   */
  public static Image viewImage;    // app_ui.png
  public static Image BubBgImage;    // gm-bg.png
  public static Image BubFrImage;    // gm-bub.png
  public static Image BubElfImage;    // gm-elf.png
  public static Image BubPitImage;    // gm-pit.png
  public static Image BubExpImage;    // gm-exp.png
  public static Image GameEndImg;    // gm-ui.png
  public static Image logoImage;

  /**
   * getEvt fills this array; index 0 is tested as the event kind (1 or 2 here) and index 1 as the
   * key or action code.
   */
  private static int[]  event = new int[3];
  private static int hbCount = 0, paintCount = 0;
  /* game over and win pause game so the last situation can sleep a while*/
  final static int RESULT_TICK = 30;
  public static boolean gmOver = false, gmComplete = false;
  /**
   * Tick at which the game screen leaves after a win or loss, set to the current tick plus
   * RESULT_TICK.
   */
  public static int gvFrozenTick;

  // elf's position
  static int elfState = 0, elfY = 0;
  final static int E_JUMP_STEP = 10;
  /**
   * Jump height per elfState, read after the decrement in hbMM, so a jump walks indexes 10 down to
   * 0 and rises at most 21 px.
   */
  final static int[] jumpY = { 0, 0, 9, 15, 18, 21, 21, 18, 15, 9, 0 };
  /**
   * Frame per elfState: 0 resting, 1 take-off and landing, 2 airborne; the value indexes elfFrX
   * and elfFrW.
   */
  final static int[] jumpFr = { 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1 };  // elf's animation
  /**
   * elfFrX and elfFrW give the x offset and width of frames 0..3 in the elf strip, indexed by the
   * frame number chosen in paintMM.
   */
  final static int[] elfFrX = { 0, 20, 42, 100 };
  final static int[] elfFrW = { 20, 22, 18, 20 };  // frame's width in gm-elf.png

  /**
   * Page count; hbHlp keeps helpPage in 0..HELP_PAGE-1, and paintHlp's ss must hold exactly this
   * many pages.
   */
  final static int HELP_PAGE = 4;
  private static int helpPage;  // number of the help page being displayed. currently
                                // there are 4 pages, number from 0-3.

  private final static int NAME_COUNT = 20;
  /**
   * NAME_COUNT must equal this array's length (20), because hbNam indexes it with a remainder by
   * NAME_COUNT; each name must fit the 12-char buffer there.
   */
  private static String[] names = { "Michael", "Christopher", "Matthew", "Joshua", "Andrew", "Daniel", "Justin", "David", "Ryan", "John", "Steven", "Robert", "James", "Nicholas", "Joseph", "Brian", "Jonathan", "Kyle", "Sean", "William" };

  //******************************************************************************
  // Code
  //******************************************************************************

  // set current scr: load images and build the screen's controls
  protected void setScr()
  {
    super.setScr();

    try {
      // Loading (id 5) needs only the logo; any other screen makes sure all seven game images
      // exist. The null checks load each image once.
      if (JGP.Gs.getScrID() != 5) {
       // images for all screens
        if (viewImage == null) {
          viewImage = Image.createImage("/res/app_ui.png");
        }
        if (BubBgImage == null) {
          BubBgImage = Image.createImage("/res/gm-bg.png");
        }
        if (BubFrImage == null) {
          BubFrImage = Image.createImage("/res/gm-bub.png");
        }
        if (BubElfImage == null) {
          BubElfImage = Image.createImage("/res/gm-elf.png");
        }
        if (BubPitImage == null) {
          BubPitImage = Image.createImage("/res/gm-pit.png");
        }
        if (BubExpImage == null) {
          BubExpImage = Image.createImage("/res/gm-exp.png");
        }
        if (GameEndImg == null) {
          GameEndImg = Image.createImage("/res/gm-ui.png");
        }
      } else {
        if (logoImage == null) {
          logoImage = Image.createImage("/res/logo.png");
        }
      }
    } catch (IOException ex) {
      // If an image fails to load, control and hotkey setup below is skipped for this screen, and
      // that image stays null.
      return; 
    }

    // Screens 3, 5, 7 and 8 have no setup step.
    switch (JGP.Gs.getScrID()) {
    case 1:
      setMM();
      break;

    case 2:
      setGV();
      break;

    case 6:
      setSet();
      break;

    case 4:
      setHlp();
      break;

    default:
      break;
    }
  }

  // heartbeat of the app
  public synchronized void hb()
  {
    hbCount++;
    switch (JGP.Gs.getScrID()) {
    case 1:
      hbMM();
      break;

    case 2:
      hbGV();
      break;

    case 3:
      hbSco();
      break;

    case 4:
      hbHlp();
      break;

    case 5:
      hbLod();
      break;

    case 6:
      hbSet();
      break;

    case 7:
      hbBr();
      break;

    case 8:
      hbNam();
      break;

    default:
      break;
    }
    // The base hb and clrCtCmd run after the screen handler, so control commands are checked by
    // ctHasCmd before they are cleared.
    super.hb();
    JGP.Gs.clrCtCmd();
  }
    
  // paint the current screen
  public synchronized void paint(Graphics g)
  {
    if (!JGP.Gl.enablePainting) {
      return;
    }
    paintCount++;
    // Helpers draw through this static field; it is set only for the length of this call and reset
    // to null at the end.
    JGP.Gs.graphics = g; 
    g.setClip(0, 0, 176, 208);
    // Undoes any translation left on g, so the screen helpers draw in absolute 176x208
    // coordinates.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    switch (JGP.Gs.getScrID()) {
    case 1:
      paintMM();
      break;

    case 2:
      paintGV();
      break;

    case 3:
      paintSco();
      break;

    case 4:
      paintHlp();
      break;

    case 5:
      paintLod();
      break;

    case 6:
      paintSet();
      break;

    case 7:
      paintBr();
      break;

    case 8:
      paintNam();
      break;

    default:
      break;
    } 
    super.paint(g);
    JGP.Gs.graphics = null; 
  }

  //******************************************************************************
  // Loading screen - 5
  //******************************************************************************

  private static void hbLod()
  {
    // Events are drained and dropped, so keys pressed while loading have no effect.
    while (JGP.Gs.getEvtNum() > 0) {
      JGP.Gs.getEvt(event);
    }
    // Startup runs once, when tick equals 2. Slot 1 is loaded only if canResume(1) allows it, then
    // screen 1 follows.
    if (JGP.Gs.tick == 2) {
      JGP.Gl.initApp2();
      Wld.initApp();
      if (Wld.canResume(1)) {
        Wld.load(1);
      }
      JGP.Gs.switchScr(1, 15, 0, 0); 
    }
  }
    
  private static void paintLod()
  {
    Graphics g = JGP.Gs.graphics;

    g.setClip(0, 0, 176, 208);
   
    g.setColor(0x1751e5);
    g.fillRect(0, 0, 176, 208);
    JGP.Gs.showFr(logoImage, 88, 90, 0, 0, 148, 26, true);
    JGP.Gs.showFr(logoImage, 16, 170, 148, 0, 11, 12, true);
    g.setClip(0, 0, 176, 208);
    g.setFont(JGP.Gl.sf);
    g.setColor(0x0a2465);
    // Each line is drawn dark one pixel down-right, then white, which gives a drop shadow.
    g.drawString(" ", 89, 166, Graphics.HCENTER | Graphics.TOP);
    g.drawString("2003 Acmesoft移动软件", 89, 181, Graphics.HCENTER | Graphics.TOP);
    g.setColor(0xffffff);
    g.drawString(" ", 88, 165, Graphics.HCENTER | Graphics.TOP);
    g.drawString("2003 Acmesoft移动软件", 88, 180, Graphics.HCENTER | Graphics.TOP);
  }

  //******************************************************************************
  // Info screen - 7
  //******************************************************************************

  private static void hbBr()
  {
    // For the first RESULT_TICK ticks, input is cleared. After that, any event leaves the screen.
    if (JGP.Gs.tick < RESULT_TICK) {
      JGP.Gs.clrEvt();
      return;
    }
    if (JGP.Gs.getEvtNum() > 0) {
      // A result below 5 is one of the five rows paintSco draws, so that score goes to name entry
      // (8); any other score returns to the menu.
      if (Wld.getScoNo(Wld.score) < 5) { 
        JGP.Gs.switchScr(8, 15, 0, 0);
      } else { 
        JGP.Gs.switchScr(1, 15, 0, 0);
      }
    }
  }

  private static void paintBr() {
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    JGP.Gs.dirtyScr();
    Wld.paintBg(viewImage, 0);
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    
    String[] ss = { "恭喜你!", "",
                    "你已经通过了全部30",
                    "关的泡泡精灵", "", "", "", "2003 Acmesoft移动软件", };
    
    JGP.Gs.graphics.setFont(JGP.Gl.mf);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString(ss[0], 89, 33, Graphics.HCENTER | Graphics.TOP);
    JGP.Gs.graphics.setColor(0xff00);
    JGP.Gs.graphics.drawString(ss[0], 88, 32, Graphics.HCENTER | Graphics.TOP);
    JGP.Gs.graphics.setFont(JGP.Gl.sf);
    // Body lines are 14 px apart from y 64; two black copies offset by one pixel go under each
    // yellow line.
    for (int i = 1; i < ss.length; i++) {
      JGP.Gs.graphics.setColor(0x000000);
      JGP.Gs.graphics.drawString(ss[i], 88, 65 + 14 * (i - 1), Graphics.HCENTER | Graphics.TOP);
      JGP.Gs.graphics.drawString(ss[i], 89, 64 + 14 * (i - 1), Graphics.HCENTER | Graphics.TOP);
      JGP.Gs.graphics.setColor(0xffff00);
      JGP.Gs.graphics.drawString(ss[i], 88, 64 + 14 * (i - 1), Graphics.HCENTER | Graphics.TOP);
    }
  }

  //******************************************************************************
  // Setting Screen -- 6
  //******************************************************************************

  private static void setSet()
  {
    regHk(1, 5);
  }

  private static void hbSet()
  {
    while (JGP.Gs.getEvtNum() > 0) {
      JGP.Gs.getEvt(event);

      // Only kind-2 events with codes 1-4 count: 2 or 3 raise vol up to 4, 1 or 4 lower it down to
      // 0. A sound plays even at a limit.
      if (event[0] == 2 && (event [1] >= 1 && event[1] <= 4)) {
        if (event[1] == 2 || event[1] == 3) {
          if (JGP.Gl.vol < 4) {
            JGP.Gl.vol++;
          }
        }
        if (event[1] == 4 || event[1] == 1) {
          if (JGP.Gl.vol > 0) {
            JGP.Gl.vol--;
          }
        }
        JGP.Gl.playSnd(0);
      }
    }
    if (JGP.Gs.ctHasCmd(1)) {
      JGP.Gs.switchScr(1, 15, 0, 0);
      return;
    }
  }

  private static void paintSet()
  {
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    JGP.Gs.dirtyScr();
    Wld.paintBg(viewImage, 0);
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    JGP.Gs.graphics.setFont(JGP.Gl.mf);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString("音量", 89, 32, Graphics.HCENTER | Graphics.TOP);
    JGP.Gs.graphics.setColor(0xff00);
    JGP.Gs.graphics.drawString("音量", 88, 31, Graphics.HCENTER | Graphics.TOP);
    JGP.Gs.graphics.setFont(JGP.Gl.sf);
    JGP.Gs.graphics.setColor(0x447788);
    JGP.Gs.graphics.drawString("返回", 9, 191, Graphics.LEFT | Graphics.TOP);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString("返回", 8, 190, Graphics.LEFT | Graphics.TOP);

    // Draws four slots 22 px apart from x 55: filled icons (sheet x 144) for the first vol slots,
    // empty ones (x 160) for the rest. Example: vol 3 gives filled at 55, 77, 99 and empty at 121.
    for (int i = 0; i < JGP.Gl.vol; i++) {
      JGP.Gs.showFr(viewImage, 55 + i * 22, 101, 144, 208, 16, 16, true);
    }
    for (int i = JGP.Gl.vol; i < 4; i++) {
      JGP.Gs.showFr(viewImage, 55 + i * 22, 101, 160, 208, 16, 16, true);
    }
  }

  //******************************************************************************
  // Game screen -- 2
  //******************************************************************************
  private static void setGV()
  {
    regHk(1, 5);
    // The parameters are the last two switchScr arguments: hbMM passes (curMiss, 1) when
    // continuing and (0, 0) for a new game; hbGV passes (curMiss+1, 0) for the next level.
    Wld.setGame(JGP.Gs.viewParam1, JGP.Gs.viewParam2);
  }

  private static void hbGV()
  {
    if (gmOver || gmComplete) {
      // After a result, the screen waits until the tick reaches gvFrozenTick, then picks where to
      // go.
      if (JGP.Gs.tick >= gvFrozenTick) {
        if (gmComplete) {
          // Levels are indexed 0..29, so finishing index 29 leads to screen 7 instead of a next
          // level.
          if (Wld.curMiss < 29) {
            JGP.Gs.switchScr(2, 15, Wld.curMiss + 1, 0);
          } else {
            JGP.Gs.switchScr(7, 15, 0, 0); 
          }
        } else {
          if (Wld.getScoNo(Wld.score) < 5) { 
            JGP.Gs.switchScr(8, 15, 0, 0);
          } else { 
            JGP.Gs.switchScr(1, 15, 0, 0);
          }
        }
        // Both flags are cleared before returning, so the next game screen does not start frozen.
        gmOver = false;
        gmComplete = false;
        return;
      }
    }
    // Game logic keeps running during the freeze; only user input is skipped.
    Wld.hbGame();
    if (!gmOver && !gmComplete) {
      handleInputGV();
    }
    // At tick 45 the title area is marked dirty, so the level title drawn while tick < 45 gets
    // repainted away.
    if (Wld.tick == 45) {
      JGP.Gs.dirtyScr(40, 78, 97, 37);
    }
    if (gmOver || gmComplete) {
      // Remaining ticks >= 22 means the first 8 ticks of the freeze (30-22). During them the
      // banner strip at y 88, 19 px high, is repainted while it slides.
      if (gvFrozenTick - JGP.Gs.tick >= 22) {
        JGP.Gs.dirtyScr(0, 88, 176, 19);
      }
    }
    // failed and win are consumed here and reset, so each starts one freeze only.
    if (Wld.failed && !gmOver) {
      gvFrozenTick = JGP.Gs.tick + RESULT_TICK;
      gmOver = true;
      Wld.failed = false;
    }
    if (Wld.win && !gmComplete) {
      gvFrozenTick = JGP.Gs.tick + RESULT_TICK;
      gmComplete = true;
      Wld.win = false;
    }
    if (JGP.Gs.ctHasCmd(1)) {
      // The game is saved and left only when gmState is 1 and gmStateTick > 1. Otherwise the
      // command is dropped and play goes on.
      if (Wld.gmState == 1 && Wld.gmStateTick > 1) {
        Wld.save(2);
        JGP.Gs.switchScr(1, 15, 0, 0);
      } else {
        JGP.Gs.clrCtCmd();
      }
      return;
    }
  }

  private static void paintGV()
  {
    Graphics g = JGP.Gs.graphics;
    int ix;

    Wld.paintGame();
    // level number and name at the start of a level
    if (Wld.tick < 45) {
      String s = "关卡 " + (Wld.curMiss + 1);
      String s2 = Wld.missName[Wld.realMiss];
      g.setFont(JGP.Gl.mf);        
      g.setColor(0x0);
      g.drawString(s, 89, 79, Graphics.HCENTER | Graphics.TOP);
      g.setColor(0);
      g.drawString(s, 87, 77, Graphics.HCENTER | Graphics.TOP);
      g.setColor(0xffffff);
      g.drawString(s, 88, 78, Graphics.HCENTER | Graphics.TOP);

      g.setColor(0x0);
      g.drawString(s2, 89, 99, Graphics.HCENTER | Graphics.TOP);
      g.setColor(0);
      g.drawString(s2, 87, 97, Graphics.HCENTER | Graphics.TOP);
      g.setColor(0xffffff);
      g.drawString(s2, 88, 98, Graphics.HCENTER | Graphics.TOP);
    }
    // game over / level complete banner slides in from both sides
    if (gmOver || gmComplete) {
      // d counts ticks since the result: 0 when it starts, 30 when the screen leaves.
      int d = RESULT_TICK - (gvFrozenTick - JGP.Gs.tick);
      int x = 0, x2 = 46, y = 16, w1 = 45, w2 = 49, h = 19, a =17;
      // ix moves 17 px per tick, e.g. d=0 gives 2 and d=5 gives 87. Then d=6 gives 84 and d>=7
      // holds at 85, so the banner overshoots and settles back.
      ix = (d * a) + 2;
      if (d == 6) {
        ix = 5 * a - 1;
      }
      if (d >= 7) {
        ix = 5 * a;
      }
      // A win takes both banner halves from sheet x 0 and 46; a loss takes them from x 96 and 142,
      // with a wider right half (54).
      if (gmComplete) {
        x = 0;
        w1 = 45;
        x2 = 46;
        w2 = 49;
      } else {
        x = 96;
        w1 = 45;
        x2 = 142;
        w2 = 54;
      }

      JGP.Gs.graphics.setClip(0, 0, 176, 208);

      JGP.Gs.sShowFr(GameEndImg, ix - w1 / 2, 88 + h / 2, x, y, w1, h, true);
      // The right half mirrors the left around the screen width 176. At ix 85 the left center is
      // 63 and the right is 115.
      JGP.Gs.sShowFr(GameEndImg, 176 - ix + w2 / 2, 88 + h / 2, x2, y, w2, h, true);
    }
  }

  private static void handleInputGV()
  {
    while (JGP.Gs.getEvtNum() > 0) {
      JGP.Gs.getEvt(event);
      switch (event[0]) {
      default:
        break;

      case 1:
        switch (event[1]) {
        case 1:
        case 2:
        case 3:
        case 4:
          // Direction codes 1-4 act at once, and actDnTick is pushed 2 ticks ahead to delay
          // repeats. Codes 7 and 8 act once with no repeat.
          JGP.Gs.actDnTick[event[1]] = JGP.Gs.tick + 2;
          Wld.userAct(event[1]);
          break;
        case 7:
        case 8:
          Wld.userAct(event[1]);
          break;
        default:
          break;
        }
        break;
      }
    }
    // auto fire exec
    for (int i = 1; i <= 4; i++) {
      if (JGP.Gs.actDn[i] && JGP.Gs.tick - JGP.Gs.actDnTick[i] >= 1) {
        Wld.userAct(i);
        JGP.Gs.actDnTick[i] = JGP.Gs.tick;
      }
    }
  }
  
  //******************************************************************************
  // MainMenu -- 1
  //******************************************************************************

  private static void setMM() {
    JGP.Gs.uiType = 1;
    // Opening the menu resets the score, so a new game and a continued one both start this value
    // at 0.
    Wld.score = 0;
    int bW = 78, bH = 18, bGap = 25, bX = 49, bY = 72;
    // Four buttons are stacked 25 px apart from y 72. Without a slot-2 save, sf(1) is applied to
    // the continue button and focus goes to control 2.
    boolean en = Wld.canResume(2);
    Bt bt = new Bt(1, "继续游戏",
                   bX, bY, bW, bH);
    addCt(bt);
    if (!en) {
      bt.sf(1);
    }
    addCt(new Bt(2, "新游戏", bX, bY + bGap, bW, bH));
    if (!en) {
      requestFocus(2);
    }
    addCt(new Bt(3, "音量", bX, bY + bGap * 2, bW, bH));  
    addCt(new Bt(4, "帮助", bX, bY + bGap * 3, bW, bH));

    regHk(5, 5);
    regHk(6, 6);
    elfState = 0;
  }

  private static void hbMM() {
    // For the first 6 ticks nothing is handled, including commands and the elf animation.
    if (JGP.Gs.tick < 6) {
      return; 
    }
    JGP.Gs.clrEvt();
    if (JGP.Gs.ctHasCmd(1)) {
      // Continue loads slot 2 first, so curMiss is that save's level when passed on with param 1.
      Wld.load(2);
      JGP.Gs.switchScr(2, 15, Wld.curMiss, 1);
    } else if (JGP.Gs.ctHasCmd(2)) {
      JGP.Gs.switchScr(2, 15, 0, 0);
    } else if (JGP.Gs.ctHasCmd(3)) {
      JGP.Gs.switchScr(6, 15, 0, 0);
    } else if (JGP.Gs.ctHasCmd(4)) {
      JGP.Gs.switchScr(4, 15, 0, 0);
    } else if (JGP.Gs.ctHasCmd(5)) {
      // Exit saves slots 1 and 3 before destroyApp.
      Wld.save(1);
      Wld.save(3);
      JGP.Gl.gl.destroyApp(true);
    } else if (JGP.Gs.ctHasCmd(6)) {
      JGP.Gs.switchScr(3, 15, -1, 0);
    }
    
    // The elf's current area is marked dirty before elfY changes, so its old image is repainted.
    JGP.Gs.dirtyScr(131, 176 + elfY - 10, 22, 20);
    // A resting elf starts a jump with a 1-in-30 chance per tick; state 11 becomes 10 right below.
    if (elfState == 0 && JGP.Gl.getRand() % 30 == 0) {
      elfState = E_JUMP_STEP + 1;
    }
    if (elfState > 0) {
      elfState--;
    }
    elfY = -jumpY[elfState];
  }

  private static void paintMM() {
    // paint background
    Wld.paintBg(viewImage, 0);
    JGP.Gs.showFr(viewImage, 88, 27, 0, 208, 143, 54, false);
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    JGP.Gs.graphics.setFont(JGP.Gl.sf);
    String s = "退出";
    JGP.Gs.graphics.setColor(0x447788);
    JGP.Gs.graphics.drawString(s, 9, 191, Graphics.LEFT | Graphics.TOP);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString(s, 8, 190, Graphics.LEFT | Graphics.TOP);
    s = "前5名";
    JGP.Gs.graphics.setColor(0x447788);
    JGP.Gs.graphics.drawString(s, 168, 191, Graphics.RIGHT | Graphics.TOP);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString(s, 167, 190, Graphics.RIGHT | Graphics.TOP);

    int d = jumpFr[elfState];
    // On even ticks, frame 3 (sheet x 100) can replace the normal frame with a 1-in-12 chance, for
    // one paint only.
    if (JGP.Gs.tick % 2 == 0 && JGP.Gl.getRand() % 12 == 0) {
      d = 3;
    }
    JGP.Gs.showFr(BubElfImage, 142, 176 + elfY, elfFrX[d], 40, elfFrW[d], 20, true);
  }

  //******************************************************************************
  // Help -- 4
  //******************************************************************************

  private static void setHlp()
  {
    JGP.Gs.uiType = 2;
    helpPage = 0;
    // Two image controls sit side by side at x 73 and 89, cut from viewImage rows 237 and 224.
    Stat st = new Stat(0, viewImage, 73, 186, 14, 12, 143, 237);
    addCt(st);
    st.sf(0);
    addCt(new Stat(1, viewImage, 89, 186, 14, 12, 143, 224));
  
    regHk(0, 2);
    regHk(1, 4);
    regHk(2, 5);
  }

  private static void hbHlp()
  {
    JGP.Gs.clrEvt();
    // Previous and next keep helpPage in 0..3; a request past either end is ignored.
    if (JGP.Gs.ctHasCmd(0)) { // prev
      if (helpPage > 0)
        helpPage--;
    }
    if (JGP.Gs.ctHasCmd(1)) { // next
      if (helpPage < HELP_PAGE - 1)
        helpPage++;
    }
    if (JGP.Gs.ctHasCmd(2)) { // return
      JGP.Gs.switchScr(1, 15, 0, 0);
      return;
    }
    // The control flags are recomputed each tick from whether helpPage is the first or last page.
    if (helpPage == 0) {
      getCt(1).sf(0);
    } else {
      getCt(1).cf(0);
    }
    if (helpPage == HELP_PAGE - 1) {
      getCt(0).sf(0);
    } else {
      getCt(0).cf(0);
    }
  }

  private static void paintHlp()
  {
    JGP.Gs.dirtyScr();
    Wld.paintBg(viewImage, 0);
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    
    String[][] ss = { { "== 控制 ==",
                      "这里有一些不同颜色",
                      "的泡泡和小精灵.",
                      "在指针处的泡泡",
                      "将被射出. 左软键是",
                      "退出游戏. 推摇杆向",
                      "左，右或上转动指针.",
                      "按下摇赶射出泡泡.",
                      "如果在规定时间里你",
                      "没有任何行动, 泡泡",
                      "将会自动射出."
      } , {
                      "== 介绍 ==",
                      "泡泡或精灵在互相",
                      "碰撞时会弹开，并且",
                      "堵住向上的通道。如",
                      "果有三个以上的泡泡相",
                      "接在一起，它们将爆破",
                      "并且消失。你必须清除",
                      "在屏幕上的所有泡泡",
                      "来完成关卡。",
                      "在达到一定数目",
                      "的泡泡后，上边框将下"
      },  { 
                      "== 介绍(2) & 精灵 ==", "降一层。如果任何泡泡",
                      "或精灵到达底部，",
                      "游戏就结束了。",
                      "精灵非常顽皮，它们喜",
                      "欢到处跳并且把泡泡",
                      "往下挤。你可以发射泡",
                      "泡到相邻的精灵来阻止",
                      "或消灭它。如果精灵被",
                      "一个泡泡打中，它将有",
                      "一会不能跳跃。"
      } , { 
                      "= Acmesoft移动软件 =",
                      "感谢你选择我们的产品。",
                      "我们旨在开发高水平的",
                      "软件，也关注软件的设",
                      "计。如果你想知道我们",
                      "更多情况，请登陆：", "www.acmesoft.example",
                      "游戏由example论坛",
                      "someuser汉化"
      } 
    };
    String[] s = ss[helpPage];

    JGP.Gs.graphics.setFont(JGP.Gl.mf);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString(s[0], 89, 9, Graphics.HCENTER | Graphics.TOP);
    JGP.Gs.graphics.setColor(0xff00);
    JGP.Gs.graphics.drawString(s[0], 88, 8, Graphics.HCENTER | Graphics.TOP);
    
    JGP.Gs.graphics.setFont(JGP.Gl.sf);
    for (int i = 1; i < s.length; i++) {
      JGP.Gs.graphics.setColor(0x000000);
      JGP.Gs.graphics.drawString(s[i], 10, 34 + 14 * (i - 1), Graphics.LEFT | Graphics.TOP);
      JGP.Gs.graphics.drawString(s[i], 11, 33 + 14 * (i - 1), Graphics.LEFT | Graphics.TOP);
      JGP.Gs.graphics.setColor(0xffffff);
      JGP.Gs.graphics.drawString(s[i], 10, 33 + 14 * (i - 1), Graphics.LEFT | Graphics.TOP);
    }
    JGP.Gs.graphics.setColor(0x447788);
    JGP.Gs.graphics.drawString("返回", 9, 191, Graphics.LEFT | Graphics.TOP);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString("返回", 8, 190, Graphics.LEFT | Graphics.TOP);
  }

  //******************************************************************************
  // Sco list -- 3
  //******************************************************************************

  private static void hbSco()
  {
    // Events during the first 4 ticks are thrown away; after that, the first kind-2 event returns
    // to the menu.
    if (JGP.Gs.tick < 4) {
      while (JGP.Gs.getEvtNum() > 0) {
        JGP.Gs.getEvt(event);
      }
      return;
    }
    while (JGP.Gs.getEvtNum() > 0) {
      JGP.Gs.getEvt(event);
      if (event[0] == 2) {
        JGP.Gs.switchScr(1, 15, 0, 0);
        return;
      }
    }
  }

  private static void paintSco()
  {
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    JGP.Gs.dirtyScr();
    Wld.paintBg(viewImage, 0);
    JGP.Gs.graphics.setColor(0xff00);
    JGP.Gs.graphics.drawString("前5名", 88, 20, Graphics.HCENTER | Graphics.TOP);
    
    String s = "返回";
    JGP.Gs.graphics.setColor(0x447788);
    JGP.Gs.graphics.drawString(s, 9, 191, Graphics.LEFT | Graphics.TOP);
    JGP.Gs.graphics.setColor(0x0);
    JGP.Gs.graphics.drawString(s, 8, 190, Graphics.LEFT | Graphics.TOP);
    for (int i = 0; i < 5; i++) {
      int c = 0xffffff;
      // The row equal to getScoNo(score) flashes red on even ticks; other rows stay white.
      if (i == Wld.getScoNo(Wld.score) && JGP.Gs.tick % 2 == 0) {
        c = 0xff0000;
      }
      JGP.Gs.graphics.setColor(0);
      JGP.Gs.graphics.drawString(new String(Wld.scoName[i]), 13, 49 + i * 22, Graphics.LEFT | Graphics.TOP);
      // Levels are stored from 0, so 1 is added for display.
      JGP.Gs.graphics.drawString(String.valueOf(Wld.topMiss[i] + 1), 109, 49 + i * 22, Graphics.LEFT | Graphics.TOP);
      JGP.Gs.graphics.drawString(String.valueOf(Wld.topSco[i]), 141, 49 + i * 22, Graphics.LEFT | Graphics.TOP);
      JGP.Gs.graphics.setColor(c);
      JGP.Gs.graphics.drawString(new String(Wld.scoName[i]), 12, 48 + i * 22, Graphics.LEFT | Graphics.TOP);
      JGP.Gs.graphics.drawString(String.valueOf(Wld.topMiss[i] + 1), 108, 48 + i * 22, Graphics.LEFT | Graphics.TOP);
      JGP.Gs.graphics.drawString(String.valueOf(Wld.topSco[i]), 140, 48 + i * 22, Graphics.LEFT | Graphics.TOP);
    }
  }

  //******************************************************************************
  // Set name -- 8
  //******************************************************************************

  // the high score entry gets a random name from the list
  private static void hbNam() {
    // A name is picked with getRand and copied into a 12-char buffer padded with spaces. The entry
    // is stored with the current score and level, and screen 3 follows within the same hb.
    int r = JGP.Gl.getRand();
    String s = names[r % NAME_COUNT];
    char[] a = new char[12];
    for (int i = 0; i < a.length; i++) {
      a[i] = ' ';
    }
    s.getChars(0, s.length(), a, 0);
    Wld.insertSco(a, Wld.score, Wld.curMiss);
    // viewParam1 is passed on as received; hbGV and hbBr both switch here with 0.
    JGP.Gs.switchScr(3, 15, JGP.Gs.viewParam1, 0);
  }

  private static void paintNam() {
  } 

}
