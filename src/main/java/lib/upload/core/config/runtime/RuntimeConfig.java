package lib.upload.core.config.runtime;

/**
 * Values the upload helpers keep for the running process.
 */
public class RuntimeConfig {
    /** The install's id, once DeviceInfo.getUuid has read it. */
    public static String uuid;
}
