/*
 * A TextView whose words can become links: addLinkText wraps one word of the current text in a
 * ClickableSpan that calls a listener.
 */
package de.mibetix.reservation.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

/**
 * A TextView in which parts of its text become links.
 */
public class LinkableTextView extends AppCompatTextView {

    public interface LinkableTextViewListener {
        void onLinkClicked();
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the first occurrence of linkText in this view's text into a link that calls listener.
     */
    public void addLinkText(String linkText, final LinkableTextViewListener listener) {
        // SpannableString copies the spans already on the text, so a second call adds its link
        // next to the first.
        SpannableString text = new SpannableString(getText());
        // linkText must occur in the text; with no match, indexOf gives -1 and setSpan rejects the
        // range.
        int start = text.toString().indexOf(linkText);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onLinkClicked();
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        // Without LinkMovementMethod the view would not pass taps on to the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
