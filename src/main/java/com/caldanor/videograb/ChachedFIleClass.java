/*
 * Shows the files in the app's private directory as a grid with a checkbox on each, and lets the
 * user store or discard the checked ones. onCreate lists the directory once into the static images
 * array and sizes checkboxselection to match, so grid position k, flag k and file k all refer to
 * the same file. Store moves each checked file to a Jordan folder on external storage. Discard
 * deletes the checked files, or every file when none is checked. Tapping an image opens the image
 * pager.
 */
package com.caldanor.videograb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.caldanor.utils.ImagePagerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

@SuppressLint({ "NewApi", "SdCardPath" })
public class ChachedFIleClass extends SherlockActivity {
	AQuery aq;
	ShowImage adapter;
	private GridView cardList;
	// Shared with Grab.images. Both point to the same array that onCreate lists.
	public static File[] images;
	private ArrayList<Integer> arrayList;
	// One flag per entry of images. Box clicks set the flags, and Store and Discard read them.
	private boolean[] checkboxselection;
	SparseArray<Bitmap> sbitmap;
	Button store, discard;
	Bitmap pic;
	String path;
	String uuid;
	OutputStream outStream;
	InputStream inStream;
	File sdIconStorageDir;
	File oldfile,newfile;
	File deleteFile;
	private static ProgressBar progress;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		aq = new AQuery(this);
		sbitmap = new SparseArray<Bitmap>();
		arrayList = new ArrayList<Integer>();
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		// getDir creates the directory if it is missing. The platform prefixes the name with
		// "app_".
		File directory = cw.getDir(getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE);

		// A snapshot of the directory. Grid positions and checkbox flags index this array in its
		// listed order.
		images = Grab.images = directory.listFiles();
		System.out.println("this is file directory :" + directory.toString());
		cardList = (GridView) findViewById(R.id.card_list);
		store = (Button) findViewById(R.id.Store);
		discard = (Button) findViewById(R.id.Discard);

		adapter = new ShowImage(this);

		aq.id(cardList).adapter(adapter);
		// Sized once from the snapshot, so that every adapter position has a flag.
		checkboxselection = new boolean[images.length];

		store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each checked index is moved under a new random UUID name ending in .png, so the
				// moved files never collide by name. The list starts empty on each press.
				arrayList.clear();
				for (int k = 0; k < checkboxselection.length; k++) {
					if (checkboxselection[k]) {
						arrayList.add(k);
					}
				}
				// Indices are collected first, then moved one by one, each under a fresh name.
				for (int j = 0; j < arrayList.size(); j++) {
					Integer val = arrayList.get(j);
					uuid = UUID.randomUUID().toString();
					Toast.makeText(ChachedFIleClass.this, uuid, 5).show();
					System.out.println("this is new text : " + uuid);
					moveImage(val, uuid + ".png");
				}
			}

		});
		discard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContextWrapper cw = new ContextWrapper(
						getApplicationContext());
				File directory = cw.getDir(getApplicationContext()
						.getPackageName(), Context.MODE_PRIVATE);
				// When no box is checked, every file in the private directory is deleted.
				// Otherwise each checked file is deleted.
				arrayList.clear();
				for (int k = 0; k < checkboxselection.length; k++) {
					if (checkboxselection[k]) {
						arrayList.add(k);
					}
				}
				if (arrayList.size() != 0) {
					for (int j = 0; j < arrayList.size(); j++) {
						Integer val = arrayList.get(j);
						uuid = UUID.randomUUID().toString();
						Toast.makeText(ChachedFIleClass.this, uuid, 5).show();
						System.out.println("this is new text : " + uuid);
						// Deletes images[val]. The generated name is passed along but not used for
						// the deletion.
						disCardImage(val, uuid + ".png");

					}
				} else {
					if (directory.isDirectory()) {

						// Deletes each entry by name. File.delete fails on a directory that is not
						// empty.
						String[] files = directory.list();
						for (int i = 0; i < files.length; i++) {
							(new File(directory, files[i])).delete();

						}
					}

				}

			}

			// Builds a new File from the stored path and deletes it. The boolean result is
			// ignored.
			private void disCardImage(int val, String string) {
				deleteFile = new File(images[val].toString());
				deleteFile.delete();

			}
		});
		// Any grid item click opens the pager with no extras.
		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ChachedFIleClass.this, ImagePagerActivity.class);
				startActivity(intent);	
				
			}
		});

	}

	// Moves images[val] into the Jordan folder under the given name. renameTo fails across
	// filesystems, so there is a fallback that copies in 1 KB chunks and then deletes the
	// original. A failed copy is told to the user, and the streams are closed either way.
	protected void moveImage(int val, String fileName) {
		// The target folder is created if it is missing, and the new name gives the file's path
		// inside it.
		oldfile = new File(images[val].toString());
		String iconsStoragePath = Environment
				.getExternalStorageDirectory() + "/Jordan";
		sdIconStorageDir = new File(iconsStoragePath);
		sdIconStorageDir.mkdirs();
		File newfile = new File(iconsStoragePath + File.separator + fileName);
		// Renaming is tried first, and the copy below runs only when the rename reports failure.
		boolean state = oldfile.renameTo(newfile);
		if(!state){
			try {
					inStream = new FileInputStream(oldfile);
					outStream = new FileOutputStream(newfile);
				byte[] buffer = new byte[1024];
				int length;
	    		// read returns -1 at end of file, so the loop stops there. Each chunk writes only
	    		// the bytes that were read.
	    		while ((length = inStream.read(buffer)) > 0){
	    			outStream.write(buffer, 0, length);
	    		}
	    		inStream.close();
	    		outStream.close();
	    		//delete the original file
	    		oldfile.delete();
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    		Toast.makeText(this, "Picture not stored", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "Picture not stored", Toast.LENGTH_SHORT).show();
			} finally {
				// The streams may already be closed after a good copy; closing them again has no
				// effect.
				try {
					if (inStream != null)
						inStream.close();
					if (outStream != null)
						outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private boolean storeImage(int val, String fileName) {
		boolean saved = false;
		String iconsStoragePath = Environment
				.getExternalStorageDirectory() + "/Jordan";
		File sdIconStorageDir = new File(iconsStoragePath);
		sdIconStorageDir.mkdirs();
		newfile = new File(iconsStoragePath + File.separator + fileName);
		try {
			String filePath = sdIconStorageDir.toString() + "/" + fileName;

			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			BufferedOutputStream bos = new BufferedOutputStream(
					fileOutputStream);
			bos.flush();
			bos.close();
			new MyMediaScanner(this, newfile, null);
			

			saved = true;
		} catch (FileNotFoundException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		}

		return saved;
	}

	// Reads the static images array directly. The row count equals the number of listed files.
	public class ShowImage extends BaseAdapter {
		public ShowImage(ChachedFIleClass activity) {

		}

		@Override
		public int getCount() {

			return images.length;
		}

		@Override
		public Object getItem(int position) {

			return images[position];
		}

		@Override
		public long getItemId(int position) {

			// Every item id is 0, so positions, not ids, identify files.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Row views are recycled, and the holder is stored as the view's tag to avoid repeated
			// lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gridrow, null);
				holder = new ViewHolder();
				holder.showimage = (ImageView) convertView.findViewById(R.id.listicon);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Loads the file at this position into the row's image through AQuery.
			aq.id(holder.showimage).image(images[position], -1);
			holder.showimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping an image clears every checkbox selection, and its boxes, before the
					// pager opens.
					checkboxselection = new boolean[images.length];
					notifyDataSetChanged();
					Intent intent = new Intent(ChachedFIleClass.this, ImagePagerActivity.class);
					startActivity(intent);		
					
				}
			});
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb1 = (CheckBox) v;

					// The flag and the box are flipped together, so they always agree for this
					// position.
					if (checkboxselection[position]) {
						cb1.setChecked(false);
						checkboxselection[position] = false;
					} else {
						cb1.setChecked(true);
						checkboxselection[position] = true;
					}
				}
			});
			// Setting the box from the array on each bind keeps a recycled view from showing
			// another position's check.
			boolean selected = checkboxselection[position];
			holder.checkBox.setChecked(selected);

			return convertView;
		}
	}

	// Holds the row's image and checkbox for reuse.
	public class ViewHolder {
		ImageView showimage;
		CheckBox checkBox;
	}

}
