/*
 * Immutable holder for one media-store video row, kept as strings. Videos builds one per query
 * row, and its adapter and click handler read them back through the getters.
 */
package com.caldanor.utils;

public class VideoDataProvider {
	String video_id, video_title,video_mime_type, video_duration,video_image_path,video_path,video_size;
	
	/**
	 * Parameter order differs from field order: path comes before duration, then image path and
	 * size. Callers must pass arguments in this order.
	 */
	public VideoDataProvider(String video_id, String video_title,
			String video_mime_type,String video_path, String video_duration,String video_image_path,String video_size)	 {
		super();
		this.video_id = video_id;
		this.video_title = video_title;
		this.video_mime_type = video_mime_type;
		this.video_path=video_path;
		this.video_duration = video_duration;
		this.video_image_path=video_image_path;
		this.video_size=video_size;
	}
	public String getVideo_id() {
		return video_id;
	}
	public String getVideo_title() {
		return video_title;
	}
	public String getVideo_mime_type() {
		return video_mime_type;
	}
	
	public String getVideo_path() {
		return video_path;
	}
	public String getVideo_duration() {
		return video_duration;
	}
	public String getVideo_image_path() {
		return video_image_path;
	}
	public String getVideo_size(){
		return video_size;
	}
	

}
