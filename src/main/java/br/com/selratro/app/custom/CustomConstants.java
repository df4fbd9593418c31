/*
 * Groups the string constants for input types, reason and customer list keys, problem tags,
 * package and task types, and signature tags. Interface fields are implicitly public static final.
 */
package br.com.selratro.app.custom;

public interface CustomConstants {
    // tipos de inputs
    String INITIAL_SEAL = "initial.seal";
    String SEAL_EXPECTED = "seal.expected";
    String SEAL_TO_PUT = "seal.to_put";


    /**
     * The values mix dots, hyphens and underscores, so each one has to be matched exactly as
     * written.
     */
    String DELAY_REASONS = "delay_reasons";
    String OCURRENCES_NOT_FINISH_REASONS = "occur_not_finish_reasons";
    String BARCODE_PATTERNS_KEY = "barcode.valid.patterns";
    String PACKAGE_PROBLEM_TAG = "package-problem";
    String SEAL_PROBLEM = "seal-problem";
    String INITIAL_SEAL_PROBLEM = "initial-seal-problem";
    String HANDBAG_SEAL_PROBLEM = "handbag-seal-problem";
    String PACKAGE_TYPE_HANDBAG = "handbag";
    String CUSTOMERS_LIST = "customers";
    String DELIVERY_PROBLEM_TAG = "delivery-problem";
    String MANUAL_INPUT_ENABLED = "manual.input.enabled";

    /**
     * The two values for a return package type.
     */
    String RETURN_PACKAGE_TYPE_SIMPLE = "simple";
    String RETURN_PACKAGE_TYPE_DEFAULT = "default";

    // tasks
    String PACKAGE_TASK_DELIVERY = "delivery";
    String PACKAGE_TASK_RETURN = "return";
    String PACKAGE_TASK_TRANSFER = "transfer";
    String MAX_COUNTING_OVERRIDE = "max.counting.override";

    // signatures tags
    String SIGNATURE_CUSTOMER_TAG = "customer-signature";
    String SIGNATURE_DRIVER_TAG = "driver-signature";

}
