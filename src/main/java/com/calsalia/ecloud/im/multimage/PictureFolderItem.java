/*
 * Holds one phone image's ID, absolute path and selection flag, and flattens them into a Parcel so
 * that lists of them can travel between activities in Intent extras; the write side and the read
 * side must keep the same field order.
 */
package com.calsalia.ecloud.im.multimage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存从手机读取的单张图片的信息（ID、路径、是否选中）。
 * 实现 Parcelable，以便通过 Intent 传递数据。
 */
public class PictureFolderItem implements Parcelable {
	/** 图片的 ID */
	private long imageid;
	/** 文件的绝对路径 */
	private String filePath;
	/** 是否被选中 */
	private boolean isSelected;

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		return "PictureFolderItem [imageid=" + imageid + ", filePath="
				+ filePath + ", isSelected=" + isSelected + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as long, string, int, and createFromParcel reads them back in exactly
		// this order, so both sides must change together.
		dest.writeLong(imageid);
		dest.writeString(filePath);
		// The boolean travels as an int, 1 for selected and 0 otherwise.
		dest.writeInt(isSelected ? 1 : 0);
	}

	public static final Creator<PictureFolderItem> CREATOR = new Creator<PictureFolderItem>() {

		@Override
		public PictureFolderItem createFromParcel(Parcel source) {
			PictureFolderItem item = new PictureFolderItem();
			item.setImageid(source.readLong());
			item.setFilePath(source.readString());
			// Any nonzero int reads back as selected, which matches the 1 written above.
			item.setSelected(source.readInt()==0?false:true);
			return item;
		}

		@Override
		public PictureFolderItem[] newArray(int size) {
			return null;
		}
	};

}
