/*
 * Serializable tree node for help content. A category fills title, subtitle and a list of child
 * questions; a question fills title and content. The same class serves both levels.
 */
package com.wm.realname.data;

import java.io.Serializable;
import java.util.List;

/**
 * 帮助条目：一个分类（标题、副标题、问题列表）或一个问题（标题、答案）
 */
public class HelpBean implements Serializable {

	private String title;
	private String subtitle;
	private String content;
	/**
	 * A null list means no children. The list object must itself be a serializable List for the
	 * whole tree to serialize.
	 */
	private List<HelpBean> list;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<HelpBean> getList() {
		return list;
	}

	public void setList(List<HelpBean> list) {
		this.list = list;
	}
}
