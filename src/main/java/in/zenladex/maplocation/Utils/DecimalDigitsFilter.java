/*
 * Input filter for numeric text fields: DigitsKeyListener(false, true) allows unsigned digits with
 * one decimal point, and any edit that would put more than maxDigits (5) characters after the
 * point is rejected by returning an empty string.
 */
package in.zenladex.maplocation.Utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class DecimalDigitsFilter extends DigitsKeyListener {

    private int maxDigits = 5;

    public DecimalDigitsFilter() {
        super(false, true);
    }

    @Override
        public CharSequence filter(CharSequence source, int start,
        int end, Spanned dest, int dstart, int dend) {
        // A non-null result from the parent filter is the text with disallowed characters removed,
        // so the digit count below is done on that text.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        if (len == 0) {
            return source;
        }

        int dlen = dest.length();

        // When a point already sits before the cursor, the count is the characters after it plus
        // the new ones. For example, with dest "1.2345" and the cursor at the end, typing "6"
        // gives 6-2+1 = 5 and is kept, but a further digit gives 7-2+1 = 6 and is dropped.
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                return (dlen-(i+1) + len > maxDigits) ?
                        "" :
                        new SpannableStringBuilder(source, start, end);
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                if ((dlen-dend) + (end-(i+1)) > maxDigits) {
                    return "";
                } else {
                    break;
                }
            }
        }

        return new SpannableStringBuilder(source, start, end);
    }

}
