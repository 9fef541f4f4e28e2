package com.caldanor.videograb;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file. The scan starts only after the service connects, and the connection is closed
 * once the scan completes.
 */
public class MyMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mConn;
	// specify the file you want to scan for
	private String mfilename;
	// if you need a mime type for that file, specify here
	private String mmimetype;
	
	public MyMediaScanner(Context c, File f_name, String mime) {
		mfilename = f_name.getAbsolutePath();
		mmimetype = mime;
		mConn = new MediaScannerConnection(c, this);
		mConn.connect();
		
	}

	@Override
	public void onMediaScannerConnected() {
		// after successfull connection to the service start the actual scan
		mConn.scanFile(mfilename, mmimetype);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// if the scan is completed free resources
		mConn.disconnect();
	}

}
