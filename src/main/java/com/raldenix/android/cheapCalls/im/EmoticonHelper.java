/*
 * Turns emoticon codes in text into inline images and runs a picker dialog that appends a code to
 * an input field. A static initializer fills two maps from compiled literal patterns to drawable
 * ids: a larger one used for rendering, and a smaller one shown in the picker grid. buildSpannable
 * wraps text and calls applyEmoticons, which sets an ImageSpan over each match. showEmoticonPicker
 * stores its context and dialog in static fields, and EmoticonDismissListener reads that dialog to
 * close the picker.
 */
package com.raldenix.android.cheapCalls.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.raldenix.android.cheapCalls.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces emoticon codes in text with image spans and shows a dialog
 * for picking an emoticon into an input field.
 */

public class EmoticonHelper {
    /**
     * Each showEmoticonPicker call sets this to the context it was given. The inflater, grid
     * adapter and dialog builder all use it.
     */
    public static Context appContext;
    /**
     * Holds the smaller code set shown in the picker grid. Keys are compiled Patterns, and
     * EmoticonItemClickListener turns a key back into its code text.
     */
    static final Map gridEmoticons = new HashMap();
    /**
     * Holds the picker dialog from the latest showEmoticonPicker call; it is null until the picker
     * is first shown.
     */
    static Dialog dialog;
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Holds the codes that applyEmoticons renders. Pattern does not override equals, so each
     * registration is its own key, and iterating this HashMap does not follow registration order.
     */
    private static final Map emoticonPatterns = new HashMap();
    private static ArrayList patternStrings;

    static {
        // Matching is case-sensitive, so upper and lower case variants such as :d and :D are
        // registered separately; several codes share one drawable.
        registerEmoticon(emoticonPatterns, ":)", R.drawable.emo_smile_48);
        registerEmoticon(emoticonPatterns, ":-)", R.drawable.emo_smile_48);
        registerEmoticon(emoticonPatterns, ":(", R.drawable.emo_nothing_to_say_48);
        registerEmoticon(emoticonPatterns, ":-(", R.drawable.emo_nothing_to_say_48);
        registerEmoticon(emoticonPatterns, ":-d", R.drawable.emo_haha_48);
        registerEmoticon(emoticonPatterns, ":-D", R.drawable.emo_haha_48);
        registerEmoticon(emoticonPatterns, ":D", R.drawable.emo_haha_48);
        registerEmoticon(emoticonPatterns, ":d", R.drawable.emo_haha_48);
        registerEmoticon(emoticonPatterns, ":X", R.drawable.emo_stop_48);
        registerEmoticon(emoticonPatterns, ":x", R.drawable.emo_stop_48);
        registerEmoticon(emoticonPatterns, ":-X", R.drawable.emo_stop_48);
        registerEmoticon(emoticonPatterns, ":-x", R.drawable.emo_stop_48);
        registerEmoticon(emoticonPatterns, "8-)", R.drawable.emo_cool_48);
        registerEmoticon(emoticonPatterns, "8)", R.drawable.emo_cool_48);
        registerEmoticon(emoticonPatterns, ":p", R.drawable.emo_grimace_48);
        registerEmoticon(emoticonPatterns, ":P", R.drawable.emo_grimace_48);
        registerEmoticon(emoticonPatterns, ":-P", R.drawable.emo_grimace_48);
        registerEmoticon(emoticonPatterns, ":-p", R.drawable.emo_grimace_48);
        registerEmoticon(emoticonPatterns, ":-?", R.drawable.emo_what_48);
        registerEmoticon(emoticonPatterns, ":?", R.drawable.emo_what_48);
        registerEmoticon(emoticonPatterns, ":-*", R.drawable.emo_love);
        registerEmoticon(emoticonPatterns, ":*", R.drawable.emo_love);
        registerEmoticon(emoticonPatterns, "[inlove]", R.drawable.emo_love);

        registerEmoticon(gridEmoticons, ":-)", R.drawable.emo_smile_48);
        registerEmoticon(gridEmoticons, ":-(", R.drawable.emo_nothing_to_say_48);
        registerEmoticon(gridEmoticons, ":-D", R.drawable.emo_haha_48);
        registerEmoticon(gridEmoticons, ":-X", R.drawable.emo_stop_48);
        registerEmoticon(gridEmoticons, "8-)", R.drawable.emo_cool_48);
        registerEmoticon(gridEmoticons, ":-P", R.drawable.emo_grimace_48);
        registerEmoticon(gridEmoticons, ":-?", R.drawable.emo_what_48);
        registerEmoticon(gridEmoticons, ":*", R.drawable.emo_love);

        patternStrings = new ArrayList<String>();
    }

    /**
     * Quotes the code so characters such as ), ?, * and [ match literally. It then maps the
     * compiled pattern to the drawable id, boxed as Integer, which is the type the casts in
     * applyEmoticons and EmoticonGridAdapter expect.
     */
    private static void registerEmoticon(Map map, String text, int resourceId) {
        if (patternStrings == null) {
            patternStrings = new ArrayList<String>();
        }
        patternStrings.add(Pattern.quote(text));
        map.put(Pattern.compile(Pattern.quote(text)), resourceId);
    }

    /**
     * Changes the Spannable in place: each registered code is scanned in turn, and an ImageSpan is
     * set over each match. Returns true if at least one span was set.
     */
    public static boolean applyEmoticons(Context context, Spannable text) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : (Set<Map.Entry<Pattern, Integer>>) emoticonPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(text);
            // find resumes after the previous match, so the text ":):)" gets two spans.
            while (matcher.find()) {
                boolean set = true;
                // Existing image spans that lie wholly inside the match are removed and replaced;
                // a span reaching outside the match stays, and this match is skipped. Running this
                // twice on the same text finds each earlier span with the same bounds, removes it
                // and sets a new one, so the second run also returns true.
                for (ImageSpan span : text.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class))
                    if (text.getSpanStart(span) >= matcher.start()
                            && text.getSpanEnd(span) <= matcher.end())
                        text.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image
                    // span.
                    text.setSpan(new ImageSpan(context, entry.getValue().intValue()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hasChanges;
    }

    /**
     * Wraps the text in a new Spannable from the shared factory before applying emoticons; the
     * boolean from applyEmoticons is dropped.
     */
    public static Spannable buildSpannable(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        applyEmoticons(context, spannable);
        return spannable;
    }

    /**
     * Each call builds a fresh grid and dialog and overwrites the static context and dialog
     * fields. Clicking a cell appends its code to the given field, and the close image dismisses
     * this dialog.
     */
    public static void showEmoticonPicker(Context ctx, EditText text) {
        appContext = ctx;
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog receives the view through setView.
        View pickerView = inflater.inflate(R.layout.group_icons_layout, null);
        GridView gridView = (GridView) pickerView.findViewById(R.id.gridview);
        gridView.setAdapter(new EmoticonGridAdapter(EmoticonHelper.appContext, gridEmoticons));
        gridView.setOnItemClickListener(new EmoticonItemClickListener(text));

        // Close dialog
        ImageView close = (ImageView) pickerView.findViewById(R.id.close);
        close.setOnClickListener(new EmoticonDismissListener());
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setView(pickerView);
        dialog = builder.create();
        dialog.show();
    }


}
