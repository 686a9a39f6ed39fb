/*
 * Input filter that replaces every UTF-16 surrogate char in inserted text with "?", unless the
 * fragment's allowSurrogates is set.
 */
package com.raldenix.android.cheapCalls.im;

import android.text.InputFilter;
import android.text.Spanned;

class SurrogateCharFilter implements InputFilter {

    final ChatDetailFragment fragment;

    SurrogateCharFilter(ChatDetailFragment fragment) {
        this.fragment = fragment;

    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Stays null while no surrogate is seen; a null return makes the framework accept the
        // inserted text unchanged.
        StringBuilder sb = null;
        if (!fragment.allowSurrogates) {
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= '\ud800' && c <= '\udfff') {

                    // The copy of source from start to end is made only at the first surrogate; a
                    // surrogate pair becomes "??".
                    if (sb == null) {
                        sb = new StringBuilder();
                        sb.append(source, start, end);
                    }

                    // replace the surrogate character with a question mark; sb starts at start
                    sb.replace(i - start, i - start + 1, "?");
                }
            }
        }

        return sb;
    }
}
