/*
 * Share request passed to MZShare.share and handed back as the same object in
 * IMZSDKShareListener.onShareResult. It has setters only, and MZShare reports every share as
 * failed without reading any field.
 */
package com.evletix.mzsdk;

public class ShareParams {
	private String title;
	private String titleUrl;
	private String content;
	private String comment;
	private String imgUrl;
	private String url;
	private String sourceName;
	private String sourceUrl;
	/**
	 * false unless setDialogMode is called.
	 */
	private boolean dialogMode;
	/**
	 * The only int among the share values; 0 unless set.
	 */
	private int notifyIcon;
	private String notifyIconText;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}

	public void setNotifyIcon(int notifyIcon) {
		this.notifyIcon = notifyIcon;
	}

	public void setNotifyIconText(String notifyIconText) {
		this.notifyIconText = notifyIconText;
	}
}
