package com.fennomex.tools.htextview;

/**
 * The text animations of HTextView. The ordinal is stored in saved projects (Subtitle.effectId),
 * so new constants go at the end.
 */
public enum AnimType {
    /** plain text, no animation */
    NULL,
    /** ParticleTextAnimator */
    ANVIL,
    /** TypewriterAnimator */
    TYPEWRITER
}
