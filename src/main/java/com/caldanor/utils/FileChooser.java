package com.caldanor.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a folder on external storage, starting at its root. A tap on a folder opens it and ".."
 * goes up; the button chooses the folder shown and returns RESULT_OK with "GetFileName", that
 * folder's path relative to the external storage root.
 */
public class FileChooser extends ListActivity {

	private File root, current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button choose = new Button(this);
		choose.setText("Choose this folder");
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String relative = current.getPath().substring(root.getPath().length());
				if (relative.startsWith(File.separator)) {
					relative = relative.substring(1);
				}
				setResult(RESULT_OK, new Intent().putExtra("GetFileName", relative));
				finish();
			}
		});
		layout.addView(choose);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		layout.addView(list);
		setContentView(layout);
		root = Environment.getExternalStorageDirectory();
		show(root);
	}

	/** Lists the folders of the given one, sorted by name, with ".." first below the root. */
	private void show(File folder) {
		current = folder;
		setTitle(folder.getPath());
		List<String> names = new ArrayList<String>();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					names.add(child.getName());
				}
			}
		}
		Collections.sort(names);
		if (!folder.equals(root)) {
			names.add(0, "..");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = (String) l.getItemAtPosition(position);
		show("..".equals(name) ? current.getParentFile() : new File(current, name));
	}
}
