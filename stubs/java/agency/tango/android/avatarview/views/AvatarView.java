package agency.tango.android.avatarview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for avatar-view (not served here): the view a user's avatar or its initials placeholder
 * is shown in; a plain ImageView, placed in layouts by this class name.
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
