/*
 * Groups check-in and check-out operations that take a Job.
 */
package br.com.ralvilia.api.workflows;

import br.com.ralvilia.api.models.Job;

public class JobWorkflow {

    public void checkIn(Job job) {

    }

    public void checkOut(Job job) {

    }
}
