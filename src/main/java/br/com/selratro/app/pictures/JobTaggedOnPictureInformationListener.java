/*
 * Names pictures for a job and tag, appending a random UUID so each request yields a distinct file
 * name; the directory names are fixed.
 */
package br.com.selratro.app.pictures;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.formbuilder.pictures.PicturesController;

import java.util.Locale;
import java.util.UUID;

public class JobTaggedOnPictureInformationListener implements PicturesController.OnPictureInformationListener {
    private final Job job;
    private final String tag;

    public JobTaggedOnPictureInformationListener(Job job, String tag) {
        this.job = job;
        this.tag = tag;
    }

    @Override
    public String requestNewFileName() {
        String uuid = UUID.randomUUID().toString();
        // For job 7 and tag FRONT this gives J7_TFRONT_ followed by the UUID; job must be non-null
        // here.
        return String.format(Locale.ENGLISH, "J%d_T%s_%s", job.getId(), tag, uuid);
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
