/*
 * Shows the signed-in user's avatar, and tapping it opens the image cropper with a fixed 1:1
 * ratio. The cropped file is written to the URI from AvatarUtils. A successful crop reloads the
 * avatar and starts the picture sync service. The image comes from AvatarUtils' current path only
 * when storage permission is granted. Otherwise the loader gets a null path along with a
 * placeholder built from the session email. When no avatar path is found, an indefinite snackbar
 * tells the user to tap the avatar.
 */
package br.com.selratro.app.activities;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.views.AvatarView;
import agency.tango.android.avatarviewglide.GlideLoader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;

import br.com.ralvilia.api.utils.ServiceUtils;
import br.com.ralvilia.app.Session;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseAccountActivity;
import br.com.selratro.app.base.AvatarUtils;
import br.com.selratro.app.base.CheckPermissionUtils;

import com.theartofdev.edmodo.cropper.CropImage;

public class AvatarActivity extends AppBaseAccountActivity {

    private AvatarView mAvatarView;
    private AvatarUtils mAvatarUtils;
    private String mCurrentAvatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avatar);
        mAvatarView = (AvatarView) findViewById(R.id.avatar_view);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        // AvatarUtils is keyed by the API user's id and must exist before refreshAvatar and
        // takePicture use it.
        mAvatarUtils = new AvatarUtils(getApiUser().getId());

        refreshAvatar();
        // This must follow refreshAvatar, because it decides from the path that refreshAvatar just
        // set.
        showInstructionsIfNeeded();
    }

    private void showInstructionsIfNeeded() {
        if (mCurrentAvatarPath == null) {
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            Snackbar.make(rootView, R.string.touch_to_change_the_avatar, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    private void takePicture() {
        CropImage.activity()
                .setOutputUri(mAvatarUtils.getOutputUri())
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only successful crop results reach super and the refresh. Canceled results and other
            // request codes are dropped without calling super.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                super.onActivityResult(requestCode, resultCode, data);
                refreshAvatar();
                syncPictures();
            }
        }
    }

    private void syncPictures() {
        ServiceUtils.startPictureSyncService(this);
    }

    private void refreshAvatar() {
        // Without storage permission the path stays null, which also makes the instruction
        // snackbar appear.
        if (CheckPermissionUtils.hasStoragePermission(this)) {
            mCurrentAvatarPath = mAvatarUtils.getCurrent();
        } else {
            mCurrentAvatarPath = null;
        }

        Session session = Session.getSession(this);
        String email = session.getEmail();
        new GlideLoader().loadImage(mAvatarView, new AvatarPlaceholder(email, 30), mCurrentAvatarPath);
    }
}
