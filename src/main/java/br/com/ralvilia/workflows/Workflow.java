package br.com.ralvilia.workflows;

/**
 * Workflow move state according to map specified
 */
public interface Workflow {

    /**
     * Strict lookup. BasicWorkflow delegates here with tolerant set to false.
     */
    String nextState(String state, String eventType);

    /**
     * @param tolerant When true never throws exception
     */
    String nextState(String state, String eventType, boolean tolerant);

}
