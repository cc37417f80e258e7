// Stand-in for CardEditTextView: an EditText for card numbers that regroups the digits as they are typed into
// groups of four separated by single spaces ("6222021234567890123" -> "6222 0212 3456 7890 123"), cursor at the end.
package cn.yzapp.cardedittextview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardEditTextView extends EditText {
    private boolean formatting;

    public CardEditTextView(Context context) {
        super(context);
        init();
    }

    public CardEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String grouped = group(s.toString());
                if (grouped.equals(s.toString())) {
                    return;
                }
                formatting = true;
                // With inputType="number" the editable's filters would drop the spaces, so lift them meanwhile.
                InputFilter[] filters = s.getFilters();
                s.setFilters(new InputFilter[0]);
                s.replace(0, s.length(), grouped);
                s.setFilters(filters);
                Selection.setSelection(s, s.length());
                formatting = false;
            }
        });
    }

    private static String group(String text) {
        String digits = text.replaceAll("\\D", "");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
