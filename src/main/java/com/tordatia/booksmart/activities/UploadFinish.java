/*
 * Confirmation screen whose finish button closes it and returns to the previous activity.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tordatia.booksmart.R;

public class UploadFinish extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_finish);
		
		Button btn = (Button) findViewById(R.id.finishbtn);
		

		
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
			    UploadFinish.this.finish();
			}
		});

	}
}
