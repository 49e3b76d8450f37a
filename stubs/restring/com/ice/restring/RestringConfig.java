/*
 * A builder that records the persist flag; Restring.init in this stub never reads it.
 */
package com.ice.restring;

/**
 * A stand-in for the configuration of the Restring library (com.ice.restring), written from its
 * caller {@code MultiRadioApp}, which builds it with {@code persist(false)}: the string tables are
 * kept in memory only ({@code persist(true)} would ask the library to store them, which this
 * stand-in does not do).
 */
public class RestringConfig {

    final boolean persist;

    private RestringConfig(boolean persist) {
        this.persist = persist;
    }

    public static class Builder {
        private boolean persist;

        public Builder persist(boolean persist) {
            this.persist = persist;
            return this;
        }

        public RestringConfig build() {
            return new RestringConfig(persist);
        }
    }
}
