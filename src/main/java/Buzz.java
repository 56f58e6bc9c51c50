import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp creates the engine and its canvas and starts the game thread;
 * later calls only show the canvas again.
 */
public final class Buzz extends MIDlet {
	static Buzz instance;
	static Thread gameThread;

	protected void startApp() {
		if (instance == null) {
			instance = this;
			GameLoop loop = new GameLoop();
			GameLoop.initDisplay();
			gameThread = new Thread(loop);
			gameThread.start();
		} else {
			GameLoop.initDisplay();
		}
	}

	protected void pauseApp() {
		GameLoop.pauseGame();
	}

	/**
	 * GameLoop.exitGame calls this, so it must not call exitGame back.
	 */
	protected void destroyApp(boolean unconditional) {
		GameLoop.exitRequested = true;
	}
}
