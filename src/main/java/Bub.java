//******************************************************************************
// class Bub
// the MIDlet that the phone starts: Gl running the game's screens
//******************************************************************************

public class Bub extends JGP.Gl
{
  public Bub()
  {
    // Building the screen sets the static screen that Gl's first switchScr and every heartbeat
    // use.
    super(new BubScr());
  }
}
