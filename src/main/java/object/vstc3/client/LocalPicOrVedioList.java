/*
 * Lists one camera's saved pictures and then its videos, by file name, from the local database.
 * The full paths go in groupList and the names in a parallel list for the adapter, so a tapped
 * position indexes both. Positions below picCount are pictures and are shown in a dialog as a
 * bitmap; the rest are videos and are handed to an external viewer through a FileProvider content
 * URI.
 */
package object.vstc3.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.support.v4.content.FileProvider;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.utils.DatabaseUtil;

public class LocalPicOrVedioList extends Activity {

	private Button back;

	private List<String> groupList;

	private String strDID;
	private String cameraName;
	private ListView mListView;

	/**
	 * The shorter screen side, for example 1080 on a 1080x1920 screen; it caps the height of a
	 * previewed picture.
	 */
	private int wh;
	/**
	 * The number of picture rows, which is where video rows start in the list.
	 */
	private int picCount;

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
		// the camera's pictures, then its videos, newest first
		groupList = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		Cursor pictures = dbUtil.queryAllPicture(strDID);
		// The count is taken before the loop moves the cursor, so it equals the number of picture
		// rows added.
		picCount = pictures.getCount();
		for (Cursor c : new Cursor[] { pictures, dbUtil.queryAllVideo(strDID) }) {
			while (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex("filepath"));
				groupList.add(path);
				// names and groupList grow together, so index i in the adapter is the path at
				// groupList index i.
				names.add(new File(path).getName());
			}
			c.close();
		}
		dbUtil.close();
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(groupList.get(position));
				// Example: 3 pictures and 2 videos give positions 0 to 2 as pictures and 3 to 4 as
				// videos.
				if (position < picCount) {
					ImageView img = new ImageView(LocalPicOrVedioList.this);
					img.setAdjustViewBounds(true);
					img.setMaxHeight(wh);
					// decodeFile returns null for an unreadable file, which leaves the image
					// empty.
					img.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
					new AlertDialog.Builder(LocalPicOrVedioList.this).setTitle(file.getName()).setView(img).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The authority is the package name plus ".fileprovider" and must match the
					// provider declared for the app; getUriForFile throws IllegalArgumentException
					// for a file outside its configured paths.
					intent.setDataAndType(FileProvider.getUriForFile(LocalPicOrVedioList.this, getPackageName() + ".fileprovider", file), "video/*");
					// Read permission on the content URI lets the receiving app open the video.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
