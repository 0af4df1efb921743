/*
 * Pairs an experiment id with a group id. equals compares both fields, which lets
 * ArrayList.contains in ExperimentManager skip duplicate pairs.
 */
package app.experiment;

public class ExperimentKey {

    public int expId, group;

    public ExperimentKey(int expId, int group) {
        this.expId = expId;
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public int getExpId() {
        return expId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ExperimentKey)) {
            return false;
        }
        ExperimentKey otherKey = (ExperimentKey) obj;
        return this.expId == otherKey.expId && this.group == otherKey.group;
    }
}
