/*
 * Builds picture names from a route, job, task, tag and a new random UUID, and keeps them in the
 * same fixed pending and finished album names. The name format depends on which of these are
 * present.
 */
package br.com.ralvilia.pictures;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.Task;
import br.com.ralvilia.formbuilder.pictures.PicturesController;

import java.util.Locale;
import java.util.UUID;

public class TaggedOnPictureInformationListener implements PicturesController.OnPictureInformationListener {

    private final Job job;

    private final String tag;

    private final String uuid;

    private final Route route;

    private Task task;


    public TaggedOnPictureInformationListener(Route route, Job job, String tag, String uuid) {
        this.route = route;
        this.job = job;
        this.tag = tag;
        this.uuid = uuid;
    }

    /**
     * Passes a null uuid, so a listener made this way never produces the T…_U… form; the task is
     * set after delegating.
     */
    public TaggedOnPictureInformationListener(Route route, Job job, Task task, String tag) {
        this(route, job, tag, null);
        this.task = task;
    }

    @Override
    public String requestNewFileName() {
        // "none" stands in for the route id when no route is given.
        String r = "none";
        if (route != null) r = route.getId().toString();

        String uuid = UUID.randomUUID().toString();

        // Checked in this order: task present, then route and job both absent with a stored uuid,
        // then job present, otherwise route only. The task branch reads the job id, so it needs a
        // job. For example, with no route, job 7, tag "A" and no task, the name is "Rnone_J7_TA_"
        // plus a UUID.
        if (task != null)
            return String.format(Locale.ENGLISH, "R%s_J%d_P%s_T%s_%s", r, job.getId(), task.getId(), tag, uuid);
        else if (route == null && job == null && this.uuid != null)
            return String.format(Locale.ENGLISH, "T%s_U%s_%s", tag, this.uuid, uuid);
        else if (job != null)
            return String.format(Locale.ENGLISH, "R%s_J%d_T%s_%s", r, job.getId(), tag, uuid);
        else
            return String.format(Locale.ENGLISH, "R%s_T%s_%s", r, tag, uuid);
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
