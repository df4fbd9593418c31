/*
 * Names pictures by route, job and tag, where route and job are both optional; the name is stable
 * when a job is given and is made unique by a random UUID otherwise.
 */
package br.com.selratro.app.pictures;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.formbuilder.pictures.PicturesController;

import java.util.Locale;
import java.util.UUID;

public class TaggedPinnedOnPictureInformationListener implements PicturesController.OnPictureInformationListener {
    private final Route route;
    private final Job job;
    private final String tag;

    public TaggedPinnedOnPictureInformationListener(Route route, Job job, String tag) {
        this.route = route;
        this.job = job;
        this.tag = tag;
    }

    @Override
    public String requestNewFileName() {
        // A missing route is written as none, so every name keeps its R prefix.
        String routeId = "none";
        if(route != null)
            routeId = route.getId().toString();

        // With a job, route 3, job 7 and tag A give R3_J7_TA; without a job, the UUID after _U
        // keeps names distinct.
        if(job != null)
            return String.format(Locale.ENGLISH, "R%s_J%d_T%s", routeId, job.getId(), tag);
        else
        {
            String uuid = UUID.randomUUID().toString();
            return String.format(Locale.ENGLISH, "R%s_T%s_U%s", routeId, tag, uuid);
        }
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
