/*
 * Runs on the UI thread once the splash bar is full. It opens Activity_login and finishes the
 * splash so back can't return to it.
 */
package in.zenladex.maplocation.Activity;

import android.content.Intent;

class LoginLauncher implements Runnable {
	final ProgressRunner runner;

	LoginLauncher(ProgressRunner runner) {
		this.runner = runner;
	}

	public void run() {
		runner.activity.startActivity(new Intent(runner.activity.getBaseContext(), Activity_login.class));
		runner.activity.finish();
	}
}
