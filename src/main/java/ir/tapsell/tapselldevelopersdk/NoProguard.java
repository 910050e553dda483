package ir.tapsell.tapselldevelopersdk;

/**
 * this interface (and its implementers if configured in the project's proguard configuration)
 * will not be obfuscated
 * **/
public interface NoProguard {
}
