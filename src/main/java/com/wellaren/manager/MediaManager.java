package com.wellaren.manager;

/**
 * The media that the player screen plays.
 */
public final class MediaManager {
	public String mediaUrl;
	public String mediaTitle;
	public boolean playlistMode;

	public void setMedia(String url, String title) {
		mediaUrl = url;
		mediaTitle = title;
	}

	public void setPlaylistMode(boolean playlistMode) {
		this.playlistMode = playlistMode;
	}
}
