package com.calsalia.ecloud.ec.share;

/**
 * What is shared: the message type (ShareTool.News, Text ...), title, text, the page it opens and
 * the picture shown with it.
 */
public class ShareModel {

	private String messageType;
	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
