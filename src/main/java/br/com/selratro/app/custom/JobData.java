/*
 * Wraps a Job to read its data map and its customer's address fields. Each getter reads through to
 * the job, so a job without a customer throws NullPointerException.
 */
package br.com.selratro.app.custom;

import br.com.ralvilia.api.models.Job;

public class JobData {

    private final Job job;

    public JobData(Job job) {
        this.job = job;
    }

    public String getCustomerFullAddress(){
        return job.getCustomer().getFullAddress();
    }
    /**
     * Tells a missing key apart from a key mapped to null, which get cannot do.
     */
    public boolean has(String key) {
        return job.getData().containsKey(key);

    }
    public String get(String key) {
        return job.getData().get(key);
    }

    public Job getJob() {
        return job;
    }
    public String getFullAddress() {
        // Joins the line, city and zipcode with commas and leaves out the neighborhood. A null
        // part prints as null, e.g. "Main St, Springfield, null".
        return String.format("%s, %s, %s", getAddressLine(), getAddressCity(), getAddressZipcode());
    }

    public String getAddressLine() {
        return job.getCustomer().getAddressLine();
    }

    public String getAddressNeighborhood() {
        return job.getCustomer().getAddressNeighborhood();
    }
    public String getAddressCity() {
        return job.getCustomer().getAddressCity();
    }
    public String getAddressZipcode() {
        return job.getCustomer().getAddressZipcode();
    }

}
