/*
 * Names pictures for a job and tag with no random part, so repeated requests for the same job and
 * tag return the same file name; the directory names are fixed.
 */
package br.com.selratro.app.pictures;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.formbuilder.pictures.PicturesController;

import java.util.Locale;

public class JobTaggedPinnedOnPictureInformationListener implements PicturesController.OnPictureInformationListener {
    private final Job job;
    private final String tag;

    public JobTaggedPinnedOnPictureInformationListener(Job job, String tag) {
        this.job = job;
        this.tag = tag;
    }

    @Override
    public String requestNewFileName() {
        // Job 7 with tag FRONT gives J7_TFRONT_, ending in the underscore.
        return String.format(Locale.ENGLISH, "J%d_T%s_", job.getId(), tag);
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
