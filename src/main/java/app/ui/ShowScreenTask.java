package app.ui;

/**
 * Running this page does nothing but play sound effect 6.
 */
public class ShowScreenTask extends PageStack.Page {
	public ShowScreenTask(String id) {
		this.id = id;
	}

	@Override
	public void run() {
		SoundRegistry.playEffect(6);
	}
}
