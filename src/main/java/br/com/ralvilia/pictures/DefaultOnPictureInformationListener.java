/*
 * Names pictures for one job as J followed by the job id, a hyphen and a random UUID, kept in
 * fixed pending and finished album names.
 */
package br.com.ralvilia.pictures;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.formbuilder.pictures.PicturesController;

import java.util.Locale;
import java.util.UUID;

public class DefaultOnPictureInformationListener implements PicturesController.OnPictureInformationListener {

    private final Job job;

    public DefaultOnPictureInformationListener(Job job) {
        this.job = job;
    }

    @Override
    public String requestNewFileName() {
        String uuid = UUID.randomUUID().toString();
        // For example, job id 42 gives "J42-" followed by a new UUID, so names never repeat across
        // calls.
        return String.format(Locale.ENGLISH, "J%d-%s", job.getId(), uuid);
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
