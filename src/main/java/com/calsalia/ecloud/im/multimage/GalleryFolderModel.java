/*
 * Plain holder for a gallery folder's name, a sample image path, its image count kept as a string,
 * and an image id, with only getters and setters.
 */
package com.calsalia.ecloud.im.multimage;

class GalleryFolderModel {
	private String folderName;
	private String imgPath;
	private String imgCount;
	private long imageid;
	
	
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getImgCount() {
		return imgCount;
	}
	public void setImgCount(String imgCount) {
		this.imgCount = imgCount;
	}
	
	
	public long getImageid() {
		return imageid;
	}
	public void setImageid(long imageid) {
		this.imageid = imageid;
	}
	@Override
	public String toString() {
		// The id is left out of this text form.
		return "GallerFolderModel [folderName=" + folderName + ", imgPath="
				+ imgPath + ", imgCount=" + imgCount + "]";
	}
	

}
