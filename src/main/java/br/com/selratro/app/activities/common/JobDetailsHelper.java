/*
 * Fills the job details screen of a given activity from a Job and its Account. setupView first
 * appends the job header built by populateJobHeader, then writes customer name, email and phone,
 * the address lines and the customer logo into views the activity's layout must already contain. A
 * phone number makes its view clickable to confirm and open the dialer, while a missing one hides
 * it. The logo is decoded from a base64 string in the account's logos map, and any failure there
 * hides the logo view.
 */
package br.com.selratro.app.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Customer;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.formbuilder.TextViewBuilder;
import br.com.ralvilia.ui.utils.ConfirmDialog;
import br.com.ralvilia.ui.utils.ViewUtils;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.selratro.app.R;
import br.com.selratro.app.custom.JobData;

import java.util.Map;

public class JobDetailsHelper {
    private final Activity activity;
    private final Account account;
    private final Job job;

    public JobDetailsHelper(Activity activity, Account account, Job job){
        this.activity = activity;
        this.account = account;
        this.job = job;
    }

    public void setupView(){
            populateJobHeader(job);
            Customer customer = job.getCustomer();

            ViewUtils.setText(activity.findViewById(R.id.txt_customer_name), customer.getName());
            ViewUtils.setText(activity.findViewById(R.id.txt_customer_email), customer.getEmail(), true);

            // Both null and empty numbers hide the phone view instead of showing a blank line.
            if (customer.getPhoneNumber() != null && !customer.getPhoneNumber().isEmpty()) {
                ViewUtils.setText(activity.findViewById(R.id.txt_customer_phone_number), customer.getPhoneNumber());
                final String phoneNumber = job.getCustomer().getPhoneNumber();
                activity.findViewById(R.id.txt_customer_phone_number).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                                activity.getString(R.string.call_to) + phoneNumber + "?");
                        confirmDialog.whenPositive(new ConfirmDialog.ConfirmAction() {
                            @Override
                            public void doThat() {
                                // Trimmed so stray spaces do not end up in the tel: URI;
                                // ACTION_DIAL only opens the dialer with the number filled in, it
                                // does not place the call.
                                String uri = "tel:" + phoneNumber.trim();
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(uri));
                                activity.startActivity(intent);
                            }
                        }).show();
                    }
                });
            } else {
                activity.findViewById(R.id.txt_customer_phone_number).setVisibility(View.GONE);
            }

            JobData data  = new JobData(job);
            // Builds "city / state" from the customer, e.g. city "Campinas" and state "SP" give
            // "Campinas / SP"; String.format writes a null part as the text null.
            String addressLine2 = String.format("%s / %s", job.getCustomer().getAddressCity(), job.getCustomer().getAddressState());

            ViewUtils.setText(activity.findViewById(R.id.txt_address_line), data.getAddressLine(),
                    true);
            ViewUtils.setText(activity.findViewById(R.id.txt_address_neighborhood), data.getAddressNeighborhood(),
                    true);
            ViewUtils.setText(activity.findViewById(R.id.txt_address_city_and_state), addressLine2,
                    true);
            ViewUtils.setText(activity.findViewById(R.id.txt_address_zipcode), data.getAddressZipcode(),
                    true);

            /* Customer's logo */
            ImageView customerLogo = (ImageView) activity.findViewById(R.id.customer_logo);
            try {
                // The map is keyed by the customer type id as a string, so type id 3 looks up "3";
                // with no entry the view keeps whatever image the layout gives it.
                String base64Logo = account.getLogosMap().get(String.valueOf(job.getCustomer().getCustomerTypeId()));

                if (base64Logo != null) {
                    byte[] b = Base64.decode(base64Logo, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    customerLogo.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                // Any exception while looking up or decoding the logo is reported to WatchDog and
                // the logo view is hidden rather than breaking the screen.
                WatchDog.seeIt(e);
                customerLogo.setVisibility(View.GONE);
            }
            /* End of customer's logo */
    }

    /**
     * Appends to partial_job_detail without clearing it, so each call adds another header: a fixed
     * "Número" label with the job code, then one label and value pair per request entry in the
     * map's iteration order.
     */
    private void populateJobHeader (Job job) {
        LinearLayout detailsLayout = (LinearLayout) activity.findViewById(R.id.partial_job_detail);

        View labelComponentJobCode = new TextViewBuilder(activity, null, R.layout.component_form_sublabel1)
                .setText("Número").build();
        View valueComponentJobCode = new TextViewBuilder(activity, null, R.layout.component_form_simple_value)
                .setText(job.getCode()).build();

        detailsLayout.addView(labelComponentJobCode);
        detailsLayout.addView(valueComponentJobCode);

        for (Map.Entry<String, String> entry : job.getRequest().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Keys that have an entry in the job's label set are shown by that label; others are
            // shown as the raw key.
            if (job.getLabelSet().containsKey(key)) {
                key = job.getLabelSet().get(key);
            }

            TextViewBuilder textViewBuilder = new TextViewBuilder(activity, null, R.layout.component_form_sublabel1);
            textViewBuilder.setText(key);
            View detailsKey = textViewBuilder.build();
            detailsLayout.addView(detailsKey);

            TextViewBuilder textViewBuilderValue = new TextViewBuilder(activity, null, R.layout.component_form_simple_value);
            textViewBuilderValue.setText(value);
            View valueKey = textViewBuilderValue.build();
            detailsLayout.addView(valueKey);
        }
    }
}
