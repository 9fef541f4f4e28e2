package com.caldanor.videograb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the given array by reference, and getBitmap returns that same instance. SparseArray and
 * Bitmap are not Serializable, so a serialized copy writes each key and its bitmap as PNG bytes.
 */
public class ParcelData implements Serializable{
	

	private static final long serialVersionUID = 7L;
	transient SparseArray<Bitmap> bm;
	
	public ParcelData(SparseArray<Bitmap> bm)
	{
		this.bm=bm;
	}

	
	public SparseArray<Bitmap> getBitmap()
	{
		return bm;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(bm.size());
		for (int i = 0; i < bm.size(); i++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bm.valueAt(i).compress(Bitmap.CompressFormat.PNG, 100, png);
			out.writeInt(bm.keyAt(i));
			out.writeObject(png.toByteArray());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		bm = new SparseArray<Bitmap>(size);
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			byte[] png = (byte[]) in.readObject();
			bm.put(key, BitmapFactory.decodeByteArray(png, 0, png.length));
		}
	}
	
	}
