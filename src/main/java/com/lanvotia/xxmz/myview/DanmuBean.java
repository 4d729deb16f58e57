package com.lanvotia.xxmz.myview;

/**
 * The danmu lines that float over the photo, with their colour and text size (sp): each line's
 * size is the base size times 1 to 1 + range.
 */
public class DanmuBean {
	private String[] texts;
	private int color = 0xFFFF3366;
	private int baseTextSize = 16;
	private float textSizeRange = 0.5f;

	public String[] getTexts() {
		return texts;
	}

	public void setTexts(String[] texts) {
		this.texts = texts;
	}

	public int getColor() {
		return color;
	}

	public int getBaseTextSize() {
		return baseTextSize;
	}

	public float getTextSizeRange() {
		return textSizeRange;
	}
}
