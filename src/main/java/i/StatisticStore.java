package i;

/**
 * Filters the statistic files of a directory by their bare names.
 */
public interface StatisticStore {
    boolean accept(String name);
}
