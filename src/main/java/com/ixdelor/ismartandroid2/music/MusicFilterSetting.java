/*
 * Classifies a spoken or typed command against two ordered tables of regular expressions, Chinese
 * first and English second, and returns the entry of the first pattern that matches the whole
 * text. Each entry pairs an action code with a label. For ACTION_TYPE_PLAY and
 * ACTION_TYPE_CONTROL_VOICE_VAULE, filterMatchs replaces the label with the text captured by the
 * pattern's last group. The entries returned are the objects held in the static tables, so that
 * rewritten label is state shared by all callers.
 */
package com.ixdelor.ismartandroid2.music;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicFilterSetting {

	/**
	 * Written by MusicSelector.setLan; its values follow getActions, where 0 is the Chinese table
	 * and 1 the English one.
	 */
	public static int LAN = 0;

	public static final int ACTION_TYPE_PLAY = 0;
	public static final int ACTION_TYPE_CONTROL_LAST = 1;
	public static final int ACTION_TYPE_CONTROL_NEXT = 2;

	public static final int ACTION_TYPE_CONTROL_STOP = 3;
	public static final int ACTION_TYPE_CONTROL_CONTINUE = 4;
	public static final int ACTION_TYPE_CONTROL_REPLACE = 5;
	public static final int ACTION_TYPE_CONTROL_VOICE_ADD = 6;
	public static final int ACTION_TYPE_CONTROL_VOICE_REDUCE = 7;
	public static final int ACTION_TYPE_CONTROL_VOICE_MAX = 8;
	public static final int ACTION_TYPE_CONTROL_VOICE_MIN = 9;
	public static final int ACTION_TYPE_CONTROL_VOICE_VAULE = 10;
	public static final int ACTION_TYPE_CONTROL_PLAY_NAME = 11;

	public static final int ACTION_TYPE_CONTROL_SINGER = 12;
	public static final int ACTION_TYPE_CONTROL_RANDOM = 13;
	public static final int ACTION_TYPE_CONTROL_ORDER = 14;


	public static final int ACTION_TYPE_CONTROL_ADD_LOVE = 15;
	public static final int ACTION_TYPE_CONTROL_PLAY_LOVE = 16;
	public static final int ACTION_TYPE_CONTROL_PLAY_MUSIC = 17;
	public static final int ACTION_TYPE_CONTROL_PLAY_HOT = 18;


	public static final int ACTION_TYPE_CONTROL_HOTEL_MESSAGE = 100;

	/**
	 * A LinkedHashMap keeps insertion order, and filterKeyword returns on the first full match, so
	 * specific patterns must stay above broader ones. For example, "音量调大" hits the volume-up entry
	 * before the catch-all volume entry, and the bare play pattern is last so that "播放音乐" or a
	 * front-desk request is not read as a song name.
	 */
	private static final Map<String, ControlKeyword> ACTIONS_CN = new LinkedHashMap<String, ControlKeyword>() {
		private static final long serialVersionUID = 2672348697412559451L;

		{
			put(".*上(一|1)(首|曲).*", new ControlKeyword(ACTION_TYPE_CONTROL_LAST, "上一首"));
			put(".*下(一|1)(首|曲).*", new ControlKeyword(ACTION_TYPE_CONTROL_NEXT, "下一首"));
			put(".*(停止播放|暂停播放|停止|暂停|关闭背景音乐).*", new ControlKeyword(ACTION_TYPE_CONTROL_STOP, "暂停"));
			put(".*(继续播放|打开背景音乐).*", new ControlKeyword(ACTION_TYPE_CONTROL_CONTINUE, "继续播放"));
			put(".*换(.*)(首|曲)(.*).*", new ControlKeyword(ACTION_TYPE_CONTROL_REPLACE, "换一首"));
			put(".*音量(增加|增大|变大|调大|调高).*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_ADD, "音量增加"));
			put(".*音量(减少|减小|变小|调小|调低).*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_REDUCE, "音量减小"));
			put(".*音量最大.*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_MAX, "音量最大"));
			put(".*音量最小.*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_MIN, "音量最小"));
			// Catch-all for any other volume phrase; the text after the last 音量 becomes the
			// action, so "音量50" yields "50".
			put(".*(音量)(.*).*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_VAULE, "音量值"));
			put(".*(.*)(当前|现在)(.*)播放(.*)什么歌.*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_NAME, "播报歌名"));
			put(".*单曲循环.*", new ControlKeyword(ACTION_TYPE_CONTROL_SINGER, "单曲循环"));
			put(".*随机(|播放).*", new ControlKeyword(ACTION_TYPE_CONTROL_RANDOM, "随机播放"));
			put(".*顺序(|播放).*", new ControlKeyword(ACTION_TYPE_CONTROL_ORDER, "顺序播放"));
			put(".*列表循环.*", new ControlKeyword(ACTION_TYPE_CONTROL_ORDER, "顺序播放"));
			put(".*列表循环.*", new ControlKeyword(ACTION_TYPE_CONTROL_ORDER, "顺序播放"));
			put(".*(把|将)这首歌(加入|添加)(.*)喜(欢|爱)(.*)列表.*", new ControlKeyword(ACTION_TYPE_CONTROL_ADD_LOVE, "加入喜欢列表"));
			put(".*喜(欢|爱)(.*)(歌|列表).*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_LOVE, "播放喜欢列表"));
			put(".*播放(.*)我(.*)喜(欢|爱)(.*)(歌|列表).*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_LOVE, "播放喜欢列表"));
			put(".*热门推荐.*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_HOT, "热门推荐"));
			put(".*播放音乐.*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_MUSIC, "播放音乐"));
			put(".*(让前台|前台帮我|告诉前台|服务员帮我|前台|服务员)(.*).*", new ControlKeyword(ACTION_TYPE_CONTROL_HOTEL_MESSAGE, "客房消息"));
			// Last resort: everything after the final play verb becomes the request. For "播放"
			// alone the capture is empty, which callers treat as no match.
			put(".*(播放一首|播放|放一首|放)(.*).*", new ControlKeyword(ACTION_TYPE_PLAY, "播放歌曲"));

		}
	};

	/**
	 * Follows the same ordering rules and is tried only after no Chinese pattern matches; matching
	 * is case sensitive, so patterns spell out the lowercase and capitalised forms they accept.
	 */
	private static final Map<String, ControlKeyword> ACTIONS_EN = new LinkedHashMap<String, ControlKeyword>() {
		private static final long serialVersionUID = 2672348697412559451L;

		{
			put(".*(previous|Previous) song.*", new ControlKeyword(ACTION_TYPE_CONTROL_LAST, "previous song"));
			put(".*(next|Next) song.*", new ControlKeyword(ACTION_TYPE_CONTROL_NEXT, "next song"));
			put(".*(stop|Stop) play.*", new ControlKeyword(ACTION_TYPE_CONTROL_STOP, "stop"));
			put(".*(continue|Continue) to play.*", new ControlKeyword(ACTION_TYPE_CONTROL_CONTINUE, "continue"));
			put(".*(change|Change)(.*)song.*", new ControlKeyword(ACTION_TYPE_CONTROL_REPLACE, "change song"));
			put(".*(volume|Volume) up.*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_ADD, "volume up"));
			put(".*(volume|Volume) down.*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_REDUCE, "volum down"));
			put(".*(max|Max) volume.*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_MAX, "max volum"));
			put(".*(min|Min) volume.*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_MIN, "min volum"));
			put(".*(volume|Volume)(.*).*", new ControlKeyword(ACTION_TYPE_CONTROL_VOICE_VAULE, "volume value"));
			put(".*(What|what) song is playing now.*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_NAME, "plau music name"));
			put(".*(Single|single) loop.*", new ControlKeyword(ACTION_TYPE_CONTROL_SINGER, "single loop"));
			put(".*(random|Random) play.*", new ControlKeyword(ACTION_TYPE_CONTROL_RANDOM, "random play"));
			put(".*(List|list) loop.*", new ControlKeyword(ACTION_TYPE_CONTROL_ORDER, "list loop"));
			put(".*(add|Add) (this|the) music to (favorite|love) list.*", new ControlKeyword(ACTION_TYPE_CONTROL_ADD_LOVE, "add favorite list"));
			put(".*(favorite|Favorite|love|Love) (.*)(song|list).*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_LOVE, "favorite list"));
			put(".*(play|Play)(.*)(My|I)(.*)(favorite|love)(.*)(song|list).*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_LOVE, "favorite list"));
			put(".*(Hot|hot).*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_HOT, "hot"));
			put(".*(play|Play) music.*", new ControlKeyword(ACTION_TYPE_CONTROL_PLAY_MUSIC, "play music"));
			// Captures the text after "play ", so "play jazz" gives "jazz".
			put(".*(play|Play) (.*).*", new ControlKeyword(ACTION_TYPE_PLAY, "play"));

		}
	};

	/**
	 * Any value other than 1, including unknown codes, selects the Chinese table.
	 */
	public static Map<String, ControlKeyword> getActions(int language) {
		switch (language) {
		case 0:
		default:
			return ACTIONS_CN;
		case 1:
			return ACTIONS_EN;
		}
	}

	/**
	 * The constructor's int argument becomes type, and its string becomes action, the label that
	 * filterKeyword may overwrite.
	 */
	public static class ControlKeyword {
		public int type;
		public String action;

		public ControlKeyword(int action, String keyword) {
			this.type = action;
			this.action = keyword;
		}
	}

	/**
	 * String.matches must cover the whole input, which is why each pattern begins and ends with
	 * .*. Returns null when no pattern in either table matches, and a null voice throws
	 * NullPointerException at the first matches call.
	 */
	public static ControlKeyword filterKeyword(String voice) {
		List<Integer> lanList = new ArrayList<Integer>();
		lanList.add(0);
		lanList.add(1);
		for (Integer lan : lanList) {
			Map<String, ControlKeyword> actions = getActions(lan);
			Iterator<String> it = actions.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (voice.matches(key)) {
					ControlKeyword controlKeyword = actions.get(key);
					// Only these two types carry a value taken from the text, and the table entry
					// itself is rewritten, so the label stays there until the next call of the
					// same type.
					if (controlKeyword.type == ACTION_TYPE_PLAY) {
						controlKeyword.action = filterMatchs(voice, key);
					} else if (controlKeyword.type == ACTION_TYPE_CONTROL_VOICE_VAULE) {
						controlKeyword.action = filterMatchs(voice, key);
					}
					return controlKeyword;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the last capture group of the last match found, or "" if find never succeeds. Because
	 * each pattern opens with a greedy .*, the verb matched is the last one in the text: for
	 * "播放放一首刘德华的歌曲", group 1 is "放一首" and group 2, the one returned, is "刘德华的歌曲".
	 */
	private static String filterMatchs(String voice, String key) {
		String keyword = "";
		Pattern pattern = Pattern.compile(key);
		Matcher matcher = pattern.matcher(voice);
		while (matcher.find()) {
			System.out.println(matcher.groupCount());
			for (int i = 0; i <= matcher.groupCount(); i++) {

			}
			keyword = matcher.group(matcher.groupCount());
		}

		System.out.println(" keyword:" + keyword);
		return keyword;
	}

	/**
	 * The sample text fails every earlier Chinese pattern, reaches the play entry and prints
	 * "刘德华的歌曲" as the action.
	 */
	public static void main(String[] args) {
		ControlKeyword controlKeyword = filterKeyword("播放放一首刘德华的歌曲");
		System.out.println(" controlKeyword:" + controlKeyword);
		if (controlKeyword != null && controlKeyword.action != null && !controlKeyword.action.isEmpty()) {
			System.out.println(" controlKeyword:" + controlKeyword.action);
		}
	}

}
