/*
 * Runs on the UI thread: shows elapsed on the bar, then raises step so later ticks advance faster.
 */
package in.zenladex.maplocation.Activity;

class ProgressUpdater implements Runnable {
	final ProgressRunner runner;

  ProgressUpdater(ProgressRunner runner) {
	  this.runner = runner;
  }

  public void run() {
	  runner.activity.progressBar.setProgress(runner.elapsed);
	  runner.step++;
  }
}
