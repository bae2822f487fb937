/*
 * Shows the splash screen while a background ProgressRunner fills its bar, then opens login.
 * handler is created on the UI thread, so work posted to it runs there.
 */
package in.zenladex.maplocation.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import in.zenladex.maplocation.R;

public class Activity_splash extends Activity {
	
	ProgressBar progressBar;
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_splash);
		progressBar=(ProgressBar)findViewById(R.id.ProgressBar);
	    new Thread(new ProgressRunner(this)).start();
		
	}

}
