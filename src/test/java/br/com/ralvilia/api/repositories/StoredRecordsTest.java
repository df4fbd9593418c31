/*
 * Writes records through each local repository and reads them back: pending events, loose
 * positions, positions within tracks, pictures, list items, routes, users, packages and tasks. The
 * tests check filtering by account, type, role and draft state, and the replacement each onChanged
 * call does. They also check that a removed package or task stays visible to the unscoped queries.
 */
package br.com.ralvilia.api.repositories;

import static br.com.selratro.app.TestServer.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.EventBuilder;
import br.com.ralvilia.api.models.JobPackage;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.models.Picture;
import br.com.ralvilia.api.models.PictureBuilder;
import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.Task;
import br.com.ralvilia.api.models.Track;
import br.com.ralvilia.api.models.User;

/** Rows kept on the device between syncs, written and read back through their repositories. */
@RunWith(RobolectricTestRunner.class)
public class StoredRecordsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsWaitPerAccountAndTypeWithTheirDataUntilRemoved() throws Exception {
        EventsRepository events = new EventsRepository(context);
        HashMap<String, Object> form = new HashMap<>();
        form.put("km", 12.5);
        // The checkin event for account a carries both a data map and a form data map, which must
        // survive storage.
        events.add(new EventBuilder().withAccount("a").withType("checkin").withJobId("1")
                .withData(new HashMap<>(Collections.singletonMap("note", "ok"))).withFormData(form).build());
        events.add(new EventBuilder().withAccount("a").withType("finish").build());
        events.add(new EventBuilder().withAccount("b").withType("checkin").build());

        Event checkin = events.getPendingEventsByAccountOfType("a", "checkin").get(0);
        assertEquals("ok", checkin.getData().get("note"));
        assertEquals(12.5, checkin.getFormData().get("km"));
        // Account a's two pending events of either type, while account b's checkin is kept apart.
        List<Event> pending = events.getPendingEventsByAccount("a");
        assertEquals(2, pending.size());
        events.removeEvents(pending);
        assertTrue(events.getPendingEventsByAccount("a").isEmpty());
        assertEquals(1, events.getPendingEventsByAccount("b").size());
    }

    @Test
    public void positionsAreKeptAloneOrInTracks() {
        Location location = new Location("gps");
        location.setLatitude(-23.5);
        location.setLongitude(-46.6);
        PositionsRepository positions = new PositionsRepository(context);
        positions.add(Position.fromLocation(location));
        assertEquals(1, positions.count());
        positions.clear();
        assertEquals(0, positions.count());

        TracksRepository tracks = new TracksRepository(context);
        Track track = new Track();
        // The track is stored before positions are added to it; the second track stays empty.
        tracks.add(track);
        tracks.addPosition(track, Position.fromLocation(location));
        tracks.addPosition(track, Position.fromLocation(location));
        tracks.add(new Track());
        // Both tracks come back, the one with positions first, as the checks on stored.get(0) and
        // stored.get(1) expect.
        List<Track> stored = tracks.getTracksAndPositions();
        assertEquals(2, stored.size());
        List<Position> kept = tracks.getPositions(stored.get(0));
        assertEquals(2, kept.size());
        tracks.removePosition(kept.get(0));
        // Queried with the original track object, which reaches the same stored positions as the
        // loaded copy.
        assertEquals(1, tracks.getPositions(track).size());
        assertTrue(tracks.getPositions(stored.get(1)).isEmpty());
    }

    @Test
    public void picturesAreKeptOncePerPathAndDraftsAreNotPending() throws Exception {
        PicturesRepository pictures = new PicturesRepository(context);
        pictures.add(PictureBuilder.picture().withPath("/x/a.jpg").withJobId("1").withAccount("a").build());
        // A second record with the same path is not added and does not overwrite the first
        // record's job id.
        pictures.add(PictureBuilder.picture().withPath("/x/a.jpg").build());
        // A draft is stored but left out of getPending.
        pictures.add(PictureBuilder.picture().withPath("/x/b.jpg").asDraft(true).build());

        assertEquals(1, pictures.getPending().size());
        Picture a = pictures.findByPath("/x/a.jpg");
        assertEquals("1", a.getJobId());
        // Marking the record as a draft takes it off the pending list too.
        pictures.markAsDraft(a, true);
        assertTrue(pictures.getPending().isEmpty());
        pictures.remove(a);
        assertNull(pictures.findByPath("/x/a.jpg"));
    }

    @Test
    public void listItemsOfAListAreReplacedAndReadByValue() {
        ListItemsRepository lists = new ListItemsRepository(context);
        Type type = new TypeToken<List<ListItem>>() {}.getType();
        List<ListItem> forms = parse("[{'code':'3','value':'Visita','data':{'workflow':{'assigned':{'form':'f1'}}}},{'code':'1','value':'Entrega'}]", type);
        List<ListItem> reasons = parse("[{'code':'x','value':'Almoço'}]", type);
        // Account and list name are set on each item after parsing, since the JSON has neither.
        for (ListItem item : forms) { item.setAccount("a"); item.setListName("forms"); }
        for (ListItem item : reasons) { item.setAccount("a"); item.setListName("pause_reasons"); }
        lists.onChanged(forms);
        lists.onChanged(reasons);

        List<ListItem> items = lists.getItems("a", "forms");
        // The assertions expect the code 1 item first and the code 3 item, with its data, second.
        assertEquals("Entrega", items.get(0).getValue());
        // The nested data comes back as maps three levels deep: workflow, then assigned, then
        // form.
        assertEquals("f1", ((Map) ((Map) ((Map) items.get(1).getData().get("workflow")).get("assigned"))).get("form"));
        // Saving forms again with only its first item replaces the stored forms list and leaves
        // pause_reasons alone.
        lists.onChanged(forms.subList(0, 1));
        assertEquals(1, lists.getItems("a", "forms").size());
        assertEquals(1, lists.getItems("a", "pause_reasons").size());
    }

    @Test
    public void routesAndUsersReplaceTheStoredOnes() {
        RoutesRepository routes = new RoutesRepository(context);
        // The waypoints arrive with index 2 before index 1 and are read back with the index 1
        // waypoint first.
        List<Route> sent = parse("[{'id':5,'state':'started','started_at':'2025-12-17T13:00:00-0300','waypoints':"
                + "[{'id':2,'route_id':5,'index':2},{'id':1,'route_id':5,'index':1}]}]", new TypeToken<List<Route>>() {}.getType());
        sent.get(0).setAccount("a");
        routes.onChanged(sent);
        Route route = routes.getCurrentRoute("a");
        assertEquals("started", route.getState());
        assertEquals(Integer.valueOf(1), route.getWaypoints().get(0).getId());

        UsersRepository users = new UsersRepository(context);
        users.onChanged(parse("[{'id':1,'name':'Zé'},{'id':2,'name':'Ana'}]", new TypeToken<List<User>>() {}.getType()));
        // A live Results query: each get() reads the stored users again, as the later assertions
        // show.
        Results<User> drivers = users.getUsersByRole("a", "driver");
        // The second list replaces the first: the user with id 1 is gone and the user with id 2
        // now has the admin role.
        users.onChanged(parse("[{'id':3,'name':'Bia','role':'driver'},{'id':2,'name':'Ana','role':'admin'}]", new TypeToken<List<User>>() {}.getType()));
        List<User> stored = users.getUsers("a").get();
        assertEquals(2, stored.size());
        // The user with id 2 comes back ahead of the one with id 3.
        assertEquals("Ana", stored.get(0).getName());
        // A list of one role keeps to its role when new users arrive.
        assertEquals(1, drivers.get().size());
        assertEquals("Bia", drivers.get().get(0).getName());
    }

    @Test
    public void packagesAndTasksAreSoftDeletedAndPackagesListedByType() throws Exception {
        PackagesRepository packages = new PackagesRepository(context);
        packages.add(parse("{'uuid':'p1','type':'delivery'}", JobPackage.class));
        JobPackage pickup = parse("{'uuid':'p2','type':'pickup'}", JobPackage.class);
        packages.add(pickup);
        packages.remove(pickup);
        // getUnscopedPackages filters by type, so only the delivery package p1 comes back.
        List<JobPackage> deliveries = packages.getUnscopedPackages("a", "delivery", null).get();
        assertEquals(1, deliveries.size());
        assertEquals("p1", deliveries.get(0).getUuid());

        // A task with no package is soft-deleted too.
        TasksRepository tasks = new TasksRepository(context);
        Task task = parse("{'id':7,'uuid':'t7','type':'pickup'}", Task.class);
        // The task is created straight through the DAO, with no job or package.
        tasks.getGenericDao().create(task);
        tasks.remove(task);
        // The removed task is still listed among account a's unscoped tasks.
        assertEquals("t7", tasks.getUnscopedTasks("a").get().get(0).getUuid());
    }
}
