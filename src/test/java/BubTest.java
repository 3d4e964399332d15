/*
 * Runs the game end to end in an in-process emulator. start launches the MIDlet headless, with
 * file record stores under a freshly wiped home folder. Each test then sends key codes, waits
 * whole beats and checks the static state of Gs, Gl and Wld. All tests share one running MIDlet
 * and its statics, so each one first switches to the screen it needs and edits state inside
 * synchronized(scr()). A few tests exit and start again to check what was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import JGP.Gl;
import JGP.Gs;

//******************************************************************************
// class BubTest
// the MIDlet runs in the emulator in-process; keys go in as the emulator sends
// them. Record stores are files under a fresh user.home, so a second start
// reads what the first one saved.
//******************************************************************************

public class BubTest
{
  /**
   * These are the codes the emulator sends: getGameAction maps the arrows and fire, and keyId
   * turns -6 and -7 into the soft keys 5 and 6.
   */
  final static int LEFT = -3, UP = -1, RIGHT = -4, DOWN = -2, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

  @BeforeClass
  public static void start() throws Exception
  {
    File home = new File("target/home");
    // user.home is set before the emulator starts so the store files land in target/home, which is
    // wiped so every run begins without saves.
    System.setProperty("user.home", home.getAbsolutePath());
    delete(home);
    startApp();
  }

  static void startApp() throws Exception
  {
    org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "Bub" });
    // Gl.startApp switches to screen 5 before starting the beat, so the loading screen is current
    // at once; the menu, screen 1, must then appear within 200 x 50 ms.
    assertEquals(5, Gs.getScrID());
    waitScr(1);
  }

  static void delete(File f)
  {
    File[] fs = f.listFiles();
    // Deletion goes depth first because a folder only deletes when empty; a missing folder lists
    // null and is skipped.
    for (int i = 0; fs != null && i < fs.length; i++) {
      delete(fs[i]);
    }
    f.delete();
  }

  static DisplayAccess da()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  // the screen: hb, paint and keys all hold its lock
  static Object scr()
  {
    return da().getCurrent();
  }

  static void beats(int n) throws Exception
  {
    // One beat is Gl.BEAT_MS, 100 ms; sleeps are only approximate, so the checks allow slack.
    Thread.sleep(n * 100);
  }

  static void key(int code) throws Exception
  {
    // Each half waits a beat, so at least one heartbeat passes after the press and after the
    // release.
    da().keyPressed(code);
    beats(1);
    da().keyReleased(code);
    beats(1);
  }

  static void waitScr(int id) throws Exception
  {
    for (int i = 0; i < 200 && Gs.getScrID() != id; i++) {
      Thread.sleep(50);
    }
    assertEquals(id, Gs.getScrID());
  }

  static void waitShots(int n) throws Exception
  {
    // The wait also lasts while a bubble is still flying, so the count is read after the shot has
    // landed; it gives up after 10 s.
    for (int i = 0; i < 200 && (Wld.shots < n || Wld.gmState == 2); i++) {
      Thread.sleep(50);
    }
    assertEquals(n, Wld.shots);
  }

  static void toMenu() throws Exception
  {
    // Switching under the canvas lock keeps a key handler from running halfway through the reset.
    synchronized (scr()) {
      Gs.switchScr(1, 15, 0, 0);
    }
    beats(10);
  }

  // a new game on this board, shooting colour cur
  static void game(String[] rows, int cur) throws Exception
  {
    // The board and colours are replaced in the same locked block as the switch; nxt equal to cur
    // keeps that colour for the second shot too.
    synchronized (scr()) {
      Wld.score = 0;
      Gs.switchScr(2, 15, 0, 0);
      Wld.setBrd(rows);
      Wld.cur = cur;
      Wld.nxt = cur;
    }
    beats(3);
  }

  // the left soft key in the menu; the MIDlet is gone before a release could reach it
  static void exit() throws Exception
  {
    toMenu();
    da().keyPressed(SOFT_L);
    // A few beats let the exit finish before a following startApp.
    beats(3);
  }

  //******************************************************************************
  // Playing through the screens
  //******************************************************************************

  @Test
  public void startShowsLoadingThenMenu() throws Exception
  {
    exit();
    startApp();
    assertTrue(BubScr.logoImage != null && BubScr.viewImage != null);
  }

  @Test
  public void menuFocusSkipsDisabledContinue() throws Exception
  {
    try {
      // With no bub2 store, canResume(2) is false; curMiss 5 is set first so the later 0 shows
      // that a new game started.
      RecordStore.deleteRecordStore("bub2");
    } catch (Exception ex) {
      // no saved game
    }
    Wld.curMiss = 5;
    toMenu();
    key(UP);
    key(FIRE);
    waitScr(2);
    // a new game: level 0 with its layout's first row, 11223311
    assertEquals(0, Wld.curMiss);
    assertEquals(2, Wld.brd[0][2]);
    toMenu();
    // From the menu, DOWN and FIRE lead to screen 6, two DOWNs to screen 4 and the right soft key
    // to screen 3.
    key(DOWN);
    key(FIRE);
    waitScr(6);
    toMenu();
    key(DOWN);
    key(DOWN);
    key(FIRE);
    waitScr(4);
    toMenu();
    key(SOFT_R);
    waitScr(3);
  }

  @Test
  public void shotPopsGroupAndDropsLoose() throws Exception
  {
    game(new String[] { "3..11...", "....2..." }, 1);
    // LEFT then UP leaves dir back at 6, straight up from x 88, so the 1 lands at (1,3) under the
    // two 1s. The three pop for 30, and the 2 at (1,4), now cut off from row 0, falls for 20.
    key(LEFT);
    key(UP);
    key(FIRE);
    waitShots(1);
    assertEquals(30 + 20, Wld.score);
    assertEquals(0, Wld.brd[1][4]);
    assertEquals(3, Wld.brd[0][0]);
  }

  @Test
  public void ceilingDropEndsGameAndRankingScoreIsNamed() throws Exception
  {
    String[] rows = new String[11];
    for (int r = 0; r < rows.length; r++) {
      // Column 0 of each row holds a bubble in alternating colours 1 and 2, so nothing can pop.
      rows[r] = (char) ('1' + r % 2) + ".......";
    }
    game(rows, 3);
    synchronized (scr()) {
      // With shots at 7 the next shot is the eighth, which lowers the ceiling to drop 1; row 10
      // then reaches LOSE_ROW and the game fails.
      Wld.shots = 7;
      Wld.score = 900;
    }
    key(FIRE);
    waitScr(3);
    assertEquals(1, Wld.drop);
    // A tie ranks ahead, so getScoNo on the same score finds the row just inserted.
    int n = Wld.getScoNo(900);
    assertEquals(900, Wld.topSco[n]);
    assertNotEquals("Elf", new String(Wld.scoName[n]).trim());
  }

  @Test
  public void elvesStunnedByShotAndDestroyedWithGroup() throws Exception
  {
    String[] rows = { "3..1e...", "..2....." };
    game(rows, 2);
    synchronized (scr()) {
      Wld.setBrd(rows);    // as it was, should the elf have jumped meanwhile
      // A short stun holds the elf in place until the shot stuns it again for 50 beats.
      Wld.stun[0][4] = 20;
    }
    // The '5' key is key id 8 and fires. The 2 lands at (1,3) beside the 2 at (1,2); a pair
    // doesn't pop, so the elf at (0,4) that touches it is stunned again.
    key('5');
    waitShots(1);
    assertTrue(Wld.stun[0][4] > 25);
    // The second 2 stops under (1,3) and lands at (2,3), making three 2s; the pop scores 30, and
    // the elf beside it is blown up for 50.
    key(FIRE);
    waitShots(2);
    assertEquals(0, Wld.brd[0][4]);
    assertEquals(30 + 50, Wld.score);

    game(new String[] { "33333333", "e.e.e.e." }, 3);
    int elves = 4;
    // Four free elves in odd row 1, each jumping on one beat in 40, get up to 300 beats for at
    // least one of them to leave the row.
    for (int i = 0; i < 300 && elves == 4; i++) {
      beats(1);
      elves = 0;
      for (int c = 0; c < 7; c++) {
        elves += Wld.brd[1][c] == Wld.ELF ? 1 : 0;
      }
    }
    assertTrue(elves < 4);
  }

  @Test
  public void idlePlayerFiresByItself() throws Exception
  {
    game(new String[] { "11223311" }, 1);
    // Together with the 3 beats in game, 70 beats stays under IDLE_TICK, so no shot has fired yet;
    // waitShots then sees the automatic shot.
    beats(70);
    assertEquals(0, Wld.shots);
    waitShots(1);
  }

  @Test
  public void clearedLevelGoesOnUntilTheLast() throws Exception
  {
    game(new String[] { "...11..." }, 1);
    // A 1 fired straight up lands at (1,3) under the two 1s, so all three pop, the board is empty,
    // and the screen starts level 1.
    key(FIRE);
    for (int i = 0; i < 100 && Wld.curMiss != 1; i++) {
      beats(1);
    }
    assertEquals(2, Gs.getScrID());
    assertEquals(1, Wld.realMiss);
    synchronized (scr()) {
      // With curMiss 29 a win goes to screen 7 and not to another level; after 35 beats FIRE
      // returns to the menu.
      Wld.curMiss = 29;
      Wld.setBrd(new String[] { "...11..." });
      Wld.cur = 1;
    }
    key(FIRE);
    waitScr(7);
    beats(35);
    key(FIRE);
    waitScr(1);
  }

  @Test
  public void leftSoftSavesAndContinueResumes() throws Exception
  {
    game(new String[] { "12e34e56", "1234561." }, 1);
    byte[][] saved = new byte[Wld.ROWS][];
    synchronized (scr()) {
      Wld.score = 123;
      // Stuns of 100 keep both elves still, so the board stays as copied until the left soft key
      // saves it.
      Wld.stun[0][2] = 100;
      Wld.stun[0][5] = 100;
      for (int r = 0; r < Wld.ROWS; r++) {
        saved[r] = (byte[]) Wld.brd[r].clone();
      }
    }
    key(SOFT_L);
    waitScr(1);
    synchronized (scr()) {
      // The board is wiped after the save, so only load(2) can bring the score, board and stuns
      // back.
      Wld.setBrd(new String[0]);
    }
    beats(10);
    key(UP);
    key(FIRE);
    waitScr(2);
    assertEquals(123, Wld.score);
    assertTrue(Arrays.deepEquals(saved, Wld.brd));
    assertTrue(Wld.stun[0][2] > 50);
  }

  @Test
  public void volumeStaysWithinZeroToFour() throws Exception
  {
    synchronized (scr()) {
      // Starting from 2, three RIGHTs must stop at 4 and five DOWNs at 0.
      Gl.vol = 2;
      Gs.switchScr(6, 15, 0, 0);
    }
    for (int i = 0; i < 3; i++) {
      key(RIGHT);
    }
    assertEquals(4, Gl.vol);
    for (int i = 0; i < 5; i++) {
      key(DOWN);
    }
    assertEquals(0, Gl.vol);
    key(SOFT_L);
    waitScr(1);
  }

  @Test
  public void helpPagesStopAtBothEnds() throws Exception
  {
    // helpPage is a private static of the screen and is read by reflection; four DOWNs must stop
    // at page 3.
    Field page = BubScr.class.getDeclaredField("helpPage");
    page.setAccessible(true);
    synchronized (scr()) {
      Gs.switchScr(4, 15, 0, 0);
    }
    for (int i = 0; i < 4; i++) {
      key(DOWN);
    }
    assertEquals(3, page.getInt(null));
    key(UP);
    assertEquals(2, page.getInt(null));
    key(SOFT_L);
    waitScr(1);
  }

  @Test
  public void topFiveReturnsOnAnyKey() throws Exception
  {
    toMenu();
    key(SOFT_R);
    waitScr(3);
    // repainted every beat, so the current score's row can flash
    Field paints = BubScr.class.getDeclaredField("paintCount");
    paints.setAccessible(true);
    int n = paints.getInt(null);
    beats(6);
    // The screen must paint at least twice in six beats.
    assertTrue(paints.getInt(null) >= n + 2);
    key(LEFT);
    waitScr(1);
  }

  @Test
  public void exitSavesTopFiveAndVolumeForNextStart() throws Exception
  {
    synchronized (scr()) {
      // 5000 beats every default score, so it takes row 0. Exit saves it, and the fields are
      // spoiled before the restart so only the loaded values can pass.
      Wld.insertSco("Kyle        ".toCharArray(), 5000, 3);
      Gl.vol = 4;
    }
    exit();
    Gl.vol = 2;
    Wld.topSco[0] = 0;
    startApp();
    assertEquals(5000, Wld.topSco[0]);
    assertEquals("Kyle", new String(Wld.scoName[0]).trim());
    assertEquals(4, Gl.vol);
  }

  //******************************************************************************
  // Rules
  //******************************************************************************

  @Test
  public void groupOfTwoStaysAndThreePops() throws Exception
  {
    synchronized (scr()) {
      Wld.setBrd(new String[] { "3..1...." });
      Wld.drop = 0;
      Wld.shots = 0;
      Wld.cur = 1;
      Wld.bx = 88 << 8;
      Wld.by = 30 << 8;
      Wld.land();
      assertEquals(1, Wld.brd[1][3]);
      Wld.setBrd(new String[] { "3..11..." });
      Wld.cur = 1;
      Wld.by = 30 << 8;
      Wld.land();
      assertEquals(0, Wld.brd[1][3]);
      assertEquals(0, Wld.brd[0][4]);
    }
  }

  @Test
  public void bubbleBouncesOffTheWall() throws Exception
  {
    synchronized (scr()) {
      Wld.setBrd(new String[] { "1......." });
      Wld.drop = 0;
      Wld.dir = 0;
      Wld.fire();
      for (int i = 0; i < 5; i++) {
        Wld.fly();
      }
      assertTrue(Wld.vx > 0);
      assertTrue(Wld.bx >= 32 << 8);
    }
  }

  @Test
  public void loseLineIsRowPlusDropEleven() throws Exception
  {
    synchronized (scr()) {
      String[] rows = new String[11];
      Arrays.fill(rows, "........");
      rows[10] = "2.......";
      Wld.setBrd(rows);
      Wld.drop = 0;
      Wld.endCheck();
      assertFalse(Wld.failed);
      Wld.drop = 1;
      Wld.endCheck();
      assertTrue(Wld.failed);
      // an elf alone is no bubble: the level is won
      Wld.setBrd(new String[] { "e......." });
      Wld.endCheck();
      assertTrue(Wld.win);
    }
  }

  @Test
  public void elfJumpPushesBubbleOnlyIntoFreeCell() throws Exception
  {
    synchronized (scr()) {
      // even row: lower-left is column c - 1, lower-right column c
      Wld.setBrd(new String[] { "...e....", "...1....", "........" });
      assertTrue(Wld.jump(0, 3, 1));
      assertEquals(Wld.ELF, Wld.brd[1][3]);
      assertEquals(1, Wld.brd[2][4]);
      // bubble blocked below, elf below, off the board: the elf stays
      Wld.setBrd(new String[] { "e..e..e.", "..12.e..", "....3..." });
      assertFalse(Wld.jump(0, 3, 1));
      assertFalse(Wld.jump(0, 6, 0));
      assertFalse(Wld.jump(0, 0, 0));
      assertEquals(Wld.ELF, Wld.brd[0][3]);
    }
  }

  @Test
  public void unrankedScoreLeavesTopFive() throws Exception
  {
    synchronized (scr()) {
      int low = Wld.topSco[4];
      // One below the fifth score ranks below all five, so insertSco returns without storing the
      // short name.
      assertEquals(5, Wld.getScoNo(low - 1));
      Wld.insertSco("Sean".toCharArray(), low - 1, 0);
      assertEquals(low, Wld.topSco[4]);
    }
  }
}
