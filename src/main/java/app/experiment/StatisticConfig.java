/*
 * Holds the upload and send settings for experiment statistics, created through the nested
 * Builder. The Builder fixes defaults and exposes setters only for the two enabled flags, so the
 * interval, event count, file size and retry values start at their defaults. Setting either
 * enabled flag also writes it to a shared preferences singleton, and the constructor goes through
 * those setters, so building a config updates both preferences. The other fields are plain values
 * with getters and setters.
 */
package app.experiment;

import l.GlobalPrefs;
import l.UploadPrefs;

public class StatisticConfig {

    public int maxFileSize;
    
    public int maxEventCount;
    
    public long retryInterval;

    /**
     * Milliseconds, as computeUploadDelay compares it with elapsed System.currentTimeMillis time;
     * the default 1800000 is 30 minutes.
     */
    public long uploadInterval;
    
    public boolean uploadEnabled;
    
    public boolean sendEnabled;
    
    public StatisticConfig(Builder builder) {
        this.uploadInterval = Builder.getUploadInterval(builder);
        this.maxEventCount = Builder.getMaxEventCount(builder);
        this.maxFileSize = Builder.getMaxFileSize(builder);
        // The two flags go through their setters so construction also writes them to the
        // preference singletons; the other fields are assigned directly.
        this.setSendEnabled(Builder.isSendEnabled(builder));
        this.retryInterval = Builder.getRetryInterval(builder);
        this.setUploadEnabled(Builder.isUploadEnabled(builder));
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public long getRetryInterval() {
        return retryInterval;
    }
    
    public int getMaxEventCount() {
        return maxEventCount;
    }

    public long getUploadInterval() {
        return uploadInterval;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }
    
    public boolean isSendEnabled() {
        return sendEnabled;
    }
    
    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
        // Each call writes the value to the UploadPrefs singleton, even when it is unchanged.
        UploadPrefs.getInstance().setUploadEnabled(this.uploadEnabled);
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
        // Each call writes the value to the GlobalPrefs singleton, even when it is unchanged.
        GlobalPrefs.getInstance().setSendEnabled(sendEnabled);
    }
    
    public void setUploadInterval(long uploadInterval) {
        this.uploadInterval = uploadInterval;
    }
    
    public static class Builder {
        
        public boolean sendEnabled;
        
        public boolean uploadEnabled;
        
        public long uploadInterval;
        
        public int maxEventCount;
        
        public int maxFileSize;
        
        public long retryInterval;
        
        /**
         * Defaults: sending off, upload on, interval 1800000, at most 10 events, file size 51200,
         * retry 60000.
         */
        public Builder() {
            sendEnabled = false;
            uploadEnabled = true;
            uploadInterval = 1800000L;
            maxEventCount = 10;
            maxFileSize = 51200;
            retryInterval = 60000L;
        }
        
        public Builder setUploadEnabled(boolean enabled) {
            this.uploadEnabled = enabled;
            return this;
        }
        
        public Builder setSendEnabled(boolean enabled) {
            this.sendEnabled = enabled;
            return this;
        }
        
        public StatisticConfig build() {
            return new StatisticConfig(this);
        }
        
        /**
         * Static accessors read by the StatisticConfig constructor.
         */
        public static long getUploadInterval(Builder builder) {
            return builder.uploadInterval;
        }
        
        public static int getMaxEventCount(Builder builder) {
            return builder.maxEventCount;
        }
        
        public static int getMaxFileSize(Builder builder) {
            return builder.maxFileSize;
        }
        
        public static long getRetryInterval(Builder builder) {
            return builder.retryInterval;
        }
        
        public static boolean isSendEnabled(Builder builder) {
            return builder.sendEnabled;
        }
        
        public static boolean isUploadEnabled(Builder builder) {
            return builder.uploadEnabled;
        }
    }
}
