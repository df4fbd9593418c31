package br.com.ralvilia.sync;

/**
 * A data sync with the server. A null or 0 mode is a full sync; other modes skip the lists.
 */
public interface Sync {
    void dataSync(Integer mode, boolean isSyncManual) throws Exception;
}
