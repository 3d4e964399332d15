/*
 * Keeps the bubble game in static state: a 12 by 8 staggered board whose odd rows have seven
 * cells, plus stun and explosion timers per cell. setGame loads a layout and resets the round;
 * after that each beat calls hbGame, which counts the timers down, fires for an idle player, moves
 * a flying bubble and lets elves jump. A landing bubble pops a same-colour group of three or more,
 * stuns or blows up the elves it touches, drops whatever no longer hangs from row 0 and checks for
 * the end. The top 5, the game in progress and the volume are stored as bub1, bub2 and bub3.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//******************************************************************************
// class Wld
// the game world: the top 5, the saved slots and the bubble game with its elves
//******************************************************************************

public class Wld
{
  // top 5
  public static char[][] scoName = new char[5][];
  public static int[] topMiss = new int[5];
  /**
   * Rows are kept in falling score order, which getScoNo and insertSco rely on.
   */
  public static int[] topSco = new int[5];

  /**
   * realMiss is curMiss modulo 10 and picks the layout, while curMiss keeps counting and sets how
   * fast the ceiling drops; setGame never resets score.
   */
  public static int score, curMiss, realMiss;
  public static String[] missName = { "初试", "三色", "彩带", "四方", "阶梯",
                                      "精灵", "森林", "双子", "城堡", "终极" };

  // game state: 1 aiming, 2 a bubble flies, 3 the level is over
  public static int tick, gmState, gmStateTick;
  /**
   * Both are set by endCheck and both stay false while play goes on.
   */
  public static boolean failed, win;

  /**
   * COLS is the width of even rows, and odd rows use one fewer, as onBrd enforces; ELF is the cell
   * value of an elf, one past the six colours.
   */
  final static int ROWS = 12, COLS = 8, ELF = 7;
  final static int LOSE_ROW = 11;    // row + drop reaching it ends the game
  /**
   * All counts are in beats: STUN_TICK beats of stun, EXP_TICK explosion frames, and IDLE_TICK
   * beats before an automatic shot. Each free elf jumps on one beat in JUMP_CHANCE.
   */
  final static int STUN_TICK = 50, EXP_TICK = 4, IDLE_TICK = 80, JUMP_CHANCE = 40;
  final static int GUN_X = 88, GUN_Y = 188;
  final static int DIRS = 13;
  // one 4 px step of the flight in 1/256 px for each direction, 165 (0) to 15 (12) degrees
  final static int[] STEP_X = { -989, -908, -784, -623, -433, -222, 0, 222, 433, 623, 784, 908, 989 };
  /**
   * Entry 6 points straight up at 1024/256 = 4 px a step, and the two halves mirror each other
   * around it; paintGame also uses dir as the launcher's frame.
   */
  final static int[] STEP_Y = { -265, -473, -658, -812, -928, -1000, -1024, -1000, -928, -812, -658, -473, -265 };

  // '.' empty, '1'..'6' a colour, 'e' an elf; odd rows have 7 cells
  final static String[][] LAYOUT = {
    { "11223311", "1223311.", "33112233", "3112233." },
    { "12312312", "2312312.", "31231231", "1231231." },
    { "11111111", "2222222.", "33333333", "1212121.", "..3..3.." },
    { "12341234", "2341234.", "34123412", "4123412.", "11223344" },
    { "44332211", "4332211.", "11223344", "1223344.", "..1221.." },
    { "12341234", "2341234.", "34123412", "4123412.", "1234e321" },
    { "12345123", "2345123.", "34512345", "4512345.", "51e34512" },
    { "12345123", "2345123.", "34512345", "4e12345.", "512345e2" },
    { "11223344", "5511223.", "33445511", "3e44551.", "22e34455" },
    { "12345612", "2345612.", "34561234", "e561234.", "34e61e34", "..6543.." },
  };

  static byte[][] brd = new byte[ROWS][COLS];    // 0 empty, 1..6 colour, ELF
  static byte[][] stun = new byte[ROWS][COLS];    // beats an elf can't jump
  static byte[][] exp = new byte[ROWS][COLS];    // beats left of an explosion
  /**
   * Scratch marks for fill; every caller clears them first with clrMark.
   */
  static boolean[][] mark = new boolean[ROWS][COLS];
  /**
   * drop counts the rows the ceiling has come down and shifts every cell's y. dir indexes STEP_X
   * and STEP_Y from 0 to 12, and idle counts aiming beats with no key.
   */
  static int drop, shots, cur, nxt, dir, idle;
  static int bx, by, vx, vy;    // the flying bubble, in 1/256 px

  //******************************************************************************
  // Application
  //******************************************************************************

  public static void initApp()
  {
    for (int i = 0; i < 5; i++) {
      // Each name is 12 chars, the width that save and load use for every row.
      scoName[i] = "Elf         ".toCharArray();
      topMiss[i] = 4 - i;
      topSco[i] = 1000 - 200 * i;
    }
    // The defaults are set first and then replaced by the saved volume, if a settings slot exists.
    if (canResume(3)) {
      load(3);
    }
  }

  // slots: 1 top 5, 2 the game in progress, 3 settings
  public static void save(int n)
  {
    try {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(bo);
      if (n == 1) {
        for (int i = 0; i < 5; i++) {
          // Every name must hold at least 12 chars; a shorter one throws here, and the catch skips
          // the whole save.
          for (int j = 0; j < 12; j++) {
            o.writeChar(scoName[i][j]);
          }
          o.writeInt(topMiss[i]);
          o.writeInt(topSco[i]);
        }
      } else if (n == 2) {
        o.writeInt(curMiss);
        o.writeInt(score);
        o.writeInt(drop);
        o.writeInt(shots);
        o.writeInt(cur);
        o.writeInt(nxt);
        o.writeInt(dir);
        // Each row writes all 8 bytes of brd and then of stun, including the unused eighth cell of
        // odd rows; load reads them in the same order, so the two must change together.
        for (int r = 0; r < ROWS; r++) {
          o.write(brd[r]);
          o.write(stun[r]);
        }
      } else {
        o.writeInt(JGP.Gl.vol);
      }
      byte[] b = bo.toByteArray();
      // Each slot is its own store with a single record: the first save adds record 1 and later
      // saves overwrite it.
      RecordStore rs = RecordStore.openRecordStore("bub" + n, true);
      if (rs.getNumRecords() == 0) {
        rs.addRecord(b, 0, b.length);
      } else {
        rs.setRecord(1, b, 0, b.length);
      }
      rs.closeRecordStore();
    } catch (Exception ex) {
      // RMS failure: nothing is saved
    }
  }

  public static void load(int n)
  {
    try {
      RecordStore rs = RecordStore.openRecordStore("bub" + n, false);
      // getRecord returns a copy, so reading can go on after the store is closed.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
      rs.closeRecordStore();
      // A missing or short record throws partway through; fields read before that keep their new
      // values.
      if (n == 1) {
        for (int i = 0; i < 5; i++) {
          for (int j = 0; j < 12; j++) {
            scoName[i][j] = in.readChar();
          }
          topMiss[i] = in.readInt();
          topSco[i] = in.readInt();
        }
      } else if (n == 2) {
        curMiss = in.readInt();
        score = in.readInt();
        drop = in.readInt();
        shots = in.readInt();
        cur = in.readInt();
        nxt = in.readInt();
        dir = in.readInt();
        for (int r = 0; r < ROWS; r++) {
          in.readFully(brd[r]);
          in.readFully(stun[r]);
        }
      } else {
        JGP.Gl.vol = in.readInt();
      }
    } catch (Exception ex) {
      // RMS failure: nothing is loaded
    }
  }

  /**
   * Opening without create fails for a missing store, which counts as nothing to resume.
   */
  public static boolean canResume(int n)
  {
    try {
      RecordStore rs = RecordStore.openRecordStore("bub" + n, false);
      boolean has = rs.getNumRecords() > 0;
      rs.closeRecordStore();
      return has;
    } catch (Exception ex) {
      return false;
    }
  }

  // the row that score s takes in the top 5; 5: not in it
  public static int getScoNo(int s)
  {
    // Only strictly higher rows are counted, so a tie ranks ahead: with 1000, 800, 600, 400, 200 a
    // score of 600 gets row 2, and the old 600 moves to row 3.
    int n = 0;
    for (int i = 0; i < 5; i++) {
      if (topSco[i] > s) {
        n++;
      }
    }
    return n;
  }

  public static void insertSco(char[] name, int s, int m)
  {
    int n = getScoNo(s);
    if (n >= 5) {
      return;
    }
    // Rows n to 3 each move down one and the old row 4 is lost. The name array itself is stored,
    // so the caller must not change it afterwards.
    for (int i = 4; i > n; i--) {
      scoName[i] = scoName[i - 1];
      topMiss[i] = topMiss[i - 1];
      topSco[i] = topSco[i - 1];
    }
    scoName[n] = name;
    topMiss[n] = m;
    topSco[n] = s;
  }

  // the 176x208 part of img from its row y, over the whole screen
  public static void paintBg(Image img, int y)
  {
    JGP.Gs.graphics.setClip(0, 0, 176, 208);
    // Placing the image's top at -y shows it from its row y.
    JGP.Gs.graphics.drawImage(img, 0, -y, Graphics.LEFT | Graphics.TOP);
  }

  //******************************************************************************
  // Game
  //******************************************************************************

  // level m; resume 1 goes on with the game that load(2) restored
  public static void setGame(int m, int resume)
  {
    curMiss = m;
    // Levels past 9 reuse the layouts; level 23 plays layout 3, and its ceiling drops every 8 - 2
    // = 6 shots.
    realMiss = m % 10;
    if (resume == 0) {
      // A resumed game keeps the board, stuns, score, ceiling, shot count, colours and aim from
      // load(2), and only the passing state below is reset.
      setBrd(LAYOUT[realMiss]);
      drop = 0;
      shots = 0;
      dir = DIRS / 2;
      // Colours are picked from the new board, so setBrd must run first.
      cur = pickColour();
      nxt = pickColour();
    }
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        exp[r][c] = 0;
      }
    }
    setState(1);
    tick = 0;
    idle = 0;
    failed = false;
    win = false;
    // The bubble waits at the launcher, in 1/256 px.
    bx = GUN_X << 8;
    by = GUN_Y << 8;
  }

  static void setBrd(String[] l)
  {
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        // Rows past the layout are empty. Each string needs 8 chars even for odd rows, whose last
        // char is never on the board; '3' becomes 3 and 'e' becomes ELF.
        char ch = r < l.length ? l[r].charAt(c) : '.';
        brd[r][c] = (byte) (ch == 'e' ? ELF : ch == '.' ? 0 : ch - '0');
        stun[r][c] = 0;
      }
    }
  }

  // 1 left, 3 right, 2 back towards straight up, 7 and 8 fire
  public static void userAct(int k)
  {
    // Keys count only while aiming and are ignored during a flight or after the end.
    if (gmState != 1) {
      return;
    }
    idle = 0;
    if (k == 1 && dir > 0) {
      dir--;
    } else if (k == 3 && dir < DIRS - 1) {
      dir++;
    } else if (k == 2 && dir != DIRS / 2) {
      // Up moves one notch toward the middle, so dir 2 becomes 3 and dir 9 becomes 8.
      dir += dir < DIRS / 2 ? 1 : -1;
    } else if (k == 7 || k == 8) {
      fire();
    }
  }

  public static void hbGame()
  {
    tick++;
    gmStateTick++;
    // Timers count down on every beat in every state, so stuns and explosions run out even after
    // the level ends.
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        if (stun[r][c] > 0) {
          stun[r][c]--;
        }
        if (exp[r][c] > 0) {
          exp[r][c]--;
        }
      }
    }
    // idle grows only while aiming; after IDLE_TICK beats, 8 s at 100 ms, the shot fires by
    // itself.
    if (gmState == 1 && ++idle >= IDLE_TICK) {
      fire();
    }
    if (gmState == 2) {
      fly();
    }
    // Elves jump while the bubble flies as well as while aiming.
    if (gmState != 3) {
      jumpElves();
    }
  }

  static void setState(int s)
  {
    gmState = s;
    gmStateTick = 0;
  }

  // from the launcher, where setGame and land leave the bubble
  static void fire()
  {
    // The flight starts from wherever bx and by are; only the speed comes from dir.
    setState(2);
    idle = 0;
    vx = STEP_X[dir];
    vy = STEP_Y[dir];
  }

  // 16 px a beat in steps of 4, bouncing off the side walls
  static void fly()
  {
    // Four 4 px sub-steps a beat, so the 14 px hit test runs every 4 px; a hit ends the rest of
    // the beat.
    for (int i = 0; i < 4; i++) {
      bx += vx;
      by += vy;
      // The walls are at x 32 and 144, and an overshoot is mirrored back, so x 30 becomes 34 and
      // the x speed flips.
      if (bx < 32 << 8) {
        bx = (64 << 8) - bx;
        vx = -vx;
      }
      if (bx > 144 << 8) {
        bx = (288 << 8) - bx;
        vx = -vx;
      }
      if (hit()) {
        land();
        return;
      }
    }
  }

  // the ceiling reached, or a bubble or elf within 14 px
  static boolean hit()
  {
    int x = bx >> 8, y = by >> 8;
    // The ceiling is row 0's y, which moves down with drop.
    if (y <= cellY(0)) {
      return true;
    }
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        int dx = cellX(r, c) - x, dy = cellY(r) - y;
        // Any non-empty cell counts, elves included, and 14 px equals the row spacing.
        if (brd[r][c] != 0 && dx * dx + dy * dy <= 14 * 14) {
          return true;
        }
      }
    }
    return false;
  }

  // the flying bubble takes the nearest free cell: pop, fall, stun, ceiling, end
  static void land()
  {
    // The whole board is searched for the free cell whose centre lies nearest the bubble; if none
    // is free, best stays at row 0, column 0.
    int x = bx >> 8, y = by >> 8, best = 0, bd = Integer.MAX_VALUE;
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        int dx = cellX(r, c) - x, dy = cellY(r) - y;
        if (onBrd(r, c) && brd[r][c] == 0 && dx * dx + dy * dy < bd) {
          bd = dx * dx + dy * dy;
          best = r * COLS + c;
        }
      }
    }
    int lr = best / COLS, lc = best % COLS;
    brd[lr][lc] = (byte) cur;
    clrMark();
    // fill counts the same-colour group through the new bubble. With fewer than 3, only the
    // landing cell stays marked, so the loop below just looks for elves touching it.
    boolean pop = fill(lr, lc, cur) >= 3;
    if (!pop) {
      clrMark();
      mark[lr][lc] = true;
    }
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        // Each popped bubble scores 10. An elf beside a popped group is blown up for 50, and an
        // elf beside a bubble that didn't pop is stunned for STUN_TICK beats; three 1s popping
        // next to an elf score 30 + 50.
        if (pop && mark[r][c]) {
          explode(r, c, 10);
        } else if (brd[r][c] == ELF && touches(r, c)) {
          if (pop) {
            explode(r, c, 50);
          } else {
            stun[r][c] = STUN_TICK;
          }
        }
      }
    }
    if (pop) {
      JGP.Gl.playSnd(1);
    }
    // Bubbles left hanging after the pop fall and score 20 each.
    dropLoose();
    shots++;
    // The ceiling comes down one row every 8 - curMiss / 10 shots, so on level 0 it drops after
    // shots 8, 16 and so on.
    if (shots % (8 - curMiss / 10) == 0) {
      drop++;
    }
    // nxt is drawn from the colours left after the pop and the drop, or 1 on an empty board.
    cur = nxt;
    nxt = pickColour();
    bx = GUN_X << 8;
    by = GUN_Y << 8;
    setState(1);
    // endCheck runs after setState(1), so a finished level replaces the aiming state with 3.
    endCheck();
  }

  // each elf not stunned jumps with a chance of 1 in JUMP_CHANCE
  static void jumpElves()
  {
    boolean moved = false;
    // Rows are visited from the bottom up, so an elf that jumps into a row already passed is not
    // moved again this beat.
    for (int r = ROWS - 1; r >= 0; r--) {
      for (int c = 0; c < COLS; c++) {
        if (brd[r][c] == ELF && stun[r][c] == 0 && JGP.Gl.getRand() % JUMP_CHANCE == 0) {
          // Two separate draws: one for whether the elf jumps and one for the side.
          moved |= jump(r, c, JGP.Gl.getRand() % 2);
        }
      }
    }
    if (moved) {
      dropLoose();
      endCheck();
    }
  }

  // the elf at (r, c) jumps to its lower-left (side 0) or lower-right (side 1) cell,
  // pushing a bubble there one row on the same way; false: it stays
  static boolean jump(int r, int c, int side)
  {
    int c1 = lowerCol(r, c, side);
    // A target cell that is off the board or holds an elf blocks the jump.
    if (!onBrd(r + 1, c1) || brd[r + 1][c1] == ELF) {
      return false;
    }
    // A bubble below is pushed one row further on the same side, but only into a free cell on the
    // board; the elf at (0,3) jumping right goes to (1,3) and pushes its bubble to (2,4).
    if (brd[r + 1][c1] != 0) {
      int c2 = lowerCol(r + 1, c1, side);
      if (!onBrd(r + 2, c2) || brd[r + 2][c2] != 0) {
        return false;
      }
      brd[r + 2][c2] = brd[r + 1][c1];
    }
    brd[r + 1][c1] = ELF;
    brd[r][c] = 0;
    return true;
  }

  // what no longer hangs from the ceiling row falls
  static void dropLoose()
  {
    // Everything joined to row 0 is marked whatever its colour, elves included, so an elf holds
    // bubbles up and falls like a bubble.
    clrMark();
    for (int c = 0; c < COLS; c++) {
      fill(0, c, 0);
    }
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        if (brd[r][c] != 0 && !mark[r][c]) {
          explode(r, c, 20);
        }
      }
    }
  }

  // no bubble left: win; a bubble or elf at the lose line: failed
  static void endCheck()
  {
    // left is true for any coloured bubble, and low for any non-empty cell, elves included, whose
    // row plus drop reaches LOSE_ROW; with drop 1, a cell in row 10 is low.
    boolean left = false, low = false;
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        if (brd[r][c] != 0) {
          left |= brd[r][c] != ELF;
          low |= r + drop >= LOSE_ROW;
        }
      }
    }
    win = !left;
    // A board holding only elves is a win even when they are low, because failed also needs a
    // bubble left.
    failed = left && low;
    if (win || failed) {
      setState(3);
    }
  }

  static void explode(int r, int c, int points)
  {
    brd[r][c] = 0;
    stun[r][c] = 0;
    // exp restarts at EXP_TICK so paintGame shows explosion frames 0 to 3.
    exp[r][c] = EXP_TICK;
    score += points;
  }

  // a colour still on the board
  static int pickColour()
  {
    // seen gathers a bit for each colour 1 to 6 on the board, and n counts them.
    int seen = 0, n = 0;
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        int b = brd[r][c];
        if (b != 0 && b != ELF && (seen & (1 << b)) == 0) {
          seen |= 1 << b;
          n++;
        }
      }
    }
    if (n == 0) {
      // An empty board gives 1, so cur and nxt still name a valid frame.
      return 1;
    }
    // The k-th colour present in rising order is chosen; with colours 2 and 5 and k 1 the result
    // is 5.
    int k = JGP.Gl.getRand() % n;
    for (int b = 1; ; b++) {
      if ((seen & (1 << b)) != 0 && k-- == 0) {
        return b;
      }
    }
  }

  // mark the cells joined to (r, c) of colour col (0: any bubble or elf); returns their number
  static int fill(int r, int c, int col)
  {
    // Filling stops at cells that are off the board, already marked or empty, and, when a colour
    // is given, at any other value, elves included.
    if (!onBrd(r, c) || mark[r][c] || brd[r][c] == 0 || (col != 0 && brd[r][c] != col)) {
      return 0;
    }
    mark[r][c] = true;
    // Neighbours on the staggered grid: even rows touch columns c-1 and c above and below, and odd
    // rows touch c and c+1, so (1,2) touches (0,2), (0,3), (2,2) and (2,3).
    int s = r & 1;
    return 1 + fill(r, c - 1, col) + fill(r, c + 1, col)
        + fill(r - 1, c - 1 + s, col) + fill(r - 1, c + s, col)
        + fill(r + 1, c - 1 + s, col) + fill(r + 1, c + s, col);
  }

  // a neighbour of (r, c) is marked
  static boolean touches(int r, int c)
  {
    // The same neighbour rule as fill.
    int s = r & 1;
    return marked(r, c - 1) || marked(r, c + 1)
        || marked(r - 1, c - 1 + s) || marked(r - 1, c + s)
        || marked(r + 1, c - 1 + s) || marked(r + 1, c + s);
  }

  static boolean marked(int r, int c)
  {
    return onBrd(r, c) && mark[r][c];
  }

  static void clrMark()
  {
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        mark[r][c] = false;
      }
    }
  }

  static boolean onBrd(int r, int c)
  {
    // Odd rows end one column early, at column 6.
    return r >= 0 && r < ROWS && c >= 0 && c < COLS - (r & 1);
  }

  // column of the lower-left (side 0) or lower-right (side 1) cell of (r, c)
  static int lowerCol(int r, int c, int side)
  {
    // Even row 0, column 3 gives 2 (left) or 3 (right); odd row 1, column 3 gives 3 or 4.
    return c - 1 + (r & 1) + side;
  }

  static int cellX(int r, int c)
  {
    // Cells sit 16 px apart, with odd rows 8 px to the right; column 0 of an even row is at the
    // left wall, x 32.
    return 32 + 16 * c + 8 * (r & 1);
  }

  static int cellY(int r)
  {
    // Rows sit 14 px apart, and the whole board moves down 14 px for each drop.
    return 16 + 14 * (r + drop);
  }

  public static void paintGame()
  {
    Graphics g = JGP.Gs.graphics;
    paintBg(BubScr.BubBgImage, 0);
    g.setColor(0x555555);
    // The grey band's bottom edge, 8 + 14 * drop, is the top of row 0, so it fills the gap left by
    // the dropped ceiling.
    g.fillRect(24, 0, 128, 8 + 14 * drop);
    for (int r = 0; r < ROWS; r++) {
      for (int c = 0; c < COLS; c++) {
        int b = brd[r][c], x = cellX(r, c), y = cellY(r);
        if (b == ELF) {
          // Elves use a 20 px frame and show the second one while stunned; colour b uses frame b -
          // 1 of the 16 px sheet.
          JGP.Gs.showFr(BubScr.BubElfImage, x, y, stun[r][c] > 0 ? 20 : 0, 0, 20, 20, false);
        } else if (b != 0) {
          JGP.Gs.showFr(BubScr.BubFrImage, x, y, (b - 1) * 16, 0, 16, 16, false);
        }
        if (exp[r][c] > 0) {
          // As exp counts down from EXP_TICK to 1, the explosion shows frames 0 to 3.
          JGP.Gs.showFr(BubScr.BubExpImage, x, y, (EXP_TICK - exp[r][c]) * 16, 0, 16, 16, false);
        }
      }
    }
    // The launcher has one 32 px frame for each direction.
    JGP.Gs.showFr(BubScr.BubPitImage, GUN_X, GUN_Y, dir * 32, 0, 32, 32, false);
    JGP.Gs.showFr(BubScr.BubFrImage, bx >> 8, by >> 8, (cur - 1) * 16, 0, 16, 16, false);
    // The next colour waits at the bottom left.
    JGP.Gs.showFr(BubScr.BubFrImage, 24, 196, (nxt - 1) * 16, 0, 16, 16, false);
    g.setClip(0, 0, 176, 208);
    g.setFont(JGP.Gl.sf);
    g.setColor(0xffffff);
    g.drawString(String.valueOf(score), 172, 206, Graphics.RIGHT | Graphics.BOTTOM);
    // Marking the whole screen dirty during the paint makes the next beat repaint it all again.
    JGP.Gs.dirtyScr();
  }
}
