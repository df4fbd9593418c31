/*
 * Feeds job lists parsed from JSON into JobsRepository.onChanged and reads them back per account,
 * with customer, assignee, service type, finish time and tasks, through the jobs, tasks and users
 * repositories. The second test changes and removes saved tasks and follows them through the
 * dirty, completed and unscoped queries until they are cleared.
 */
package br.com.ralvilia.api.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.Task;
import br.com.selratro.app.TestServer;

@RunWith(RobolectricTestRunner.class)
public class JobsRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final JobsRepository jobs = new JobsRepository(context);
    private final TasksRepository tasks = new TasksRepository(context);

    /**
     * Turns single-quoted JSON into a list of Job through TestServer.parse with a Gson type token.
     */
    static List<Job> jobs(String json) {
        return TestServer.parse(json, new TypeToken<List<Job>>() {}.getType());
    }

    /**
     * Builds one job as JSON with a fixed assignee and service type; the customer id is 100 plus
     * the job id, so job 1 gets customer 101, and the tasks text is pasted inside the array, where
     * "" leaves it empty.
     */
    static String job(int id, String account, int index, String tasks) {
        return "{'id':" + id + ",'code':'C" + id + "','state':'assigned','account':'" + account + "','index':" + index
                + ",'customer':{'id':" + (100 + id) + ",'name':'Cliente " + id + "','latitude':-23.5}"
                + ",'assigned_to':{'id':7,'name':'Ana','role':'tech'},'service_type':{'id':3,'name':'Visita'}"
                + ",'finished_at':'2025-12-17T13:00:00-0300','tasks':[" + tasks + "]}";
    }

    @Test
    public void jobsOfTwoAccountsComeBackPerAccountByIndexWithCustomerAndAssignee() {
        // Account a gets job 1 with index 2 and job 3 with index 1, and account b gets job 2.
        jobs.onChanged(jobs("[" + job(1, "a", 2, "{'id':11,'type':'delivery','status':'pending','package':{'uuid':'p11','type':'box'}}")
                + "," + job(2, "b", 1, "") + "," + job(3, "a", 1, "") + "]"));

        List<Job> a = jobs.getJobs("a").get();
        // Jobs come back by index, so job 3 (index 1) comes before job 1 (index 2).
        assertEquals(Arrays.asList(3, 1), Arrays.asList(a.get(0).getId(), a.get(1).getId()));
        assertEquals(1, jobs.getJobs("b").get().size());
        Job job = a.get(1);
        assertEquals("Cliente 1", job.getCustomer().getName());
        assertEquals(-23.5, job.getCustomer().getLatitude().doubleValue(), 0);
        assertEquals("Ana", job.getAssignedTo().getName());
        // The service type comes back as a map, in which Gson gives the untyped number 3 as the
        // double 3.0.
        assertEquals(3.0, job.getServiceType().get("id"));
        // The finish time in epoch milliseconds, with the string's -0300 offset applied.
        assertEquals(1765987200000L, job.getFinishedAt().getTime());
        // The assignee is stored as a driver.
        assertEquals("Ana", new UsersRepository(context).getUsersByRole("a", "driver").get().get(0).getName());
        // Only delivery tasks whose package type is box, which here means task 11 with package
        // p11.
        List<Task> saved = tasks.getTasksAndPackageType("a", job, "delivery", "box").get();
        assertEquals("p11", saved.get(0).getJobPackage().getUuid());

        // Saving the job again replaces its tasks.
        jobs.onChanged(jobs("[" + job(1, "a", 2, "{'id':12,'type':'pickup','status':'pending'}") + "]"));
        assertTrue(tasks.getTasks("a", job, "delivery").get().isEmpty());
        assertEquals(Long.valueOf(12), tasks.getTasks("a", job, "pickup").get().get(0).getId());
    }

    @Test
    public void dirtyTasksAreTheChangedAndRemovedOnesUntilCleared() {
        jobs.onChanged(jobs("[" + job(1, "a", 1, "{'id':11,'type':'delivery','status':'pending','package':{'uuid':'p11'}},"
                + "{'id':12,'type':'delivery','status':'pending','package':{'uuid':'p12'}},{'id':13,'type':'delivery','status':'pending'}") + "]"));
        Job job = jobs.getJobs("a").get().get(0);
        // Task 11 comes first and task 12 second, the order the dirty list below also expects.
        List<Task> pending = tasks.getTasks("a", job, "delivery", "pending").get();
        assertTrue(tasks.getDirtyTasks("a").get().isEmpty());

        pending.get(0).setStatus(Task.STATUS_SUCCESS);
        tasks.updateAll(Arrays.asList(pending.get(0)));
        // Task 11 is saved as a success and task 12 is removed, and both changes make them dirty.
        tasks.remove(pending.get(1));

        List<Task> dirty = tasks.getDirtyTasks("a").get();
        assertEquals(Arrays.asList(11L, 12L), Arrays.asList(dirty.get(0).getId(), dirty.get(1).getId()));
        assertEquals(1, tasks.getCompletedTasks("a").get().size());
        // The removed task 12 stays stored and is listed as unscoped, while the job's own task
        // list no longer shows it.
        assertEquals(12L, (long) tasks.getUnscopedTasks("a").get().get(0).getId());
        assertFalse(tasks.getTasks("a", job, "delivery").get().stream().anyMatch(t -> t.getId() == 12L));

        tasks.clearTasks(dirty);
        assertTrue(tasks.getDirtyTasks("a").get().isEmpty());
    }
}
