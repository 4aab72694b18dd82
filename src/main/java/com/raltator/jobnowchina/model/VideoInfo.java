/*
 * Wraps the URL of the person's introduction video.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * The person's introduction video.
 */
public class VideoInfo implements Serializable {

	public String personalVidioUrl;

	public VideoInfo() {
	}
}
