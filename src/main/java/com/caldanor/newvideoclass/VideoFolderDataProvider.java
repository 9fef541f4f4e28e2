/*
 * Holds one folder row as copied from a closed cursor: bucket id and name, a video id, a thumbnail
 * path and a file count; VideoFolder's adapter reads it back by position.
 */
package com.caldanor.newvideoclass;

public class VideoFolderDataProvider {
	
	int count;
	String bucket_id, bucket_name, video_id, bucket_thumb_path;

	public VideoFolderDataProvider(String bucket_id, String bucket_name,String video_id, String bucket_thumb_path, int count){	
		this.bucket_id = bucket_id;
		this.bucket_name = bucket_name;
		this.video_id = video_id;
		this.bucket_thumb_path = bucket_thumb_path;
		this.count = count;
	}
	public int getCount(){
		return count;
	}
	
	public String getBucket_id(){
		return bucket_id;
	}
	
	public String getBucket_name(){
		return bucket_name;
	}
	/**
	 * Null when MediaStore has no thumbnail row; the adapter then loads a bitmap from video_id
	 * instead.
	 */
	public String getBucket_thumb_path(){
		return bucket_thumb_path;
	}
	
	public String getVideo_id(){
		return video_id;
	}

}
