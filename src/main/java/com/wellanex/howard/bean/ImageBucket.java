/*
 * Groups SelpicImageItem entries under a bucket name in public fields with a fixed
 * serialVersionUID.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bucketName;
    public List<SelpicImageItem> imageList;
    public int count = 0;// 标记选中的文件数量

}
