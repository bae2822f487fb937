/*
 * Background loop: every 100 ms it adds step to elapsed and posts a ProgressUpdater, which raises
 * step by one. Increments therefore grow 1, 2, 3…, and elapsed passes 1000 after about 45 ticks
 * (45×46/2 = 1035).
 */
package in.zenladex.maplocation.Activity;

class ProgressRunner implements Runnable {
  final Activity_splash activity;

  volatile int elapsed, step;

  ProgressRunner(Activity_splash activity) {
    this.activity = activity;
    step = 1;
    elapsed = 0;
  }

  private int getStep() {
    return step;
  }

  public void run() {
    while (elapsed < 1000) {
      elapsed += getStep();
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
    	  e.printStackTrace();
      }
      activity.handler.post(new ProgressUpdater(this));
    }
    activity.runOnUiThread(new LoginLauncher(this));
  }
}
