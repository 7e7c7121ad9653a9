// Stand-in for the Tencent SuperPlayer kit's play model (com.tencent.liteav.demo.play.SuperPlayerModel): what
// to play, as the app fills it in (title, the stream of each quality, the quality to start with).
package com.tencent.liteav.demo.play;

import java.util.List;

public class SuperPlayerModel {

	public String title = "";
	/** One URL per quality; played instead of a single url when set. */
	public List<SuperPlayerURL> multiURLs;
	/** Index into multiURLs of the quality played first. */
	public int playDefaultIndex;

	public static class SuperPlayerURL {
		public String url = "";
		public String qualityName = "";

		public SuperPlayerURL(String url, String qualityName) {
			this.url = url;
			this.qualityName = qualityName;
		}
	}
}
