/*
 * Chains styled pieces into one SpannableStringBuilder: append records the offset where the newest
 * piece begins, and each setter spans from that offset to the current end. For example,
 * getBuilder("¥").append("12.5").setProportion(0.8f) sets start to 1 and spans 1 to 5, so only
 * "12.5" is shrunk.
 */
package com.dalrelin.paxapp.helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Builds styled text piece by piece: getBuilder(first).setForegroundColor(..).append(next)...
 * create(). Each setter styles the piece added last.
 */
public class SpannableStringUtils {

    public static Builder getBuilder(String text) {
        return new Builder(text);
    }

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        /**
         * Offset of the last piece; styles set before the next append cover only that piece.
         */
        private int start;

        private Builder(String first) {
            append(first);
        }

        public Builder append(String piece) {
            start = text.length();
            text.append(piece);
            return this;
        }

        public Builder setForegroundColor(int color) {
            // Exclusive bounds keep text appended later outside this span.
            text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /** Text size relative to the view's, e.g. 0.8f. */
        public Builder setProportion(float proportion) {
            text.setSpan(new RelativeSizeSpan(proportion), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder create() {
            return text;
        }
    }
}
