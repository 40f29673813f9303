/*
 * Shows log text in a TextView inside a ScrollView. print and println wrap each message in an HTML
 * font tag and post it to MainHandler. The handler appends the text on its own thread, drops the
 * oldest lines beyond the limit, and scrolls down either after every append or only after the
 * first layout.
 */
package ru.welvilio.utils.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

public class ScreenTextLoggerImpl implements ScreenTextLogger {

    private static final int MSG_PRINT = 1;
    private static final int MSG_SCROLL_DOWN = 2;

    private static final int SCROLL_DOWN_DELAY = 200;

    private final MainHandler mMainHandler;


    public ScreenTextLoggerImpl(TextView aTextView, ScrollView aScrollView, int aMaxLines, boolean aScrollToDownAtEveryAccept) {
        mMainHandler = new MainHandler(aTextView, aScrollView, aMaxLines, aScrollToDownAtEveryAccept);
    }

    @SuppressWarnings("Unused")
    @Override
    public void print(String aMsg, String aColorCode) {
        Message msg = mMainHandler.obtainMessage(MSG_PRINT);
        // aMsg and aColorCode go into the markup unchanged. print adds no line break, so later
        // text continues the same line.
        msg.obj = "<font color='" + aColorCode + "'>" + aMsg + "</font>";
        mMainHandler.sendMessage(msg);
    }

    @SuppressWarnings("Unused")
    @Override
    public void println(String aMsg, String aColorCode) {
        Message msg = mMainHandler.obtainMessage(MSG_PRINT);
        // Html.fromHtml turns the <br> into a newline, and those newlines are what removeOldLines
        // counts.
        msg.obj = "<font color='" + aColorCode + "'>" + aMsg + "</font><br>\n";
        mMainHandler.sendMessage(msg);
    }


    @SuppressLint("HandlerLeak")
    public static class MainHandler extends Handler {

        private final boolean mScrollDownOnAccept;
        private final int mMaxLinesCount;
        private final TextView mTextView;
        private final ScrollView mScrollView;


        MainHandler(TextView tv, ScrollView sv, int maxLinesNumber, boolean scrollToDownAtEveryAccept) {
            // The no-argument Handler binds to the Looper of the constructing thread, so the
            // logger must be created on the thread that owns the views.
            super();

            mScrollDownOnAccept = scrollToDownAtEveryAccept;
            mMaxLinesCount = maxLinesNumber;
            mTextView = tv;
            mScrollView = sv;

            // The first layout of the ScrollView always triggers a scroll to the bottom. When
            // scrolling on every accept is on, every later layout does too.
            sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    sendEmptyMessage(MSG_SCROLL_DOWN);
                    if ( ! mScrollDownOnAccept) {
                        // Remove onGlobalLayout listener after the very first time execution
                        mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRINT:
                    // append switches the TextView to an editable buffer if it was not one
                    // already, and getEditableText in removeOldLines relies on that.
                    mTextView.append(Html.fromHtml((String) msg.obj));
                    removeOldLines();
                    if (mScrollDownOnAccept) {
                        sendEmptyMessageDelayed(MSG_SCROLL_DOWN, SCROLL_DOWN_DELAY);
                    }
                    break;
                case MSG_SCROLL_DOWN:
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                default:
                    break;
            }
        }


        private void removeOldLines() {
            // The extra -1 allows for the empty segment after a trailing newline. Example: with a
            // limit of 3, "a\nb\nc\nd\ne\n" counts as 6 lines, so 2 are removed, leaving
            // "c\nd\ne\n".
            int numOfLinesToRemove = countTextLines(mTextView.getText()) - mMaxLinesCount - 1;
            if (numOfLinesToRemove > 0) {
                int idx = -1;

                CharSequence text = mTextView.getText();
                for (int i = 0; i < numOfLinesToRemove; i++) {
                    // After the i-th pass idx rests on the i-th newline, so the final idx marks
                    // the end of the last line to delete.
                    do {
                        idx++;
                    } while ((idx < text.length()) && (text.charAt(idx) != '\n'));
                }

                // Удаляем от начала лога до idx (включительно) все строки
                if (idx < text.length()) {
                    Editable edit = mTextView.getEditableText();
                    edit.delete(0, idx + 1);
                } else {
                    // Перевод строки не найден: проще очистить весь текст.
                    mTextView.setText("");
                }
            }
        }

        private static int countTextLines(CharSequence text) {
            // Starts at 1 because text with no newline, including empty text, is one line.
            int count = 1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    count++;
                }
            }
            return count;
        }

    }

}
