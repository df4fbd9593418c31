/*
 * Exercises the account's job screens on top of ScreenFixture, which supplies app, bd, server,
 * open, waitFor, texts, rows, confirm and synced. The home list stays hidden until the current
 * route is "started". A job's buttons follow its workflow state and whether another job is under
 * way. The map places one marker per job, and a marker's info window opens that job. State changes
 * are made straight in the repositories, then the screens are reopened, resumed or sent a sync
 * broadcast to read them.
 */
package br.com.selratro.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import br.com.ralvilia.activities.BaseIntents;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.selratro.app.R;

/** The account's jobs: the home list with its route bar, one job with its workflow, the map. */
@RunWith(RobolectricTestRunner.class)
public class JobScreensTest extends ScreenFixture {

    @Test
    public void homeListsTheJobsOnceTheRouteStartsAndOpensThemAndTheRoute() throws Exception {
        // Before the route starts, the route bar offers only starting it and "Ver jornada", and
        // the job list is hidden.
        JobsActivity home = open(JobsActivity.class);
        ListView list = home.findViewById(R.id.list_results);
        assertEquals(Arrays.asList(app.getString(R.string.start_route_message), "Ver jornada"), texts(home.findViewById(R.id.route_bar)));
        assertEquals(View.GONE, list.getVisibility());

        // The route was started: a sync stores it and the screen reads it again.
        RoutesRepository routes = new RoutesRepository(app);
        // The route's state changes only in the local repository. The DATA_SYNC broadcast is what
        // makes the open screen read it again, so the list appears without reopening.
        routes.updateState(routes.getCurrentRoute("bd"), "started");
        app.sendBroadcast(new Intent(BaseIntents.DATA_SYNC));
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Each row is the list of its texts in view order. Job 0101 shows a deadline, while 0102
        // shows its holidays under "Feriados:" instead.
        List<List<String>> rows = rows(list);
        assertEquals(Arrays.asList("OS-2026-0101", "Aberta", "Instalação de roteador", "Padaria Pão Quente",
                "Rua Vergueiro, 1200, São Paulo, 04101-000", "Prazo:", "18/12/2026 18:00"), rows.get(0));
        assertEquals(Arrays.asList("OS-2026-0102", "Aberta", "Manutenção de câmera", "Farmácia Vida",
                "Av. Domingos de Morais, 300, São Paulo, 04010-000", "Feriados:", "25/12 - Natal"), rows.get(1));
        assertEquals(View.GONE, home.findViewById(R.id.txt_route_message).getVisibility());

        // Starting RouteActivity is recorded on the application's shadow, which is where it is
        // read back.
        home.findViewById(R.id.btn_change_route).performClick();
        assertEquals(RouteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 1 is the second row, job 102, so its id goes out as JOB_ID.
        list.performItemClick(null, 1, 1);
        Intent job = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowJobActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(102, job.getIntExtra("JOB_ID", -1));
    }

    @Test
    public void jobShowsCustomerAndAddressAndTheButtonsOfEachStateOfItsWorkflow() throws Exception {
        ShowJobActivity screen = open(ShowJobActivity.class, "JOB_ID", 101);
        List<String> shown = texts(screen.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Padaria Pão Quente", "contato@paoquente.com.br", "1133334444",
                "Rua Vergueiro, 1200", "Paraíso", "São Paulo / SP", "04101-000", "Sem internet desde ontem")));
        Button execute = screen.findViewById(R.id.btn_execute);
        Button notExecute = screen.findViewById(R.id.btn_not_execute);
        // In its first state the job offers only "in route", and "not execute" is hidden.
        assertEquals(app.getString(R.string.btn_in_route), execute.getText());
        assertEquals(View.GONE, notExecute.getVisibility());

        // En route: the event moves the job, and the next step is the check-in or not executing it.
        execute.performClick();
        // After the confirmation, the event moves the job locally at once and the buttons and
        // state label follow the new state.
        confirm();
        assertEquals("enroute", new JobsRepository(app).getById(101).getState());
        assertEquals(app.getString(R.string.btn_check_in), execute.getText());
        assertEquals(app.getString(R.string.btn_not_execute), notExecute.getText());
        assertEquals("A caminho", ((TextView) screen.findViewById(R.id.current_state)).getText());
        // Once synced, the server's copy of job 101 is also "enroute", so the event reached the
        // server.
        waitFor(() -> synced());
        assertEquals("enroute", server.job(101).get("state").getAsString());

        // Another job is now under way, so this one can't be started.
        ShowJobActivity other = open(ShowJobActivity.class, "JOB_ID", 102);
        // Job 102 can't be started while 101 is under way: execute is hidden and the other button
        // names the service in progress.
        assertEquals(View.GONE, other.findViewById(R.id.btn_execute).getVisibility());
        assertEquals(app.getString(R.string.btn_other_service_in_progress), ((Button) other.findViewById(R.id.btn_not_execute)).getText());

        // Once started, the buttons are the forms the account's "forms" list names for the state.
        JobsRepository jobs = new JobsRepository(app);
        // Job 101 is moved straight to "started" in the repository and a new screen is opened,
        // because the labels are read when the screen is set up.
        jobs.updateState(jobs.getById(101), "started");
        ShowJobActivity started = open(ShowJobActivity.class, "JOB_ID", 101);
        assertEquals("Registrar instalação", ((Button) started.findViewById(R.id.btn_execute)).getText());
        assertEquals("Não executado", ((Button) started.findViewById(R.id.btn_not_execute)).getText());
        started.findViewById(R.id.btn_execute).performClick();
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(FormRenderActivity.class.getName(), form.getComponent().getClassName());
        // The form name "instalacao" comes from the "forms" list entry for the "started" state,
        // not from the button text.
        assertEquals("instalacao", form.getStringExtra("FORM_NAME"));
        assertEquals(101, form.getIntExtra("JOB_ID", -1));

        // Blocked while 101 is under way, 102 can again be reported as not executed once 101 is done.
        jobs.updateState(jobs.getById(102), "enroute");
        // The controller is kept so the same screen can be paused and resumed after job 101's
        // state changes.
        ActivityController<ShowJobActivity> second = Robolectric.buildActivity(ShowJobActivity.class,
                new Intent(app, ShowJobActivity.class).putExtra("ACCOUNT", bd).putExtra("JOB_ID", 102)).setup();
        Button secondNotExecute = second.get().findViewById(R.id.btn_not_execute);
        // Job 102 is "enroute" while 101 is still "started", so 102's not-execute button is
        // disabled.
        assertFalse(secondNotExecute.isEnabled());
        jobs.updateState(jobs.getById(101), "finished");
        // Pause then resume makes the screen read the states again; now 101 is "finished", so
        // 102's button comes back enabled.
        second.pause().resume();
        assertTrue(secondNotExecute.isEnabled());
        assertEquals(app.getString(R.string.btn_not_execute), secondNotExecute.getText());
    }

    @Test
    public void mapMarksEachJobWithCoordinatesAndItsInfoWindowOpensTheJob() throws Exception {
        // A fix that comes before the map is ready waits for it.
        Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class).putExtra("ACCOUNT", bd))
                .create().get().onLocationChanged(new Location("gps"));
        MapActivity screen = open(MapActivity.class);
        Fragment fragment = screen.getFragmentManager().findFragmentById(R.id.map);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) fragment).getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        List<Marker> markers = map.get().getMarkers();
        // Two markers; the second belongs to job 102, whose customer is the title and whose
        // snippet ends with "Ordem #102".
        assertEquals(2, markers.size());
        assertEquals("Farmácia Vida", markers.get(1).getTitle());
        assertEquals("Manutenção\nOrdem #102", markers.get(1).getSnippet());

        // The marker is clicked first to show its info window, whose click then starts
        // ShowJobActivity with JOB_ID 102.
        map.get().clickMarker(markers.get(1));
        map.get().clickInfoWindow(markers.get(1));
        Intent job = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowJobActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(102, job.getIntExtra("JOB_ID", -1));
    }
}
