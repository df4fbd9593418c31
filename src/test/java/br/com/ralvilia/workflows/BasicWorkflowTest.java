/*
 * Loads an account whose workflow maps each state to events and their next states into
 * AccountsRepository. It reads the account back, wraps its workflow in BasicWorkflow, and checks
 * nextState for a known transition, a known state lacking the event, and an unknown state in
 * tolerant and strict mode.
 */
package br.com.ralvilia.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.selratro.app.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BasicWorkflowTest {

    @Test
    public void theStoredAccountWorkflowGivesTheNextState() {
        Context context = RuntimeEnvironment.getApplication();
        // TestServer.parse swaps single quotes and applies the API's snake-case naming, so this
        // reads like an account sent by the API.
        List<Account> accounts = TestServer.parse("[{'name':'a','workflow':{'assigned':{'enroute':'enroute'},'enroute':{'checkin':'checkedin'}}}]",
                new TypeToken<List<Account>>() {}.getType());
        AccountsRepository repository = new AccountsRepository(context);
        repository.onChanged(accounts);

        // The workflow comes from what the repository returns, so the checks also cover what
        // onChanged stored.
        Workflow workflow = new BasicWorkflow(repository.getAccounts().get().get(0).getWorkflow());
        assertEquals("enroute", workflow.nextState("assigned", "enroute"));
        // The trailing true is the tolerant flag; for a known transition it gives the same answer
        // as strict mode.
        assertEquals("checkedin", workflow.nextState("enroute", "checkin", true));
        // A known state without the event has no next state.
        assertNull(workflow.nextState("assigned", "finish"));
        // An unknown state keeps the job where it is when tolerant, and fails otherwise.
        assertEquals("started", workflow.nextState("started", "finish", true));
        try {
            // Strict mode with an unknown state must throw a RuntimeException; fail() throws
            // AssertionError, which the catch does not take, so a normal return fails the test.
            workflow.nextState("started", "finish");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
