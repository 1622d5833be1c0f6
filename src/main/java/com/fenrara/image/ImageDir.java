/*
 * Groups one image folder's name and its image list, with a count starting at zero.
 */
package com.fenrara.image;

import java.util.List;

public class ImageDir {
	public List<ImageItem> imageList;
	public int count;
	public String dirName;
	
	public ImageDir(){
		count=0;
	}
}
