package com.evsabex.ismartandroid2.adapter;

/**
 * One line of the voice-control conversation: its text, and whether it is shown on the left
 * (the app's answer) or on the right (what the user said).
 */
public class VoiceItemAdapter {

	private boolean isLeft;
	private String content;

	/**
	 * Both values are fixed here; with no setters a line never changes side or text.
	 */
	public VoiceItemAdapter(boolean isLeft, String content) {
		this.isLeft = isLeft;
		this.content = content;
	}

	public boolean getIsLeft() {
		return isLeft;
	}

	public String getContent() {
		return content;
	}
}
