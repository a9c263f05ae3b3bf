package pl.privozo.dysk.api;

/**
 * Defines interface which allows to track the state of the monitored entity.
 */
public interface ProgressListener {

    /**
     * Method is invoked when any monitored value has changed.
     * 
     * @param state state of monitored event
     */
    void onStateChanged(int state);
}
