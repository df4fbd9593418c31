/*
 * Exercises the account screens against ApiServer data edited in place before a screen opens. It
 * covers the route's times and time records, the two-step finish, the start with signature,
 * registering a pause, the jobs history with search and opening a job, reimbursements with
 * payments and search, and the side menu with logout. Tests change server.data() JSON objects and
 * later read the same objects back, so the server-side effects of the app's calls show up as
 * changed fields. Screen content is compared as lists of texts per row, and collect and search
 * reach widgets by type in the view tree.
 */
package br.com.selratro.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.app.Session;
import br.com.selratro.app.R;

/** The account's other screens: route, history and reimbursements from the server, the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenFixture {

    @Test
    public void routeShowsItsTimesAndTimeRecordsAndIsFinishedAfterTwoConfirmations() throws Exception {
        // The first seeded route is set to started, with a start time and one extra time record,
        // before the screen loads it.
        JsonObject route = server.data().getAsJsonArray("routes").get(0).getAsJsonObject();
        route.addProperty("state", "started");
        route.addProperty("started_at", "2026-12-17T08:00:00-0300");
        route.getAsJsonArray("time_records").add(JsonParser.parseString("{\"id\": 900, \"title\": \"Almoço\","
                + " \"starts_at\": \"2026-12-17T12:00:00-0300\", \"ends_at\": \"2026-12-17T13:00:00-0300\"}"));

        RouteActivity screen = open(RouteActivity.class);
        TextView startedAt = screen.findViewById(R.id.route_started_at);
        TextView finishedAt = screen.findViewById(R.id.route_finished_at);
        // Waits until the start time is displayed, which means the route has loaded, before the
        // rest is checked.
        waitFor(() -> startedAt.getText().equals("08:00"));
        assertEquals("08:00", startedAt.getText());
        // A single row holding the record's title, start time and end time.
        assertEquals(Arrays.asList(Arrays.asList("Almoço", "12:00", "13:00")), rows(screen.findViewById(R.id.list_results)));
        Button startFinish = screen.findViewById(R.id.btn_start_finish_route);
        assertEquals(app.getString(R.string.finish_route_message_button), startFinish.getText());
        assertTrue(screen.findViewById(R.id.btn_pause_restart_route).isEnabled());

        // Finishing takes the click plus two confirmations. Afterwards both the server's route
        // object and the local RoutesRepository say finished, and both buttons are disabled.
        startFinish.performClick();
        confirm();
        confirm();
        waitFor(() -> !finishedAt.getText().equals("--:--"));
        assertEquals("finished", route.get("state").getAsString());
        assertEquals("finished", new RoutesRepository(app).getById(1).getState());
        assertFalse(startFinish.isEnabled());
        assertFalse(screen.findViewById(R.id.btn_pause_restart_route).isEnabled());
    }

    @Test
    public void aRouteStartWithSignatureWaitsForTheSignatureAndSendsItsForm() throws Exception {
        // The feature flag is set before the screen opens, so starting the route asks for a
        // signature in a dialog.
        bd.getFeatureSet().put("feature.route_signature", "true");
        JsonObject route = server.data().getAsJsonArray("routes").get(0).getAsJsonObject();
        RouteActivity screen = open(RouteActivity.class);
        Button startFinish = screen.findViewById(R.id.btn_start_finish_route);
        waitFor(() -> startFinish.getText().equals(app.getString(R.string.start_route)));
        startFinish.performClick();
        AlertDialog sign = ShadowAlertDialog.getLatestAlertDialog();

        // Another screen's result is no signature, and the dialog stays open to sign.
        shadowOf(screen).callOnActivityResult(42, Activity.RESULT_OK, new Intent());
        sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(sign.isShowing());
        // With no signature the route on the server is still waiting.
        assertEquals("waiting", route.get("state").getAsString());

        List<ImageView> images = new ArrayList<>();
        collect(sign.getWindow().getDecorView(), ImageView.class, images);
        // The ImageView with a click listener starts the signature screen; its started intent is
        // answered below.
        images.stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        // The test writes a 4x4 PNG as the signature and returns its path, with a form map holding
        // km 120, as the result extras.
        File signature = new File(app.getFilesDir(), "route-signature.png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, Object> form = new HashMap<>();
        form.put("km", "120");
        // The result answers the exact intent the dialog started, unlike the earlier result with
        // request code 42.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("NEW_IMAGE_PATH", signature.getPath()).putExtra("FORM_DATA", form));
        sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once confirmed with a signature, the server's route turns started and its started_data
        // keeps the form's km.
        waitFor(() -> "started".equals(route.get("state").getAsString()));
        assertFalse(sign.isShowing());
        assertEquals("120", route.getAsJsonObject("started_data").get("km").getAsString());
    }

    @Test
    public void aPauseIsRegisteredWithItsReasonAndHoursAndListed() throws Exception {
        // The route must already be started for the pause button to become enabled.
        server.data().getAsJsonArray("routes").get(0).getAsJsonObject().addProperty("state", "started");
        RouteActivity screen = open(RouteActivity.class);
        waitFor(() -> screen.findViewById(R.id.btn_pause_restart_route).isEnabled());
        screen.findViewById(R.id.btn_pause_restart_route).performClick();
        waitFor(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = dialog.getWindow().getDecorView();
        find(form, Spinner.class).setSelection(1); // after "<Selecione>", by name
        // The dialog's first two EditTexts, in view order, take the start and end hours.
        List<EditText> hours = new ArrayList<>();
        collect(form, EditText.class, hours);
        hours.get(0).setText("12:00");
        hours.get(1).setText("13:00");
        waitFor(() -> true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(screen.findViewById(R.id.list_results)).size() == 1);
        // The single row shows the chosen reason's name followed by the two hours.
        assertEquals(Arrays.asList(Arrays.asList("Abastecimento", "12:00", "13:00")), rows(screen.findViewById(R.id.list_results)));
    }

    @Test
    public void historyShowsTheFinishedJobsFromTheServerSearchesThemAndOpensOne() throws Exception {
        JobsHistoryActivity screen = open(JobsHistoryActivity.class);
        ListView list = screen.findViewById(R.id.list_results);
        // The seeded server data holds two finished jobs.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Texts of the first row in view order, including a blank spacer and the finish label with
        // its time.
        assertEquals(Arrays.asList("OS-2026-0090", "Concluída", " ", "Instalação de roteador", "Mercado Bom Preço",
                "Rua Tutóia, 80, São Paulo, 04007-000", "Finalizado em:", "10/12/2026 16:20"), rows(list).get(0));
        assertEquals("Não executada", rows(list).get(1).get(1));

        // Submitting the query narrows the list to the single matching job.
        search(screen).setQuery("loefgren", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("OS-2026-0094", rows(list).get(0).get(0));
        search(screen).setQuery("", false);
        // Clearing without submitting restores both rows right away, with no wait.
        assertEquals(2, list.getAdapter().getCount());
        // A search cleared before its reply keeps the whole list.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool's completed count shows when the late search task has finished, since the list
        // itself is expected not to change.
        long done = tasks.getCompletedTaskCount();
        search(screen).setQuery("loefgren", true);
        search(screen).setQuery("", false);
        waitFor(() -> tasks.getCompletedTaskCount() > done);
        assertEquals(2, list.getAdapter().getCount());

        // A finished job opens as it came from the server, with no workflow buttons.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Position 1 is the second row, the job with id 105.
        assertEquals(105, (int) ((Job) intent.getSerializableExtra("JOB")).getId());
        // The activity is built from the very intent the list started.
        ShowJobActivity job = Robolectric.buildActivity(ShowJobActivity.class, intent).setup().get();
        assertEquals("Auto Peças Silva", job.getTitle());
        assertEquals("Não executada", ((TextView) job.findViewById(R.id.current_state)).getText());
        assertEquals(View.GONE, job.findViewById(R.id.btn_execute).getVisibility());
    }

    @Test
    public void reimbursementsShowTheServerRowsWithTheirStatusSearchAndListPayments() throws Exception {
        ReimbursementsActivity screen = open(ReimbursementsActivity.class);
        ListView list = screen.findViewById(R.id.list_results);
        // Four reimbursements come from the server, one for each status checked below.
        waitFor(() -> list.getAdapter().getCount() == 4);
        List<String> statuses = new ArrayList<>();
        // Column 3 of each row holds the status text.
        for (List<String> row : rows(list)) statuses.add(row.get(3));
        assertEquals(Arrays.asList("Pago", "Parcialmente pago", "Pendente", "Rejeitado"), statuses);
        // Second row, partly paid: category, amount, an empty text, status, description, the
        // payments link and the approval line.
        assertEquals(Arrays.asList("Alimentação", "R$ 80,00", "", "Parcialmente pago", "Almoço em atendimento externo",
                "Ver pagamentos", "Aprovado em 13/12/2026 por Marta Reis"), rows(list).get(1));
        // In the rejected row, column 5 shows the missing-receipt text where other rows have the
        // payments link.
        assertEquals("Sem comprovante", rows(list).get(3).get(5));

        // Clicking the partly paid row opens its payments: of 80,00 owed, one payment of 50,00
        // leaves 30,00 to pay.
        list.performItemClick(null, 1, 1);
        AlertDialog payments = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Falta pagar R$ 30,00 de R$ 80,00", texts(payments.findViewById(R.id.reimbursement_payments_list_info)).get(0));
        assertEquals(Arrays.asList(Arrays.asList("R$ 50,00", "PIX", "Pago em 14/12/2026 por Marta Reis")),
                rows(payments.findViewById(R.id.reimbursement_payments_list_results)));

        // The search narrows the list to the one toll row, whose description is column 4.
        search(screen).setQuery("pedágio", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Pedágio Imigrantes", rows(list).get(0).get(4));
    }

    @Test
    public void sideMenuOpensEachScreenAndLogoutClearsTheSession() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobsActivity home = open(JobsActivity.class);
        ListView menu = home.findViewById(R.id.left_main_menu_list_view);
        // The menu header shows the account's name and the signed-in user's email.
        assertEquals(Arrays.asList("BD Serviços", "carlos@selratro.com.br"), Arrays.asList(
                ((TextView) home.findViewById(R.id.left_main_menu_title)).getText().toString(),
                ((TextView) home.findViewById(R.id.left_main_menu_subtitle)).getText().toString()));
        // Menu positions 0 to 4 map to these screens in this order, and each started intent must
        // carry the account.
        List<Class<?>> screens = Arrays.asList(JobsActivity.class, RouteActivity.class, JobsHistoryActivity.class,
                MapActivity.class, ReimbursementsActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            menu.performItemClick(null, i, i);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            assertEquals("bd", ((Account) next.getSerializableExtra("ACCOUNT")).getName());
        }
        home.findViewById(R.id.menu_avatar_view).performClick();
        assertEquals(AvatarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Position 5, after the five screens, is logout; once confirmed, the sign-in action is
        // started and the Session loses its authorization and token.
        menu.performItemClick(null, 5, 5);
        confirm();
        assertEquals("br.com.ralvilia.intent.action.SIGN_IN.selratro", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(Session.getSession(app).isAuthorized());
        assertNull(Session.getSession(app).getToken());
    }

    /**
     * Pre-order walk that appends every view of the type to out; the loop checks for a ViewGroup
     * before asking for a child count.
     */
    static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), type, out);
    }

    /**
     * Searches the whole decor view, so the SearchView is found wherever the window places it.
     */
    private static SearchView search(Activity screen) {
        return find(screen.getWindow().getDecorView(), SearchView.class);
    }
}
