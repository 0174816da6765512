// Stand-in for the PassCodeView keypad library, which no registry here serves: a row of dots over
// a keypad of 0-9 and delete, taking as many digits as the app's max_passcode_length.
package in.arjsna.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

public class PassCodeView extends LinearLayout {
    private static final char DELETE = '<';
    private static final String[] ROWS = {"123", "456", "789", " 0" + DELETE};

    /** Hears the whole text after each change. */
    public interface b_2 {
        void a(String text);
    }

    /** Hears each typed digit (a) and each key press (b). */
    public interface a_2 {
        void a(char key);

        void b(char key);
    }

    private final int length;
    private final StringBuilder text = new StringBuilder();
    private final TextView dots;
    private b_2 textListener;
    private a_2 keyListener;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        length = getResources().getInteger(
                getResources().getIdentifier("max_passcode_length", "integer", context.getPackageName()));
        dots = new TextView(context);
        dots.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        dots.setGravity(Gravity.CENTER);
        addView(dots);
        for (String keys : ROWS) {
            LinearLayout row = new LinearLayout(context);
            for (final char key : keys.toCharArray()) {
                View cell;
                if (key == ' ') {
                    cell = new Space(context);
                } else {
                    Button button = new Button(context);
                    button.setText(key == DELETE ? "Del" : String.valueOf(key));
                    button.setTag(key);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            press(key);
                        }
                    });
                    cell = button;
                }
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        showDots();
    }

    private void press(char key) {
        if (keyListener != null) keyListener.b(key);
        if (key == DELETE) {
            if (text.length() == 0) return;
            text.deleteCharAt(text.length() - 1);
        } else {
            if (text.length() == length) return;
            text.append(key);
            if (keyListener != null) keyListener.a(key);
        }
        showDots();
        if (textListener != null) textListener.a(text.toString());
    }

    private void showDots() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < length; i++) {
            shown.append(i < text.length() ? '\u25CF' : '\u25CB');
        }
        dots.setText(shown);
    }

    public void setOnTextChangeListener(b_2 listener) {
        textListener = listener;
    }

    public void setOnKeypadPressListener(a_2 listener) {
        keyListener = listener;
    }

    /** Clears the text. */
    public void a() {
        text.setLength(0);
        showDots();
    }
}
