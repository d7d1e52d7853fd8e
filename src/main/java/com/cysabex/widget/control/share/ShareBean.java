/*
 * Carries everything one share action needs: the activity, what kind of content is shared, its
 * title, text and link, variant texts for moments and weibo, and either a caller bitmap or a view
 * to capture as the image. Private fields are reached through getters and setters. The bitmap, the
 * variant texts and the callback are public fields that callers set directly.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

/**
 * 分享内容
 */
public class ShareBean {
	/**
	 * Activity the share runs in; it is kept as a strong reference for as long as this bean lives.
	 */
	private Activity context;
	/** 分享内容的类型 1直播 互动中心 2连胜记录 3劲爆专家 4红黑单挑 5奖手奖池 */
	private int shareType;
	/** 内容加载进度，100 为加载完毕 */
	private int num;
	private String planNo;
	private String winStatus;
	/** 发起人控件，截图时隐去发起人 */
	private TextView originatorTv;
	private String originator;
	/** 截图生成分享图片的控件 */
	private View view;
	private String url;
	private String title;
	private String content;
	/** 调用方提供的图片，不会被回收 */
	public Bitmap bitmap;
	/** 朋友圈标题 */
	public String titlePyq;
	/** 微博内容 */
	public String contentWeibo;
	/**
	 * Callback type declared in ShareTool; this bean only holds it for the share flow.
	 */
	public ShareTool.OnShareCallback onShareCallback;

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPlanNo() {
		return planNo;
	}

	public void setPlanNo(String planNo) {
		this.planNo = planNo;
	}

	public String getWinStatus() {
		return winStatus;
	}

	public void setWinStatus(String winStatus) {
		this.winStatus = winStatus;
	}

	public TextView getOriginatorTv() {
		return originatorTv;
	}

	public void setOriginatorTv(TextView originatorTv) {
		this.originatorTv = originatorTv;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
