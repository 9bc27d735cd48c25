/*
 * A custom view that lays out a string mixing text and emoji images, wrapping it into rows that
 * fit the measured width. onMeasure calls prepare, which splits the text into text runs and emoji
 * holders stored in drawList, with an (x, row) pair for each entry in drawInfo; onDraw then
 * replays the two lists. Emoji come from the DataLab cache: a miss shows the loading placeholder
 * and starts a download, whose completion swaps the holder's bitmap and redraws. setText and
 * setPlatform clear the failure flag and request a new layout, which rebuilds both lists.
 */
package com.valroren.android.emojiconverter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class EmojiText extends View {

    // Attributes
    private Integer mTextSize;
    private int mTextColor;
    private String mText, mPlatform;
    private Paint mPaint;
    /**
     * A 2dp gap between rows, converted to pixels for this display.
     */
    private float leading = TypedValue.applyDimension (
        TypedValue.COMPLEX_UNIT_DIP, 
        2, getResources().getDisplayMetrics()
    );
    private DownloadFailedListener dlFailListener;

    // Text
    private ArrayList<Object> drawList = new ArrayList<>();
    /**
     * Holds two floats per drawList entry, the x offset and then the row index, so that entry k
     * sits at indices 2k and 2k+1.
     */
    private ArrayList<Float> drawInfo = new ArrayList<>();

    // Drawing
    private float drawX, drawY;
    private int viewHeight, viewWidth;

    // Errors
    private boolean dlFailed = false;


    public interface DownloadFailedListener {
        public void onDownloadFail();
    }

    /**
     * A mutable holder, so the download callback can replace the placeholder after the entry is
     * already in drawList.
     */
    private class Emoji {
        private Bitmap emoji;
        public Emoji(Bitmap emoji) { this.emoji = emoji; }
        public void setEmoji(Bitmap emoji) { this.emoji = emoji; }
        public Bitmap getEmoji() { return emoji; }
    }


    // Emoji exceptions table: single-char (non-surrogate) symbols that are drawn as emoji
    private static final String emojiExceptions = "\u263a\u2620\u261d\u270c\u270b\u270a\u270d\u2764\u2763\u26d1\u2618\u2615\u26f0\u26ea\u26e9\u26f2\u26fa\u2668\u2693\u231b\u23f3\u231a\u23f0\u2600\u2601\u26c5\u26c8\u2602\u2614\u26f1\u26a1\u2744\u2603\u26c4\u2604\u2728\u26bd\u26be\u26f8\u2660\u2665\u2666\u2663\u265f\u260e\u2709\u270f\u2712\u2702\u26cf\u2692\u2694\u2699\u2696\u26d3\u26b0\u26b1\u267f\u26a0\u2622\u2623\u2b06\u2197\u27a1\u2198\u2b07\u2199\u2b05\u2196\u2195\u2194\u21a9\u21aa\u2934\u2935\u269b\u2721\u2638\u262f\u271d\u2626\u262a\u262e\u2648\u2649\u264a\u264b\u264c\u264d\u264e\u264f\u2650\u2651\u2652\u2653\u26ce\u25b6\u23e9\u25c0\u23ea\u23eb\u23ec\u2642\u2695\u2640\u267e\u267b\u269c\u2b55\u2705\u2611\u2714\u2716\u274c\u274e\u2795\u2796\u2797\u27b0\u27bf\u303d\u2733\u2734\u2747\u203c\u2049\u2753\u2754\u2755\u2757\u3030\u00a9\u00ae\u2122\u24c2\u3297\u3299\u25aa\u25ab\u25fb\u25fc\u25fd\u25fe\u2b1b\u2b1c\u26aa\u26ab\u2139";

    public EmojiText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a  = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EmojiText, 0, 0);
        try {
            // When the attribute is unset, the size falls back to 14 pixels; the same value sets
            // the paint size, the emoji height and the row height.
            mTextSize = a.getDimensionPixelSize(R.styleable.EmojiText_textSize, 14);
            mText = a.getString(R.styleable.EmojiText_text);
            mPlatform = a.getString(R.styleable.EmojiText_platform);
            mTextColor = a.getColor(R.styleable.EmojiText_textColor, 0);
        } finally {
            a.recycle();
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This colour only matters until onDraw, which switches the paint to mTextColor; measuring
        // does not depend on colour.
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clearing the flag here lets the first download failure of this new layout report again.
        dlFailed = false;

        // Measures the whole text as one unwrapped line; this is the width asked for when the
        // parent does not fix it.
        int desiredWidth = (int)mPaint.measureText(mText);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) width = widthSize;
        else if (widthMode == MeasureSpec.AT_MOST) width = Math.min(desiredWidth, widthSize);
        else width = desiredWidth;

        // prepare must run before the height is chosen, because it computes viewHeight for the
        // final width.
        prepare(width);

        drawX = 0;
        height = viewHeight;
        if (heightMode == MeasureSpec.EXACTLY) height = heightSize;
        else if (heightMode == MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
        drawY = 0;

        setMeasuredDimension(width, height);
    }

    /**
     * Walks mText once, accumulating plain characters into string. At each emoji or row overflow
     * it flushes the run with its start column and row, and it tracks line as the widest finished
     * row.
     */
    private void prepare(int width) {
        drawList.clear();
        drawInfo.clear();
        String string = "";
        float col = 0;
        int row, line;
        row = line = 0;

        for (int index = 0; index < mText.length(); index++) {
            char high = mText.charAt(index);
            // A character is treated as emoji when it is any surrogate half or appears in the
            // exceptions table.
            if ((high >= 0xD800 && high <= 0xDFFF) || emojiExceptions.contains(high + "")) {
                char low = 0;
                // For a high surrogate the next char is consumed as its low half and index is
                // advanced past it; for an exception character low stays 0.
                if (high >= 0xD800 && high <= 0xDFFF && index + 1 < mText.length()) {
                    low = mText.charAt(++index);
                }
                // A surrogate that yields no valid pair and is not listed in the table is neither
                // drawn nor added to string.
                if ((low >= 0xD800 && low <= 0xDFFF) || emojiExceptions.contains(high + "")) {
                    Bitmap emoji;
                    if (low >= 0xD800 && low <= 0xDFFF) {
                        emoji = DataLab.getInstance(getContext(), mTextSize).getEmoji(high, low, mPlatform, mTextSize);
                    } else emoji = DataLab.getInstance(getContext(), mTextSize).getEmoji(high, mPlatform, mTextSize);
                    
                    final Emoji holder = new Emoji(emoji);
                    // On a cache miss the placeholder stands in for layout and drawing until the
                    // download finishes.
                    if (emoji == null) {
                        emoji = DataLab.getInstance(getContext(), mTextSize).getLoading();
                        holder.setEmoji(emoji);
                        DownloadTask.TaskListener l = new DownloadTask.TaskListener() {
                            @Override
                            public void onFinish(Bitmap bitmap) {
                                holder.setEmoji(bitmap);
                                // Only a redraw is triggered; positions stay as laid out with the
                                // placeholder's width until the next measure.
                                postInvalidate();
                            }

                            @Override
                            public void onFail() {
                                // The listener runs before the flag is set, so the host's
                                // getDlFailed check sees false only for the first failure in a
                                // layout; later failures see true.
                                dlFailListener.onDownloadFail();
                                dlFailed = true;
                            }
                        };
                        if (low >= 0xD800 && low <= 0xDFFF) {
                            DataLab.getInstance(getContext(), mTextSize).downloadEmoji(high, low, mPlatform, mTextSize, l);
                        } else DataLab.getInstance(getContext(), mTextSize).downloadEmoji(high, mPlatform, mTextSize, l);
                    }

                    // The pending text run is flushed before the emoji, even when it is empty, so
                    // entries stay in order.
                    drawList.add(string);
                    drawInfo.add(col);
                    drawInfo.add((float) row);

                    // Wrap check, for example with width 100 and a run starting at column 20 that
                    // is 30 wide, plus a 24 wide emoji: col reaches 74, which fits, so col steps
                    // back to 50 for the emoji and then moves to 74. Had it exceeded 100, the
                    // emoji would start the next row at column 0.
                    int len = emoji.getWidth();
                    drawList.add(holder);
                    col += mPaint.measureText(string) + len;
                    if ((int) col > width) {
                        if ((int) (col - len) > line) {
                            line = (int) (col - len);
                        }
                        col = 0;
                        row++;
                    } else col -= len;
                    drawInfo.add(col);
                    drawInfo.add((float) row);
                    col += len;

                    string = "";
                }
            } else {
                // Each added character re-measures the whole run; when it no longer fits, the run
                // minus that character is flushed, and the character starts the next row.
                string += high;

                if ((int) (col + mPaint.measureText(string)) > width) {
                    drawList.add(string.substring(0, string.length() - 1));
                    drawInfo.add(col);
                    drawInfo.add((float) row);
                    if (col + mPaint.measureText(((String)drawList.get(drawList.size() - 1))) > line) {
                        line = (int) (col + mPaint.measureText(((String)drawList.get(drawList.size() - 1))));
                    }
                    // The new run restarts with the overflowing character, so it is not lost at
                    // the wrap.
                    string = "" + mText.charAt(index);
                    col = 0;
                    row++;
                }
            }
        }
        // Flushes the final run, which may be empty, so that the last row's width is counted.
        drawList.add(string);
        drawInfo.add(col);
        drawInfo.add((float) row);
        col += mPaint.measureText(string);

        // viewWidth is the widest of the last row and any wrapped row.
        if (col > line) viewWidth = (int) col;
        else viewWidth = line;

        // Height is one text size per row plus the font's descent and one leading per gap; for
        // example, 3 rows at size 40 with leading L give 120 + descent + 2L.
        viewHeight = (int) ((row + 1) * mTextSize + mPaint.getFontMetrics().descent + row * leading);
    }

    public boolean getDlFailed() {
        return dlFailed;
    }

    public void setDlFailListener(DownloadFailedListener listener) {
        dlFailListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mTextColor);

        // Steps by two through drawInfo, so i/2 selects the matching drawList entry.
        for (int i = 0; i < drawInfo.size(); i += 2) {
            Object obj = drawList.get(i / 2);
            if (obj instanceof String) {
                // Text is drawn on a baseline one text size below its row's top, where a row is
                // mTextSize + leading tall.
                canvas.drawText((String) obj, drawX + drawInfo.get(i), drawY + mTextSize + drawInfo.get(i + 1) * (mTextSize + leading), mPaint);
            } else if (obj instanceof Emoji){
                // Bitmaps are drawn from the row top, shifted down by 10% of the text size.
                canvas.drawBitmap(((Emoji)obj).getEmoji(), drawX + drawInfo.get(i), drawY + drawInfo.get(i + 1) * (mTextSize + leading) + mTextSize * 0.1F, mPaint);
            }
        }
    }

    public void setText(String text) {
        dlFailed = false;
        mText = text;
        requestLayout();
        invalidate();
    }

    public void setPlatform(String platform) {
        dlFailed = false;
        // The platform is lowercased so cache keys and download file names match whatever case the
        // caller passes.
        mPlatform = platform.toLowerCase();
        requestLayout();
        invalidate();
    }
}
