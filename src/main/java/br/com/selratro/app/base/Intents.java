package br.com.selratro.app.base;

/**
 * Holds one shared string constant, "JOB", reachable by qualified name or by implementers.
 */
public interface Intents {
    String JOB = "JOB";
}
