/*
 * Holds one game for several lists. Each list fills only the fields its constructor takes and
 * leaves the rest null. The download fields start as an empty status, progress 0 and id 0 until a
 * download record is matched to the game. After construction, only the name, the download URL and
 * the three download fields can change.
 */
package com.wm.realname.data;

/**
 * 游戏信息，列表、开服表、详情和搜索共用；下载状态和进度由下载记录填入
 */
public class GameInfoBean {
	private String id;
	private String gameName;
	private String gameIcon;
	private String gameSize;
	private String gameDownCount;
	private String gameDownUrl;
	private String gameDetailUrl;
	private String gameOpenDate;
	private String gamePartion;
	private String downloadStatus = "";// 下载按钮文字，""为未下载
	/**
	 * progress and downloadID default to 0, so these fields alone cannot tell a fresh bean from
	 * one with a real value of 0. downloadStatus is the field that says whether a download exists.
	 */
	private int progress;
	private int downloadID;

	public GameInfoBean() {
	}

	// 开服列表
	public GameInfoBean(String id, String gameName, String gameIcon,
			String gameOpenDate, String gamePartion) {
		this.id = id;
		this.gameName = gameName;
		this.gameIcon = gameIcon;
		this.gameOpenDate = gameOpenDate;
		this.gamePartion = gamePartion;
	}

	// 推荐、最新和搜索列表
	public GameInfoBean(String id, String gameName, String gameIcon,
			String gameSize, String gameDownCount, String gameDownUrl,
			String gameDetailUrl) {
		// Listing and search form: open date and partition stay null.
		this.id = id;
		this.gameName = gameName;
		this.gameIcon = gameIcon;
		this.gameSize = gameSize;
		this.gameDownCount = gameDownCount;
		this.gameDownUrl = gameDownUrl;
		this.gameDetailUrl = gameDetailUrl;
	}

	public String getId() {
		return id;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public String getGameSize() {
		return gameSize;
	}

	public String getGameDownCount() {
		return gameDownCount;
	}

	public String getGameDownUrl() {
		return gameDownUrl;
	}

	public void setGameDownUrl(String gameDownUrl) {
		this.gameDownUrl = gameDownUrl;
	}

	public String getGameOpenDate() {
		return gameOpenDate;
	}

	public String getGamePartion() {
		return gamePartion;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getDownloadID() {
		return downloadID;
	}

	public void setDownloadID(int downloadID) {
		this.downloadID = downloadID;
	}

	@Override
	public String toString() {
		// Includes only the id, name, URL and download state, so beans that differ in other fields
		// can print the same.
		return "GameInfoBean [id=" + id + ", gameName=" + gameName
				+ ", gameDownUrl=" + gameDownUrl + ", downloadStatus="
				+ downloadStatus + ", progress=" + progress + "]";
	}
}
