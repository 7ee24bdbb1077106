package com.cyvetec.mediasdk.template;

/**
 * 配乐组：视频素材的背景音乐
 */
public class AudioGroup {
}
