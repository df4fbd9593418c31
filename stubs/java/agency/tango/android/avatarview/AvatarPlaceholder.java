/*
 * Draws a filled circle in one fixed colour whatever the name, with at most two upper-cased
 * initials centred on it; the initials are worked out once in the constructor, while the text size
 * is recomputed from the bounds at each draw.
 */
package agency.tango.android.avatarview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Stand-in for avatar-view (not served here): a drawable showing a solid circle with the initials
 * of a name (for an e-mail, of the part before the '@'), in white, at the given percentage of the
 * drawable's height.
 */
public class AvatarPlaceholder extends Drawable {

    private final String initials;
    private final int textSizePercentage;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarPlaceholder(String name, int textSizePercentage) {
        this.initials = initialsOf(name);
        this.textSizePercentage = textSizePercentage;
        circlePaint.setColor(0xFF3F51B5);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** "maria.souza@x.com" gives "MS", "joao@x.com" gives "J", null or empty gives "". */
    static String initialsOf(String name) {
        if (name == null) {
            return "";
        }
        int at = name.indexOf('@');
        String local = at >= 0 ? name.substring(0, at) : name;
        StringBuilder initials = new StringBuilder();
        for (String part : local.split("[\\s._-]+")) {
            if (!part.isEmpty() && initials.length() < 2) {
                initials.append(part.charAt(0));
            }
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        textPaint.setTextSize(bounds.height() * textSizePercentage / 100f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(initials, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
