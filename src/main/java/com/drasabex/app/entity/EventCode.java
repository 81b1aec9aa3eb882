/*
 * Groups two small immutable event payloads as static nested classes, each built once with all its
 * values and then only read.
 */
package com.drasabex.app.entity;

/**
 * Holder of small EventBus events.
 */
public class EventCode {

    /**
     * A code with up to two int arguments: 917 (a goods quantity changed), 915 (goods at position
     * marked damaged when value is 1).
     */
    public static class IntTriple {
        /**
         * All fields are final and set only in the constructors, so an event cannot change after
         * it is built.
         */
        private final int code;
        private final int position;
        private final int value;

        public IntTriple(int code) {
            // Codes without arguments get position 0 and value 0, so IntTriple(917) has the same
            // fields as IntTriple(917, 0, 0).
            this(code, 0, 0);
        }

        public IntTriple(int code, int position, int value) {
            this.code = code;
            this.position = position;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public int getPosition() {
            return position;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A named count: 913 shows the partner tip, 914 with name "true" hides it.
     */
    public static class NameCount {
        private final String name;
        private final int count;

        public NameCount(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
