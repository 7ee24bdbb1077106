/*
 * Subclasses define applyEffect, which receives a reset flag.
 */
package com.cyvetec.mediasdk.template;

/**
 * 效果：作用到预览或编码画面上
 */
public abstract class Effect {
    public abstract void applyEffect(boolean reset);
}
