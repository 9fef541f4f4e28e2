package com.caldanor.videograb;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.io.Serializable;

/**
 * Keeps the given array by reference, and getBitmap returns that same instance.
 */
public class ParcelData implements Serializable{
	

	private static final long serialVersionUID = 7L;
	SparseArray<Bitmap> bm;
	
	public ParcelData(SparseArray<Bitmap> bm)
	{
		this.bm=bm;
	}

	
	public SparseArray<Bitmap> getBitmap()
	{
		return bm;
	}
	
	}
