package utils;

public class TimeUtils {

    public enum TimeUnit {
        MILLISECOND(1L),
        SECOND(1000L);

        private final long milliseconds;

        TimeUnit(long milliseconds) {
            this.milliseconds = milliseconds;
        }

        /**
         * Converts a duration given in unit into this unit, truncating: 2500 MILLISECOND is 2
         * SECOND.
         */
        public long convert(long duration, TimeUnit unit) {
            return duration * unit.milliseconds / milliseconds;
        }
    }
}
