/*
 * Defines the workflow event and state constants, each mapped to the lowercase string that
 * identifies it outside the code; event() and state() return that string rather than the enum
 * name.
 */
package br.com.selratro.app.custom;

@Deprecated
public class Workflows {

    // Names of the workflow events and states used by the application.

    public enum WorkflowEventsNames {

        ENROUTE("enroute"),
        CHECKIN("checkin"),
        START("start"),
        FINISH("finish");

        private final String name;

        WorkflowEventsNames(String name) {
            this.name = name;
        }

        public String event() {
            return name;
        }

    }

    public enum WorkflowStatesNames {

        /**
         * The OPEN constant maps to "assigned", not "open".
         */
        OPEN("assigned"),
        ENROUTE("enroute"),
        CHECKED_IN("checkedin"),
        STARTED("started"),
        FINISHED("finished"),
        NOT_FINISHED("not_finished"),
        CANCELED("canceled");

        private final String name;

        WorkflowStatesNames(String name) {
            this.name = name;
        }

        public String state() {
            return name;
        }

    }

}
