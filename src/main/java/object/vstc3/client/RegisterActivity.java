/*
 * Shows the registration form, keeps references to its five input fields, and attaches this
 * activity as the touch listener of both the submit and cancel buttons.
 */
package object.vstc3.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class RegisterActivity extends Activity implements View.OnTouchListener{
	private Button btnSubmit;
	private Button btnCancel;
	
	private EditText username;
	private EditText userpwd;
	private EditText ensurepwd;
	private EditText useremail;
	private EditText userphone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainregister);
		btnSubmit = (Button) findViewById(R.id.submit);
        btnCancel = (Button) findViewById(R.id.cancel);
        
        username = (EditText) findViewById(R.id.registeruser);
        userpwd = (EditText) findViewById(R.id.registerpwd);
        ensurepwd = (EditText) findViewById(R.id.registersurepwd);
        useremail = (EditText) findViewById(R.id.registeremail);
        userphone = (EditText) findViewById(R.id.registerphone);
        
        btnSubmit.setOnTouchListener(this);
        btnCancel.setOnTouchListener(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN reaches the button check; every other action falls straight through to
		// the return.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			switch(v.getId()){
			case R.id.submit:
				break;
			case R.id.cancel:
				break;
			}
		}
		// Returning false leaves the touch unconsumed, so the buttons still get their normal press
		// handling.
		return false;
	}
}
