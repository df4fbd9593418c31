package agency.tango.android.avatarviewglide;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.views.AvatarView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Stand-in for avatar-view-glide (not served here): loads an avatar (a file path or URL) into an
 * AvatarView through Glide 3, showing the placeholder while loading, on failure and for a null
 * path. Caches are skipped, because a new avatar is written under the same file name.
 */
public class GlideLoader {

    public void loadImage(AvatarView avatarView, AvatarPlaceholder placeholder, String avatarUrl) {
        Glide.with(avatarView.getContext())
                .load(avatarUrl)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(avatarView);
    }
}
