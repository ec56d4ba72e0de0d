/*
 * Delayed task that, when run, only plays sound effect 6.
 */
package app.ui;

public class ShowScreenTask extends TaskScheduler.DelayedTask {
	public ShowScreenTask(String id) {
		this.name = id;
	}

	@Override
	public void run() {
		SoundRegistry.playEffect(6);
	}
}
