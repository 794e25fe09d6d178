package object.vstc3.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public class LocalPicOrVedioList extends Activity {

	private Button back;

	private List<String> groupList;

	private String strDID;
	private String cameraName;
	private ListView mListView;

	private int wh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		wh = w > h ? h : w;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_pic_vedio);
		back = (Button) findViewById(R.id.back);
		getDataFromOther();
		initView();
	}

	private void getDataFromOther() {
		Intent i = getIntent();
		strDID = i.getStringExtra("cameraid");
		cameraName = i.getStringExtra("camera_name");
		Log.d("info", "strDID:" + strDID + " cameraName:" + cameraName);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.loca_pic_vedio);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
