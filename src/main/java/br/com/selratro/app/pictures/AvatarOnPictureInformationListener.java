/*
 * Supplies the picture controller with avatar photo names: a file name built from the user id,
 * plus fixed working and finished directory names.
 */
package br.com.selratro.app.pictures;

import br.com.ralvilia.formbuilder.pictures.PicturesController;

import java.util.Locale;

public class AvatarOnPictureInformationListener implements PicturesController.OnPictureInformationListener {
    private final Integer userId;
    public AvatarOnPictureInformationListener(Integer userId) {
        this.userId = userId;
    }

    @Override
    public String requestNewFileName() {
        // The same id always gives the same name, e.g. user 42 yields AVATAR_P42.
        return String.format(Locale.ENGLISH, "AVATAR_P%s", userId);
    }

    @Override
    public String requestDirectoryName() {
        return "Proxer";
    }

    @Override
    public String requestFinishedDirectoryName() {
        return "Proxer.Enviadas";
    }
}
