/*
 * Shows the about screen: it fills in the installed version name through a formatted string
 * resource and, on a random draw, shows an extra line of text.
 */
package com.pritalix.botchamaniasoundboard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Random;

public class AboutActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about);
        
        TextView versionView = findViewById(R.id.verView);
        
        try {
        	String verName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        	versionView.setText(String.format(this.getResources().getString(R.string.version), verName));
        }
        catch (Exception e) {
        	// If the package info lookup or the string formatting fails, the version line is left
        	// blank so the screen still opens.
        	versionView.setText("");
        }
        
        // Generate a random number between 0 and 99
        Random generator = new Random();
        // nextInt(100) returns 0 to 99, and the test below accepts six of those values (40 through
        // 45), so the extra line shows on about 6 of every 100 openings.
        int r = generator.nextInt(100);
        
        // if between 40 and 45, make the woo woo woo
        if (r >= 40 && r <= 45) {
        	((TextView)findViewById(R.id.woooView)).setText(R.string.woo);
        }
    }
}
