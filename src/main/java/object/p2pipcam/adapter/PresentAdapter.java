/*
 * Shows a list of preset rows for one camera, identified by strDID, with one row per entry of
 * PlayActivity.namearray. Rows 0 to 4 each keep their own static list (list, list1 to list4) of
 * maps under the key "camera_snapshot", and this adapter's image sits at index listposotion.
 * getView looks up a saved file path through getpath, loads it with getsdcard, stores it in that
 * row's list, and shows it or the vidicon resource. add and updater write a new image through
 * addsdcard, which saves a JPEG file and a database row, then place it in the row's list. Touching
 * the set button calls playactivity.show, and clicking the image or the text calls showgetImage.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.utils.DatabaseUtil;
import object.vstc3.client.PlayActivity;
import object.vstc3.client.R;

public class PresentAdapter extends BaseAdapter{
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call, so it does not
	 * refer to any fixed row.
	 */
	public ViewHolder holder=null;
	private PlayActivity playactivity;
	private String strDID;
	private Context  context;
	private DatabaseUtil dbUtil;
	/**
	 * Absolute path of the last file addsdcard built. add reads it right after calling addsdcard,
	 * so the two calls must stay in that order inside the same synchronized block.
	 */
	private String path;
	private int pos;
	private String [] getarray;
	public ArrayList<String> listpath;
    /**
     * Snapshot store for row 0. It is static, so every PresentAdapter instance shares it, and each
     * constructor empties it along with list1 to list4.
     */
    public static ArrayList<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
    /**
     * Index inside each row list that belongs to this adapter. Every read and write in getView,
     * add and updater goes through this one slot.
     */
    public final int listposotion;
    public static ArrayList<Map<String, Object>> list1=new ArrayList<Map<String,Object>>();
    public static ArrayList<Map<String, Object>> list2=new ArrayList<Map<String,Object>>();
    public static ArrayList<Map<String, Object>> list3=new ArrayList<Map<String,Object>>();
    public static ArrayList<Map<String, Object>> list4=new ArrayList<Map<String,Object>>();


	/**
	 * Clears all five static lists, so building a new adapter drops any image cached by an earlier
	 * one. Images come back only when getView reloads them from the files recorded in the
	 * database. getarray refers to PlayActivity.namearray, which sets the row count and the row
	 * labels.
	 */
	public PresentAdapter(Context context,PlayActivity playactivity, String strDID,int listposotion){
		this.context = context;
		this.strDID = strDID;
		this.playactivity=playactivity;
		this.listposotion=listposotion;
		getarray=PlayActivity.namearray;
		listpath=new ArrayList<String>();
		dbUtil = new DatabaseUtil(context);
		list.clear();
		list1.clear();
		list2.clear();
		list3.clear();
		list4.clear();
	}

	@Override
	public int getCount() {
		// One row per name. Rows past index 4 get only their text and listeners, because getView
		// has image branches for positions 0 to 4 only.
		return getarray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than any row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Locks the same monitor as addsdcard, getsdcard, getpath, add and updater, so list
		// changes and database access through dbUtil never overlap. The nested locks in those
		// helpers re-enter the monitor this thread already holds.
		synchronized (this) {
			// A recycled cell already carries its ViewHolder as a tag, so findViewById runs only
			// for newly inflated cells.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.persentadapter_list_cell, null);
				holder.img = (ImageView) convertView.findViewById(R.id.presentadapter_img);
				holder.setpresent=(ImageButton) convertView.findViewById(R.id.presentadapter_set);
				holder.getpresent=(TextView) convertView.findViewById(R.id.presentadapter_get);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.getpresent.setText(getarray[position]);
			holder.getpresent.getText().length();
			// The five branches below are identical except for which static list they use:
			// position 0 uses list, 1 uses list1, and so on up to 4.
			if(position==0){
				// Returns the file path from the last database row matching strDID and this
				// position, or null when there is none.
				String getpresentpath=getpath(position);

				if(getpresentpath!=null){
					int num=getpresentpath.length();
					// The file name written by addsdcard is strDID followed by the row number. For
					// rows 0 to 4 this takes the strDID.length() characters before that final
					// digit. A path shorter than that plus one throws
					// StringIndexOutOfBoundsException. Example: a path ending in the DID plus "3"
					// yields just that DID.
					String didInPath=getpresentpath.substring(num-1-strDID.length(), num-1);
					// The stored file is used only when the name parsed from its path matches this
					// camera's DID.
					if(didInPath.equals(strDID)){
					// Null when the file no longer exists, in which case the row's list is left
					// unchanged.
					Drawable returnvalueimg= getsdcard(getpresentpath);

					if(returnvalueimg!=null){
						Map<String,Object> map=new HashMap<String,Object>();
						map.put("camera_snapshot", returnvalueimg);
					
						if(list.size()<=listposotion){
							list.add(map);
						}
						// Pads the list so that index listposotion exists. Example with
						// listposotion 2 and an empty list: the add above makes size 1. The loop
						// appends two placeholders (size 3) and overwrites indexes 0 and 1, which
						// replaces the snapshot just added at index 0. The set below then puts the
						// snapshot at index 2. Once that index exists, later passes only replace
						// it.
						if(list.size()<=listposotion){
							for (int a=0;a<listposotion;a++){
							
								Map<String,Object> map1=new HashMap<String,Object>();
								 map1.put("camera_snapshot", PlayActivity.vidiconDrawable);
								list.add(map1);
								list.set(a, map1);
							}
						}
					
						list.set(listposotion, map);
						
						
					}
				
					}}

				// Falls back to the vidicon resource when the list is empty, has no index
				// listposotion, or holds a null image there.
				if(list.size()==0){
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}else{
					if(list.size()<=listposotion){
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}else{
					// The map value is declared as Object, so it is cast back to the Drawable that
					// was put under "camera_snapshot".
					Drawable returnvalueimg =(Drawable) list.get(listposotion).get("camera_snapshot");

					if(returnvalueimg!=null){
						holder.img.setBackgroundDrawable(returnvalueimg);

					}else{
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}}}
			}else if(position==1)
			{String getpresentpath1=getpath(position);

			if(getpresentpath1!=null){
				int num1=getpresentpath1.length();
				// Same DID extraction as row 0: the strDID.length() characters just before the
				// final character.
				String didInPath=getpresentpath1.substring(num1-1-strDID.length(), num1-1);
				System.out.println(didInPath+">>>>>>>>>>>>>>>>>>>>>>>");
				if(didInPath.equals(strDID)){
					Drawable returnvalueimg1= getsdcard(getpresentpath1);
					if(returnvalueimg1!=null){
						Map<String,Object> map=new HashMap<String,Object>();
						map.put("camera_snapshot", returnvalueimg1);
					
						if(list1.size()<=listposotion){
							list1.add(map);
						}
						if(list1.size()<=listposotion){
							for (int a=0;a<listposotion;a++){
							
								Map<String,Object> map1=new HashMap<String,Object>();
								 map1.put("camera_snapshot", PlayActivity.vidiconDrawable);
								list1.add(map1);
								list1.set(a, map1);
							}
						}
					
						
					list1.set(listposotion, map);
					}
				}}

			// Same display rule as row 0, applied to list1.
			if(list1.size()==0){
				holder.img.setBackgroundResource(R.drawable.vidicon);
			}else{
				if(list1.size()<=listposotion){
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}else{
				Drawable returnvalueimg =(Drawable) list1.get(listposotion).get("camera_snapshot");
				if(returnvalueimg!=null){
					holder.img.setBackgroundDrawable(returnvalueimg);

				}else{
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}}}
			}else if(position==2)
			{String getpresentpath2=getpath(position);

			if(getpresentpath2!=null){
				int num2=getpresentpath2.length();
				String didInPath=getpresentpath2.substring(num2-1-strDID.length(), num2-1);
				System.out.println(didInPath+">>>>>>>>>>>>>>>>>>>>>>>");
				if(didInPath.equals(strDID)){
					Drawable returnvalueimg2= getsdcard(getpresentpath2);
					if(returnvalueimg2!=null){
						Map<String,Object> map=new HashMap<String,Object>();
						map.put("camera_snapshot", returnvalueimg2);
					
						if(list2.size()<=listposotion){
							list2.add(map);
						}
						if(list2.size()<=listposotion){
							for (int a=0;a<listposotion;a++){
							
								Map<String,Object> map1=new HashMap<String,Object>();
								 map1.put("camera_snapshot", PlayActivity.vidiconDrawable);
								list2.add(map1);
								list2.set(a, map1);
							}
						}
						list2.set(listposotion, map);
					}
				}
			}

			// Same display rule as row 0, applied to list2.
			if(list2.size()==0){
				holder.img.setBackgroundResource(R.drawable.vidicon);
			}else{
				if(list2.size()<=listposotion){
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}else{
				Drawable returnvalueimg =(Drawable) list2.get(listposotion).get("camera_snapshot");
				if(returnvalueimg!=null){
					holder.img.setBackgroundDrawable(returnvalueimg);
				}else{
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}
				}
			}
			}else if(position==3)
			{
				String getpresentpath3=getpath(position);

				if(getpresentpath3!=null){
					int num3=getpresentpath3.length();
					String didInPath=getpresentpath3.substring(num3-1-strDID.length(), num3-1);
					System.out.println(didInPath+">>>>>>>>>>>>>>>>>>>>>>>");
					if(didInPath.equals(strDID)){
						Drawable returnvalueimg3= getsdcard(getpresentpath3);
						if(returnvalueimg3!=null){
							Map<String,Object> map=new HashMap<String,Object>();
							map.put("camera_snapshot", returnvalueimg3);
						
							if(list3.size()<=listposotion){
								list3.add(map);
							}
							if(list3.size()<=listposotion){
								for (int a=0;a<listposotion;a++){
								
									Map<String,Object> map1=new HashMap<String,Object>();
									 map1.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list3.add(map1);
									list3.set(a, map1);
								}
							}
							
						list3.set(listposotion, map);
						}
					}
				}

				// Same display rule as row 0, applied to list3.
				if(list3.size()==0){
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}else{
					if(list3.size()<=listposotion){
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}else{
					Drawable returnvalueimg =(Drawable) list3.get(listposotion).get("camera_snapshot");
					if(returnvalueimg!=null){
						holder.img.setBackgroundDrawable(returnvalueimg);
					}else{
						holder.img.setBackgroundResource(R.drawable.vidicon);
					}
					}
				}
			}else if(position==4)
			{String getpresentpath4=getpath(position);
			System.out.println(getpresentpath4+"!!!!!!!!!!>>>>>>>>>>>>>>>>>>>>>>");
			if(getpresentpath4!=null){
				int num4=getpresentpath4.length();
				String didInPath=getpresentpath4.substring(num4-1-strDID.length(), num4-1);
				System.out.println(didInPath+">>>>>>>>>>>>>>>>>>>>>>>");
				if(didInPath.equals(strDID)){
					Drawable returnvalueimg4= getsdcard(getpresentpath4);
					
					if(returnvalueimg4!=null){
						Map<String,Object> map=new HashMap<String,Object>();
						map.put("camera_snapshot", returnvalueimg4);
					
						if(list4.size()<=listposotion){
							list4.add(map);
						}
						if(list4.size()<=listposotion){
							for (int a=0;a<listposotion;a++){
							
								Map<String,Object> map1=new HashMap<String,Object>();
								 map1.put("camera_snapshot", PlayActivity.vidiconDrawable);
								list4.add(map1);
								list4.set(a, map1);
							}
						}
					
						
						list4.set(listposotion, map);
					}
				}
			}

			// Same display rule as row 0, applied to list4.
			if(list4.size()==0){
				holder.img.setBackgroundResource(R.drawable.vidicon);
			}else{
				if(list4.size()<=listposotion){
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}else{
				Drawable returnvalueimg =(Drawable) list4.get(listposotion).get("camera_snapshot");
				if(returnvalueimg!=null){
					holder.img.setBackgroundDrawable(returnvalueimg);
				}else{
					holder.img.setBackgroundResource(R.drawable.vidicon);
				}
				}
			}
			}


			// New listeners are created on every bind because each one captures the position. On a
			// recycled cell they replace the listeners left by the row it showed before.
			PresentOnTouchListener touchListener =new PresentOnTouchListener(position);
			/*快照set*/
			holder.setpresent.setOnTouchListener(touchListener);
			MyClickListener clickListener =new MyClickListener(position);
			holder.img.setOnClickListener(clickListener);
			holder.getpresent.setOnClickListener(clickListener);
		}
		return convertView;
	}


	/**
	 * Handles the set button with a touch listener. On ACTION_DOWN it calls playactivity.show with
	 * the captured row. It returns false, so the event is not consumed and the button still runs
	 * its own touch handling.
	 */
	public class PresentOnTouchListener implements View.OnTouchListener{
		private int position;
		public ImageButton img;
		public PresentOnTouchListener(int position) { this.position = position;	}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			img = (ImageButton)v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				playactivity.show(position);
			}
			return false;
		}
	}

	/**
	 * Sends clicks on the image or the label to playactivity.showgetImage with the captured row;
	 * clicks from any other view id are ignored.
	 */
	public class MyClickListener implements View.OnClickListener {
		private int position;
		public MyClickListener(int position) { this.position = position;	}
		@Override
		public void onClick(View v) {
			System.out.println(v.getId());
			switch (v.getId()) {
			case R.id.presentadapter_img:
				playactivity.showgetImage(position);
				break;
			case R.id.presentadapter_get:
				playactivity.showgetImage(position);
				break;	
			default:
				break;

			}}}
			/**
			 * Saves the drawable under external storage as present/photoN/ followed by strDID and
			 * N. For example, DID "ABC" at position 2 gives present/photo2/ABC2. The drawable must
			 * be a BitmapDrawable, or the cast throws ClassCastException. path is updated before
			 * writing, so it changes even when the write fails.
			 */
			private void addsdcard(int position,Drawable drawable) {
				synchronized (this) {
				    File f = new File(Environment.getExternalStorageDirectory() ,"present"+ "/" + "photo"+position);
				   
				    if (!f.exists()) {
						// Creates the photoN directory and any missing parents on first use.
						f.mkdirs();
					}
				    
				    File file=new File(f,strDID+position );
				    path=file.getAbsolutePath();
				  
				    
				    System.out.println("addsdcard......................"+path);
					FileOutputStream outStream;
					try {
						outStream = new FileOutputStream(file);
						
						Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				
						// JPEG at quality 100. The database row is written only when compress
						// reports success, so a failed encode leaves no record that getpath could
						// find.
						boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG,100,outStream);
						if(compressed){
							outStream.flush();
							dbUtil.open();
							dbUtil.createPresent(strDID,position+"", path);
							dbUtil.close();
						}
						outStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}}

			/**
			 * Returns null for a null path or a missing file. Otherwise it decodes the file with
			 * Drawable.createFromPath.
			 */
			private Drawable getsdcard(String path) {
				synchronized (this) {
					Drawable drawablefromfile = null;
				

					if (path != null  && new File(path).exists()){ 
						drawablefromfile = Drawable.createFromPath(path);

					}

					return drawablefromfile;
					}
			}

			/**
			 * Opens the database, reads every row matching strDID and the position as a string,
			 * and keeps overwriting the result. The last row's filepath therefore wins, and the
			 * result is null when no row matches. The database is closed before returning.
			 */
			private String getpath(int position) {
				synchronized (this) {
					String stringpath = null;

					dbUtil.open();
					Cursor c = dbUtil.queryAllPresent(strDID, position+"");
					
					while (c.moveToNext()) {
						

						String stringfilepath = c.getString(c.getColumnIndex("filepath"));
						
					
						
						stringpath = stringfilepath;
						

					}
					c.close();
					dbUtil.close();
					return stringpath;}
			}
			/** Saves the snapshot to the SD card and reads it back from the given path. **/
			private Map<String, Object> getMap(int position,Drawable drawable,String path) {
				addsdcard(position,drawable);
				Drawable getdrawable =getsdcard(path);
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("camera_snapshot", getdrawable);

				return map;
			}

			/**
			 * Stores a new snapshot for row position at index listposotion. Each branch first
			 * writes it with addsdcard and then reloads it from disk, so the list holds the
			 * decoded file rather than the drawable passed in. It returns true for any input, and
			 * positions outside 0 to 4 change nothing.
			 */
			public boolean add(int position,Drawable drawable) {
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("camera_snapshot", drawable);
				Map<String,Object> map1=new HashMap<String,Object>();
				map1.put("camera_snapshot", PlayActivity.vidiconDrawable);
				synchronized (this) {
					if(position==0){
						// With listposotion 0, add followed by set(0) leaves the reloaded image at
						// index 0 and also appends it at the end. The list therefore grows by one
						// on each call.
						if(listposotion==0){
							addsdcard(position, drawable);
							Drawable drawablesd=getsdcard(path);
							Map<String,Object> map2=new HashMap<String,Object>();
							map2.put("camera_snapshot", drawablesd);
							list.add(map2);
							list.set(listposotion, map2);

						}else if(listposotion>0){
							// Empty list with listposotion greater than 0: placeholders fill
							// indexes 0 to listposotion - 1, and the image is appended at index
							// listposotion. Example with listposotion 2: [P, P] becomes [P, P, M].
							if(list.size()==0){
								for (int a=0;a<listposotion;a++){
								
									Map<String,Object> map2=new HashMap<String,Object>();
									 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list.add(map2);
									list.set(a, map2);
								}
								
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(path);
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list.add(map2);
								list.set(listposotion, map2);


							}else if(list.size()>0){
							// Indexes that already exist are kept, and only missing ones get a
							// placeholder. Example with size 1 and listposotion 3: indexes 1 and 2
							// are appended, then the image lands at index 3. If the list is
							// already longer, the image is appended and also set at listposotion.
							for (int a=0;a<listposotion;a++){
								if(a>=list.size()||list.get(a).equals("")||list.get(a)==null){
								Map<String,Object> map2=new HashMap<String,Object>();
								 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
								list.add(map2);
								list.set(a, map2);
								}
							}
							
							addsdcard(position, drawable);
							Drawable drawablesd=getsdcard(path);
							Map<String,Object> map2=new HashMap<String,Object>();
							map2.put("camera_snapshot", drawablesd);
							list.add(map2);
							list.set(listposotion, map2);
							}

						}}else if(position==1){
							if(listposotion==0){
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(path);
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list1.add(map2);
								list1.set(listposotion, map2);

							}else if(listposotion>0){
								if(list1.size()==0){
									for (int a=0;a<listposotion;a++){
									
										Map<String,Object> map2=new HashMap<String,Object>();
										 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
										list1.add(map2);
										list1.set(a, map2);
									}
									
									addsdcard(position, drawable);
									// Rows 1 to 4 reload the image through the database path
									// instead of the path field. That path belongs to the new file
									// only if addsdcard's compress succeeded.
									Drawable drawablesd=getsdcard(getpath(position));
									Map<String,Object> map2=new HashMap<String,Object>();
									map2.put("camera_snapshot", drawablesd);
									list1.add(map2);
									list1.set(listposotion, map2);


								}else if(list1.size()>0){
									for (int a=0;a<listposotion;a++){
										if(a>=list1.size()||list1.get(a).equals("")||list1.get(a)==null){
										Map<String,Object> map2=new HashMap<String,Object>();
										 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
										list1.add(map2);
										list1.set(a, map2);
										}
									}
									
									addsdcard(position, drawable);
									Drawable drawablesd=getsdcard(getpath(position));
									Map<String,Object> map2=new HashMap<String,Object>();
									map2.put("camera_snapshot", drawablesd);
									list1.add(map2);
									list1.set(listposotion, map2);
									}

								}
					}else if(position==2){
						if(listposotion==0){
							addsdcard(position, drawable);
							Drawable drawablesd=getsdcard(path);
							Map<String,Object> map2=new HashMap<String,Object>();
							map2.put("camera_snapshot", drawablesd);
							list2.add(map2);
							list2.set(listposotion, map2);

						}else if(listposotion>0){
							if(list2.size()==0){
								for (int a=0;a<listposotion;a++){
								
									Map<String,Object> map2=new HashMap<String,Object>();
									 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list2.add(map2);
									list2.set(a, map2);
								}
								
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(getpath(position));
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list2.add(map2);
								list2.set(listposotion, map2);


							}else if(list2.size()>0){
								for (int a=0;a<listposotion;a++){
									if(a>=list2.size()||list2.get(a).equals("")||list2.get(a)==null){
									Map<String,Object> map2=new HashMap<String,Object>();
									 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list2.add(map2);
									list2.set(a, map2);
									}}
								
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(getpath(position));
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list2.add(map2);
								list2.set(listposotion, map2);
								}

							}
					}else if(position==3){
						if(listposotion==0){
							addsdcard(position, drawable);
							Drawable drawablesd=getsdcard(path);
							Map<String,Object> map2=new HashMap<String,Object>();
							map2.put("camera_snapshot", drawablesd);
							list3.add(map2);
							list3.set(listposotion, map2);

						}else if(listposotion>0){
							if(list3.size()==0){
								for (int a=0;a<listposotion;a++){
								
									Map<String,Object> map2=new HashMap<String,Object>();
									 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list3.add(map2);
									list3.set(a, map2);
								}
								
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(getpath(position));
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list3.add(map2);
								list3.set(listposotion, map2);


							}else if(list3.size()>0){
								for (int a=0;a<listposotion;a++){
									if(a>=list3.size()||list3.get(a).equals("")||list3.get(a)==null){
									Map<String,Object> map2=new HashMap<String,Object>();
									 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list3.add(map2);
									list3.set(a, map2);
									}
								}
								
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(getpath(position));
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list3.add(map2);
								list3.set(listposotion, map2);
								}

							}
					}else if(position==4){
						if(listposotion==0){
							addsdcard(position, drawable);
							Drawable drawablesd=getsdcard(path);
							Map<String,Object> map2=new HashMap<String,Object>();
							map2.put("camera_snapshot", drawablesd);
							list4.add(map2);
							list4.set(listposotion, map2);

						}else if(listposotion>0){
							if(list4.size()==0){
								for (int a=0;a<listposotion;a++){
								
									Map<String,Object> map2=new HashMap<String,Object>();
									 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list4.add(map2);
									list4.set(a, map2);
								}
								
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(getpath(position));
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list4.add(map2);
								list4.set(listposotion, map2);


							}else if(list4.size()>0){
								for (int a=0;a<listposotion;a++){
									if(a>=list4.size()||list4.get(a).equals("")||list4.get(a)==null){
									Map<String,Object> map2=new HashMap<String,Object>();
									 map2.put("camera_snapshot", PlayActivity.vidiconDrawable);
									list4.add(map2);
									list4.set(a, map2);
									}
								}
								
								addsdcard(position, drawable);
								Drawable drawablesd=getsdcard(getpath(position));
								Map<String,Object> map2=new HashMap<String,Object>();
								map2.put("camera_snapshot", drawablesd);
								list4.add(map2);
								list4.set(listposotion, map2);
								}

							}
					}}return true;
				}

			/**
			 * Replaces this adapter's snapshot for row position. The row's list must already have
			 * index listposotion, or get throws IndexOutOfBoundsException. The old entry is
			 * removed and the database row for strDID and position is deleted. addsdcard then
			 * writes the new file and records it again. The same map object receives the passed
			 * drawable, not a reloaded one, and goes back at listposotion, so the list size and
			 * the other indexes stay unchanged.
			 */
			public boolean updater(int position,Drawable drawable) {
				synchronized (this) {
					pos=position;
					if(position==0){
						Map<String,Object> map2=list.get(listposotion);
						if(list.get(listposotion)!=null){
							list.remove(listposotion);
							dbUtil.open();
							dbUtil.deleteOnePresent(strDID, position+"");
							dbUtil.close();
						}
						addsdcard(position, drawable);
						map2.put("camera_snapshot", drawable);
						list.add(listposotion, map2);
					}else if(position==1){
						Map<String,Object> map2=list1.get(listposotion);
						if(list1.get(listposotion)!=null){
							list1.remove(listposotion);
							dbUtil.open();
							dbUtil.deleteOnePresent(strDID, position+"");
							dbUtil.close();
						}
						addsdcard(position, drawable);
						map2.put("camera_snapshot", drawable);
						list1.add(listposotion, map2);
					}else if(position==2){
						Map<String,Object> map2=list2.get(listposotion);
						if(list2.get(listposotion)!=null){
							list2.remove(listposotion);
							dbUtil.open();
							dbUtil.deleteOnePresent(strDID, position+"");
							dbUtil.close();
						}
						addsdcard(position, drawable);
						map2.put("camera_snapshot", drawable);
						list2.add(listposotion, map2);
					}else if(position==3){
						Map<String,Object> map2=list3.get(listposotion);
						if(list3.get(listposotion)!=null){
							list3.remove(listposotion);
							dbUtil.open();
							dbUtil.deleteOnePresent(strDID, position+"");
							dbUtil.close();
						}
						addsdcard(position, drawable);
						map2.put("camera_snapshot", drawable);
						list3.add(listposotion, map2);
					}else if(position==4){
						Map<String,Object> map2=list4.get(listposotion);
						if(list4.get(listposotion)!=null){
							list4.remove(listposotion);
							dbUtil.open();
							dbUtil.deleteOnePresent(strDID, position+"");
							dbUtil.close();
						}
						addsdcard(position, drawable);
						map2.put("camera_snapshot", drawable);
						list4.add(listposotion, map2);
					}
				
					// Refreshes the list so getView runs again and re-reads the image from the
					// path now in the database. The method then returns false for every position.
					PresentAdapter.this.notifyDataSetChanged();
					return false;}
			}


			/**
			 * Caches the three child views of one inflated cell. It is stored as the cell's tag so
			 * that recycled cells skip findViewById.
			 */
			public final class ViewHolder {
				ImageView img;
				TextView getpresent;
				ImageButton setpresent;
			}







		}
